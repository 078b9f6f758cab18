/*
 * Shows Media items in a RecyclerView. ListAdapter compares each submitted list using
 * GalleryDiffUtilCallback, and onCreateViewHolder inflates item_image_video for every row. Each
 * ViewHolder sizes its item to a third of the display width and uses Glide to load the media path
 * into the thumbnail. It then shows or hides the duration label and sends taps on the item to
 * onClick with that row's Media.
 */
package com.solvezo.callscreen.ios.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solvezo.callscreen.ios.R
import com.solvezo.callscreen.ios.item.Media
import com.solvezo.callscreen.ios.until.GalleryDiffUtilCallback
import com.solvezo.callscreen.ios.until.getDisplayWidth
import com.solvezo.callscreen.ios.until.gone
import com.solvezo.callscreen.ios.until.setPreventDoubleClick

class GalleryAdapter(
    val onClick: (Media) -> Unit,
) : ListAdapter<Media, RecyclerView.ViewHolder>(GalleryDiffUtilCallback()) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder -> holder.bind(currentList[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_image_video, parent, false)
        return ViewHolder(itemView)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Integer division drops fractions of a second. For example, 3725000 ms is 3725 s, which
         * gives 1 h, 2 min and 5 s and so "01:02:05". 65000 ms has no hours, so it gives the short
         * form "01:05".
         */
        private fun formatMillisToTimeProgress(ms: Long): String {
            val totalSecs = ms / 1000
            val hours = totalSecs / 3600
            val minutes = (totalSecs % 3600) / 60
            val seconds = totalSecs % 60
            return if (hours > 0) {
                String.format("%02d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format("%02d:%02d", minutes, seconds)
            }
        }

        fun bind(media: Media) {

            with(itemView) {
                layoutParams.apply {
                    // The width is changed in place and truncated to an int, so a 1080 px display
                    // gives items 360 px wide. The height is left as inflated.
                    width = (getDisplayWidth(context) / 3f).toInt()
                }
                Glide.with(context)
                    .load(media.path)
                    .into(findViewById<ImageView>(com.solvezo.callscreen.R.id.imvItem))

                // Only an isImage value of 2 hides the duration. Every other value shows the label
                // with media.duration formatted. Both branches set the visibility, so a recycled
                // view never keeps a stale state.
                if (media.isImage == 2) {
                    val timeDuration = findViewById<TextView>(com.solvezo.callscreen.R.id.tvTimeDuration)
                    timeDuration.gone()
                } else {
                    Log.d("TAGHJF", media.duration.toString())
                    findViewById<TextView>(com.solvezo.callscreen.R.id.tvTimeDuration).visibility = View.VISIBLE
                    findViewById<TextView>(com.solvezo.callscreen.R.id.tvTimeDuration).text =
                        formatMillisToTimeProgress(media.duration)
                }

                // The whole item view is the click target, and a tap passes this row's Media to
                // onClick.
                setPreventDoubleClick {
                    onClick(media)
                }
            }
        }
    }
}

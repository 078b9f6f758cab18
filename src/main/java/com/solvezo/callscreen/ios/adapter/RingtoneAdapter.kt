package com.solvezo.callscreen.ios.adapter

import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.solvezo.callscreen.ios.R
import com.solvezo.callscreen.ios.item.ItemRingtone
import com.solvezo.callscreen.ios.until.RingtoneDiffUtilCallback
import com.solvezo.callscreen.ios.until.setPreventDoubleClick
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Plays at most one ringtone at a time through a single shared MediaPlayer. Tapping the play icon
 * toggles that ringtone's preview, and tapping anywhere else on the row calls onClick.
 */
class RingtoneAdapter(
    val lifecycle: Lifecycle,
    val onClick: (item: ItemRingtone) -> Unit,
) : ListAdapter<ItemRingtone, RecyclerView.ViewHolder>(RingtoneDiffUtilCallback()) {

    var mediaPlayer: MediaPlayer? = null
    /**
     * Tracks whether the selected ringtone is playing. The play icon of the selected row toggles
     * it, and ON_PAUSE clears it.
     */
    var isPlay = false

    // Holds the id of the ringtone currently selected for playback
    val hashMap: MutableMap<Int, Int> = LinkedHashMap()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder -> holder.bind(currentList[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_ringtone, parent, false)
        return ViewHolder(itemView)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(ringtone: ItemRingtone) {
            with(itemView) {
                findViewById<TextView>(com.solvezo.callscreen.R.id.tvName).text = ringtone.name

                // A row shows the pause icon and the wave animation only when its id is the key
                // stored in hashMap. Every other row is reset, which clears state left over on
                // recycled views.
                if (hashMap[ringtone.id] == null || hashMap[ringtone.id] != ringtone.id) {
                    itemView.findViewById<ImageView>(com.solvezo.callscreen.R.id.ivPlay)
                        .setImageResource(R.drawable.ic_play)
                    (itemView.findViewById<LottieAnimationView>(com.solvezo.callscreen.R.id.soundWave))
                        .visibility = View.INVISIBLE
                } else {
                    (itemView.findViewById<LottieAnimationView>(com.solvezo.callscreen.R.id.soundWave))
                        .visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(com.solvezo.callscreen.R.id.ivPlay)
                        .setImageResource(R.drawable.ic_pause)
                }

                findViewById<ImageView>(com.solvezo.callscreen.R.id.ivPlay).setPreventDoubleClick(1000) {
                    // A different ringtone was tapped, so the player is rebuilt from scratch for
                    // its link.
                    if (hashMap[ringtone.id] == null || hashMap[ringtone.id] != ringtone.id) {
                        // prepare() blocks until the source is ready, so setup runs on the IO
                        // dispatcher. Any exception during setup is ignored.
                        CoroutineScope(Dispatchers.IO).launch {
                            try {
                                // The old player is stopped and released before a new one is
                                // created, so only one stays active.
                                mediaPlayer?.apply {
                                    stop()
                                    release()
                                }
                                mediaPlayer = null
                                mediaPlayer = MediaPlayer()
                                mediaPlayer?.setDataSource(ringtone.link)
                                mediaPlayer?.prepare()
                                mediaPlayer?.isLooping = true
                                mediaPlayer?.start()
                            } catch (_: Exception) {
                            }
                        }
                        // These lines run right after launch and do not wait for playback to
                        // begin.
                        isPlay = true
                        // Clearing first keeps at most one selected id. notifyDataSetChanged then
                        // redraws the previously selected row with the play icon.
                        hashMap.clear()
                        hashMap[ringtone.id] = ringtone.id
                        itemView.findViewById<LottieAnimationView>(com.solvezo.callscreen.R.id.soundWave)
                            .visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(com.solvezo.callscreen.R.id.ivPlay)
                            .setImageResource(R.drawable.ic_pause)

                        notifyDataSetChanged()

                        // On ON_PAUSE, playback pauses and every row returns to the play icon. A
                        // new observer is added each time a different ringtone starts.
                        lifecycle.addObserver(LifecycleEventObserver { _, event ->
                            when (event) {
                                Lifecycle.Event.ON_PAUSE -> {
                                    hashMap.clear()
                                    mediaPlayer?.pause()
                                    isPlay = false
                                    notifyDataSetChanged()
                                }

                                else -> {}
                            }
                        })

                    } else {
                        // The same ringtone was tapped again, so the existing player pauses or
                        // resumes without being prepared again.
                        if (isPlay) {
                            mediaPlayer?.pause()
                            itemView.findViewById<LottieAnimationView>(com.solvezo.callscreen.R.id.soundWave)
                                .visibility = View.INVISIBLE
                            itemView.findViewById<ImageView>(com.solvezo.callscreen.R.id.ivPlay)
                                .setImageResource(R.drawable.ic_play)
                        } else {
                            mediaPlayer?.start()
                            itemView.findViewById<LottieAnimationView>(com.solvezo.callscreen.R.id.soundWave)
                                .visibility = View.VISIBLE
                            itemView.findViewById<ImageView>(com.solvezo.callscreen.R.id.ivPlay)
                                .setImageResource(R.drawable.ic_pause)
                        }
                        isPlay = !isPlay
                    }
                }
                setPreventDoubleClick {
                    onClick(ringtone)
                }
            }
        }
    }
}

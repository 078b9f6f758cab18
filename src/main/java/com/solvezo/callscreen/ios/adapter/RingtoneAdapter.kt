/*
 * Lists ringtones and lets one play at a time on a looping MediaPlayer. hashMap marks the selected
 * row, and isPlay records whether that row should sound. bind reads both to choose the play or
 * pause icon and whether the sound wave is visible. Tapping play on an unselected row releases the
 * old player, marks the row at once and prepares a new player in the background. The new player is
 * started on the main thread only if it is still wanted. The lifecycle observer clears the
 * selection on ON_PAUSE and releases the player on ON_DESTROY, and tapping elsewhere on a row
 * passes the item to onClick.
 */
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
import kotlinx.coroutines.withContext

class RingtoneAdapter(
    val lifecycle: Lifecycle,
    val onClick: (item: ItemRingtone) -> Unit,
) : ListAdapter<ItemRingtone, RecyclerView.ViewHolder>(RingtoneDiffUtilCallback()) {

    /**
     * Null from a tap on a new row until its player is handed over, and again after ON_DESTROY.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Set to true before the new player is ready, so the handover starts it. Taps on the selected
     * row flip it.
     */
    var isPlay = false

    // Holds the id of the ringtone currently selected for playback
    val hashMap: MutableMap<Int, Int> = LinkedHashMap()

    /**
     * Added only from a play tap, so this adapter gets no lifecycle events until a ringtone has
     * been chosen.
     */
    private val pauseObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                hashMap.clear()
                // A player handed over while paused by the user was never started.
                if (isPlay) mediaPlayer?.pause()
                isPlay = false
                // Rebinding every row with an empty map shows the play icon everywhere.
                notifyDataSetChanged()
            }

            Lifecycle.Event.ON_DESTROY -> {
                mediaPlayer?.release()
                // Cleared so that the null-safe calls elsewhere skip the released player.
                mediaPlayer = null
            }

            else -> {}
        }
    }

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

                // A row counts as selected only when hashMap maps its id to itself. Any other row
                // gets the play icon and a hidden wave, which resets recycled views.
                if (hashMap[ringtone.id] == null || hashMap[ringtone.id] != ringtone.id) {
                    itemView.findViewById<ImageView>(com.solvezo.callscreen.R.id.ivPlay)
                        .setImageResource(R.drawable.ic_play)
                    itemView.findViewById<LottieAnimationView>(com.solvezo.callscreen.R.id.soundWave)
                        .visibility = View.INVISIBLE
                } else {
                    itemView.findViewById<LottieAnimationView>(com.solvezo.callscreen.R.id.soundWave)
                        .visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(com.solvezo.callscreen.R.id.ivPlay)
                        .setImageResource(R.drawable.ic_pause)
                }

                findViewById<ImageView>(com.solvezo.callscreen.R.id.ivPlay).setPreventDoubleClick(1000) {
                    // A tap on an unselected row starts a new selection. A tap on the selected row
                    // toggles pause and resume.
                    if (hashMap[ringtone.id] == null || hashMap[ringtone.id] != ringtone.id) {
                        // The old player is stopped and released before a new one is created, so
                        // only one stays active. mediaPlayer only ever holds a prepared player.
                        mediaPlayer?.apply {
                            stop()
                            release()
                        }
                        mediaPlayer = null
                        // prepare() blocks until the source is ready, so setup runs on the IO
                        // dispatcher, and the player is handed over on the main thread.
                        CoroutineScope(Dispatchers.IO).launch {
                            val player = MediaPlayer()
                            // prepared is false if setDataSource or prepare throws. isLooping
                            // makes the ringtone repeat until it is paused.
                            val prepared = try {
                                player.setDataSource(ringtone.link)
                                player.prepare()
                                player.isLooping = true
                                true
                            } catch (_: Exception) {
                                false
                            }
                            withContext(Dispatchers.Main) {
                                when {
                                    // Another row was chosen meanwhile, or this one has its player
                                    hashMap[ringtone.id] != ringtone.id || mediaPlayer != null -> player.release()
                                    prepared -> {
                                        mediaPlayer = player
                                        // If the user paused before preparation finished, isPlay
                                        // is false and the player is kept without starting. The
                                        // next tap on the row then calls start.
                                        if (isPlay) player.start()
                                    }
                                    // A source that cannot play leaves the row unselected
                                    else -> {
                                        player.release()
                                        hashMap.clear()
                                        isPlay = false
                                        notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                        // These steps run before the coroutine's main-thread block, which cannot
                        // run until this click handler returns. So the selection check at handover
                        // already sees this row.
                        isPlay = true
                        // Clearing before the put keeps at most one entry, which is the one
                        // selected row.
                        hashMap.clear()
                        hashMap[ringtone.id] = ringtone.id
                        itemView.findViewById<LottieAnimationView>(com.solvezo.callscreen.R.id.soundWave)
                            .visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(com.solvezo.callscreen.R.id.ivPlay)
                            .setImageResource(R.drawable.ic_pause)

                        // Rebinding every row removes the pause icon and wave from the previously
                        // selected row.
                        notifyDataSetChanged()

                        // On ON_PAUSE, playback pauses and every row returns to the play icon. The
                        // same observer is added each time, so the lifecycle holds it once.
                        lifecycle.addObserver(pauseObserver)

                    } else {
                        // While preparation is still running, mediaPlayer is null, so only the
                        // icons and isPlay change. The handover then reads isPlay to decide
                        // whether to start.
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
                // Taps on the row outside the play button go to onClick and leave playback
                // unchanged.
                setPreventDoubleClick {
                    onClick(ringtone)
                }
            }
        }
    }
}

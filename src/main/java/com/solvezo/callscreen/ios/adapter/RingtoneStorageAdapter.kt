/*
 * Lists ringtones and lets one row at a time preview its file on a loop through one shared
 * MediaPlayer. A tap on the play icon records the row in hashMap, prepares a new player on an IO
 * thread and hands it over on the main thread, where it is started only if isPlay still holds.
 * Each bind reads hashMap to choose the play or pause icon and the sound wave, and
 * notifyDataSetChanged redraws every row after the selection changes. A lifecycle observer, added
 * on the first selection, pauses on ON_PAUSE and releases the player on ON_DESTROY. Tapping
 * elsewhere on a row passes its MediaAudio to onClick.
 */
package com.solvezo.callscreen.ios.adapter

import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.solvezo.callscreen.ios.R
import com.solvezo.callscreen.ios.item.MediaAudio
import com.solvezo.callscreen.ios.until.RingtoneStorageDiffUtilCallback
import com.solvezo.callscreen.ios.until.setPreventDoubleClick
import kotlinx.android.synthetic.main.item_ringtone.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RingtoneStorageAdapter(val lifecycle: Lifecycle,
                                 val onClick: (MediaAudio) -> Unit
) :
    ListAdapter<MediaAudio, RecyclerView.ViewHolder>(RingtoneStorageDiffUtilCallback()) {

    var mediaPlayer: MediaPlayer? = null
    /**
     * Records what the user asked for, not what the player is doing: it can be true while the
     * player is still preparing and mediaPlayer is null.
     */
    var isPlay = false
    /**
     * Holds at most one entry, an id mapped to itself, for the selected row; it is cleared before
     * each put.
     */
    val hashMap = mutableMapOf<Int, Int>()

    private val pauseObserver = LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
        when (event) {
            // When the owner pauses, the selection is dropped and the sound is paused, so every
            // row shows play again. A player handed over while paused was never started.
            Lifecycle.Event.ON_PAUSE -> {
                hashMap.clear()
                if (isPlay) mediaPlayer?.pause()
                isPlay = false
                notifyDataSetChanged()
            }

            // ON_PAUSE comes first and empties hashMap, so a player that finishes preparing
            // afterwards is released by the first branch at the handover.
            Lifecycle.Event.ON_DESTROY -> {
                mediaPlayer?.release()
                mediaPlayer = null
            }

            else -> {}
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(ringtone: MediaAudio) {
            itemView.tvName.text = ringtone.title
            // A row is drawn as selected only when its id maps to itself.
            if (hashMap[ringtone.id] == null || hashMap[ringtone.id] != ringtone.id) {
                itemView.ivPlay.setImageResource(R.drawable.ic_play)
                itemView.soundWave.visibility = View.GONE
            } else {
                itemView.ivPlay.setImageResource(R.drawable.ic_pause)
                itemView.soundWave.visibility = View.VISIBLE
            }
            itemView.ivPlay.setPreventDoubleClick {
                if (hashMap[ringtone.id] == null || hashMap[ringtone.id] != ringtone.id) {
                    // mediaPlayer only ever holds a prepared player, and only the main thread
                    // touches it.
                    mediaPlayer?.stop()
                    mediaPlayer?.release()
                    mediaPlayer = null
                    // prepare blocks while it reads the file, so it runs on an IO thread.
                    CoroutineScope(Dispatchers.IO).launch {
                        val player = MediaPlayer()
                        val prepared = try {
                            player.setDataSource(ringtone.path)
                            player.prepare()
                            player.isLooping = true
                            true
                        } catch (e: Exception) {
                            false
                        }
                        withContext(Dispatchers.Main) {
                            when {
                                // Another row was chosen meanwhile, or this one has its player
                                hashMap[ringtone.id] != ringtone.id || mediaPlayer != null -> player.release()
                                // Example: tap row 5, then tap it again before preparation ends;
                                // isPlay is then false, so the player is kept unstarted and the
                                // next tap starts it.
                                prepared -> {
                                    mediaPlayer = player
                                    if (isPlay) player.start()
                                }
                                // A file that cannot play leaves the row unselected
                                else -> {
                                    player.release()
                                    hashMap.clear()
                                    isPlay = false
                                    notifyDataSetChanged()
                                }
                            }
                        }
                    }
                    // The handover block runs on the main thread, which is busy with this click
                    // until it returns, so the selection and isPlay set below are already in place
                    // when that block checks them.
                    isPlay = true
                    hashMap.clear()
                    hashMap[ringtone.id] = ringtone.id
                    itemView.soundWave.visibility = View.VISIBLE
                    itemView.ivPlay.setImageResource(R.drawable.ic_pause)
                    notifyDataSetChanged()
                    // The same observer each time, so the lifecycle holds it once.
                    lifecycle.addObserver(pauseObserver)
                } else {
                    // A second tap on the selected row only toggles; with no player yet, just
                    // isPlay flips and the handover reads it.
                    if (!isPlay) {
                        mediaPlayer?.start()
                        itemView.soundWave.visibility = View.VISIBLE
                        itemView.ivPlay.setImageResource(R.drawable.ic_pause)
                    } else {
                        mediaPlayer?.pause()
                        itemView.soundWave.visibility = View.GONE
                        itemView.ivPlay.setImageResource(R.drawable.ic_play)
                    }
                    isPlay = !isPlay
                }
            }

            // Works apart from playback; the preview keeps its state.
            itemView.setPreventDoubleClick {
                onClick(ringtone)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val binding = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ringtone, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Every holder comes from onCreateViewHolder, so the check passes for each row.
        if (holder is ViewHolder) {
            holder.bind(currentList[position])
        }
    }

}

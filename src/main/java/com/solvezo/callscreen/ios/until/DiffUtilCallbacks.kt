/*
 * Tell a list adapter which rows are the same item and whether they need rebinding.
 */
package com.solvezo.callscreen.ios.until

import androidx.recyclerview.widget.DiffUtil
import com.solvezo.callscreen.ios.item.ItemRingtone
import com.solvezo.callscreen.ios.item.Media
import com.solvezo.callscreen.ios.item.MediaAudio

class GalleryDiffUtilCallback : DiffUtil.ItemCallback<Media>() {
    /**
     * A gallery item is keyed by its path; a change in duration or type rebinds it, since data
     * class equality compares all fields.
     */
    override fun areItemsTheSame(oldItem: Media, newItem: Media) = oldItem.path == newItem.path
    override fun areContentsTheSame(oldItem: Media, newItem: Media) = oldItem == newItem
}

class RingtoneDiffUtilCallback : DiffUtil.ItemCallback<ItemRingtone>() {
    /**
     * A ringtone counts as a new item when its link changes, even with the same id.
     */
    override fun areItemsTheSame(oldItem: ItemRingtone, newItem: ItemRingtone) =
        oldItem.id == newItem.id && oldItem.link == newItem.link

    override fun areContentsTheSame(oldItem: ItemRingtone, newItem: ItemRingtone) =
        oldItem.name == newItem.name && oldItem.link == newItem.link
}

class RingtoneStorageDiffUtilCallback : DiffUtil.ItemCallback<MediaAudio>() {
    override fun areItemsTheSame(oldItem: MediaAudio, newItem: MediaAudio) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: MediaAudio, newItem: MediaAudio) = oldItem == newItem
}

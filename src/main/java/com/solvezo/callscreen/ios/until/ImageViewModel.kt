/*
 * Queries MediaStore on the IO dispatcher and hands the built lists to a callback on the main
 * thread. Images and videos come from two queries merged into one list ordered by date added.
 * Audio comes from one query ordered by the sort string MainUpdateActivity selects. A null cursor
 * adds nothing, so the callback may get an empty list.
 */
package com.solvezo.callscreen.ios.until

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.solvezo.callscreen.ios.MainUpdateActivity
import com.solvezo.callscreen.ios.item.Media
import com.solvezo.callscreen.ios.item.MediaAudio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads the phone's media from MediaStore off the main thread and calls back on the main thread.
 */
class ImageViewModel(private val activity: Activity) {

    /** Images and videos, newest first. */
    fun getAllImageAndVideo(callback: (List<Media>) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val found = ArrayList<Pair<Media, Long>>()
            queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2, found)
            queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1, found)
            // Sorting the pairs by date, newest first, merges the two sources; dates 3, 2 and 1
            // give the image first, then the two videos.
            val list = found.sortedByDescending { it.second }.map { it.first }
            withContext(Dispatchers.Main) { callback(list) }
        }
    }

    private fun queryMedia(uri: Uri, isImage: Int, found: MutableList<Pair<Media, Long>>) {
        val projection = mutableListOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED)
        // Only the video query asks for duration, and cursor rows follow the column order data,
        // date added, duration.
        if (isImage != 2) projection.add(MediaStore.Video.Media.DURATION)
        activity.contentResolver.query(uri, projection.toTypedArray(), null, null, null)?.use { cursor ->
            val data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
            val date = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)
            val duration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION)
            while (cursor.moveToNext()) {
                // Images always get 0; a video falls back to 0 when the provider returns no
                // duration column.
                val length = if (isImage != 2 && duration >= 0) cursor.getLong(duration) else 0L
                found.add(Media(cursor.getString(data), length, isImage) to cursor.getLong(date))
            }
        }
    }

    /** The phone's audio, in the order MainUpdateActivity.sortList[MainUpdateActivity.sortValue]. */
    fun getAllAudio(context: Context, callback: (List<MediaAudio>) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val list = ArrayList<MediaAudio>()
            val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA)
            // sortValue indexes sortList, and the chosen string becomes the query's ORDER BY
            // clause.
            val sortOrder = MainUpdateActivity.sortList[MainUpdateActivity.sortValue]
            context.contentResolver.query(uri, projection, null, null, sortOrder)?.use { cursor ->
                val id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                val title = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
                val data = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
                while (cursor.moveToNext()) {
                    val audioId = cursor.getLong(id)
                    // The row id is narrowed to Int for MediaAudio, while the content uri is built
                    // from the full Long id.
                    list.add(MediaAudio(audioId.toInt(), cursor.getString(title), cursor.getString(data),
                        ContentUris.withAppendedId(uri, audioId)))
                }
            }
            withContext(Dispatchers.Main) { callback(list) }
        }
    }
}

/*
 * Lets an audio file travel through Intents and Bundles by writing its fields by hand.
 */
package com.solvezo.callscreen.ios.item

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * An audio file on the phone.
 */
data class MediaAudio(val id: Int, val title: String, val path: String, val contentUri: Uri) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(path)
        // The uri travels as its string and is parsed back; createFromParcel must read the fields
        // in exactly this write order.
        dest.writeString(contentUri.toString())
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MediaAudio> {
        override fun createFromParcel(source: Parcel) = MediaAudio(
            source.readInt(), source.readString()!!, source.readString()!!, Uri.parse(source.readString())
        )

        override fun newArray(size: Int) = arrayOfNulls<MediaAudio>(size)
    }
}

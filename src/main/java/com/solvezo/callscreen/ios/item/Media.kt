package com.solvezo.callscreen.ios.item

/**
 * An image or video on the phone. isImage is 2 for an image and 1 for a video; duration is in ms.
 */
data class Media(val path: String, val duration: Long, val isImage: Int)

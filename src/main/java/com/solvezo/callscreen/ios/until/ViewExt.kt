/*
 * Small view helpers: the display width in pixels, hiding a view, and a debounced click listener.
 */
package com.solvezo.callscreen.ios.until

import android.content.Context
import android.os.SystemClock
import android.view.View

fun getDisplayWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

fun View.gone() {
    visibility = View.GONE
}

/**
 * Runs interval on a click and ignores further clicks for debounceTime ms.
 */
fun View.setPreventDoubleClick(debounceTime: Long = 500, interval: () -> Unit) {
    var lastClick: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // Each listener keeps its own last click on the monotonic clock; with 500 ms, clicks at
        // 1000, 1300 and 1600 run the first and third, because ignored clicks do not move the
        // window.
        if (lastClick != null && now - lastClick!! < debounceTime) return@setOnClickListener
        lastClick = now
        interval()
    }
}

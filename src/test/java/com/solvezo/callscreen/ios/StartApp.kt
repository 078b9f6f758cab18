/*
 * Runs as a Robolectric test with native graphics, so the window can be drawn into a real bitmap.
 * It lists theme rows from the server returned by startServer and waits until home shows at least
 * one row with the loading dialog gone. A failure to draw is caught and printed, so the texts are
 * still reported when native graphics cannot load. The server is stopped in finally whichever way
 * the run ends.
 */
package com.solvezo.callscreen.ios

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvezo.callscreen.ios.fragment.HomeFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: serves stubs/media with the server stand-in, launches the app under
 * Robolectric until home has listed the server's themes, prints the texts on screen and writes
 * target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = startServer()
        try {
            println("Theme server stand-in at ${server.baseUrl}")
            val activity = launchHome()
            val home = currentFragment(activity) as HomeFragment
            waitUntil("theme list") {
                // Both conditions are needed: themes may already be counted while the loading
                // dialog still covers the screen.
                activity.findViewById<RecyclerView>(R.id.rvAllTheme).adapter!!.itemCount > 0 && !home.loadingDialog!!.isShowing
            }
            // Twenty more waits whose condition is already met, giving pending layout and drawing
            // a chance to run before the texts and pixels are read.
            repeat(20) { waitUntil("frames") { true } }
            val root = activity.window.decorView
            println("On screen:")
            printTexts(root)
            try {
                // Sized from the decor view. A zero width or height makes createBitmap throw,
                // which the catch below reports.
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: target/start.png")
            } catch (e: Throwable) {
                println("No screenshot: native graphics could not load here ($e)")
            }
        } finally {
            server.stop()
        }
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView text, buttons included. A
     * view that is not shown is skipped along with all its children, since none of them can be on
     * screen.
     */
    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}

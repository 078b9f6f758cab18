package com.solvezo.callscreen.ios

import android.Manifest
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.solvezo.callscreen.ios.fragment.HomeFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val themes = File(app.getExternalFilesDir(null), ".theme")
    private val media = arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)

    @Before
    fun setUp() = resetApp()

    private fun themeList(activity: MainUpdateActivity, count: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.rvAllTheme)
        waitUntil("$count themes") { list.adapter!!.itemCount == count && list.childCount == count }
        return list
    }

    private fun previewPath(activity: MainUpdateActivity): String {
        val nav = navController(activity)
        waitUntil("preview") { nav.currentDestination?.id == R.id.previewFragment }
        return nav.currentBackStackEntry!!.arguments!!.getString("path")!!
    }

    @Test
    fun localThemesComeFirstAndServerThemesOfTheSameNameAreDropped() {
        themes.mkdirs()
        val local = File(themes, "ocean.mp4").apply { writeBytes(File("stubs/media/themes/ocean.mp4").readBytes()) }
        shadowOf(app).grantPermissions(*media)
        val server = startServer()
        try {
            val activity = launchHome()
            val list = themeList(activity, 2)
            val labels = (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_apply).text.toString() }
            assertEquals(listOf("Apply", "Download"), labels)
            list.getChildAt(0).findViewById<View>(R.id.gif_view).performClick()
            assertEquals(local.path, previewPath(activity))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aServerThemeAsksForMediaThenDownloadsAndOpensItsPreview() {
        val server = startServer()
        try {
            val activity = launchHome()
            themeList(activity, 2).getChildAt(1).findViewById<View>(R.id.gif_view).performClick()
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(media.toList(), request.requestedPermissions.toList())
            shadowOf(app).grantPermissions(*media)
            activity.onRequestPermissionsResult(request.requestCode, media, IntArray(2) { PackageManager.PERMISSION_GRANTED })
            val saved = File(previewPath(activity))
            assertEquals(File(themes, "sunset.png").canonicalPath, saved.canonicalPath)
            assertArrayEquals(File("stubs/media/themes/sunset.png").readBytes(), saved.readBytes())
        } finally {
            server.stop()
        }
    }

    @Test
    fun withoutNetworkTheListHidesAndTheNoNetworkTextShows() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = launchHome()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rvAllTheme).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvContent).visibility)
    }

    @Test
    fun aFailingServerLeavesTheLocalThemesAndDismissesTheDialog() {
        themes.mkdirs()
        File(themes, "ocean.mp4").writeBytes(ByteArray(1))
        startServer().stop()
        val activity = launchHome()
        val home = currentFragment(activity) as HomeFragment
        waitUntil("dialog dismissed") { !home.loadingDialog!!.isShowing }
        themeList(activity, 1)
    }
}

/*
 * Robolectric tests of the home screen's theme list. They cover how theme files in the app's
 * external ".theme" folder combine with the themes that startServer's server lists, what each
 * row's label and tap do, and how the screen behaves with no network, an unreachable server, a
 * failed download and download progress. Every test starts from resetApp(). Where a server is
 * used, it is stopped in finally so a failing assertion does not leave it bound. The helpers poll
 * the UI through waitUntil because list loading and navigation finish after the call that starts
 * them. The last test drives DownloadGif directly against a JDK HttpServer.
 */
package com.solvezo.callscreen.ios

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.solvezo.callscreen.ios.asysn.DownloadGif
import com.solvezo.callscreen.ios.fragment.HomeFragment
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Folder shared by both sides of the list. Tests plant local themes here, and a server theme
     * that is downloaded is expected to be saved here under its own file name.
     */
    private val themes = File(app.getExternalFilesDir(null), ".theme")
    /**
     * The two media-read permissions, in this order. Tests grant them before launch when they need
     * no prompt. They are also the exact list a tap on an undownloaded server theme must request.
     */
    private val media = arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)

    @Before
    fun setUp() = resetApp()

    /**
     * Waits until both the adapter's item count and the laid-out child count equal count. Only
     * then is getChildAt(i) valid for every i below count, because items can be counted before
     * their rows are attached.
     */
    private fun themeList(activity: MainUpdateActivity, count: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.rvAllTheme)
        waitUntil("$count themes") { list.adapter!!.itemCount == count && list.childCount == count }
        return list
    }

    /**
     * Waits for navigation to reach previewFragment and returns its "path" argument. A missing
     * argument fails the test through the !! chain instead of returning null.
     */
    private fun previewPath(activity: MainUpdateActivity): String {
        val nav = navController(activity)
        waitUntil("preview") { nav.currentDestination?.id == R.id.previewFragment }
        return nav.currentBackStackEntry!!.arguments!!.getString("path")!!
    }

    @Test
    fun localThemesComeFirstAndServerThemesOfTheSameNameAreDropped() {
        // The next test shows the server alone yields two rows. Two rows here, with one local file
        // added, therefore means one server theme was left out of the list.
        themes.mkdirs()
        // Copies real stub media, so the local theme is a playable file and not just a name.
        val local = File(themes, "ocean.mp4").apply { writeBytes(File("stubs/media/themes/ocean.mp4").readBytes()) }
        // Granted before launch, so reading the local folder needs no permission dialog.
        shadowOf(app).grantPermissions(*media)
        val server = startServer()
        try {
            val activity = launchHome()
            val list = themeList(activity, 2)
            // Row 0 must be the local theme, labelled "Apply". Row 1 must be the remaining server
            // theme, labelled "Download".
            val labels = (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_apply).text.toString() }
            assertEquals(listOf("Apply", "Download"), labels)
            // A local theme opens its preview with the file's own path, with no download.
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
            // Without media permissions, the tap must first request exactly the two media
            // permissions.
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(media.toList(), request.requestedPermissions.toList())
            // The shadow grant comes before the result callback, so any permission check made
            // inside the callback already sees the grant.
            shadowOf(app).grantPermissions(*media)
            activity.onRequestPermissionsResult(request.requestCode, media, IntArray(2) { PackageManager.PERMISSION_GRANTED })
            val saved = File(previewPath(activity))
            // Compared as canonical paths, so differences in how the folder path is spelled do not
            // matter.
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
        // A single byte is enough because this test only counts rows; the file's content is never
        // played.
        File(themes, "ocean.mp4").writeBytes(ByteArray(1))
        // Starting and at once stopping the server leaves home with a theme request that cannot
        // succeed.
        startServer().stop()
        val activity = launchHome()
        val home = currentFragment(activity) as HomeFragment
        // loadingDialog must exist, and it has to be dismissed even though loading failed.
        waitUntil("dialog dismissed") { !home.loadingDialog!!.isShowing }
        // The one local theme is still listed after the server failure.
        themeList(activity, 1)
    }

    @Test
    fun aDownloadThatFailsOpensNoPreviewAndSaysSo() {
        // Serves a temporary folder holding a single 10-byte theme, so the server lists exactly
        // one row.
        val folder = Files.createTempDirectory("media").toFile()
        val theme = File(folder, "themes/sunset.png").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(10)) }
        shadowOf(app).grantPermissions(*media)
        val server = startServer(folder)
        try {
            val activity = launchHome()
            val list = themeList(activity, 1)
            // Deleting the file after the list has loaded makes the later download request fail
            // while its row is still shown.
            theme.delete()
            list.getChildAt(0).findViewById<View>(R.id.gif_view).performClick()
            // A failed download only shows "Try again". Navigation stays on home, and no file is
            // left in the themes folder.
            waitUntil("failure told") { ShadowToast.getTextOfLatestToast() == "Try again" }
            assertEquals(R.id.homeFragment, navController(activity).currentDestination?.id)
            assertFalse(File(themes, "sunset.png").exists())
        } finally {
            server.stop()
        }
    }

    @Test
    fun downloadProgressComesOnTheMainThreadAndOnlyForAKnownLength() {
        val body = ByteArray(3000) { it.toByte() }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") {
            // With the JDK server, a positive length sends Content-Length, and 0 sends a chunked
            // body of unknown length. "/sized" therefore announces 3000 bytes and "/chunked"
            // announces none.
            it.sendResponseHeaders(200, if (it.requestURI.path == "/sized") body.size.toLong() else 0)
            it.responseBody.use { out -> out.write(body) }
        }
        http.start()
        try {
            themes.mkdirs()
            val progress = CopyOnWriteArrayList<String>()
            val onMain = CopyOnWriteArrayList<Boolean>()
            val saved = CopyOnWriteArrayList<String?>()
            // Both downloads start before any wait. Completion is counted through saved, the only
            // callback each download must call once.
            for (name in listOf("sized", "chunked")) {
                val url = "http://${InetAddress.getLoopbackAddress().hostAddress}:${http.address.port}/$name"
                DownloadGif().download(Robolectric.buildActivity(Activity::class.java).get(), url, themes.path, name,
                    object : DownloadGif.DownloadResult {
                        override fun result(path: String?) { saved += path }
                        override fun progress(percent: String) {
                            // Records, for every progress call, whether it ran on the main looper.
                            onMain += Looper.myLooper() == Looper.getMainLooper()
                            progress += "$name $percent"
                        }
                    })
            }
            waitUntil("downloads") { saved.size == 2 }
            // distinct() equal to [true] proves at least one progress call happened and that every
            // call ran on the main thread.
            assertEquals(listOf(true), onMain.distinct())
            assertEquals("sized 100%", progress.last())
            // No progress line comes from "chunked": progress is reported only when the length is
            // known, and the sized download ends at 100%.
            assertTrue(progress.all { it.startsWith("sized ") })
            // Both downloads, sized or chunked, must save the full 3000-byte body.
            saved.forEach { assertArrayEquals(body, File(it!!).readBytes()) }
        } finally {
            http.stop(0)
        }
    }
}

/*
 * Tests the ringtone screens reached from congratulations. It covers the server's ringtone list,
 * the phone-storage list fed by a "media" provider registered in the test, the online and offline
 * previews, applying a ringtone, play and pause inside rows, and failure and lifecycle cases.
 * setUp starts the server, launches home, opens congratulations with a server image URL as the
 * path and taps tvRingtones, so every test begins on ringtoneFragment. c and a keep the controller
 * and activity so tests can drive the lifecycle and navigation. tearDown stops the server after
 * each test.
 */
package com.solvezo.callscreen.ios

import android.Manifest
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.solvezo.callscreen.ios.fragment.RingtoneFragment
import com.solvezo.callscreen.ios.fragment.RingtoneStorageFragment
import com.solvezo.callscreen.ios.item.MediaAudio
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import themeserver.ThemeServer
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class RingtoneTest {
    private lateinit var server: ThemeServer
    private lateinit var c: ActivityController<MainUpdateActivity>
    private lateinit var a: MainUpdateActivity
    /**
     * A getter because server is only assigned in setUp. It is used as the background path that
     * every preview must carry along.
     */
    private val bg get() = server.baseUrl + "files/themes/sunset.png"
    /**
     * The id 7 and the path match the single row the test provider returns, so the parcelled item
     * can be compared with equals.
     */
    private val song = MediaAudio(7, "Song", "/sdcard/Music/song.mp3", Uri.parse("content://media/external/audio/media/7"))

    @Before
    fun setUp() {
        resetApp()
        server = startServer()
        c = launchHomeController()
        a = c.get()
        navController(a).navigate(R.id.congratulationsFragment, bundleOf("path" to bg))
        waitFor(R.id.congratulationsFragment)
        a.findViewById<View>(R.id.tvRingtones).performClick()
        waitFor(R.id.ringtoneFragment)
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(id: Int) = waitUntil("destination $id") { navController(a).currentDestination?.id == id }

    /**
     * Waits for the list to be visible with exactly n rows; visibility also shows that loading has
     * ended.
     */
    private fun rows(n: Int): RecyclerView {
        val list = currentFragment(a).requireView().findViewById<RecyclerView>(R.id.rvRingtone)
        waitUntil("$n rows") { list.visibility == View.VISIBLE && list.childCount == n }
        return list
    }

    private fun openRow(list: RecyclerView) {
        list.getChildAt(0).performClick()
        waitFor(R.id.previewRingtoneFragment)
    }

    /**
     * Grants audio access and registers a provider under the "media" authority. The provider
     * answers every query, whatever its URI or selection, with the same single row, so the storage
     * list shows one row, which is then opened.
     */
    private fun openStorageRow() {
        shadowOf(getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(u: Uri, p: Array<String>?, s: String?, sa: Array<String>?, o: String?) =
                MatrixCursor(arrayOf("_id", "title", "_data")).apply { addRow(arrayOf(7, song.title, song.path)) }
            override fun getType(u: Uri) = "audio/mpeg"
            override fun insert(u: Uri, v: ContentValues?) = null
            override fun delete(u: Uri, s: String?, sa: Array<String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, sa: Array<String>?) = 0
        })
        a.findViewById<View>(R.id.rlStorage).performClick()
        waitFor(R.id.ringtoneStorageFragment)
        openRow(rows(1))
    }

    private fun apply() = currentFragment(a).requireView().findViewById<View>(R.id.tv_apply).performClick()

    /**
     * Reads the default ringtone URI from settings; it is null while none has been set.
     */
    private fun ringtone() = RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE)

    /**
     * A successful apply returns to congratulations with this success toast.
     */
    private fun backOnCongratulations() {
        waitFor(R.id.congratulationsFragment)
        assertEquals("Set as Ringtone Successfully.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun serverRowOpensOnlinePreview() {
        // The server lists two ringtones, and the first row links to bell.mp3 as an online
        // preview.
        openRow(rows(2))
        val args = currentFragment(a).requireArguments()
        assertEquals(bg, args.getString("path"))
        assertEquals(server.baseUrl + "files/ringtones/bell.mp3", args.getString("link"))
        assertEquals(true, args.getBoolean("online"))
    }

    @Test
    fun storageRowOpensOfflinePreview() {
        openStorageRow()
        val args = currentFragment(a).requireArguments()
        assertEquals(song, args.getParcelable<MediaAudio>("item"))
        // The default of true means this assertion passes only if "online" was explicitly stored
        // as false.
        assertEquals(false, args.getBoolean("online", true))
        assertEquals(bg, args.getString("path"))
    }

    @Test
    fun storageWithoutAudioPermissionAsksForIt() {
        a.findViewById<View>(R.id.rlStorage).performClick()
        // Without audio access, tapping storage only requests READ_MEDIA_AUDIO and stays on the
        // ringtone screen.
        waitUntil("request") { shadowOf(a).lastRequestedPermission != null }
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_AUDIO), shadowOf(a).lastRequestedPermission.requestedPermissions)
        assertEquals(R.id.ringtoneFragment, navController(a).currentDestination?.id)
    }

    @Test
    fun applyOnlineSetsTheDownloadedFileAsRingtone() {
        openRow(rows(2))
        apply()
        backOnCongratulations()
        // The online ringtone is downloaded into ".music" as its only file. Its bytes match the
        // served stub, and the ringtone is set through the app's FileProvider URI for it.
        val saved = File(a.getExternalFilesDir(null), ".music").listFiles()!!.single()
        assertArrayEquals(File("stubs/media/ringtones/bell.mp3").readBytes(), saved.readBytes())
        assertEquals(FileProvider.getUriForFile(a, "com.solvezo.callscreen.ios.provider", saved), ringtone())
    }

    @Test
    fun applyPhoneRingtoneSetsItsUri() {
        openStorageRow()
        apply()
        backOnCongratulations()
        // A phone ringtone is applied through its own content URI, with no copy made.
        assertEquals(song.contentUri, ringtone())
    }

    @Test
    fun applyWithoutWriteSettingsOpensTheSystemScreen() {
        // With the write-settings app-op set to errored, apply must open the system screen for
        // this package and leave the ringtone unset.
        shadowOf(a.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), a.packageName, AppOpsManager.MODE_ERRORED)
        openRow(rows(2))
        apply()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", intent.action)
        assertEquals("package:com.solvezo.callscreen.ios", intent.dataString)
        assertNull(ringtone())
    }

    @Test
    fun playTogglesInTheRowAndSwitchesRows() {
        // Every source reports a 1000 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val list = rows(2)
        fun row(i: Int) = list.getChildAt(i)
        fun tap(i: Int) {
            row(i).findViewById<View>(R.id.ivPlay).performClick()
            // Advances the main looper one second, so the player's prepare and start callbacks run
            // before the row is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        fun assertRow(i: Int, playing: Boolean) {
            // Reads which drawable resource the play button currently shows.
            val icon = shadowOf(row(i).findViewById<ImageView>(R.id.ivPlay).drawable).createdFromResId
            assertEquals(if (playing) R.drawable.ic_pause else R.drawable.ic_play, icon)
            assertEquals(playing, row(i).findViewById<View>(R.id.soundWave).visibility == View.VISIBLE)
        }
        tap(0)
        assertRow(0, true)
        // Starting row 1 stops row 0: its icon returns to play and its wave hides.
        tap(1)
        assertRow(0, false)
        assertRow(1, true)
        // A second tap on the playing row pauses it.
        tap(1)
        assertRow(1, false)
    }

    /** Taps play, then pause, on the first row while its source still prepares: no sound may follow. */
    private fun pauseWhilePreparing(list: RecyclerView, source: String, player: () -> MediaPlayer?) {
        val gate = CountDownLatch(1)
        ShadowMediaPlayer.setMediaInfoProvider {
            // Any media-info lookup for this source blocks on gate, so its player cannot finish
            // preparing until the gate is opened after the pause tap.
            if (it == DataSource.toDataSource(source)) gate.await()
            ShadowMediaPlayer.MediaInfo(1000, 0)
        }
        val play = list.getChildAt(0).findViewById<View>(R.id.ivPlay)
        play.performClick()
        // Lets 1.1 s of main-looper time pass, so work posted by the first tap runs before the
        // second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        play.performClick()
        gate.countDown()
        waitUntil("prepared player") { player() != null }
        var n = 0
        // After the player exists, the counter forces at least eleven evaluations, leaving time
        // for its late callbacks before the checks.
        waitUntil("settled") { ++n > 10 }
        assertFalse(player()!!.isPlaying)
        assertEquals(R.drawable.ic_play, shadowOf(list.getChildAt(0).findViewById<ImageView>(R.id.ivPlay).drawable).createdFromResId)
    }

    @Test
    fun pausingAServerRingtoneWhileItPreparesKeepsItSilent() {
        val fragment = currentFragment(a) as RingtoneFragment
        // Row 0 of the server list plays bell.mp3, so that is the source held back.
        pauseWhilePreparing(rows(2), server.baseUrl + "files/ringtones/bell.mp3") { fragment.ringtoneAdapter!!.mediaPlayer }
    }

    @Test
    fun pausingAPhoneRingtoneWhileItPreparesKeepsItSilent() {
        openStorageRow()
        // Goes back from the opened preview to the storage list, whose adapter owns the player
        // under test.
        navController(a).popBackStack()
        waitFor(R.id.ringtoneStorageFragment)
        val fragment = currentFragment(a) as RingtoneStorageFragment
        // The source is the _data path the test provider returns for its row.
        pauseWhilePreparing(rows(1), song.path) { fragment.ringtoneAdapter!!.mediaPlayer }
    }

    @Test
    fun leavingBeforeTheBannerFailsKeepsTheAppRunning() {
        val nav = navController(a)
        val host = a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        // Leaves the ringtone screen, then enters and leaves it again. executePendingTransactions
        // makes each change take effect at once, so the screen is gone before its banner request
        // can report back.
        nav.popBackStack()
        waitFor(R.id.congratulationsFragment)
        nav.navigate(R.id.action_congratulationsFragment_to_ringtoneFragment)
        host.executePendingTransactions()
        nav.popBackStack()
        host.executePendingTransactions()
        // Runs the banner failure that the left screen asked for.
        waitFor(R.id.congratulationsFragment)
    }

    @Test
    fun anImagePreviewStartsNoVideoWhenTheUserComesBack() {
        openRow(rows(2))
        // A full stop-and-return cycle on a preview whose path is a PNG image.
        c.pause().stop().restart().resume()
        val video = currentFragment(a).requireView().findViewById<VideoView>(R.id.vv)
        // Only an image is shown, so the VideoView never gets a URI.
        assertNull(shadowOf(video).videoURIString)
    }

    @Test
    fun aFailingServerStopsTheSpinnerAndSaysSo() {
        // The server is stopped and the ringtone screen entered again, so its list request fails.
        server.stop()
        navController(a).popBackStack()
        waitFor(R.id.congratulationsFragment)
        navController(a).navigate(R.id.action_congratulationsFragment_to_ringtoneFragment)
        waitUntil("spinner stopped") { a.findViewById<View>(R.id.pbLoading)?.visibility == View.GONE }
        assertEquals("Try again", ShadowToast.getTextOfLatestToast())
        // The spinner hides, "Try again" is shown and the list stays hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.rvRingtone).visibility)
    }
}

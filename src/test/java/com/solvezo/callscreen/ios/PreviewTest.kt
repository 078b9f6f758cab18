/*
 * Tests the apply flow that starts from a theme preview. It covers which missing grants send the
 * user to ActivityPerM's pages, the order in which those pages ask for the dialer role,
 * CALL_PHONE, READ_CONTACTS and media access, how an interstitial ad delays that hand-off, and
 * where the congratulations buttons lead. The applied path must appear under "photo" in the
 * "my_share" preferences and in CongratulationsFragment only once everything is granted; until
 * then photo() stays null. Grants and the default dialer are set through Robolectric shadows
 * before each step.
 */
package com.solvezo.callscreen.ios

import android.Manifest.permission.*
import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.telecom.TelecomManager
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.solvezo.callscreen.ios.fragment.CongratulationsFragment
import com.solvezo.callscreen.ios.until.AdConstants
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreviewTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Only passed along and compared; no file is read at this path.
     */
    private val path = "/themes/sunset.png"

    @Before
    fun setUp() = resetApp()

    /**
     * Passing the app's package makes it the default dialer, and null makes no app the default.
     */
    private fun dialer(pkg: String?) = shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(pkg)
    private fun photo() = app.getSharedPreferences("my_share", Context.MODE_PRIVATE).getString("photo", null)
    private fun dest(a: MainUpdateActivity) = navController(a).currentDestination?.id

    private fun preview(a: MainUpdateActivity) {
        navController(a).navigate(R.id.action_homeFragment_to_previewFragment, bundleOf("path" to path))
        // Waits for the apply button to exist rather than for the destination, so the next click
        // has a view to hit.
        waitUntil("preview") { a.findViewById<View>(R.id.tv_apply) != null }
    }

    /**
     * The counter makes the predicate false until its 21st evaluation, so waitUntil runs at least
     * 21 rounds after the click. Posted or debounced work from the click can then run before the
     * test looks at the result.
     */
    private fun apply(a: MainUpdateActivity) {
        a.findViewById<View>(R.id.tv_apply).performClick()
        var n = 0
        waitUntil("debounce") { ++n > 20 }
    }

    private fun assertCongratulations(a: MainUpdateActivity) {
        waitUntil("congratulations") { dest(a) == R.id.congratulationsFragment }
        assertEquals(path, photo())
        assertEquals(path, (currentFragment(a) as CongratulationsFragment).path)
    }

    @Test
    fun applyWithGrantsStoresPathAndOpensCongratulations() {
        dialer(app.packageName)
        shadowOf(app).grantPermissions(READ_CONTACTS)
        shadowOf(app).denyPermissions(CALL_PHONE)
        val a = launchHome()
        preview(a)
        // Default dialer with contacts but without CALL_PHONE still needs the permission pages.
        apply(a)
        // The default dialer with contacts is still not enough: the permission pages open and
        // nothing is stored.
        assertEquals(ActivityPerM::class.java.name, shadowOf(a).nextStartedActivity?.component?.className)
        assertNull(photo())
        shadowOf(app).grantPermissions(CALL_PHONE)
        // With CALL_PHONE granted as well, a second apply goes straight to congratulations.
        apply(a)
        assertCongratulations(a)
    }

    /**
     * Looks up the current page through the "android:switcher:<pager id>:<position>" tag that
     * FragmentPagerAdapter gives its fragments. It waits until that fragment has a view, then
     * returns the page's tv_action button.
     */
    private fun page(a: ActivityPerM): TextView {
        val vp = a.findViewById<ViewPager>(R.id.vp)
        var v: View? = null
        waitUntil("page") {
            v = a.supportFragmentManager.findFragmentByTag("android:switcher:${vp.id}:${vp.currentItem}")?.view
            v != null
        }
        return v!!.findViewById(R.id.tv_action)
    }

    private fun grantOnRequest(a: ActivityPerM, vararg perms: String) {
        page(a).performClick()
        val req = shadowOf(a).lastRequestedPermission
        assertEquals(perms.toList(), req.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*perms)
        // IntArray(n) is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(perms.size))
    }

    @Test
    fun applyWithoutGrantsGoesThroughThePermissionPages() {
        dialer(null)
        shadowOf(app).denyPermissions(READ_CONTACTS, CALL_PHONE, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
        // Built directly instead of through launchHome, so this controller can later pause, stop,
        // restart and resume home around the permission activity.
        val c = Robolectric.buildActivity(MainUpdateActivity::class.java).setup()
        val a = c.get()
        waitUntil("home") { dest(a) == R.id.homeFragment }
        preview(a)
        apply(a)
        val started = shadowOf(a).nextStartedActivity
        assertEquals(ActivityPerM::class.java.name, started.component?.className)
        // Home goes to the background the way it would once ActivityPerM covers it.
        c.pause().stop()
        assertNull(photo())

        val p = Robolectric.buildActivity(ActivityPerM::class.java, started).setup().get()
        page(p).performClick()
        // Page 0 asks for the dialer role through RoleManager's request intent, started for a
        // result.
        val role = shadowOf(p).nextStartedActivityForResult.intent
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, role.action)
        assertEquals(RoleManager.ROLE_DIALER, role.getStringExtra(Intent.EXTRA_ROLE_NAME))
        // The app becomes the default dialer before RESULT_OK arrives, so the page's check passes
        // and the pager moves on to page 1.
        dialer(app.packageName)
        shadowOf(p).receiveResult(role, Activity.RESULT_OK, null)
        val vp = p.findViewById<ViewPager>(R.id.vp)
        assertEquals(1, vp.currentItem)
        // Each later page requests its own permissions and advances one page: CALL_PHONE, then
        // READ_CONTACTS, then images and video together. After the last grant the activity
        // finishes.
        grantOnRequest(p, CALL_PHONE)
        assertEquals(2, vp.currentItem)
        grantOnRequest(p, READ_CONTACTS)
        assertEquals(3, vp.currentItem)
        grantOnRequest(p, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
        assertTrue(p.isFinishing)

        // Bringing home back after the pages completes the apply that was started before them.
        c.restart().resume()
        assertCongratulations(a)
    }

    @Test
    fun applyWithAnAdOpensThePermissionPagesOnceTheAdCloses() {
        dialer(null)
        val c = launchHomeController()
        val a = c.get()
        preview(a)
        // The fake ad shows nothing and only keeps the callback it is given, so the test itself
        // decides when the ad is shown and dismissed.
        val ad = object : InterstitialAd() {
            var callback: FullScreenContentCallback? = null
            override fun show(activity: Activity) {}
            override fun getFullScreenContentCallback() = callback
            override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { this.callback = callback }
        }
        // With an ad stored here, apply goes through the ad before the permission pages.
        AdConstants.mInterstitialAd = ad
        apply(a)
        c.pause().stop()
        ad.callback!!.onAdShowedFullScreenContent()
        ad.callback!!.onAdDismissedFullScreenContent()
        // After the ad is dismissed, home starts the permission pages.
        assertEquals(ActivityPerM::class.java.name, shadowOf(a).nextStartedActivity?.component?.className)
        dialer(app.packageName)
        shadowOf(app).grantPermissions(READ_CONTACTS, CALL_PHONE)
        c.restart().resume()
        assertCongratulations(a)
    }

    @Test
    fun permissionPagesStayOnTheDialerPageUntilDefaultAndBackLeaves() {
        dialer(null)
        // Started on its own, with no intent from home.
        val p = Robolectric.buildActivity(ActivityPerM::class.java).setup().get()
        val vp = p.findViewById<ViewPager>(R.id.vp)
        page(p)
        // While the app is not the default dialer, moving to page 1 snaps back to page 0. Once it
        // is the default, the move holds.
        vp.currentItem = 1
        assertEquals(0, vp.currentItem)
        dialer(p.packageName)
        vp.currentItem = 1
        assertEquals(1, vp.currentItem)
        p.onBackPressedDispatcher.onBackPressed()
        assertTrue(p.isFinishing)
    }

    /**
     * Jumps straight to congratulations with the test path and waits for its ringtones button.
     */
    private fun congratulations(): MainUpdateActivity {
        val a = launchHome()
        navController(a).navigate(R.id.congratulationsFragment, bundleOf("path" to path))
        waitUntil("congratulations") { a.findViewById<View>(R.id.tvRingtones) != null }
        return a
    }

    /**
     * Waits for the button, taps it, then waits until navigation reaches the expected destination.
     */
    private fun click(a: MainUpdateActivity, id: Int, to: Int) {
        waitUntil("button $id") { a.findViewById<View>(id) != null }
        a.findViewById<View>(id).performClick()
        waitUntil("destination $to") { dest(a) == to }
    }

    @Test
    fun congratulationsButtonsLeadOn() {
        val a = congratulations()
        click(a, R.id.tvRingtones, R.id.ringtoneFragment)
        // The ringtone screen receives the same path congratulations was given.
        assertEquals(path, currentFragment(a).requireArguments().getString("path"))
        navController(a).popBackStack()
        click(a, R.id.tvChangeStyle, R.id.fragmentStyle)
        navController(a).popBackStack()
        click(a, R.id.ivClose, R.id.homeFragment)
    }

    @Test
    fun failedBannerHidesItsLayout() {
        val a = congratulations()
        // Polled rather than asserted at once, because the banner's failure and the hiding of its
        // layout come after the screen is shown.
        waitUntil("banner hidden") { a.findViewById<View>(R.id.layoutBannerAdsCon).visibility == View.GONE }
    }
}

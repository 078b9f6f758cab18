/*
 * Test helpers that clear the app's process-wide ad and consent flags, serve local media with
 * APIClient.baseUrl pointed at the server, and launch MainUpdateActivity until navigation reaches
 * the home fragment. The ad stubs post their callbacks to the main looper, and waitUntil idles
 * that looper, so every wait here goes through it. startServer must run before the app makes its
 * first request, because that is when the base URL is set.
 */
package com.solvezo.callscreen.ios

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.ump.UserMessagingPlatform
import com.solvezo.callscreen.ios.until.AdConstants
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import themeserver.ThemeServer
import java.io.File
import java.time.Duration

/** Runs the main looper, 50 ms of its clock at a time, until condition holds (15 s at most). */
fun waitUntil(what: String, condition: () -> Boolean) {
    // The limit is wall-clock time. Each pass also sleeps 20 ms, so at most about 750 passes, or
    // about 37.5 s of looper time, run before the AssertionError.
    val end = System.currentTimeMillis() + 15000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/**
 * These values outlive a test in the same process. Clearing them means each test starts with no
 * interstitial loaded and with consent allowing ads.
 */
fun resetApp() {
    Constants.showAdsInter = false
    Constants.clickAds = false
    Constants.showInterHome = false
    Constants.isShowOpenAds = false
    AdConstants.mInterstitialAd = null
    AdConstants.mInterstitialAdHome = null
    AdConstants.mInterstitialAdStyle = null
    AdConstants.isSetting = false
    UserMessagingPlatform.setConsentRefusedForTest(false)
}

/** The server stand-in on a free local port, with the app pointed at it. */
fun startServer(folder: File = File("stubs/media")): ThemeServer =
    ThemeServer(folder, 0).also { APIClient.baseUrl = it.baseUrl }

fun navController(activity: FragmentActivity): NavController =
    (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

/**
 * Either !! throws if the nav host or its primary fragment does not exist yet.
 */
fun currentFragment(activity: FragmentActivity): Fragment =
    activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

/** Launches the app as its launcher does and waits for the home screen. */
fun launchHome(): MainUpdateActivity = launchHomeController().get()

fun launchHomeController(): ActivityController<MainUpdateActivity> {
    val controller = Robolectric.buildActivity(MainUpdateActivity::class.java).setup()
    waitUntil("home screen") { navController(controller.get()).currentDestination?.id == R.id.homeFragment }
    return controller
}

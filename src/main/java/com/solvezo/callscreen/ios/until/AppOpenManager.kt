/*
 * Keeps at most one app-open ad loaded and shows it when the app returns from the background. It
 * counts started activities through the application's lifecycle callbacks. When the count falls to
 * zero, the app is marked as backgrounded, and the next activity start shows the ad. Showing
 * clears the cached ad, starts the next load, and sets isShowOpenAds while the ad is on screen.
 */
package com.solvezo.callscreen.ios.until

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.solvezo.callscreen.ios.Constants

/**
 * Loads an app-open ad and shows it when the app comes back to the foreground, unless an
 * interstitial is on screen or the user has just clicked an ad.
 */
class AppOpenManager(activity: Activity?) : Application.ActivityLifecycleCallbacks {
    private var appOpenAd: AppOpenAd? = null
    private var isLoading = false
    private var startedActivities = 0
    private var wasInBackground = false

    init {
        activity?.application?.registerActivityLifecycleCallbacks(this)
        activity?.let { fetchAd(it) }
    }

    private fun fetchAd(activity: Activity) {
        // Prevents parallel loads, and prevents reloading while an unused ad is held.
        if (isLoading || appOpenAd != null) return
        isLoading = true
        AppOpenAd.load(activity, "YOUR_APP_OPEN_AD_UNIT_ID", AdRequest.Builder().build(), 1,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    isLoading = false
                    appOpenAd = ad
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    isLoading = false
                }
            })
    }

    private fun showAdIfAvailable(activity: Activity) {
        // A click flag suppresses only one return and is then cleared; showAdsInter is not reset
        // here.
        if (Constants.showAdsInter || Constants.clickAds) {
            Constants.clickAds = false
            return
        }
        // With no ad ready, this return shows nothing and a load starts for a later one.
        val ad = appOpenAd ?: return fetchAd(activity)
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                Constants.isShowOpenAds = true
            }

            override fun onAdDismissedFullScreenContent() = done()

            override fun onAdFailedToShowFullScreenContent(adError: AdError) = done()

            private fun done() {
                // An ad is shown only once, so it is dropped and a replacement is requested
                // whether it closed or failed to show.
                appOpenAd = null
                Constants.isShowOpenAds = false
                fetchAd(activity)
            }
        }
        ad.show(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        if (wasInBackground) {
            wasInBackground = false
            showAdIfAvailable(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Clamped at zero because the activity that built this manager may have started before
        // registration, so its stop can arrive uncounted. A screen switch starts the new activity
        // before stopping the old one, so the count stays above zero.
        startedActivities = maxOf(0, startedActivities - 1)
        if (startedActivities == 0) wasInBackground = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/*
 * Runs the splash screen: it gathers ad consent, loads a splash interstitial and moves to the home
 * screen once that ad is dismissed, fails to load or show, or a 12-second polling timer runs out.
 * onViewCreated logs network state and calls initUMP, which starts ad loading when consent allows
 * it and otherwise goes straight home. A main-looper handler, countTime and isTimeOut are shared
 * by the timers and the load callbacks, so whichever finishes first clears the handler's queue and
 * the other path does nothing. onPause stops the timer, and onResume polls again for a loaded
 * interstitial if no ad has been shown yet.
 */
package com.solvezo.callscreen.ios.fragment

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.solvezo.callscreen.ios.Constants
import com.solvezo.callscreen.ios.R
import com.solvezo.callscreen.ios.until.AdConstants
import com.solvezo.callscreen.ios.until.AppOpenManager
import com.solvezo.callscreen.ios.until.GoogleMobileAdsConsentManager
import com.eco.wallpaper.util.network.ConnectionLiveData
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.concurrent.atomic.AtomicBoolean

class SplashFragment : BaseFragment(R.layout.fragment_splash) {
    private var appOpenAd: AppOpenAd? = null
    /**
     * Milliseconds counted by timeOut and showAdsOnResume together and never reset, so polling
     * after a resume continues the same 12000 ms budget; paused at 5000, the resumed poll has 7000
     * left.
     */
    private var countTime: Int = 0
    /**
     * Once true, the load callbacks neither show an ad nor navigate; set by a timer reaching 12000
     * or by onPause.
     */
    private var isTimeOut: Boolean = false
    private var isPause: Boolean = false
    private var connectionLiveData: ConnectionLiveData? = null
    /**
     * Set when any full-screen ad appears, which stops onResume from starting another poll.
     */
    private var isShowAds: Boolean = false
    var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager? = null
    var appOpenManager: AppOpenManager? = null
    /**
     * initUMP can reach loadInterSplash twice, once with stored consent and once from the consent
     * callback; getAndSet lets only the first call run its body.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    /**
     * Every timer tick is posted here, so removeCallbacksAndMessages(null) cancels all pending
     * ticks at once.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    var mInterstitialAd: InterstitialAd? = null

    private fun gotoHome() {
        Constants.showAdsInter = false
        // Several paths call gotoHome (dismissal, the resume observer, timeout); the destination
        // check turns every call after the first into a no-op.
        if (navController.currentDestination?.id == R.id.splashFragment) {
            navController.navigate(R.id.action_splashFragment_to_homeFragment)
        }
    }

    private fun gotoHomeOnResume() {
        // Repeats gotoHome on every later ON_RESUME of this fragment; repeats are harmless because
        // of the destination check.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                gotoHome()
            }
        })
    }

    private fun initUMP() {
        // Consent already stored lets loading start without waiting for gatherConsent; the
        // callback below repeats the same steps.
        if (googleMobileAdsConsentManager?.canRequestAds == true) {
            activity?.let { MobileAds.initialize(it) {} }
            loadInter()
            loadInterSplash()
            activity?.runOnUiThread { appOpenManager = AppOpenManager(activity) }
        }
        activity?.let {
            googleMobileAdsConsentManager?.gatherConsent(it) { consentError ->
                if (consentError != null) {
                    Log.d("TGHNNNNN", "b")
                }
                if (googleMobileAdsConsentManager?.canRequestAds == true) {
                    activity?.let { MobileAds.initialize(it) {} }
                    loadInter()
                    loadInterSplash()
                    activity?.runOnUiThread { appOpenManager = AppOpenManager(activity) }
                } else {
                    // Without permission to request ads there is nothing to wait for, so the
                    // splash ends right away.
                    gotoHome()
                }
            }
        }
    }

    /**
     * Loads the home-screen interstitial into AdConstants for use after the splash; a failed load
     * leaves it null.
     */
    private fun loadInter() {
        val adRequest = AdRequest.Builder().build()
        activity?.let {
            InterstitialAd.load(it,
                "YOUR_HOME_INTERSTITIAL_AD_UNIT_ID",
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        AdConstants.mInterstitialAdHome = interstitialAd
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        AdConstants.mInterstitialAdHome = null
                    }
                })
        }
    }

    private fun loadInterSplash() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }
        activity?.let { MobileAds.initialize(it) {} }
        // The timer starts before the load request, so the 12-second budget includes load time.
        timeOut()
        appOpenManager = AppOpenManager(activity)
        val adRequest = AdRequest.Builder().build()
        activity?.let {
            InterstitialAd.load(it,
                "YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID",
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        mInterstitialAd = interstitialAd
                        // Acts only while the timer is still running; clearing the handler then
                        // stops the timeout from navigating while the ad is on screen.
                        if (!isTimeOut) {
                            handler.removeCallbacksAndMessages(null)
                            showInter()
                        }
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // With isTimeOut already set by onPause, this result is ignored here and
                        // showAdsOnResume decides instead.
                        mInterstitialAd = null
                        if (!isTimeOut) {
                            handler.removeCallbacksAndMessages(null)
                            gotoHome()
                        }
                    }
                })
        }
    }

    /**
     * Follows the same race as the splash interstitial, but with an app-open ad shown through
     * showOpenAds.
     */
    private fun loadOpenAds() {
        val adRequest = AdRequest.Builder().build()
        activity?.let {
            AppOpenAd.load(it,
                "YOUR_APP_OPEN_AD_UNIT_ID",
                adRequest, 1,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        appOpenAd = ad
                        if (!isTimeOut) {
                            handler.removeCallbacksAndMessages(null)
                            showOpenAds()
                        }
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        if (!isTimeOut) {
                            handler.removeCallbacksAndMessages(null)
                            gotoHome()
                        }
                    }
                })
        }
    }

    private fun showAdsOnResume() {
        // Polls every 100 ms for an interstitial that loaded while paused; if the load callback
        // stored one at countTime 3400, the next tick shows it, and at 12000 the ad is dropped and
        // the app goes home.
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (countTime >= 12000) {
                    isTimeOut = true
                    mInterstitialAd = null
                    handler.removeCallbacksAndMessages(null)
                    gotoHome()
                } else {
                    if (mInterstitialAd != null) {
                        isTimeOut = false
                        handler.removeCallbacksAndMessages(null)
                        showInter()
                    } else {
                        countTime += 100
                        handler.postDelayed(this, 100)
                    }
                }
            }
        }, 0)
    }

    private fun showInter() {
        activity?.let {
            // show runs before the callback below is attached; dismissal and show failure both end
            // the splash.
            mInterstitialAd?.show(it)
        }
        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdImpression() {}

            override fun onAdShowedFullScreenContent() {
                isShowAds = true
            }

            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                gotoHome()
                // Also navigates on a later resume in case the dismissal navigation did not leave
                // the splash destination.
                gotoHomeOnResume()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                gotoHome()
            }

        }
    }

    private fun showOpenAds() {
        val fullScreenContentCallback: FullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    appOpenAd = null
                    gotoHome()
                }

                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    appOpenAd = null
                    gotoHome()
                    gotoHomeOnResume()
                    Constants.showAdsInter = false
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    isShowAds = true
                }
            }
        // Here the callback is attached before show, so every outcome reaches it.
        appOpenAd?.fullScreenContentCallback = fullScreenContentCallback
        activity?.let { appOpenAd?.show(it) }
    }

    private fun timeOut() {
        // Checks every 100 ms and gives up on the splash ad after 12 seconds
        handler.postDelayed(object : Runnable {
            override fun run() {
                // The first tick runs at once and each adds 100, so the 121st tick, about 12
                // seconds in, times out; it stops rescheduling itself rather than clearing the
                // queue.
                if (countTime >= 12000) {
                    isTimeOut = true
                    appOpenAd = null
                    gotoHome()
                } else {
                    countTime += 100
                    handler.postDelayed(this, 100)
                }
            }
        }, 0)
    }

    fun isNetworkAvailable(): Boolean {
        try {
            // With no activity the cast throws, and the catch then reports the network as
            // available; the result only selects which event is logged.
            val cm = activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
        } catch (e: Exception) {
            return true
        }
    }

    /**
     * Left empty, and together with the enabled empty dispatcher callback in onViewCreated, back
     * presses do nothing during the splash.
     */
    override fun onFragmentBackPressed() {
    }

    override fun onPause() {
        super.onPause()
        // Pausing cancels the timer and marks time-out so a late load result is only stored, not
        // shown; onResume uses isPause to know polling must restart.
        if (googleMobileAdsConsentManager?.canRequestAds == true) {
            handler.removeCallbacksAndMessages(null)
            isTimeOut = true
            isPause = true
        }
    }

    override fun onResume() {
        super.onResume()
        if (googleMobileAdsConsentManager?.canRequestAds == true) {
            if (isPause) {
                isPause = false
                // Once an ad has appeared, its own callbacks handle navigation, so no new poll is
                // started.
                if (!isShowAds)
                    showAdsOnResume()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before initUMP, which reads canRequestAds and calls gatherConsent on it.
        googleMobileAdsConsentManager = activity?.let { GoogleMobileAdsConsentManager.getInstance(it) }
        // Stays true while the splash is active; gotoHome resets it to false.
        Constants.showAdsInter = true
        connectionLiveData = activity?.let { ConnectionLiveData(it) }
        activity?.onBackPressedDispatcher?.addCallback(this, true) {

        }
        logEvent("Splash_Show_New")
        if (isNetworkAvailable()) {
            logEvent("Splash_Network_Available_New")
        } else {
            logEvent("Splash_Not_NetWork_New")
        }
        // Shows the root container and hides the wifi prompt and content text while loading.
        requireView().findViewById<RelativeLayout>(com.solvezo.callscreen.R.id.viewRoot).visibility = View.VISIBLE
        requireView().findViewById<TextView>(com.solvezo.callscreen.R.id.tvGotoWifi).visibility = View.GONE
        requireView().findViewById<TextView>(com.solvezo.callscreen.R.id.tvContent).visibility = View.GONE
        initUMP()
    }
}

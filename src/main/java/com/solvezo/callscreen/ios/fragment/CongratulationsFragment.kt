/*
 * Shows a completion screen whose buttons go back home, open a fake-call settings activity, change
 * style or pick a ringtone, with an interstitial ad wrapped around the style transition. Once
 * consent allows ad requests, onViewCreated loads a banner and preloads an interstitial into the
 * shared AdConstants slot. actionStyle later takes that slot and reaches the style screen either
 * from the ad's callbacks or at once. Each navigation first checks that this fragment is still the
 * current destination, so late callbacks cannot fire its actions from another screen.
 */
package com.solvezo.callscreen.ios.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.solvezo.callscreen.ios.ActivitySettingFake
import com.solvezo.callscreen.ios.AdmobNative
import com.solvezo.callscreen.ios.Constants
import com.solvezo.callscreen.ios.R
import com.solvezo.callscreen.ios.setViewBannerAdmob
import com.solvezo.callscreen.ios.until.AdConstants
import com.solvezo.callscreen.ios.until.AdsBannerUtils
import com.solvezo.callscreen.ios.until.GoogleMobileAdsConsentManager
import com.solvezo.callscreen.ios.until.setPreventDoubleClick
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class CongratulationsFragment : BaseFragment(R.layout.fragment_congratulations) {
    private var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager? = null
    var path = ""


    private fun loadAdsNative(){
        val mNativeAds = LayoutInflater.from(context).inflate(R.layout.item_admob_native, null)
                context?.let { AdmobNative.loadAndShow(null, it, requireView().findViewById<FrameLayout>(
                    R.id.flAds
                ), mNativeAds,"YOUR_NATIVE_AD_UNIT_ID",null,{},{}) }

    }

    // Preloads the interstitial shown before opening the style screen
    private fun loadInter(){
        // The ad lives in a shared static slot, so one already cached is reused rather than
        // requested again; the slot is cleared when the ad shows or fails to show, which lets the
        // next call load a fresh one.
        if (AdConstants.mInterstitialAdStyle != null) return

        val adRequestI = AdRequest.Builder().build()
        if (activity != null) {
            activity?.let {
                // Loading is asynchronous: the slot stays null until onAdLoaded runs, so an
                // actionStyle call made before then navigates without an ad.
                InterstitialAd.load(
                    it,
                    "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    adRequestI,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            AdConstants.mInterstitialAdStyle = null
                        }

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            AdConstants.mInterstitialAdStyle = interstitialAd
                        }
                    })
            }
        }
    }


    fun actionStyle(){
        // With a cached interstitial, navigation to the style screen happens inside its callbacks;
        // without one it happens at once.
        if (AdConstants.mInterstitialAdStyle != null) {
            activity?.let { AdConstants.mInterstitialAdStyle?.show(it) }
            AdConstants.mInterstitialAdStyle?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    Constants.clickAds = true
                }

                override fun onAdDismissedFullScreenContent() {
                    Constants.showAdsInter = false
                    loadInter()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    AdConstants.mInterstitialAdStyle = null
                    // When showing fails, no ad screen covers this one, so navigation happens here
                    // instead of in the delayed post below.
                    if ( navController.currentDestination?.id == R.id.congratulationsFragment)
                        navController.navigate(R.id.action_congratulationsFragment_to_fragmentStyle)
                    loadInter()
                }

                override fun onAdImpression() {

                }

                override fun onAdShowedFullScreenContent() {
                    // The slot is emptied as soon as the ad appears so the same instance is not
                    // shown twice. Navigation is posted 300 ms later on the main thread so it runs
                    // beneath the full-screen ad, and dismissal then only triggers a reload.
                    AdConstants.mInterstitialAdStyle = null
                    Constants.showAdsInter = true

                    Handler(Looper.getMainLooper()).postDelayed({
                        // By the time the post runs, the user may have left this screen, and
                        // navigating with an action the current destination does not define would
                        // throw.
                        if ( navController.currentDestination?.id == R.id.congratulationsFragment) {
                            navController.navigate(R.id.action_congratulationsFragment_to_fragmentStyle)
                        }
                    }, 300)
                }
            }
        } else if (navController.currentDestination?.id == R.id.congratulationsFragment) {
            navController.navigate(R.id.action_congratulationsFragment_to_fragmentStyle)
        }
    }


    /**
     * The banner result arrives through a callback: SHOW puts the returned view into the banner
     * container and reveals it, ERROR hides the outer container, and any other result changes
     * nothing.
     */
    fun loadAds() {
        activity?.let {
            val ads = AdsBannerUtils(it)
            ads.loadBannerAdmob("YOUR_BANNER_AD_UNIT_ID", it, AdsBannerUtils.TypeAdsBanner.PREVIEW)

            // Views are looked up on the hosting activity, not on this fragment's view, and are
            // gone from it once this screen is left.
            ads.setCallBackAdmob { activity, resultAdsBanner, adView ->
                when (resultAdsBanner) {
                    AdsBannerUtils.ResultAdsBanner.SHOW -> {
                        if (adView != null) {
                            activity.findViewById<View>(R.id.layoutBannerAdsCon)?.visibility = VISIBLE
                            activity.findViewById<LinearLayout>(R.id.bannerAdsCon)?.visibility = VISIBLE
                            activity.findViewById<LinearLayout>(R.id.bannerAdsCon)?.setViewBannerAdmob(adView)
                        }
                    }
                    AdsBannerUtils.ResultAdsBanner.ERROR -> {
                        activity.findViewById<View>(R.id.layoutBannerAdsCon)?.visibility = GONE
                    }
                    else -> {}
                }
            }
        }
    }



    override fun onFragmentBackPressed() {
        logEvent("Click_Back_Congratulations_New")
        // With inclusive set to false, every entry above homeFragment is popped and home is left
        // on top; the close button does the same.
        findNavController().popBackStack(R.id.homeFragment, false)
    }

    override fun onResume() {
        super.onResume()
        // INVISIBLE rather than GONE hides the ad containers while Constants.isShowOpenAds is set
        // but keeps their space, so the layout does not shift when they reappear.
        val visible = if (Constants.isShowOpenAds) View.INVISIBLE else VISIBLE
        requireView().findViewById<LinearLayout>(R.id.bannerAdsCon).visibility = visible
        requireView().findViewById<FrameLayout>(R.id.layoutNativeBannerCon).visibility = visible
        requireView().findViewById<LinearLayout>(R.id.layoutBannerAdsCon).visibility = visible
    }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    googleMobileAdsConsentManager = activity?.let { GoogleMobileAdsConsentManager.getInstance(it) }

    // When the argument is absent, toString on the null yields the text "null", and that text is
    // then forwarded to the ringtone screen.
    path = arguments?.getString("path").toString()

    logEvent("Congratulations_Show_New")

      view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
          logEvent("Click_Close_Congratulations_New")
          findNavController().popBackStack(R.id.homeFragment, false)
      }

      view.findViewById<TextView>(R.id.tvFakeCall).setOnClickListener {
          logEvent("Click_Fake_Congratulations_New")
          startActivity(
              Intent(
                  activity,
                  ActivitySettingFake::class.java
              )
          )
      }

      view.findViewById<TextView>(R.id.tvChangeStyle).setOnClickListener {
          logEvent("Click_ChangeStyle_Congratulations_New")
          actionStyle()
      }

      view.findViewById<TextView>(R.id.tvRingtones).setPreventDoubleClick {
          val bundle = Bundle()
          // The path is passed on under the same key it arrived with, so the ringtone screen
          // receives whatever this screen was given.
          bundle.putString("path", path)
          if (navController.currentDestination?.id == R.id.congratulationsFragment)
            navController.navigate(R.id.action_congratulationsFragment_to_ringtoneFragment, bundle)
      }


      // Banner and interstitial are requested only when the consent manager permits ads; otherwise
      // actionStyle finds no cached interstitial, unless one was stored earlier, and navigates
      // directly.
      if (googleMobileAdsConsentManager?.canRequestAds == true) {
          loadAds()
          loadInter()
      }
  }


}

/*
 * Lists the device's audio files in a RecyclerView and opens the preview screen for the tapped
 * item, passing the item, "online" as false and the path argument. A single interstitial ad is
 * cached in mInterstitialAd. If one is ready when an item is tapped, it is shown and navigation
 * waits for its dismiss or failure callback. Otherwise navigation happens at once and a new ad is
 * requested. Interstitial and banner loads start only when the consent manager allows ad requests,
 * and onResume switches the banner containers on or off based on Constants.isShowOpenAds.
 */
package com.solvezo.callscreen.ios.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvezo.callscreen.ios.Constants
import com.solvezo.callscreen.ios.R
import com.solvezo.callscreen.ios.adapter.RingtoneStorageAdapter
import com.solvezo.callscreen.ios.item.MediaAudio
import com.solvezo.callscreen.ios.setViewBannerAdmob
import com.solvezo.callscreen.ios.until.AdsBannerUtils
import com.solvezo.callscreen.ios.until.GoogleMobileAdsConsentManager
import com.solvezo.callscreen.ios.until.ImageViewModel
import com.solvezo.callscreen.ios.until.setPreventDoubleClick
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class RingtoneStorageFragment : BaseFragment(R.layout.fragment_ringtone_storage) {
    /**
     * Created in onViewCreated; its click lambda holds all the ad-then-navigate logic for a tapped
     * item.
     */
    var ringtoneAdapter: RingtoneStorageAdapter? = null
    var imageViewModel: ImageViewModel? = null
    var path: String = ""
    /**
     * Null means no ad is ready. It is cleared once an ad shows or fails to show, so each loaded
     * ad is used at most once.
     */
    var mInterstitialAd: InterstitialAd? = null
    var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager? = null

    /**
     * Both back controls pop the back stack, the same as onFragmentBackPressed.
     */
    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.ivBack2).setPreventDoubleClick {
            findNavController().popBackStack()
        }
        requireView().findViewById<TextView>(R.id.tvBack2).setPreventDoubleClick {
            findNavController().popBackStack()
        }
    }

    /**
     * Requests only when no ad is cached, and the result arrives asynchronously. A failed load
     * leaves the field null, so the next call tries again. Nothing is requested while the fragment
     * has no activity.
     */
    internal fun loadInter() {
        if (mInterstitialAd == null) {
            val adRequest = AdRequest.Builder().build()
            activity?.let { fragmentActivity ->
                InterstitialAd.load(fragmentActivity,
                    "ca-app-pub-0000000000000000/0000000000",
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            mInterstitialAd = null
                        }

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            mInterstitialAd = interstitialAd
                        }
                    })
            }
        }
    }

    /**
     * Loads a banner, and its callback looks up the containers through the activity it is given
     * rather than through this fragment's view.
     */
    fun loadAds() {
        activity?.let {
            val adsBannerUtils = AdsBannerUtils(it)
            adsBannerUtils.loadBannerAdmob(
                "/0000000,00000000000/0000000000000",
                it,
                AdsBannerUtils.TypeAdsBanner.PREVIEW
            )
            adsBannerUtils.setCallBackAdmob { activity, resultAdsBanner, adView ->
                when (resultAdsBanner) {
                    AdsBannerUtils.ResultAdsBanner.SHOW -> {
                        // A SHOW result without an AdView is ignored, so the containers keep their
                        // current visibility.
                        if (adView == null) {
                            return@setCallBackAdmob
                        }
                        activity.findViewById<View>(R.id.layoutBannerAdsRingtoneStorage)?.visibility =
                            View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.bannerAdsRingtoneStorage)?.visibility =
                            View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.bannerAdsRingtoneStorage)?.setViewBannerAdmob(adView)
                    }

                    // On error only the outer container is hidden. The next onResume can make it
                    // visible again.
                    AdsBannerUtils.ResultAdsBanner.ERROR -> {
                        activity.findViewById<View>(R.id.layoutBannerAdsRingtoneStorage)?.visibility =
                            View.GONE
                    }

                    else -> {}
                }
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logEvent("ringtone_show")
        // Stays null if there is no context, which makes both consent checks below false and skips
        // all ad loading.
        googleMobileAdsConsentManager =
            context?.let { GoogleMobileAdsConsentManager.getInstance(it) }

        imageViewModel = activity?.let { ImageViewModel(it) }
        // Calling toString() on a null value gives the text "null", so a missing argument yields
        // that string, not an empty one.
        path = arguments?.getString("path").toString()
        ringtoneAdapter = RingtoneStorageAdapter(lifecycle) { item: MediaAudio ->
            logEvent("ringtone_click")
            if (mInterstitialAd != null) {
                // Show the interstitial first; navigation happens once it is dismissed or fails
                activity?.let {
                    mInterstitialAd?.show(it)
                }
                // Sets the callback right after calling show. Its methods run later, when the ad
                // reports show, dismiss or failure events.
                mInterstitialAd?.fullScreenContentCallback =
                    object : FullScreenContentCallback() {
                        override fun onAdClicked() {
                            super.onAdClicked()
                            // Records the ad click in a shared flag that other code can read.
                            Constants.clickAds = true
                        }

                        // Clears the shared interstitial flag and then does the navigation that
                        // was held back while the ad was on screen.
                        override fun onAdDismissedFullScreenContent() {
                            Constants.showAdsInter = false
                            val bundle = bundleOf(
                                "item" to item,
                                "online" to false,
                                "path" to path
                            )
                            val id = navController.currentDestination?.id
                            // Navigates only if this fragment is still the current destination. A
                            // late callback or a repeated tap then never runs the action from
                            // another screen, where Navigation would reject it.
                            if (id == R.id.ringtoneStorageFragment) {
                                navController.navigate(
                                    R.id.action_ringtoneStorageFragment_to_previewRingtoneFragment,
                                    bundle
                                )
                            }
                        }

                        // Drops the unusable ad and requests a new one, then navigates anyway so
                        // the tap still opens the preview.
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            mInterstitialAd = null
                            loadInter()
                            val bundle = bundleOf(
                                "item" to item,
                                "online" to false,
                                "path" to path
                            )
                            val id = navController.currentDestination?.id
                            if (id == R.id.ringtoneStorageFragment) {
                                navController.navigate(
                                    R.id.action_ringtoneStorageFragment_to_previewRingtoneFragment,
                                    bundle
                                )
                            }
                        }

                        override fun onAdImpression() {}
                        // Clears the cache as soon as the ad appears and preloads the next one.
                        // The flag stays true until the ad is dismissed.
                        override fun onAdShowedFullScreenContent() {
                            mInterstitialAd = null
                            Constants.showAdsInter = true
                            loadInter()
                        }
                    }
            } else {
                // No ad is ready. A load for a later tap starts only if consent allows, and this
                // tap navigates right away.
                if (googleMobileAdsConsentManager != null && googleMobileAdsConsentManager!!.canRequestAds) {
                    loadInter()
                }
                val bundle = bundleOf(
                    "item" to item,
                    "online" to false,
                    "path" to path
                )
                val id = navController.currentDestination?.id
                if (id == R.id.ringtoneStorageFragment) {
                    navController.navigate(
                        R.id.action_ringtoneStorageFragment_to_previewRingtoneFragment,
                        bundle
                    )
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvRingtone).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ringtoneAdapter
        }
        context?.let {
            // When the audio list arrives, a copy is submitted, the spinner is hidden and the list
            // is shown. The callback uses requireView, so it relies on the view still existing.
            imageViewModel?.getAllAudio(it) { list ->
                ringtoneAdapter?.submitList(list.toMutableList())
                requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvRingtone).visibility =
                    View.VISIBLE
            }
        }
        initListener()
        // Both ad types start loading only when consent permits requests. The cached interstitial
        // is then usually ready before the first tap.
        if (googleMobileAdsConsentManager != null && googleMobileAdsConsentManager!!.canRequestAds) {
            loadInter()
            loadAds()
        }
    }
    override fun onFragmentBackPressed() {
        findNavController().popBackStack()
    }

    /**
     * On every resume, all three banner views are set from isShowOpenAds alone. INVISIBLE keeps
     * their space while an open ad shows, and this overrides any visibility the banner callback
     * set earlier.
     */
    override fun onResume() {
        super.onResume()
        if (!Constants.isShowOpenAds) {
            requireView().findViewById<LinearLayout>(R.id.bannerAdsRingtoneStorage).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.bannerAdsRingtoneStorage).visibility =
                View.INVISIBLE
        }
        requireView().findViewById<FrameLayout>(R.id.layoutNativeBannerRingtoneStorage).visibility =
            if (!Constants.isShowOpenAds) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.layoutBannerAdsRingtoneStorage).visibility =
            if (!Constants.isShowOpenAds) View.VISIBLE else View.INVISIBLE
    }
}

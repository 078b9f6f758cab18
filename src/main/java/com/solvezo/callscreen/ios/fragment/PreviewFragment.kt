/*
 * Previews a chosen background, either a muted looping video when the path contains ".mp4" or an
 * image loaded with Glide, and lets the user apply it or go back. Apply and back actions both pass
 * through the interstitial held in AdConstants, shown only when it is loaded and
 * Constants.showInterHome is false; its callbacks then navigate, clear the ad and reset the shared
 * Constants flags. Applying saves the path through MyShare and moves to the congratulations
 * screen, or first opens ActivityPerM, with onResume finishing the flow once isPer is set. A
 * separate interstitial slot is filled on view creation when consent allows ad requests.
 */
package com.solvezo.callscreen.ios.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telecom.TelecomManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.solvezo.callscreen.ios.ActivityPerM
import com.solvezo.callscreen.ios.Constants
import com.solvezo.callscreen.ios.R
import com.solvezo.callscreen.ios.custom.BoldText
import com.solvezo.callscreen.ios.custom.FullScreenVideoView
import com.solvezo.callscreen.ios.until.AdConstants
import com.solvezo.callscreen.ios.until.GoogleMobileAdsConsentManager
import com.solvezo.callscreen.ios.until.MyShare
import com.solvezo.callscreen.ios.until.OtherUntil
import com.solvezo.callscreen.ios.until.setPreventDoubleClick
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class PreviewFragment : BaseFragment(R.layout.fragment_preview) {
    /**
     * Set in onStop and cleared in onResume, which uses it to restart the video.
     */
    var isStop = false
    /**
     * Set by the apply click and by the ad dismissal in showAds2, and consumed by the next
     * onResume, which re-checks permissions and may complete the apply.
     */
    var isPer = false
    /**
     * Filled from the "path" argument in onViewCreated; read by the preview, by MyShare.putPhoto
     * and by the bundle passed to the congratulations screen.
     */
    var path: String = ""
    var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager? = null


    private fun initView() {
        // Called again from onResume, so the listener and URI are set afresh each time the preview
        // resumes after a stop.
        requireView().findViewById<FullScreenVideoView>(com.solvezo.callscreen.R.id.vv).apply {
            // Runs once the media is prepared, so looping and the zero left and right volumes
            // apply to the player actually used.
            setOnPreparedListener { mp ->
                mp.isLooping = true
                mp.setVolume(0f, 0f)
            }
            setVideoURI(Uri.parse(path))
            start()
        }
    }

    private fun loadInter() {
        // Loads only when the slot is empty, so a loaded ad is never replaced.
        if (AdConstants.mInterstitialAdStyle == null) {
            val adRequestStyle = AdRequest.Builder().build()
            activity?.let {
                InterstitialAd.load(
                    it, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    adRequestStyle,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            // The slot stays null after a failure, so the next onViewCreated with
                            // consent tries again.
                            AdConstants.mInterstitialAdStyle = null

                        }

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            // Kept in a shared object, so the loaded ad outlives this fragment.
                            AdConstants.mInterstitialAdStyle = interstitialAd
                        }

                    })
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        googleMobileAdsConsentManager =
            activity?.let { GoogleMobileAdsConsentManager.getInstance(it) }

        // A missing argument turns into the text "null" through toString, which has no ".mp4" and
        // so goes down the image branch.
        path = arguments?.getString("path").toString()
        // Any exception during preview setup is swallowed, leaving the two views as the layout
        // defines them.
        try {
            if (path.contains(".mp4")) {
                // Exactly one of the image and video views is visible: the video for ".mp4" paths,
                // the image otherwise.
                requireView().findViewById<ImageView>(com.solvezo.callscreen.R.id.ivBg).visibility = View.GONE
                requireView().findViewById<FullScreenVideoView>(com.solvezo.callscreen.R.id.vv).visibility = View.VISIBLE
                initView()
            } else {
                requireView().findViewById<ImageView>(com.solvezo.callscreen.R.id.ivBg).visibility = View.VISIBLE
                requireView().findViewById<FullScreenVideoView>(com.solvezo.callscreen.R.id.vv).visibility = View.GONE
                Glide.with(this).load(path)
                    .into(requireView().findViewById<ImageView>(com.solvezo.callscreen.R.id.ivBg))
            }
        } catch (ignored: Exception) {
        }

        // isPer is set before branching, so whichever branch runs, the next onResume re-checks
        // permissions; if OtherUntil.checkPer returns false the path is saved at once and the ad
        // or congratulations screen follows, otherwise showAds2 leads to ActivityPerM.
        requireView().findViewById<BoldText>(com.solvezo.callscreen.R.id.tv_apply).setPreventDoubleClick(1000, interval = {
            isPer = true
            if (!OtherUntil.checkPer(activity)) {
                MyShare.putPhoto(activity, path)
                showAds()
            } else {
                showAds2()
            }
            logEvent("Click_Apply_New")
        })
        requireView().findViewById<ImageView>(com.solvezo.callscreen.R.id.ivBackPreview).setPreventDoubleClick(interval = {
            if(AdConstants.mInterstitialAd != null && !Constants.showInterHome){
                activity?.let{AdConstants.mInterstitialAd?.show(it)}
                AdConstants.mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        AdConstants.mInterstitialAd = null
                        Constants.showAdsInter = false
                        Constants.isShowOpenAds = false
                    }
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        AdConstants.mInterstitialAd = null
                        findNavController().popBackStack()
                    }
                    override fun onAdImpression() {
                    }
                    override fun onAdShowedFullScreenContent() {
                        Constants.showAdsInter = true
                        findNavController().popBackStack()
                    }
                }
            }else{
                findNavController().popBackStack()
            }
        })
        // Same ad-then-pop flow as the image back button.
        requireView().findViewById<TextView>(com.solvezo.callscreen.R.id.tvBackPreview).setPreventDoubleClick(interval = {
            if(AdConstants.mInterstitialAd != null && !Constants.showInterHome){
                activity?.let{AdConstants.mInterstitialAd?.show(it)}
                AdConstants.mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        AdConstants.mInterstitialAd = null
                        Constants.showAdsInter = false
                        Constants.isShowOpenAds = false
                    }
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        AdConstants.mInterstitialAd = null
                        findNavController().popBackStack()
                    }
                    override fun onAdImpression() {
                    }
                    override fun onAdShowedFullScreenContent() {
                        Constants.showAdsInter = true
                        findNavController().popBackStack()
                    }
                }
            }else{
                findNavController().popBackStack()
            }
        })
        logEvent("Preview_Show_New")
        // The manager is null when no activity was attached, and then no ad is loaded.
        googleMobileAdsConsentManager?.let{
            if(it.canRequestAds){
                loadInter()
            }
        }
    }

    override fun onFragmentBackPressed() {
        // Same ad-then-pop flow as the on-screen back buttons, used for the system back action.
        if(AdConstants.mInterstitialAd != null && !Constants.showInterHome){
            activity?.let{AdConstants.mInterstitialAd?.show(it)}
            AdConstants.mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    AdConstants.mInterstitialAd = null
                    Constants.showAdsInter = false
                    Constants.isShowOpenAds = false
                }
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    AdConstants.mInterstitialAd = null
                    findNavController().popBackStack()
                }
                override fun onAdImpression() {
                }
                override fun onAdShowedFullScreenContent() {
                    Constants.showAdsInter = true
                    findNavController().popBackStack()
                }
            }
        }else{
            findNavController().popBackStack()
        }
    }

    // Returns true while the app is not the default dialer or still lacks the contacts/call permissions
    fun checkPer(): Boolean {
        // Needs an attached activity: with none, the non-null cast to TelecomManager throws.
        val telecomManager =
            activity?.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Example: default dialer with contacts granted but not CALL_PHONE gives true; only
            // default dialer plus both permissions gives false.
            return if (activity?.packageName == telecomManager.defaultDialerPackage) {
                if (OtherUntil.checkPer(activity, Manifest.permission.READ_CONTACTS)) {
                    if (OtherUntil.checkPer(activity, Manifest.permission.CALL_PHONE)) {
                        false
                    } else {
                        true
                    }
                } else {
                    true
                }
            } else {
                true
            }
        } else {
            // Below Q the test is the same, written with a negation instead of nested branches.
            return if (activity?.packageName == telecomManager.defaultDialerPackage) {
                if (OtherUntil.checkPer(activity, Manifest.permission.READ_CONTACTS)) {
                    !OtherUntil.checkPer(activity, Manifest.permission.CALL_PHONE)
                } else {
                    true
                }
            } else {
                true
            }
        }
    }

    fun showAds() {
        // Without a usable ad the apply completes at once.
        if(AdConstants.mInterstitialAd != null && !Constants.showInterHome){
            activity?.let{AdConstants.mInterstitialAd?.show(it)}
            AdConstants.mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    AdConstants.mInterstitialAd = null
                    Constants.showAdsInter = false
                    Constants.isShowOpenAds = false
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    AdConstants.mInterstitialAd = null
                    // A failed show still completes the apply, so the user is never left on the
                    // preview.
                    gotoCongratulations()
                }

                override fun onAdImpression() {
                }

                override fun onAdShowedFullScreenContent() {
                    Constants.showAdsInter = true
                    // Navigation happens 300 ms after the ad appears, while it still covers the
                    // screen; dismissal then only clears the ad and resets the flags.
                    Handler(Looper.getMainLooper()).postDelayed({
                        gotoCongratulations()
                    }, 300)
                }
            }
        }else{
            gotoCongratulations()
        }
    }

    /**
     * ActivityPerM opens at once when no ad is shown, else once the ad is dismissed or fails to
     * show; onResume finishes the flow once isPer is set.
     */
    fun showAds2() {
        if(AdConstants.mInterstitialAd != null && !Constants.showInterHome){
            activity?.let{AdConstants.mInterstitialAd?.show(it)}
            // Once the ad is showing, ActivityPerM waits for dismissal or failure.
            AdConstants.mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    AdConstants.mInterstitialAd = null
                    // The resume behind the ad may have cleared isPer.
                    isPer = true
                    startActivity(Intent(activity, ActivityPerM::class.java))
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    AdConstants.mInterstitialAd = null
                    startActivity(Intent(activity, ActivityPerM::class.java))
                }

                override fun onAdImpression() {
                }

                override fun onAdShowedFullScreenContent() {
                    // Marks that an interstitial is on screen; the dismissal callback does not
                    // reset this flag here.
                    Constants.showAdsInter = true
                }
            }
        }else{
            startActivity(Intent(activity, ActivityPerM::class.java))
        }
    }

    private fun gotoCongratulations() {
        val b = Bundle()
        b.putString("path", path)
        // Navigates only while the preview is the current destination, so the showAds callbacks
        // and onResume can both call this without pushing the congratulations screen twice.
        if (navController.currentDestination?.id == R.id.previewFragment) {
            navController.navigate(
                R.id.action_previewFragment_to_congratulationsFragment, b
            )
        }

    }

    override fun onStop() {
        super.onStop()
        isStop = true
    }

    override fun onResume() {
        super.onResume()
        // Runs after the return from ActivityPerM or from an ad; the flag is cleared first so
        // later resumes do not repeat the check.
        if (isPer) {
            isPer = false
            // Uses this fragment's own checkPer, so the apply finishes only when the app is the
            // default dialer with both permissions; otherwise the user stays on the preview.
            if (!checkPer()) {
                MyShare.putPhoto(activity, path)
                gotoCongratulations()
                // Flags are reset after navigating, as the ad dismissal callbacks do.
                Constants.showAdsInter = false
                Constants.isShowOpenAds = false
            }
        }

        // isStop is set in onStop, so a video preview is restarted only when the fragment resumes
        // after being stopped, not on its first resume.
        if (isStop) {
            isStop = false
            // Only the video needs restarting; an image stays in its ImageView.
            if (path.contains(".mp4")) initView()
        }
    }
}

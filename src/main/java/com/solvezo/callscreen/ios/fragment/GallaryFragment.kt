/*
 * Shows the device's images and videos in a three-column grid. Tapping an item logs an event, may
 * show a shared interstitial ad, and then opens the preview screen with that item's path. The
 * media list is fetched once through ImageViewModel and kept in listMedia. If the view is rebuilt
 * while this fragment instance survives, the kept list is shown again without another query. The
 * interstitial lives in AdConstants.mInterstitialAdHome: showing it, or failing to show it,
 * empties that slot, and loadInter refills the slot only while it is empty.
 */
package com.solvezo.callscreen.ios.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvezo.callscreen.ios.Constants
import com.solvezo.callscreen.ios.R
import com.solvezo.callscreen.ios.adapter.GalleryAdapter
import com.solvezo.callscreen.ios.item.Media
import com.solvezo.callscreen.ios.until.AdConstants
import com.solvezo.callscreen.ios.until.GoogleMobileAdsConsentManager
import com.solvezo.callscreen.ios.until.ImageViewModel
import com.solvezo.callscreen.ios.until.gone
import com.solvezo.callscreen.ios.until.setPreventDoubleClick
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class GallaryFragment : BaseFragment(R.layout.fragment_gallary) {

    /**
     * Built in onViewCreated; its click callback hands each tapped item's path to showAds.
     */
    var galleryAdapter: GalleryAdapter? = null
    /**
     * An empty list means "not loaded yet", so a device with no media runs the query again on
     * every view creation.
     */
    var listMedia: List<Media> = emptyList()
    var imageViewModel: ImageViewModel? = null
    var googleMobileAdsConsentManager : GoogleMobileAdsConsentManager? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null when the fragment has no activity; canRequestAds then never reads true, and showAds
        // skips loading an ad.
        googleMobileAdsConsentManager = activity?.let { GoogleMobileAdsConsentManager.getInstance(it) }
        galleryAdapter = GalleryAdapter { media ->
            logEvent("Click_Gallery")
            showAds(media.path)
        }
        val rvGallery = view.findViewById<RecyclerView>(com.solvezo.callscreen.R.id.rvGallery)
        rvGallery.layoutManager = GridLayoutManager(rvGallery.context, 3)
        rvGallery.adapter = galleryAdapter
        imageViewModel = activity?.let { ImageViewModel(it) }
        // The first view creation queries media, and later ones reuse the list kept from the first
        // query.
        if (listMedia.isEmpty()) {
            imageViewModel?.getAllImageAndVideo {
                listMedia = it
                galleryAdapter?.submitList(it)
                try {
                    // requireView throws if the view is gone when the async callback arrives, and
                    // the catch absorbs that.
                    requireView().findViewById<ProgressBar>(com.solvezo.callscreen.R.id.pbLoading).gone()
                    requireView().findViewById<RecyclerView>(com.solvezo.callscreen.R.id.rvGallery).visibility =
                        View.VISIBLE
                } catch (e: Exception) {

                }
            }
        } else {
            galleryAdapter?.submitList(listMedia)
            try {
                requireView().findViewById<ProgressBar>(com.solvezo.callscreen.R.id.pbLoading).gone()
                requireView().findViewById<RecyclerView>(com.solvezo.callscreen.R.id.rvGallery).visibility = View.VISIBLE
            } catch (e: Exception) {

            }

        }
        requireView().findViewById<ImageView>(com.solvezo.callscreen.R.id.ivBackGallary).setPreventDoubleClick {
            findNavController().popBackStack()
        }
        logEvent("Show_Gallery")
    }

    /**
     * Requests a new interstitial only when the slot is empty. On failure the slot stays null, so
     * a later call tries again. No consent check happens here; showAds checks canRequestAds before
     * its own call.
     */
    private fun loadInter(){
        if (AdConstants.mInterstitialAdHome == null) {
            val adRequest = AdRequest.Builder().build()
            activity?.let {
                InterstitialAd.load(it, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object :
                    InterstitialAdLoadCallback()  {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        AdConstants.mInterstitialAdHome = null
                    }
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        AdConstants.mInterstitialAdHome = interstitialAd
                    }
                })
            }
        }
    }
    /**
     * With a cached ad, navigation waits for a callback: it runs 300 ms after the ad shows, or at
     * once if the ad fails to show. Without a cached ad, it starts a load (consent permitting) and
     * navigates immediately, so the new ad serves a later tap.
     */
    fun showAds(path : String){
        if(AdConstants.mInterstitialAdHome != null){
            activity?.let { AdConstants.mInterstitialAdHome?.show(it) }
            AdConstants.mInterstitialAdHome?.fullScreenContentCallback= object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                   // Dismissal only resets the flag; navigation was already queued when the ad
                   // showed.
                   Constants.showAdsInter = false
                }
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    AdConstants.mInterstitialAdHome = null
                    gotoPreview(path)
                    loadInter()
                }
                override fun onAdShowedFullScreenContent() {
                    // Clears the slot so a shown ad is never reused, then requests its
                    // replacement.
                    AdConstants.mInterstitialAdHome = null
                    Constants.showAdsInter = true
                    loadInter()
                    val handler = Handler(Looper.getMainLooper())
                    // Posted on the main looper, so the navigation runs on the UI thread after the
                    // ad has appeared.
                    handler.postDelayed({ gotoPreview(path) }, 300)

                }
                override fun onAdClicked() {
                    super.onAdClicked()
                    Constants.clickAds = true
                }
                override fun onAdImpression() { }
            }
        } else {
            if (googleMobileAdsConsentManager?.canRequestAds == true) {
                loadInter()
            }
            gotoPreview(path)
        }
    }

    fun gotoPreview(path : String) {
        val bundle = Bundle().apply {
            putString("path", path)
        }
        // Navigates only while this fragment is the current destination, so a second call after
        // navigating does nothing.
        if(navController.currentDestination?.id == R.id.gallaryFragment){
            navController.navigate(
                R.id.action_gallaryFragment_to_previewFragment,
                bundle)
        }
    }

    override fun onFragmentBackPressed() {
        findNavController().popBackStack()
    }
}

/*
 * Shows a list of online ringtones fetched through Retrofit, with an entry to a storage screen and
 * a banner and an interstitial ad. onViewCreated sets things up in order: click listeners and the
 * adapter first, then the network request, then the ads, which load only when the consent manager
 * allows ad requests. The "path" argument received here is passed on unchanged to both the storage
 * and the preview destinations. The mInterstitialAd field is shared state: loadInter fills it, and
 * the ringtone tap handler uses it and clears it once it is shown or fails to show. On Android 13
 * and later the storage screen opens only after READ_MEDIA_AUDIO is granted.
 */
package com.solvezo.callscreen.ios.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvezo.callscreen.ios.APIClient
import com.solvezo.callscreen.ios.APIInterface
import com.solvezo.callscreen.ios.Constants
import com.solvezo.callscreen.ios.R
import com.solvezo.callscreen.ios.adapter.RingtoneAdapter
import com.solvezo.callscreen.ios.item.ItemRingtone
import com.solvezo.callscreen.ios.setViewBannerAdmob
import com.solvezo.callscreen.ios.until.AdsBannerUtils
import com.solvezo.callscreen.ios.until.GoogleMobileAdsConsentManager
import com.solvezo.callscreen.ios.until.setPreventDoubleClick
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Its layout is fragment_ringtone, passed to the BaseFragment constructor.
 */
class RingtoneFragment : BaseFragment(R.layout.fragment_ringtone) {
    /**
     * Stays null when the fragment has no context, and then no ad is ever loaded from
     * onViewCreated.
     */
    var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager? = null
    var ringtoneAdapter: RingtoneAdapter? = null
    /**
     * Null when APIClient.client is null, in which case the !! in getData throws.
     */
    var apiInterface: APIInterface? = null
    /**
     * Holds a loaded interstitial that has not been shown yet. Null means none is ready: not
     * loaded yet, failed to load, or already used.
     */
    var mInterstitialAd: InterstitialAd? = null
    var path = ""

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private val requiredPermissionsTIRAMISU = arrayOf(
        Manifest.permission.READ_MEDIA_AUDIO
    )

    /**
     * Registered as a property so it exists before the fragment starts, which the Activity Result
     * API requires.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            var permissionGranted = true
            // The result map is not read; each permission is checked again through
            // isPermissionGranted.
            for (i in requiredPermissionsTIRAMISU.indices) {
                if (!isPermissionGranted(requiredPermissionsTIRAMISU[i])) {
                    permissionGranted = false
                    break
                }
            }
            if (permissionGranted) {
                // Nothing happens here; storage opens on the next tap
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the argument is missing, calling toString on null gives the text "null", and that
        // text is what gets forwarded as the path.
        path = arguments?.getString("path").toString()
        googleMobileAdsConsentManager = context?.let { GoogleMobileAdsConsentManager.getInstance(it) }
        apiInterface = APIClient.client?.create(APIInterface::class.java)
        // initListener and initAdapter use requireView, which is safe only from here on. The
        // adapter must exist before getData submits a list to it.
        initListener()
        initAdapter()
        getData()
        googleMobileAdsConsentManager?.let { googleMobileAdsConsentManager ->
            if (googleMobileAdsConsentManager.canRequestAds) {
                loadInter()
                loadAds()
            }
        }
        logEvent("ringtone_show")
    }

    private fun getData() {
        // The request runs asynchronously. If the fragment has no activity by the time a callback
        // arrives, runOnUiThread is skipped and the result is dropped.
        apiInterface!!.getAllRingtone().enqueue(object : Callback<List<ItemRingtone>> {
            override fun onResponse(call: Call<List<ItemRingtone>>, response: Response<List<ItemRingtone>>) {
                activity?.runOnUiThread {
                    try {
                        // A null body fails this cast, and requireView throws once the view is
                        // destroyed. Both land in the catch, which ends like a failed request.
                        val value = response.body() as MutableList<ItemRingtone>
                        ringtoneAdapter?.submitList(value)
                        // The spinner is hidden and the list shown only after the list has been
                        // handed to the adapter.
                        requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rvRingtone).visibility = View.VISIBLE
                    } catch (e: Exception) {
                        // The exception is passed to the same onFailure, so a bad response and a
                        // failed request look the same to the user.
                        onFailure(call, e)
                    }
                }
            }

            // While the list is on screen, the spinner stops and the user is told to try again.
            override fun onFailure(call: Call<List<ItemRingtone>>, t: Throwable) {
                activity?.runOnUiThread {
                    view?.let {
                        it.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
                        Toast.makeText(it.context, "Try again", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }


    /**
     * Navigates only while this fragment is still the current destination. Firing the action from
     * another destination would make Navigation throw, for example after two quick taps.
     */
    private fun gotoStorage() {
        val bundle = Bundle()
        bundle.putString("path", path)
        if (navController.currentDestination?.id == R.id.ringtoneFragment) {
            navController.navigate(R.id.action_ringtoneFragment_to_ringtoneStorageFragment, bundle)
        }
    }

    private fun initAdapter() {
        // When an interstitial is ready, it is shown and navigation waits until it is dismissed or
        // fails to show. Otherwise a load starts and navigation happens at once. Every branch
        // sends path, the item's link and online=true to the preview screen.
        ringtoneAdapter = RingtoneAdapter(lifecycle) { item ->
            logEvent("ringtone_click")
            if (mInterstitialAd != null) {
                activity?.let { mInterstitialAd?.show(it) }
                mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // showAdsInter is set true when the ad appears and false when it is
                        // dismissed.
                        Constants.showAdsInter = false
                        val bundle = Bundle()
                        bundle.putString("path", path)
                        bundle.putString("link", item.link)
                        bundle.putBoolean("online", true)
                        if (navController.currentDestination?.id == R.id.ringtoneFragment) {
                            navController.navigate(
                                R.id.action_ringtoneFragment_to_previewRingtoneFragment,
                                bundle
                            )
                        }
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Clears the ad that failed and starts a new load, so the next tap has one
                        // to try.
                        mInterstitialAd = null
                        loadInter()
                        val bundle = Bundle()
                        bundle.putString("path", path)
                        bundle.putString("link", item.link)
                        bundle.putBoolean("online", true)
                        if (navController.currentDestination?.id == R.id.ringtoneFragment) {
                            navController.navigate(
                                R.id.action_ringtoneFragment_to_previewRingtoneFragment,
                                bundle
                            )
                        }
                    }

                    override fun onAdShowedFullScreenContent() {
                        // A shown interstitial cannot be shown again, so the field is cleared and
                        // the next one starts loading while this one is still on screen.
                        mInterstitialAd = null
                        Constants.showAdsInter = true
                        loadInter()
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                        // Records the click in a shared flag.
                        Constants.clickAds = true
                    }

                    override fun onAdImpression() {

                    }


                }
            } else {
                // Starts loading an ad for a later tap; navigation does not wait for the load to
                // finish.
                loadInter()
                val bundle = Bundle()
                bundle.putString("path", path)
                bundle.putString("link", item.link)
                bundle.putBoolean("online", true)
                if (navController.currentDestination?.id == R.id.ringtoneFragment) {
                    navController.navigate(
                        R.id.action_ringtoneFragment_to_previewRingtoneFragment,
                        bundle
                    )
                }
            }
        }
        // Lays the ringtones out in a vertical list.
        requireView().findViewById<RecyclerView>(R.id.rvRingtone).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ringtoneAdapter
        }
    }

    private fun initListener() {
        // The back icon and the back text both pop the back stack, the same as a system back
        // press.
        requireView().findViewById<ImageView>(R.id.ivBackRingtone).setPreventDoubleClick {
            findNavController().popBackStack()
        }
        requireView().findViewById<TextView>(R.id.tvBackRingtone).setPreventDoubleClick {
            findNavController().popBackStack()
        }
        requireView().findViewById<RelativeLayout>(R.id.rlStorage).setPreventDoubleClick {
            // Below Android 13, storage opens with no permission check here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                var requestPermission = false
                for (i in requiredPermissionsTIRAMISU.indices) {
                    if (!isPermissionGranted(requiredPermissionsTIRAMISU[i])) {
                        requestPermission = true
                        break
                    }
                }
                if (requestPermission) {
                    // All the listed permissions are requested in one dialog.
                    requestPermissionLauncher.launch(requiredPermissionsTIRAMISU)
                } else {
                    gotoStorage()
                }
            } else {
                gotoStorage()
            }

        }
    }

    /**
     * Returns false when the fragment is not attached to an activity, because a null result never
     * equals PERMISSION_GRANTED.
     */
    private fun isPermissionGranted(permission: String): Boolean {
        return activity?.let {
            ContextCompat.checkSelfPermission(
                it, permission
            )
        } == PackageManager.PERMISSION_GRANTED
    }

    private fun loadInter() {
        // Skips the load while an ad is already held, so an ad that is ready is not replaced.
        if (mInterstitialAd == null) {
            val adRequest = AdRequest.Builder().build()
            activity?.let {
                InterstitialAd.load(it, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                    object : InterstitialAdLoadCallback() {
                        // The failure is not retried here. A later tap, or a failed show, calls
                        // loadInter again.
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            mInterstitialAd = null
                        }

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            mInterstitialAd = interstitialAd
                        }
                    })
            }

        }
    }

    fun loadAds() {
        activity?.let { activity ->
            val adsManager = AdsBannerUtils(activity)
            // The banner uses the PREVIEW type from AdsBannerUtils.
            adsManager.loadBannerAdmob(
                "/XXXXXXXXX/XXXXXXXXXXXXX",
                activity,
                AdsBannerUtils.TypeAdsBanner.PREVIEW
            )
            // Views are looked up through the activity, so nothing is changed once this fragment's
            // layout has left it. The ad view is added only on SHOW with a non-null view.
            adsManager.setCallBackAdmob { context, resultAdsBanner, adView ->
                when (resultAdsBanner) {
                    AdsBannerUtils.ResultAdsBanner.ERROR -> {
                        activity.findViewById<View>(R.id.layoutBannerAdsRingtone)?.visibility =
                            View.GONE
                    }

                    AdsBannerUtils.ResultAdsBanner.SHOW -> {
                        adView?.let {
                            activity.findViewById<View>(R.id.layoutBannerAdsRingtone)?.visibility =
                                View.VISIBLE
                            activity.findViewById<LinearLayout>(R.id.bannerAdsRingtone)?.visibility =
                                View.VISIBLE
                            activity.findViewById<LinearLayout>(R.id.bannerAdsRingtone)
                                ?.setViewBannerAdmob(
                                    it
                                )
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * The system back press behaves the same as the on-screen back controls.
     */
    override fun onFragmentBackPressed() {
        findNavController().popBackStack()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. While Constants.isShowOpenAds is true, the ad containers become
        // INVISIBLE rather than GONE, so they keep their space in the layout.
        val visibility = if (!Constants.isShowOpenAds) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        // This can undo what the banner callback did. For example, after an ERROR hid
        // layoutBannerAdsRingtone, a resume with isShowOpenAds false makes it VISIBLE again.
        requireView().findViewById<LinearLayout>(R.id.bannerAdsRingtone).visibility = visibility
        requireView().findViewById<FrameLayout>(R.id.layoutNativeBannerRingtone).visibility = visibility
        requireView().findViewById<LinearLayout>(R.id.layoutBannerAdsRingtone).visibility = visibility
    }

}

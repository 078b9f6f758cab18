/*
 * Loads one banner for the style page and, when it arrives, puts it into the activity's
 * bannerAdsStyle layout and shows its container; a failed load hides the container.
 */
package com.solvezo.callscreen.ios.fragment

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import com.solvezo.callscreen.ios.R
import com.solvezo.callscreen.ios.setViewBannerAdmob
import com.solvezo.callscreen.ios.until.AdsBannerUtils

/**
 * Runs only while the fragment is attached to an activity; with no activity it does nothing.
 */
fun FragmentStyle.loadAds() {
    activity?.let {
        // Each call builds a new loader and requests a new banner.
        val ads = AdsBannerUtils(it)
        // The callback is set right after this call; the loader reads it only when the load
        // finishes, so the result still reaches it.
        ads.loadBannerAdmob(
            "YOUR_BANNER_AD_UNIT_ID", it,
            AdsBannerUtils.TypeAdsBanner.PREVIEW
        )

        // The callback looks up views on the activity, so it changes nothing once the style banner
        // views have left its hierarchy.
        ads.setCallBackAdmob { activity, resultAdsBanner, adView ->
            when (resultAdsBanner) {
                AdsBannerUtils.ResultAdsBanner.SHOW -> {
                    // A SHOW without a view changes nothing.
                    if (adView != null) {
                        activity.findViewById<View>(R.id.bannerAdsStyle)?.visibility = VISIBLE
                        activity.findViewById<View>(R.id.layoutBannerAdsStyle)?.visibility = VISIBLE
                        activity.findViewById<LinearLayout>(R.id.bannerAdsStyle)?.setViewBannerAdmob(adView)
                    }
                }

                AdsBannerUtils.ResultAdsBanner.ERROR -> {
                    // On error, hide the whole banner container so it takes no space.
                    activity.findViewById<View>(R.id.layoutBannerAdsStyle)?.visibility = GONE
                }

                else -> {}
            }
        }
    }
}

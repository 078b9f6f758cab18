/*
 * Fills a native ad view and swaps it into a frame. When an already loaded ad is passed, it is
 * reused; otherwise a new one is requested for the unit id.
 */
package com.solvezo.callscreen.ios

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

object AdmobNative {
    /**
     * Shows nativeAd, or loads one for adUnitId, in nativeView (an inflated item_admob_native)
     * inside frameLayout, then calls onShow; when the load fails the frame is hidden and onFail
     * runs.
     */
    fun loadAndShow(
        activity: Activity?,
        context: Context,
        frameLayout: FrameLayout,
        nativeView: View,
        adUnitId: String,
        nativeAd: NativeAd?,
        onShow: () -> Unit,
        onFail: () -> Unit,
    ) {
        // nativeView must be a NativeAdView, or the cast throws; registering the headline before
        // setNativeAd lets the SDK track it as the ad's headline asset.
        val show = { ad: NativeAd ->
            val adView = nativeView as NativeAdView
            val headline = adView.findViewById<TextView>(R.id.ad_headline)
            headline.text = ad.headline
            adView.setHeadlineView(headline)
            adView.setNativeAd(ad)
            frameLayout.removeAllViews()
            frameLayout.addView(adView)
            frameLayout.visibility = View.VISIBLE
            onShow()
        }
        // A passed-in ad skips the network request entirely.
        if (nativeAd != null) {
            show(nativeAd)
            return
        }
        AdLoader.Builder(context, adUnitId)
            .forNativeAd { ad -> show(ad) }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // The frame takes no space when no ad arrived.
                    frameLayout.visibility = View.GONE
                    onFail()
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}

/*
 * Builds a fresh standard-size AdView for each load request and forwards its outcome to the one
 * registered callback, passing along the activity given to the load.
 */
package com.solvezo.callscreen.ios.until

import android.app.Activity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Loads one banner and tells the callback SHOW with the banner view, or ERROR.
 */
class AdsBannerUtils(activity: Activity) {
    enum class TypeAdsBanner { PREVIEW }

    enum class ResultAdsBanner { SHOW, ERROR }

    /**
     * Read when a load ends, not when it starts; if none is set by then, the result is dropped.
     */
    private var callBack: ((Activity, ResultAdsBanner, AdView?) -> Unit)? = null

    fun setCallBackAdmob(callBack: (Activity, ResultAdsBanner, AdView?) -> Unit) {
        this.callBack = callBack
    }

    fun loadBannerAdmob(adUnitId: String, activity: Activity, type: TypeAdsBanner) {
        val adView = AdView(activity)
        adView.setAdUnitId(adUnitId)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                callBack?.invoke(activity, ResultAdsBanner.SHOW, adView)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // No view goes with an error, so receivers need to handle a view only on SHOW.
                callBack?.invoke(activity, ResultAdsBanner.ERROR, null)
            }
        })
        adView.loadAd(AdRequest.Builder().build())
    }
}

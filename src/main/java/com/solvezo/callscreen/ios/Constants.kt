package com.solvezo.callscreen.ios

/**
 * Flags shared by the screens and the ad code.
 */
object Constants {
    /** An interstitial (or the splash) is on screen; the app-open ad then stays back. */
    var showAdsInter = false

    /** The user just clicked an ad, so the next return to the app shows no app-open ad. */
    var clickAds = false

    /** Home showed its interstitial, so the preview does not show another one. */
    var showInterHome = false

    /** An app-open ad is on screen; the screens keep their banners invisible meanwhile. */
    var isShowOpenAds = false
}

/*
 * Static slots shared across screens: each interstitial field holds an ad for later use, and
 * FragmentSetting sets isSetting before opening the style page.
 */
package com.solvezo.callscreen.ios.until;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Interstitials cached between screens, and whether the style screen was opened from settings.
 */
public class AdConstants {
    public static InterstitialAd mInterstitialAd;
    public static InterstitialAd mInterstitialAdHome;
    public static InterstitialAd mInterstitialAdStyle;
    public static Boolean isSetting = false;
}

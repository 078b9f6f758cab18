// Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members the app
// calls; every load ends in its failure callback (no fill), posted on the main looper; nothing shows.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** Lets the ad packages of this stand-in end a load. */
    public static void failLoad(AdLoadCallback<?> callback) {
        // Not in the SDK, whose load methods call back by themselves.
        LoadAdError.postNoFill(callback::onAdFailedToLoad);
    }
}

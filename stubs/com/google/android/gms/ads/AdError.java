// Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members the app
// calls; every load ends in its failure callback (no fill), posted on the main looper; nothing shows.
package com.google.android.gms.ads;

/**
 * This stub has no getters, unlike the SDK's getCode and getMessage.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

// Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members the app
// calls; every load ends in its failure callback (no fill), posted on the main looper; nothing shows.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    /**
     * The SDK's constructor also takes a domain, a cause and response info.
     */
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** Posts the no-fill failure that every load of this stand-in ends in. */
    static void postNoFill(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.failed(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.")));
    }

    interface Callback {
        void failed(LoadAdError error);
    }
}

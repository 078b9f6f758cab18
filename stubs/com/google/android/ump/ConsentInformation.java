// Stand-in for the Google User Messaging Platform SDK (not served by any registry here): consent
// updates succeed with consent not required, so ads may be requested and no form shows. Only a
// test may make consent refuse ads, through setConsentRefusedForTest.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    boolean refused;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // Calls onSuccess at once, before returning. The UMP SDK calls back later.
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return !refused;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}

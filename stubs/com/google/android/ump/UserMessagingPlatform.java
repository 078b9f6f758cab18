// Stand-in for the Google User Messaging Platform SDK (not served by any registry here): consent
// updates succeed with consent not required, so ads may be requested and no form shows. Only a
// test may make consent refuse ads, through setConsentRefusedForTest.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    /** No form is ever required, so the listener hears at once that nothing went wrong. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void setConsentRefusedForTest(boolean refused) {
        // Has no UMP SDK counterpart. The flag is shared by every caller and lasts until it is set
        // again.
        CONSENT_INFORMATION.refused = refused;
    }
}

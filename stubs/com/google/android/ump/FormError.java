// Stand-in for the Google User Messaging Platform SDK (not served by any registry here): consent
// updates succeed with consent not required, so ads may be requested and no form shows. Only a
// test may make consent refuse ads, through setConsentRefusedForTest.
package com.google.android.ump;

/**
 * This stub has no error code or getters, unlike the SDK's.
 */
public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }
}

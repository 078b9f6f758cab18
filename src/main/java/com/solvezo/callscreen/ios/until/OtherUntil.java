/*
 * Permission helpers: the one-argument checkPer tells whether anything needed for calls is still
 * missing, built on the two-argument single-permission check.
 */
package com.solvezo.callscreen.ios.until;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telecom.TelecomManager;

import androidx.core.content.ContextCompat;

public class OtherUntil {
    /** The app's storage folder; .theme/, .photo/ and .music/ are made under it. */
    public static String getStore(Activity activity) {
        // The folder is private to the app and needs no storage permission.
        return activity.getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * True while the app is not the default dialer or lacks READ_CONTACTS or CALL_PHONE.
     */
    public static boolean checkPer(Activity activity) {
        TelecomManager telecomManager = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
        // For example, default dialer and contacts granted but CALL_PHONE denied gives true; all
        // three present gives false.
        return !activity.getPackageName().equals(telecomManager.getDefaultDialerPackage())
                || !checkPer(activity, Manifest.permission.READ_CONTACTS)
                || !checkPer(activity, Manifest.permission.CALL_PHONE);
    }

    /** True when the permission is granted. */
    public static boolean checkPer(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

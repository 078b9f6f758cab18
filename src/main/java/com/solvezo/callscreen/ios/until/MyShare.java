/*
 * Reads and writes the app's settings under fixed keys in one private preferences file. Writes use
 * apply, which updates memory at once and saves to disk later.
 */
package com.solvezo.callscreen.ios.until;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class MyShare {
    private static final String NAME = "my_share";
    private static final String PHOTO = "photo";
    private static final String STYLE = "style";
    private static final String DARK = "dark";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Stores the path of the applied call-screen background. */
    public static void putPhoto(Context context, String path) {
        get(context).edit().putString(PHOTO, path).apply();
    }

    /** The position of the chosen call-screen style in the style list. */
    public static int getStyle(Context context) {
        // With nothing saved yet this is 0, the first style.
        return get(context).getInt(STYLE, 0);
    }

    /**
     * Overwrites the position that AdapterStyle compares each row against.
     */
    public static void putStyle(Context context, int style) {
        get(context).edit().putInt(STYLE, style).apply();
    }

    public static boolean getDark(Context context) {
        // Defaults to false when the key is absent.
        return get(context).getBoolean(DARK, false);
    }
}

/*
 * Returns a file uri's own path, or else the DATA column of the first row the content resolver
 * returns for the uri.
 */
package com.solvezo.callscreen.ios.until;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file path behind a picked uri.
 */
public class FilePathHelper {
    private final Context context;

    public FilePathHelper(Context context) {
        this.context = context;
    }

    public String getPath(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        // The cursor is closed on every exit; a null cursor or an empty result leads to null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        }
        return null;
    }
}

/*
 * Shows dialog_loading without a title; its text can be changed while it is open.
 */
package com.solvezo.callscreen.ios.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.solvezo.callscreen.ios.R;

/**
 * A progress indicator with a text, such as a download's percentage.
 */
public class LoadingDialog extends Dialog {
    private final TextView tvLoading;

    public LoadingDialog(Context context) {
        super(context);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        // Back presses and outside touches do not close it, so the caller must dismiss it.
        setCancelable(false);
        tvLoading = findViewById(R.id.tvLoading);
    }

    public void setText(String text) {
        tvLoading.setText(text);
    }
}

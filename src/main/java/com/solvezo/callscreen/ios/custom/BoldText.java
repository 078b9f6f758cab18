/*
 * Keeps the typeface that the XML attributes set and adds bold to it; the one-argument constructor
 * goes through the same path with no attributes.
 */
package com.solvezo.callscreen.ios.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView shown in bold.
 */
public class BoldText extends AppCompatTextView {
    public BoldText(Context context) {
        this(context, null);
    }

    public BoldText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}

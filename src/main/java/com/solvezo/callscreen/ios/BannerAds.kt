/*
 * Clearing first keeps a single banner in the layout; adView must have no other parent, or addView
 * throws.
 */
package com.solvezo.callscreen.ios

import android.widget.LinearLayout
import com.google.android.gms.ads.AdView

/**
 * Puts the loaded banner into this layout, in place of any earlier one.
 */
fun LinearLayout.setViewBannerAdmob(adView: AdView) {
    removeAllViews()
    addView(adView)
}

/*
 * Gives FragmentSetting a loadAds extension whose body is empty, so calling it does nothing.
 */
package com.solvezo.callscreen.ios

import com.solvezo.callscreen.ios.fragment.FragmentSetting

fun FragmentSetting.loadAds() {

}

/*
 * Shows the settings page. The back icon goes back through the activity, and the style row swaps
 * FragmentStyle into the same container.
 */
package com.solvezo.callscreen.ios.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.solvezo.callscreen.ios.R
import com.solvezo.callscreen.ios.loadAds
import com.solvezo.callscreen.ios.until.AdConstants
import com.solvezo.callscreen.ios.until.setPreventDoubleClick

/**
 * Settings: offers the call-screen style, shown inside SettingActivity.
 */
class FragmentSetting : Fragment(R.layout.fragment_setting) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both taps are debounced; activity is null once the fragment is detached, and then back
        // does nothing.
        view.findViewById<View>(R.id.ivBackSetting).setPreventDoubleClick { activity?.onBackPressed() }
        view.findViewById<View>(R.id.tvStyle).setPreventDoubleClick {
            // FragmentStyle's back button reads this flag to go back through the activity.
            AdConstants.isSetting = true
            // Kept on the back stack, so back from the style page returns here.
            parentFragmentManager.beginTransaction()
                .replace(R.id.settingContainer, FragmentStyle())
                .addToBackStack(null)
                .commit()
        }
        loadAds()
    }
}

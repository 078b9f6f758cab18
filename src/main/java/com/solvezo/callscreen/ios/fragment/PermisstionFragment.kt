/*
 * Hosts a ViewPager whose pages come from AdapterPer and are managed by the activity's fragment
 * manager. A page-selection listener holds the user on the first page until this app is the
 * default dialer. It checks this by comparing the package name with
 * TelecomManager.defaultDialerPackage.
 */
package com.solvezo.callscreen.ios.fragment

import android.content.Context
import android.os.Bundle
import android.telecom.TelecomManager
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.solvezo.callscreen.ios.R
import com.solvezo.callscreen.ios.adapter.AdapterPer

class PermisstionFragment : BaseFragment(R.layout.fragment_permisstion) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ViewPager>(com.solvezo.callscreen.R.id.vp).adapter = AdapterPer(activity?.supportFragmentManager)
        requireView().findViewById<ViewPager>(com.solvezo.callscreen.R.id.vp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // The check runs after a page is selected, so a swipe is undone once it lands
                // rather than blocked beforehand.
                val telecomManager = activity?.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
                // Pages past the first are only reachable once this app is the default dialer
                if(position != 0){
                    if(activity?.packageName != telecomManager.defaultDialerPackage){
                        // Going back to page 0 fires onPageSelected(0), and nothing happens on
                        // that call because position is 0.
                        requireView().findViewById<ViewPager>(com.solvezo.callscreen.R.id.vp).setCurrentItem(0)
                    }
                }

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }
    /**
     * Back leaves the pager without paging backwards: it pops, or finishes the activity when
     * nothing pops.
     */
    override fun onFragmentBackPressed() {
        if (!findNavController().popBackStack()) activity?.finish()
    }
}

/*
 * Abstract base for layout-backed screens: onCreate sends system back presses to each subclass's
 * onFragmentBackPressed, and onViewCreated fills the Glide, navigation and analytics handles that
 * subclasses use afterwards.
 */
package com.solvezo.callscreen.ios.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.google.firebase.analytics.FirebaseAnalytics

abstract class BaseFragment(@LayoutRes layout: Int) : Fragment(layout) {

  lateinit var navController: NavController
    lateinit var glide : RequestManager
    var mFirebaseAnalytics: FirebaseAnalytics? = null

  fun isSafe() = !isRemoving && activity != null && !isDetached && isAdded && view != null
        fun logEvent(event: String) {
            mFirebaseAnalytics?.logEvent(event, Bundle())
  }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Because the callback is bound to this fragment's lifecycle, it is enabled only while the
        // fragment is at least started and is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            true
        ) { onFragmentBackPressed() }
    }

    abstract fun onFragmentBackPressed()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        glide = Glide.with(view)
        navController = findNavController()
        // glide and navController are lateinit and throw if read before this method runs, and
        // logEvent does nothing until analytics is set here.
        mFirebaseAnalytics =  activity?.let { FirebaseAnalytics.getInstance(it) }
    }
}

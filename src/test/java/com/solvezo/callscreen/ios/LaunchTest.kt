/*
 * Checks that launching the app ends on home with nothing behind it on the back stack. This must
 * hold both when the server lists its themes and when ad consent is refused.
 */
package com.solvezo.callscreen.ios

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ump.UserMessagingPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun setUp() = resetApp()

    @Test
    fun launchReachesHomeOnceWithTheServersThemes() {
        val server = startServer()
        try {
            val activity = launchHome()
            val list = activity.findViewById<RecyclerView>(R.id.rvAllTheme)
            // The server lists two themes, and with them loaded the no-network text tvContent
            // stays hidden.
            waitUntil("theme list") { list.adapter?.itemCount == 2 }
            assertEquals(View.GONE, activity.findViewById<TextView>(R.id.tvContent).visibility)
            // The splash left the back stack and home stands on it once.
            assertNull(navController(activity).previousBackStackEntry)
        } finally {
            server.stop()
        }
    }

    @Test
    fun launchWithoutConsentForAdsReachesHome() {
        // No server is started in this test; refused consent alone must not stop the app from
        // settling on home.
        UserMessagingPlatform.setConsentRefusedForTest(true)
        val activity = launchHome()
        assertNull(navController(activity).previousBackStackEntry)
    }
}

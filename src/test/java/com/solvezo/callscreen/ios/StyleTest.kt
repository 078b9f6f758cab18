/*
 * Tests the style picker and the fake-call screen. The tapped style is saved through MyShare and
 * marked in the list. Back from the style screen returns to wherever it was opened from, and
 * AdConstants.isSetting marks the route through settings. Activities that clicks start are read
 * back from the shadow and then built from that intent, because Robolectric records them without
 * starting them.
 */
package com.solvezo.callscreen.ios

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.solvezo.callscreen.ios.fragment.FragmentSetting
import com.solvezo.callscreen.ios.fragment.FragmentStyle
import com.solvezo.callscreen.ios.until.AdConstants
import com.solvezo.callscreen.ios.until.MyShare
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StyleTest {
    @Before
    fun setUp() = resetApp()

    /**
     * The always-true wait gives waitUntil one pass after the click, so work the click posts has a
     * chance to run.
     */
    private fun click(activity: FragmentActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        waitUntil("click") { true }
    }

    /** Starts the activity that a click on id in activity starts. */
    private inline fun <reified A : FragmentActivity> opened(activity: FragmentActivity, id: Int): A {
        click(activity, id)
        val intent = shadowOf(activity).nextStartedActivity
        // Fails if the click started some other activity, before A is built from the intent.
        assertEquals(A::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    private fun congratulations(): MainUpdateActivity = launchHome().also {
        // The path is only handed on as an argument; no file at it is needed.
        navController(it).navigate(R.id.congratulationsFragment, bundleOf("path" to "/sd/a.jpg"))
        waitUntil("congratulations") { it.findViewById<View>(R.id.tvChangeStyle) != null }
    }

    @Test
    fun changeStyleSavesTheTappedStyleAndMovesTheMark() {
        val activity = congratulations()
        click(activity, R.id.tvChangeStyle)
        val rv = activity.findViewById<RecyclerView>(R.id.rv)
        waitUntil("styles") { rv.childCount == 3 }
        // Positions whose selection mark is visible; exactly one is expected at any time.
        fun marked() = (0..2).filter {
            rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.imSelected).visibility == View.VISIBLE
        }
        assertEquals(listOf(0), marked())
        // Tapping the same style twice keeps style 2 saved and marked. Only the first tap shows
        // "Done"; the toast is reset before each tap to show the second one adds none.
        for (step in 1..2) {
            ShadowToast.reset()
            rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
            waitUntil("tap") { true }
            assertEquals(2, MyShare.getStyle(activity))
            assertEquals(listOf(2), marked())
            assertEquals(if (step == 1) "Done" else null, ShadowToast.getTextOfLatestToast())
        }
        // Opened from congratulations, back from the style screen returns there.
        click(activity, R.id.ivBackStyle)
        assertEquals(R.id.congratulationsFragment, navController(activity).currentDestination?.id)
    }

    @Test
    fun styleBackFromSettingsClearsTheFlagAndReturnsToSettings() {
        val settings = opened<SettingActivity>(launchHome(), R.id.im_setting)
        click(settings, R.id.tvStyle)
        // Opening the style screen from settings sets isSetting. Back then clears it and shows
        // FragmentSetting again without finishing the activity, and only back from settings
        // finishes it.
        assertTrue(AdConstants.isSetting)
        assertTrue(settings.supportFragmentManager.findFragmentById(R.id.settingContainer) is FragmentStyle)
        click(settings, R.id.ivBackStyle)
        assertFalse(AdConstants.isSetting)
        assertTrue(settings.supportFragmentManager.findFragmentById(R.id.settingContainer) is FragmentSetting)
        assertFalse(settings.isFinishing)
        click(settings, R.id.ivBackSetting)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun fakeCallOpensAndBackFinishesIt() {
        val fake = opened<ActivitySettingFake>(congratulations(), R.id.tvFakeCall)
        click(fake, R.id.ivBackFake)
        assertTrue(fake.isFinishing)
    }
}

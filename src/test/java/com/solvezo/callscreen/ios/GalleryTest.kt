/*
 * Robolectric checks of the home photo button. With media permissions granted, it opens the
 * gallery fragment listing images and videos from a fake media provider, and tapping a cell opens
 * the preview with that file's path. Without the permissions, it asks for both media permissions
 * and stays on home when refused.
 */
package com.solvezo.callscreen.ios

import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvezo.callscreen.ios.adapter.GalleryAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    /**
     * The exact pair the photo button must request, which the gallery check grants up front.
     */
    private val perms = arrayOf(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)

    @Before
    fun setUp() = resetApp()

    private fun clickPhoto(activity: MainUpdateActivity) {
        activity.findViewById<View>(R.id.im_photo).performClick()
        waitUntil("click") { true }
    }

    @Test
    fun photoButtonOpensGalleryOfImagesAndVideosAndATapOpensThePreview() {
        // Answers MediaStore queries for the media authority; rows follow the projection
        // queryMedia sends, so images carry path and date and videos also carry a duration in ms.
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(p).apply {
                    if ("images" in uri.pathSegments) addRow(arrayOf("/sd/a.jpg", 3L))
                    else { addRow(arrayOf("/sd/b.mp4", 2L, 65_000L)); addRow(arrayOf("/sd/c.mp4", 1L, 3_725_000L)) }
                }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, v: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        shadowOf(getApplication()).grantPermissions(*perms)
        val activity = launchHome()
        clickPhoto(activity)
        assertEquals(R.id.gallaryFragment, navController(activity).currentDestination?.id)
        val rv = activity.findViewById<RecyclerView>(R.id.rvGallery)
        // Waits for both the adapter count and three laid-out children, so every cell has a view
        // holder to look up.
        waitUntil("gallery items") { rv.adapter?.itemCount == 3 && rv.childCount == 3 }
        val items = (rv.adapter as GalleryAdapter).currentList
        // Cells are found by path rather than by position, so the assertions do not rely on the
        // sort.
        fun cell(path: String) = rv.findViewHolderForAdapterPosition(items.indexOfFirst { it.path == path })!!.itemView
        fun time(path: String) = cell(path).findViewById<TextView>(R.id.tvTimeDuration)
        // An image has no duration, so its time label is hidden.
        assertEquals(View.GONE, time("/sd/a.jpg").visibility)
        // 65,000 ms shows as minutes and seconds; 3,725,000 ms is 1 h 2 min 5 s, shown with hours.
        assertEquals("01:05", time("/sd/b.mp4").text.toString())
        assertEquals(View.VISIBLE, time("/sd/b.mp4").visibility)
        assertEquals("01:02:05", time("/sd/c.mp4").text.toString())
        cell("/sd/a.jpg").performClick()
        waitUntil("preview") { navController(activity).currentDestination?.id == R.id.previewFragment }
        // The preview receives the tapped file's path as its path argument.
        assertEquals("/sd/a.jpg", navController(activity).currentBackStackEntry!!.arguments!!.getString("path"))
    }

    @Test
    fun photoButtonAsksForMediaAndOpensGalleryOnlyWhenGranted() {
        val activity = launchHome()
        // The same activity gets a refusal first and a grant second, so the second click shows
        // that the button asks again after a denial.
        for (grant in listOf(false, true)) {
            clickPhoto(activity)
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(perms.toList(), request.requestedPermissions.toList())
            // Granting in the shadow app before delivering the result makes later permission
            // checks agree with the reported result.
            if (grant) shadowOf(getApplication()).grantPermissions(*perms)
            val result = if (grant) PERMISSION_GRANTED else PERMISSION_DENIED
            activity.onRequestPermissionsResult(request.requestCode, perms, IntArray(2) { result })
            waitUntil("result") { true }
            assertEquals(if (grant) R.id.gallaryFragment else R.id.homeFragment, navController(activity).currentDestination?.id)
        }
    }
}

/*
 * Walks the user through four grants, one per pager page. A page calls action with its position,
 * which either skips ahead when the grant already holds or launches the matching system request.
 * Both launchers return to next, which checks the grant again and moves the pager only if it now
 * holds, finishing after page 3. position is the shared state that tells next which page a result
 * belongs to.
 */
package com.solvezo.callscreen.ios

import android.Manifest
import android.app.role.RoleManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.telecom.TelecomManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.solvezo.callscreen.ios.until.OtherUntil

/**
 * The permission pages (fragment/PermisstionFragment): each page's button asks for its grant, the
 * pager moves on once it is granted, and the activity finishes after the last page.
 */
class ActivityPerM : AppCompatActivity() {
    /**
     * Set by action before any request launches; the launcher callbacks read it through next.
     */
    private var position = 0
    private val roleLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { next() }
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { next() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_per_m)
    }

    /** Asks for page position's grant: 0 the default dialer, 1 CALL_PHONE, 2 READ_CONTACTS, 3 media read. */
    fun action(position: Int) {
        this.position = position
        when {
            isGranted(position) -> next()
            position == 0 -> roleLauncher.launch(dialerRequest())
            else -> permissionLauncher.launch(permissions(position))
        }
    }

    private fun dialerRequest(): Intent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getSystemService(RoleManager::class.java).createRequestRoleIntent(RoleManager.ROLE_DIALER)
        } else {
            Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, packageName)
        }

    private fun permissions(position: Int): Array<String> = when {
        position == 1 -> arrayOf(Manifest.permission.CALL_PHONE)
        position == 2 -> arrayOf(Manifest.permission.READ_CONTACTS)
        // From Android 13, media access is split, so both the image and the video grant are asked
        // for and both must be granted; older versions need only READ_EXTERNAL_STORAGE.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun isGranted(position: Int): Boolean = if (position == 0) {
        // Granted means this app is the default dialer; a null default dialer counts as not
        // granted.
        packageName == getSystemService(TelecomManager::class.java).defaultDialerPackage
    } else {
        permissions(position).all { OtherUntil.checkPer(this, it) }
    }

    private fun next() {
        // A denied or dismissed request leaves the pager on the same page, so the button can ask
        // again.
        if (!isGranted(position)) return
        if (position == 3) finish() else findViewById<ViewPager>(R.id.vp).currentItem = position + 1
    }
}

/*
 * Hosts the main update screen: onCreate inflates its layout and gets the analytics instance, and
 * each restart from the stopped state logs an "Open_App" event. The companion object holds
 * process-wide state that any code can read or change: a theme index, a sort choice, a search
 * flag, and sortList, which holds MediaStore order clauses for date added, title and size, each
 * ascending and descending.
 */
package com.solvezo.callscreen.ios

import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics

class MainUpdateActivity : AppCompatActivity() {

    var mFirebaseAnalytics: FirebaseAnalytics? = null

    companion object{
        var themeIndex = 0

        var sortValue = 0
        val sortList = arrayOf(MediaStore.Audio.Media.DATE_ADDED + " DESC", MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.TITLE,MediaStore.Audio.Media.TITLE+ " DESC",
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.SIZE+ " DESC")


        var search = false
    }

    fun logEvent(event:String){
        // Nothing is logged before onCreate sets mFirebaseAnalytics, because the call is
        // null-safe.
        mFirebaseAnalytics?.logEvent(event, Bundle())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_update)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

    }

    override fun onRestart() {
        super.onRestart()
        logEvent("Open_App")
    }

}

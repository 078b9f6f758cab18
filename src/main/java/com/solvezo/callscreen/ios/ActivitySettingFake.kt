/*
 * Shows the activity_setting_fake layout and closes itself when its back icon is tapped; it keeps
 * no state of its own.
 */
package com.solvezo.callscreen.ios

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

class ActivitySettingFake : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_fake)
        findViewById<View>(R.id.ivBackFake).setOnClickListener { finish() }
    }
}

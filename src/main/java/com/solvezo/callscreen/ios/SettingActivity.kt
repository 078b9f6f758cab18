/*
 * Hosts the settings screen by putting FragmentSetting into settingContainer.
 */
package com.solvezo.callscreen.ios

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.solvezo.callscreen.ios.fragment.FragmentSetting

class SettingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // After recreation, the fragment manager restores the fragment itself, so adding it again
        // would replace the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.settingContainer, FragmentSetting()).commit()
        }
    }
}

/*
 * Shows the settings screen: the activity sets its layout and toolbar, then places one
 * SettingsFragment in its container, and that fragment fills itself from R.xml.preferences, whose
 * values go to the default shared preferences.
 */
package com.jaltalor.easywifialert.views.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.jaltalor.easywifialert.R
import com.jaltalor.easywifialert.views.BaseActivity

/**
 * Shows R.xml.preferences: the scan interval and the alert settings that the scan service reads.
 */
class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        activateToolbar(true)
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and replacing again would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.settings_container, SettingsFragment()).commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences, rootKey)
        }
    }
}

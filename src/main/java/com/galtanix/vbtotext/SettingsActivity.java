package com.galtanix.vbtotext;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that AppSettings and MailPreferences read, and the export folder.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.commons_settings);
        addPreferencesFromResource(R.xml.preferences);
    }
}

/*
 * Shows the app's version name as the summary of the Version preference on the about screen.
 */
package com.valrovel.preferences;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.fendeno.R;

/**
 * About the app: its version.
 */
public class AboutUsSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findPreference, which returns null until the XML is inflated.
        addPreferencesFromResource(R.xml.preference_about);

        try {
            // Flags 0 asks for no extra package details.
            String version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            findPreference("Version").setSummary(version);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always found.
        }
    }
}

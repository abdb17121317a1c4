/*
 * Tryout user settings whose "Startup" entry sends the user to the startup screen through
 * SettingsActivity.
 */
package com.valrovel.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.fendeno.R;

public class TryoutUserSettingsFragment extends PreferenceFragment {

    private Preference.OnPreferenceClickListener startupClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            ((SettingsActivity) getActivity()).navigateToStartup();
            // Returning true marks the click as handled.
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.tryout_preference_user);

        getPreferenceScreen().findPreference("Startup").setOnPreferenceClickListener(startupClickListener);
    }
}

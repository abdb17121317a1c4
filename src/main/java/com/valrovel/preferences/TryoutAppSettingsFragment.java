package com.valrovel.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.fendeno.R;

/**
 * App settings in try-out: only the local options of the "CurrentUser" file, as there is no
 * account to sync.
 */
public class TryoutAppSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("CurrentUser");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.tryout_preference_app);
    }
}

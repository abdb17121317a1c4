/*
 * Builds the signed-in settings screen: after RoboGuice injects SyncHelper, it points the
 * preference manager at the private CurrentUser file, inflates the XML, seeds the auto-sync
 * checkbox and the interval dialog from the sync framework's current state, and forwards later
 * changes to SyncHelper through two listeners.
 */
package com.valrovel.preferences;

import android.content.Context;
import android.content.PeriodicSync;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.fendeno.R;
import com.valrovel.helpers.SyncHelper;
import com.google.inject.Inject;

import roboguice.RoboGuice;

/**
 * App settings of a signed-in user: automatic sync and its interval (kept by the sync framework),
 * and the app's own options in the "CurrentUser" file.
 */
public class AppSettingsFragment extends PreferenceFragment {

    @Inject
    SyncHelper mSynchronizeHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first; mSynchronizeHelper is null until this call and is used below.
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);

        // Set before addPreferencesFromResource so the inflated preferences read and write
        // CurrentUser instead of the default file.
        getPreferenceManager().setSharedPreferencesName("CurrentUser");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.preference_app);

        CheckBoxPreference autoSync = (CheckBoxPreference) findPreference("AutoSync");
        autoSync.setChecked(mSynchronizeHelper.isSyncEnabled());
        autoSync.setOnPreferenceChangeListener(autoSyncListener);

        // The dialog needs an interval before it is shown.
        PeriodicSyncDialogPreference syncInterval = (PeriodicSyncDialogPreference) findPreference("SyncInterval");
        PeriodicSync periodicSync = mSynchronizeHelper.getPeriodicSync();
        if (periodicSync != null) {
            // PeriodicSync.period is a long count of seconds; the cast keeps values such as 3600
            // unchanged.
            syncInterval.setInterval((int) periodicSync.period);
        } else {
            syncInterval.setDefaultInterval();
        }
        syncInterval.setOnPreferenceChangeListener(syncIntervalListener);
    }

    /**
     * Field initializers run at construction, so both listeners exist before onCreate attaches
     * them.
     */
    private Preference.OnPreferenceChangeListener autoSyncListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if ((Boolean) newValue) {
                mSynchronizeHelper.requestSync();
            } else {
                mSynchronizeHelper.cancelSync();
            }
            // Returning true lets the checkbox store the new state; false would reject the change.
            return true;
        }
    };

    /**
     * Receives the new interval in seconds and replaces the periodic sync with it.
     */
    private Preference.OnPreferenceChangeListener syncIntervalListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            int seconds = (Integer) newValue;
            mSynchronizeHelper.setSyncInterval(seconds);
            ((PeriodicSyncDialogPreference) preference).setInterval(seconds);
            return true;
        }
    };
}

/*
 * Notification settings for tryout users, stored in the private "CurrentUser" preferences. The
 * sound entry opens a billing dialog instead of a picker. The two checkbox listeners may uncheck a
 * checkbox and, for the notification bar, broadcast a refresh. Summaries are filled in on creation
 * through SettingsActivity and refreshed on each preference change while the fragment is resumed.
 */
package com.valrovel.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.fendeno.BillingDialog;
import com.fendeno.R;

import roboguice.RoboGuice;

public class TryoutNotificationSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Returning true marks the click as handled, so the sound preference's own dialog does not
     * open.
     */
    private Preference.OnPreferenceClickListener soundClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            BillingDialog dialog = new BillingDialog();
            dialog.setMode(BillingDialog.MODE_PLAIN);
            dialog.setMessageResId3(R.string.billing_notification_sound);
            dialog.show(getFragmentManager(), "billingDialogFragment");
            return true;
        }
    };

    private Preference.OnPreferenceChangeListener notificationBarListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object objValue) {
            boolean boolValue = (Boolean) objValue;
            // Only unchecking unchecks the notification-bar checkbox; checking leaves it alone.
            if (!boolValue) {
                CheckBoxPreference chkRestartAfter = (CheckBoxPreference) getPreferenceScreen().findPreference("IsNotificationsBarEnabled");
                chkRestartAfter.setChecked(false);
            }

            // Update notification bar
            Intent intent = new Intent();
            intent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
            getActivity().sendBroadcast(intent);
            // Returning true lets the new value be saved.
            return true;
        }
    };

    private Preference.OnPreferenceChangeListener lockScreenListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object objValue) {
            boolean boolValue = (Boolean) objValue;
            // On unchecking, the box keyed "NotificationsLockScreen" is also unchecked, not the
            // one this listener is attached to.
            if (!boolValue) {
                CheckBoxPreference chkLockScreen = (CheckBoxPreference) getPreferenceScreen().findPreference("NotificationsLockScreen");
                chkLockScreen.setChecked(false);
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
        
        PreferenceManager manager = getPreferenceManager();
        // Set before the XML loads so the preferences read and write the "CurrentUser" file.
        manager.setSharedPreferencesName("CurrentUser");
        manager.setSharedPreferencesMode(Context.MODE_PRIVATE);

        addPreferencesFromResource(R.xml.tryout_preference_notification_not_pro);

        Preference lockScreenPreference = getPreferenceScreen().findPreference("NotificationsFullScreen");
        lockScreenPreference.setOnPreferenceChangeListener(lockScreenListener);

        Preference notificationBarPreference = getPreferenceScreen().findPreference("IsNotificationsBarEnabled");
        notificationBarPreference.setOnPreferenceChangeListener(notificationBarListener);

        Preference tryoutSoundPref = getPreferenceScreen().findPreference("NotificationSound");
        tryoutSoundPref.setOnPreferenceClickListener(soundClickListener);

        ((SettingsActivity) getActivity()).updateSummaries(getPreferenceScreen());
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ((SettingsActivity)getActivity()).updateSummary(findPreference(key));         
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so summary updates stop while the
        // fragment is hidden.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}

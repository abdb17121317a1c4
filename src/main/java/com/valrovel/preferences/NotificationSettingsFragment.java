/*
 * Shows the notification settings screen, stored in the private "CurrentUser" preferences file,
 * and picks one of two layouts depending on whether the stored user is pro. onCreate sets the
 * preferences file name and mode before inflating the XML, attaches a change or click listener to
 * each relevant key, and asks the hosting SettingsActivity to fill in summaries. While resumed,
 * the fragment listens to the shared preferences so each changed key gets its summary refreshed,
 * and onPause removes that registration. The listeners share the injected user store, which they
 * read for the pro flag and write when the sync flag must be reset.
 */
package com.valrovel.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;

import com.fendeno.BillingDialog;
import com.fendeno.R;
import com.valrovel.model.User;
import com.valrovel.repository.UserStore;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public class NotificationSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Inject
    UserStore mUserRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inject dependencies.
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);

        // The name and mode are set before addPreferencesFromResource, so the preferences inflated
        // afterwards bind to this file instead of the default one.
        getPreferenceManager().setSharedPreferencesName("CurrentUser");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);

        // The pro flag is read once here and used twice: to pick the XML resource and to choose
        // which listener the sound preference gets.
        boolean isPro = mUserRepository.getUser().getIsPro();

        if(isPro) {
            addPreferencesFromResource(R.xml.preference_notification_pro);
        } else {
            addPreferencesFromResource(R.xml.preference_notification_not_pro);
        }

        // These three keys are looked up in whichever layout was inflated, so both XML resources
        // must declare them.
        getPreferenceScreen().findPreference("NotificationsFullScreen")
                .setOnPreferenceChangeListener(fullScreenListener);

        getPreferenceScreen().findPreference("IsNotificationsBarEnabled")
                .setOnPreferenceChangeListener(notificationsBarListener);

        getPreferenceScreen().findPreference("IsSharedEmailNotificationsEnabled")
                .setOnPreferenceChangeListener(sharedEmailListener);

        // Pro users get a RingtonePreference whose changes update its summary, while other users
        // get a click handler that opens the billing dialog. The cast relies on the pro layout
        // declaring this key as a RingtonePreference.
        if(isPro) {
            ((RingtonePreference)getPreferenceScreen().findPreference("NotificationSound"))
                    .setOnPreferenceChangeListener(soundChangeListener);
        } else {
            getPreferenceScreen().findPreference("NotificationSound")
                    .setOnPreferenceClickListener(soundClickListener);
        }

        // Populate summaries.
        ((SettingsActivity)getActivity()).updateSummaries(getPreferenceScreen());
    }

    /**
     * This runs only while registered, between onResume and onPause, and it refreshes the summary
     * of the preference matching the changed key.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ((SettingsActivity)getActivity()).updateSummary(findPreference(key));
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Returns true so the framework persists the new value. Unchecking also clears the checkbox
     * explicitly, and in either case a broadcast asks the notification bar to refresh.
     */
    private Preference.OnPreferenceChangeListener notificationsBarListener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (!(Boolean)newValue) {
                ((CheckBoxPreference)getPreferenceScreen().findPreference("IsNotificationsBarEnabled"))
                        .setChecked(false);
            }

            // Let the notification bar refresh itself.
            Intent updateNotification = new Intent();
            // This action string must match what the notification bar receiver filters on.
            updateNotification.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
            getActivity().sendBroadcast(updateNotification);

            return true;
        }
    };

    /**
     * Returns true so the new checkbox state is stored, and it also marks the stored user as
     * unsynchronized.
     */
    private Preference.OnPreferenceChangeListener sharedEmailListener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (!(Boolean)newValue) {
                ((CheckBoxPreference)getPreferenceScreen().findPreference("IsSharedEmailNotificationsEnabled"))
                        .setChecked(false);
            }

            // Mark the user for synchronization so the server gets the new setting.
            User currentUser = mUserRepository.getUser();
            // The user is loaded, flagged as unsynchronized and saved back through the store; only
            // that flag is changed here.
            currentUser.setIsSynchronized(false);
            mUserRepository.setUser(currentUser);

            return true;
        }
    };

    /**
     * Unchecking full screen also unchecks the lock screen option, while checking it leaves lock
     * screen as it was.
     */
    private Preference.OnPreferenceChangeListener fullScreenListener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (!(Boolean)newValue) {
                // Turning off full screen also turns off the lock screen option.
                ((CheckBoxPreference)getPreferenceScreen().findPreference("NotificationsLockScreen"))
                        .setChecked(false);
            }

            return true;
        }
    };

    private Preference.OnPreferenceClickListener soundClickListener = new Preference.OnPreferenceClickListener() {
        public boolean onPreferenceClick(Preference preference) {
            // This listener is attached only for non-pro users, but the flag is read again on
            // click. Returning true marks the click as handled.
            boolean isPro = mUserRepository.getUser().getIsPro();
            if (!isPro) {
                BillingDialog dialog = new BillingDialog();
                dialog.setMode(BillingDialog.MODE_PLAIN);
                dialog.setMessageResId3(R.string.billing_notification_sound);
                dialog.show(getFragmentManager(), "billingDialogFragment");
            }

            return true;
        }
    };

    private Preference.OnPreferenceChangeListener soundChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Update summary when value changes.
            SettingsActivity settingsActivity = (SettingsActivity)getActivity();
            // RingtonePreference delivers the chosen ringtone as a URI string.
            String ringtonePath = (String)newValue;

            // A null or empty value, as for a silent choice, gives an empty summary. Otherwise the
            // ringtone is resolved from the URI and its title is shown.
            if (ringtonePath == null || ringtonePath.isEmpty()) {
                preference.setSummary("");
            } else {
                Ringtone ringtone = RingtoneManager.getRingtone(settingsActivity, Uri.parse(ringtonePath));
                preference.setSummary(ringtone.getTitle(settingsActivity));
            }

            return true;
        }
    };
}

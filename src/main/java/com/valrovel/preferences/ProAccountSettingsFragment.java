/*
 * Shows the pro account settings, choosing the pro or non-pro layout from the stored user, and
 * listens for sync broadcasts while resumed. Pro users see the expiration date and a details link,
 * and other users see an upgrade link. Both links run RedirectToUrl, which fetches an
 * authorization key from the API in the background and then opens a browser at a web app path
 * carrying that key. A successful sync replaces this fragment with a fresh instance so the layout
 * matches the updated pro state. A failed sync shows a message chosen by exception type and
 * reports the exception to analytics.
 */
package com.valrovel.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.fendeno.ClientOutOfDateDialogFragment2;
import com.fendeno.R;
import com.valrovel.account.SyncResult2;
import com.valrovel.datasync.SyncListener;
import com.valrovel.datasync.SyncReceiver;
import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.ApiClient;
import com.valrovel.helpers.DateUtils;
import com.valrovel.infrastructure.ImportException;
import com.valrovel.infrastructure.LoadException;
import com.valrovel.infrastructure.ThreadExceptionParser;
import com.valrovel.model.User;
import com.valrovel.repository.UserStore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public class ProAccountSettingsFragment extends PreferenceFragment implements SyncListener {

    @Inject
    private UserStore mUserRepository;

    /**
     * Created in onCreate with this fragment as its listener, registered in onResume and
     * unregistered in onPause, so sync callbacks arrive only while the screen is visible.
     */
    private SyncReceiver syncReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
        syncReceiver = new SyncReceiver(this);

        // This has to come before addPreferencesFromResource so the inflated preferences use the
        // "CurrentUser" file.
        getPreferenceManager().setSharedPreferencesName("CurrentUser");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);

        User currentUser = mUserRepository.getUser();

        if(currentUser.getIsPro()) {
            addPreferencesFromResource(R.xml.preference_pro_account_pro);

            // The expiration is held as UTC milliseconds and formatted with the localized date
            // pattern from DateUtils.
            Long expirationUtcMilliseconds = currentUser.getProExpirationDate();

            // Populate expiration date.
            getPreferenceScreen().findPreference("ProExpirationDate")
                    .setSummary(DateUtils.formatDate(expirationUtcMilliseconds, DateUtils.localizedDatePattern()));

            // Attach event handlers
            getPreferenceScreen().findPreference("ProDetails").setOnPreferenceClickListener(proDetailsClickListener);
        } else {
            addPreferencesFromResource(R.xml.preference_pro_account_not_pro);

            // Attach event handlers
            getPreferenceScreen().findPreference("GetProVersion").setOnPreferenceClickListener(getProClickListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SettingsActivity)this.getActivity()).registerReceiver(syncReceiver,
                new IntentFilter("com.valrovel.datasync.SyncReceiver"));
    }

    @Override
    public void onPause() {
        super.onPause();
        ((SettingsActivity)this.getActivity()).unregisterReceiver(syncReceiver);
    }

    /**
     * Nothing needs to happen when a sync begins.
     */
    @Override
    public void onSyncStarted(int id) {

    }

    @Override
    public void onSyncSucceeded(int id, SyncResult2 syncResult) {
        // Reload the screen so it reflects the synchronized account.
        ((SettingsActivity)this.getActivity()).startPreferenceFragment(new ProAccountSettingsFragment(), false);
    }

    @Override
    public void onSyncFailed(int id, Exception exception) {
        SettingsActivity activity = (SettingsActivity)getActivity();

        // An ImportException opens the out-of-date client dialog, a LoadException shows its own
        // message in a toast, and any other exception shows a generic error toast.
        if(exception instanceof ImportException) {
            ClientOutOfDateDialogFragment2 dialog = new ClientOutOfDateDialogFragment2();
            dialog.show(getFragmentManager(), "clientOutOfDateDialogFragment");
        } else if (exception instanceof LoadException) {
            Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.message_error_unexpected, Toast.LENGTH_SHORT).show();
        }

        // The failure is sent as a non-fatal exception event, described from the current thread
        // and the exception.
        EasyTracker easyTracker = EasyTracker.getInstance(activity);
        easyTracker.send(MapBuilder
                .createException(ThreadExceptionParser.describeCurrentThread(exception),
                        /* should_be_fatal */ false)
                .build());
    }

    private Preference.OnPreferenceClickListener proDetailsClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            RedirectToUrl task = new RedirectToUrl(getActivity());
            task.setPath("Settings/ProAccount");
            task.execute();

            // Returning false leaves the click unconsumed, so the preference's default click
            // handling still applies.
            return false;
        }
    };

    // Fetches an authorization key and opens the web app at the given path in the browser.
    private class RedirectToUrl extends ActivityAsyncTask {
        private String path;

        public void setPath(String value) {
            path = value;
        }

        public RedirectToUrl(Activity activity) {
            super(activity);
        }

        /**
         * Returns whatever string the POST to the authorization key endpoint yields, and onSuccess
         * receives it as its result.
         */
        @Override
        public Object call() {
            String authorizationKey = fetchAuthorizationKey();
            return authorizationKey;
        }

        @Override
        protected void onSuccess(Object result) {
            String authorizationKey = (String)result;
            openAuthUrl(authorizationKey);
        }

        public String fetchAuthorizationKey() {
            ApiClient client = new ApiClient(activity);
            client.setPath("/api/Account/GetAuthorizationKey");
            return client.post(true);
        }

        protected void openAuthUrl(String key) {
            // Double-quote characters are removed from the key before it goes into the URL, so a
            // key wrapped in quotes arrives as the bare value.
            key = key.replace(String.valueOf('"'), "");
            // The path is URI-encoded, so "Settings/ProAccount" becomes Settings%2FProAccount,
            // while the key is inserted as it is.
            String url = "https://app.vendor.example/#AuthToken/" + key + "/" + Uri.encode(path);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().getApplicationContext().startActivity(intent);
        }
    }

    private Preference.OnPreferenceClickListener getProClickListener = new Preference.OnPreferenceClickListener() {
        public boolean onPreferenceClick(Preference preference) {
            // Same flow as the details link, but with the "Upgrade" path.
            RedirectToUrl task = new RedirectToUrl(getActivity());
            task.setPath("Upgrade");
            task.execute();

            return false;
        }
    };

}

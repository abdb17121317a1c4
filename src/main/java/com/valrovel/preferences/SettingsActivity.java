/*
 * Settings screen that picks its header list by login state, only accepts the fragments it lists,
 * and keeps the action-bar spinner and a blocking progress dialog in step with sync for the
 * selected account under authority "com.valrovel". Sync state arrives through onStatusChanged,
 * which is registered as a sync observer between onResume and onPause and is also called directly
 * with 0 to force a refresh after the menu is built or sync is toggled. Its fragments call back
 * into it for summaries, sync control, logout and navigation, and RoboGuice injection runs before
 * the superclass is created and is torn down on destroy.
 */
package com.valrovel.preferences;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncStatusObserver;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.fendeno.R;
import com.fendeno.SimpleDialogFragment;
import com.fendeno.StartupActivity;
import com.fendeno.TutorialActivity;
import com.valrovel.account.ClearLocalDataTask;
import com.valrovel.account.LogoutTask;
import com.valrovel.account.TaskCallback;
import com.valrovel.helpers.AccountProvider;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.helpers.SyncHelper;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

public class SettingsActivity extends PreferenceActivity implements SyncStatusObserver, RoboContext {
    @Inject private SharedListStore mTaskListRepository;
    @Inject private SharedTaskStore mTaskRepository;
    @Inject private SyncHelper mSynchronizeHelper;
    @Inject AccountProvider mAccountHelper;

    /**
     * Handle from addStatusChangeListener; non-null only between onResume and onPause.
     */
    private Object syncObserverHandle;
    /**
     * Null until onCreateOptionsMenu runs, so setProgressVisible does nothing before the menu
     * exists.
     */
    private MenuItem progressMenuItem;
    /**
     * At most one tracked dialog: showProgress dismisses any previous one before it stores a new
     * one.
     */
    private ProgressDialog progressDialog;

    /**
     * Backs getScopedObjectMap, which RoboContext requires.
     */
    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();
    
    /**
     * Shared by both dialog buttons; only the positive button acts, so cancel just closes the
     * dialog.
     */
    private DialogInterface.OnClickListener logoutClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Logout is refused while a sync for the selected account is running under
                // authority "com.valrovel".
                if (ContentResolver.isSyncActive(mAccountHelper.getSelectedAccount(), "com.valrovel")) {
                    Toast.makeText(SettingsActivity.this, R.string.message_synchronization_is_pending, Toast.LENGTH_LONG).show();
                } else {
                    // Logout starts first, then local data is cleared asynchronously;
                    // StartupActivity opens only from the clear task's callback, so the user
                    // leaves settings once the data is gone.
                    new LogoutTask(SettingsActivity.this).logout();
                    ClearLocalDataTask task = new ClearLocalDataTask(SettingsActivity.this);
                    task.setListener(new TaskCallback() {
                        @Override
                        public void onResult(Object... values) {
                            Intent intent = new Intent(getApplicationContext(), StartupActivity.class);
                            // Clearing the task removes this settings screen and anything beneath
                            // it from the back stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
                    task.execute();
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Members are injected before super.onCreate so injected fields are already set for any
        // callback the superclass makes during creation.
        RoboGuice.getInjector(this).injectMembersWithoutViews((Object) this);
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Settings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Watches both pending and active sync changes; each change calls onStatusChanged.
        syncObserverHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (syncObserverHandle != null) {
            ContentResolver.removeStatusChangeListener(syncObserverHandle);
            // Nulled so a later pause does not remove the same listener twice.
            syncObserverHandle = null;
        }
    }
    
    @Override
    protected void onDestroy() {
        // The finally block makes super.onDestroy run even if tearing down the injector throws.
        try {
            RoboGuice.destroyInjector(this);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        RoboGuice.getInjector(this).injectViewMembers(this);
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }
    
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Logged-in users get the full header set; everyone else gets the tryout headers.
        if (AppEnvironment.isLoggedIn()) {
            loadHeadersFromResource(R.xml.preference_headers, target);
        } else {
            loadHeadersFromResource(R.xml.tryout_preference_headers, target);            
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Any fragment class name not listed here is rejected, so headers can only open these
        // fragments.
        return (UserSettingsFragment.class.getName().equals(fragmentName)
              || TryoutUserSettingsFragment.class.getName().equals(fragmentName)
              || TryoutAppSettingsFragment.class.getName().equals(fragmentName)
              || TryoutNotificationSettingsFragment.class.getName().equals(fragmentName)
              || PasswordSettingsFragment.class.getName().equals(fragmentName)
              || NotificationSettingsFragment.class.getName().equals(fragmentName)
              || AppSettingsFragment.class.getName().equals(fragmentName)
              || ImportSettingsFragment.class.getName().equals(fragmentName)
              || AvatarSettingsFragment.class.getName().equals(fragmentName)
              || ProAccountSettingsFragment.class.getName().equals(fragmentName)
              || AboutUsSettingsFragment.class.getName().equals(fragmentName));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_task_details, menu);
        progressMenuItem = menu.findItem(R.id.menu_progress);
        // Called with 0 so the newly found spinner item matches the current sync state; the
        // argument is ignored.
        onStatusChanged(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        // The tutorial header opens TutorialActivity in a cleared task and finishes this activity
        // instead of showing a fragment.
        if (header.id == R.id.menu_tutorial) {
            Intent intent = new Intent(this, TutorialActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onHeaderClick(header, position);
        }
    }

    public void markRefreshOnResume() {
        SharedPreferences currentUserPrefs = getSharedPreferences("CurrentUser", 0);
        // commit writes synchronously, so the flag is stored before this returns.
        currentUserPrefs.edit().putBoolean("RefreshOnResume", true).commit();
    }
    
    public void startSync() {
        // The state is refreshed first, then a blocking dialog is shown; it closes on a later
        // status change that reports sync inactive while the network is up, or when the user
        // cancels it, which finishes the activity.
        mSynchronizeHelper.registerSyncAdapter(this);
        onStatusChanged(0);
        showProgress(true);
    }

    public void stopSync() {
        mSynchronizeHelper.unregisterSyncAdapter(this);
        onStatusChanged(0);
        showProgress(true);
    }

    public void navigateToStartup() {
        Intent intent = new Intent(this, StartupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // Shows the current value of a preference as its summary; password fields are masked.
    public void updateSummary(Preference preference) {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            listPreference.setSummary(listPreference.getEntry());
        } else if (preference instanceof EditTextPreference) {
            // Masks only when the input type is exactly text plus password variation; for example,
            // the text "abc" gives the summary "***". If the text is null, the summary is left
            // unchanged.
            if (((EditTextPreference) preference).getEditText().getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                EditTextPreference editTextPreference = (EditTextPreference) preference;
                String text = "";
                if (editTextPreference.getText() != null) {
                    for (int i = 0; i < editTextPreference.getText().length(); i++) {
                        text += "*";
                    }
                    preference.setSummary(text);
                }
            } else {
                preference.setSummary(((EditTextPreference) preference).getText());
            }
        } else if (preference instanceof MultiSelectListPreference) {
            // Joins every entry of the list, not only the chosen values, one per line: entries A,
            // B, C give "A\nB\nC".
            CharSequence[] entries = ((MultiSelectListPreference) preference).getEntries();
            StringBuilder summary = new StringBuilder();
            for (int i = 0; i < entries.length; i++) {
                summary.append(entries[i]);
                if (i + 1 < entries.length) {
                    summary.append("\n");
                }
            }
            preference.setSummary(summary.toString());
        } else if (preference instanceof RingtonePreference) {
            RingtonePreference p = (RingtonePreference) preference;
            String key = p.getKey();
            Uri ringtoneUri = null;
            String uriStr = p.getSharedPreferences().getString(key, "");
            // A missing or empty stored value falls back to the system default notification sound.
            if (uriStr == null || uriStr.isEmpty()) {
                ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                ringtoneUri = Uri.parse(uriStr);
            }
            Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
            preference.setSummary(ringtone.getTitle(this));    
        }
    }

    public void updateSummaries(PreferenceGroup preferenceGroup) {
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
            Preference preference = preferenceGroup.getPreference(i);
            // Screens and categories are recursed into so nested leaf preferences get summaries
            // too.
            if ((preference instanceof PreferenceScreen) ||
                (preference instanceof PreferenceCategory)) {
                updateSummaries((PreferenceGroup) preference);
            } else {
                updateSummary(preference);
            }
        }
    }

    private String buildLogoutMessage() {
        // Counts every task but only the lists that are not yet synchronized.
        int tasksCount = mTaskRepository.countAll();
        int listsCount = mTaskListRepository.countUnsynchronized();

        StringBuilder message = new StringBuilder();
        message.append(getString(R.string.message_logout_no_connection));
        // A count line is added only when the count is above zero; for 3 tasks and 0 lists the
        // result is the base message, a newline, the tasks label, a space and "3".
        if (tasksCount > 0) {
            message.append("\n");
            message.append(getString(R.string.message_tasks_count)).append(" ").append(tasksCount);
        }
        if (listsCount > 0) {
            message.append("\n");
            message.append(getString(R.string.message_lists_count)).append(" ").append(listsCount);
        }
        return message.toString();
    }

    public void showLogoutConfirmation() {
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        // Retained so the dialog keeps its state across configuration changes.
        dialog.setRetainInstance(true);
        dialog.setTitleResId(R.string.signout);
        // Online users see a plain confirmation; offline users see what local data they are about
        // to lose.
        if (AppEnvironment.isNetworkAvailable()) {
           dialog.setMessageResId(R.string.message_confirm);
        } else {
           dialog.setMessageText(buildLogoutMessage());
        }
        dialog.setNegativeButton(R.string.cancel, logoutClickListener);
        dialog.setPositiveButton(R.string.done, logoutClickListener);
        dialog.show(getFragmentManager(), "logoutConfirmDialog");
    }

    /**
     * Sync Handler
     */
    @Override
    public void onStatusChanged(final int which) {
        // Moved onto the UI thread because it touches the menu item and the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Account account = mAccountHelper.getSelectedAccount();
                // With no selected account, both the spinner and the dialog are hidden.
                if (account == null) {
                    setProgressVisible(false);
                    showProgress(false);
                	return;
                }

                boolean active = ContentResolver.isSyncActive(account, "com.valrovel");
                boolean pending = ContentResolver.isSyncPending(account, "com.valrovel");
                // With no network nothing changes; otherwise the spinner follows the active flag,
                // and the dialog is dismissed only once sync is no longer active.
                if (AppEnvironment.isNetworkAvailable()) {
                    setProgressVisible(active);
                    if (!active) {
                        showProgress(active);
                    }
                }
            }
        });
    }

    final void showProgress(boolean show) {
        if (show) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Indeterminate and cancelable; cancelling also finishes the activity.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.message_please_wait), 
                    true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    SettingsActivity.this.finish();
                }
            });
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    public void setProgressVisible(boolean visible) {
        if (progressMenuItem != null) {
            if (visible) {
                progressMenuItem.setVisible(true);
                progressMenuItem.setActionView(R.layout.actionbar_progress);
            } else {
                progressMenuItem.setVisible(false);
                progressMenuItem.setActionView(null);
            }
        }
    }
}

/*
 * Shows the signed-in user's account settings, stored in the "CurrentUser" shared preferences, and
 * sends edits to server tasks instead of saving them directly. onCreate binds the preference
 * screen to that store, attaches the change and click listeners, and shows the last sync time.
 * onResume and onPause register and unregister both the shared-preference listener and the sync
 * broadcast receiver as a pair. The email and name listeners always return false, so the stored
 * value only changes through a later refresh. Sync results arrive through the SyncListener
 * methods, which either rebuild this fragment or report the failure.
 */
package com.valrovel.preferences;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.fendeno.ClientOutOfDateDialogFragment2;
import com.fendeno.R;
import com.fendeno.SimpleDialogFragment;
import com.valrovel.account.ChangeEmailTask;
import com.valrovel.account.EditPersonalInfoTask;
import com.valrovel.account.SyncResult2;
import com.valrovel.account.TaskCallback;
import com.valrovel.datasync.SyncListener;
import com.valrovel.datasync.SyncReceiver;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.helpers.DateUtils;
import com.valrovel.infrastructure.ImportException;
import com.valrovel.infrastructure.LoadException;
import com.valrovel.infrastructure.ThreadExceptionParser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;
import java.util.Set;

/**
 * Deprecation warnings are suppressed because the class is built on PreferenceFragment and the
 * android.preference classes.
 */
@SuppressWarnings("deprecation")
public class UserSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, SyncListener {

	/**
	 * Created in onCreate with this fragment as its listener, and registered only between onResume
	 * and onPause, so sync callbacks arrive only while the fragment is resumed.
	 */
	private SyncReceiver syncReceiver;

	/**
	 * The "CurrentUser" store; the listeners and buildUpdatedUserData read it as the current saved
	 * values to compare against and to fill the update.
	 */
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.syncReceiver = new SyncReceiver(this);

		// The name and mode are set before addPreferencesFromResource so that the XML preferences
		// read and write "CurrentUser" rather than the default preferences file.
		PreferenceManager manager = this.getPreferenceManager();
		manager.setSharedPreferencesName("CurrentUser");
		manager.setSharedPreferencesMode(Activity.MODE_PRIVATE);
		this.preferences = manager.getSharedPreferences();
		this.addPreferencesFromResource(R.xml.preference_user);

		//settings event listeners
		this.getPreferenceScreen().findPreference("Email").setOnPreferenceChangeListener(emailChangeListener);
		this.getPreferenceScreen().findPreference("FirstName").setOnPreferenceChangeListener(firstNameChangeListener);
		this.getPreferenceScreen().findPreference("LastName").setOnPreferenceChangeListener(lastNameChangeListener);

		//we do not allow user to disconnect its google account for the moment, its read only
		Set<String> googleAccountsDomains = this.preferences.getStringSet("GoogleAccounts", null);
		// The Google accounts entry is set up only when the stored set is non-empty; entries and
		// entry values come from the same set, and the entry is disabled so it is shown but not
		// editable.
		if(googleAccountsDomains!=null && !googleAccountsDomains.isEmpty()) {
			MultiSelectListPreference googleAccountsPreference = (MultiSelectListPreference) this.getPreferenceScreen().findPreference("GoogleAccounts");
			googleAccountsPreference.setEnabled(false);
			googleAccountsPreference.setEntries(googleAccountsDomains.toArray(new String[]{}));
			googleAccountsPreference.setEntryValues(googleAccountsDomains.toArray(new String[]{}));
			this.getPreferenceScreen().findPreference("GoogleAccounts").setOnPreferenceChangeListener(googleAccountsChangeListener);
		}
		this.getPreferenceScreen().findPreference("Signout").setOnPreferenceClickListener(signOutClickListener);

		// update all information in the list view.
		((SettingsActivity)this.getActivity()).updateSummaries(this.getPreferenceScreen());

		//synchronization data
		Long lastSynchronizationDate = ((SettingsActivity)this.getActivity()).getSharedPreferences("sync", Activity.MODE_PRIVATE).getLong("LastSyncDate", 0);
		// When no sync has been recorded, LastSyncDate defaults to 0 and that zero is what gets
		// formatted into the summary.
		String lastDateSynchronized = DateUtils.formatDate(lastSynchronizationDate, DateUtils.localizedDatePattern() + " " + DateUtils.localizedTimePattern());
		Preference synchronizationPreference = (Preference) this.getPreferenceScreen().findPreference("Synchronization");
		synchronizationPreference.setSummary(lastDateSynchronized);
		synchronizationPreference.setOnPreferenceClickListener(syncClickListener);
	}

	/**
	 * The key s names the preference that changed, so only that summary is refreshed.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
		((SettingsActivity)this.getActivity()).updateSummary(this.findPreference(s));
	}

	@Override
	public void onResume() {
		super.onResume();

		// The registration here is undone in onPause, so the listener is attached only while the
		// fragment is resumed.
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		//start listening to sync events
		IntentFilter filter = new IntentFilter("com.valrovel.datasync.SyncReceiver");
		((SettingsActivity)this.getActivity()).registerReceiver(this.syncReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();

		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

		//stop listening to sync events
		((SettingsActivity)this.getActivity()).unregisterReceiver(this.syncReceiver);
	}

	/**
	 * Nothing is shown when a sync starts; only its outcome is handled.
	 */
	@Override
	public void onSyncStarted(int syncId) {
	}

	@Override
	public void onSyncSucceeded(int syncId, SyncResult2 response) {
		// A new instance replaces this one so that onCreate reruns and reloads the summaries from
		// the refreshed stored values.
		if(response.userRefresh) {
            ((SettingsActivity) this.getActivity()).startPreferenceFragment(new UserSettingsFragment(), false);
        }
	}

	@Override
	public void onSyncFailed(int syncId, Exception e) {

		final SettingsActivity context = (SettingsActivity) this.getActivity();

		// ImportException shows the out-of-date client dialog, LoadException shows its own
		// message, and any other error shows a generic message; every failure is then sent to
		// analytics as non-fatal.
		if(e instanceof ImportException) {
			new ClientOutOfDateDialogFragment2().show(this.getFragmentManager(), "clientOutOfDateDialogFragment");
		} else if(e instanceof LoadException) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, R.string.message_error_unexpected, Toast.LENGTH_SHORT).show();
		}
		//upload tracker
		EasyTracker.getInstance(context).send(
			MapBuilder.createException(
					ThreadExceptionParser.describeCurrentThread(e), // Context and description.
					false).build()                                  // Fatal?
		);
	}

	/**
	 * Returning true marks the click as handled after SettingsActivity starts the sync.
	 */
	private Preference.OnPreferenceClickListener syncClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			((SettingsActivity)getActivity()).startSync();
			return true;
		}
	};

	/**
	 * Sign-out only asks SettingsActivity to show its confirmation; nothing is cleared here.
	 */
	private Preference.OnPreferenceClickListener signOutClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			((SettingsActivity)getActivity()).showLogoutConfirmation();
			return true;
		}
	};

	private Preference.OnPreferenceChangeListener emailChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			final SettingsActivity context = (SettingsActivity) getActivity();
			// Edits need a network connection; when offline, only a toast is shown and the edit is
			// dropped.
			if(!AppEnvironment.isNetworkAvailable()) {
				Toast.makeText(context, R.string.message_internet_connection_required_edit_personal_data, Toast.LENGTH_LONG).show();
			} else if(!preferences.getString(preference.getKey(), "").equals(newValue.toString())) {
				ChangeEmailTask task = new ChangeEmailTask(context);
				task.setMessage(R.string.message_saving_changes);
				task.setListener(emailChangeCallback);
				task.setEmail(newValue.toString());
				task.execute();
			}
			// Returning false keeps the old email stored; emailChangeCallback shows instructions
			// instead of reloading.
			return false;
		}
	};

	private Preference.OnPreferenceChangeListener firstNameChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			final SettingsActivity context = (SettingsActivity) getActivity();
			if(!AppEnvironment.isNetworkAvailable()) {
				Toast.makeText(context, R.string.message_internet_connection_required_edit_personal_data, Toast.LENGTH_LONG).show();
			} else {
				String oldValue = preferences.getString("FirstName", "");
				// A null value becomes "", which the empty check below then rejects.
				String newFirstName = newValue != null ? String.valueOf(newValue) : "";
				// An empty first name is refused with a toast before any comparison or task.
				if(newFirstName.isEmpty()) {
					Toast.makeText(context, R.string.message_field_cannot_be_empty, Toast.LENGTH_LONG).show();
				} else if(!oldValue.equals(newFirstName.toString())) {
					// The update carries all five personal fields, not only FirstName, with the
					// new value put in.
					HashMap<String, String> setPersonnalInfo = buildUpdatedUserData(preference.getKey(), newFirstName.toString());
					EditPersonalInfoTask task = new EditPersonalInfoTask(context);
					task.setMessage(R.string.message_saving_changes);
					task.setListener(saveCompleteCallback);
					task.setPersonalInfo(setPersonnalInfo);
					task.execute();
				}
			}
			return false;
		}
	};

	private Preference.OnPreferenceChangeListener lastNameChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			final SettingsActivity context = (SettingsActivity) getActivity();
			if(!AppEnvironment.isNetworkAvailable()) {
				Toast.makeText(context, R.string.message_internet_connection_required_edit_personal_data, Toast.LENGTH_LONG).show();
			} else {
				String oldValue = preferences.getString("LastName", "");
				// A null value becomes "" here, and that empty name is sent whenever the stored
				// last name is not already empty.
				String newLastName = newValue != null ? String.valueOf(newValue) : "";
				if(!oldValue.equals(newLastName.toString())) {
					HashMap<String, String> setPersonnalInfo = buildUpdatedUserData(preference.getKey(), newLastName.toString());
					EditPersonalInfoTask task = new EditPersonalInfoTask(context);
					task.setMessage(R.string.message_saving_changes);
					task.setListener(saveCompleteCallback);
					task.setPersonalInfo(setPersonnalInfo);
					task.execute();
				}
			}
			return false;
		}
	};

	/**
	 * Always false, so any attempt to change the Google accounts entry is rejected.
	 */
	private Preference.OnPreferenceChangeListener googleAccountsChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			return false;
		}
	};

	/**
	 * Runs after a first or last name save; it ignores the response, calls markRefreshOnResume,
	 * and replaces this fragment so the new values are read again.
	 */
	TaskCallback saveCompleteCallback = new TaskCallback() {

		@Override
		public void onResult(Object... response) {
			SettingsActivity context = ((SettingsActivity)getActivity());
			context.markRefreshOnResume();
			context.startPreferenceFragment(new UserSettingsFragment(), false);
		}
	};

	/**
	 * Builds the full personal-info map from the stored FirstName, LastName, Language, DateFormat
	 * and StartOfWeek, using "" when one is missing, then overwrites only the named field. For
	 * example, with LastName "Lee" stored, ("FirstName", "Ana") gives FirstName=Ana and
	 * LastName=Lee, plus the other stored values. A key outside these five leaves the map
	 * unchanged.
	 */
	private HashMap<String, String> buildUpdatedUserData(String preferenceName, String preferenceValue) {
		HashMap<String, String> setPersonnalInfo = new HashMap<>();
		setPersonnalInfo.put("FirstName", this.preferences.getString("FirstName", ""));
		setPersonnalInfo.put("LastName", this.preferences.getString("LastName", ""));
		setPersonnalInfo.put("Language", this.preferences.getString("Language", ""));
		setPersonnalInfo.put("DateFormat", this.preferences.getString("DateFormat", ""));
		setPersonnalInfo.put("StartOfWeek", this.preferences.getString("StartOfWeek", ""));
		if(setPersonnalInfo.containsKey(preferenceName)) {
			setPersonnalInfo.remove(preferenceName);
			setPersonnalInfo.put(preferenceName, preferenceValue);
		}
		return setPersonnalInfo;
	}

	/**
	 * Runs after the email task reports back; it does not reload the screen, it only shows the
	 * email-change instructions in a dialog whose Done button dismisses it.
	 */
	TaskCallback emailChangeCallback = new TaskCallback() {
		@Override
		public void onResult(Object... args) {
			final SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
			simpleDialogFragment.setTitleResId(R.string.message_email_change);
			simpleDialogFragment.setMessageResId(R.string.message_email_change_instructions);
			simpleDialogFragment.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			simpleDialogFragment.show(getFragmentManager(), "emailChangeDialog");
		}
	};
}

/*
 * Shows the Google import screen and reacts to the sync broadcasts that report its outcome. The
 * import button is wired to ImportClickListener, and the login result arrives in onActivityResult,
 * which passes it to GoogleImportCookie. A SyncReceiver built with this fragment as its
 * SyncListener is registered only while the fragment is resumed. onSyncSucceeded shows the
 * imported counts; onSyncFailed shows a message.
 */
package com.valrovel.preferences;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendeno.R;
import com.fendeno.ClientOutOfDateDialogFragment2;
import com.valrovel.account.ImportService;
import com.valrovel.account.SyncGoogleResult;
import com.valrovel.account.SyncResult2;
import com.valrovel.datasync.SyncListener;
import com.valrovel.datasync.SyncReceiver;
import com.valrovel.infrastructure.ThreadExceptionParser;
import com.valrovel.infrastructure.LoadException;
import com.valrovel.infrastructure.ImportException;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public class ImportSettingsFragment extends PreferenceFragment implements SyncListener {
	private TextView infoText;
	private LinearLayout importedInfoLayout;
	private TextView importedListsText;
	private TextView importedTasksText;
	
	private SyncReceiver syncReceiver;

	/**
	 * Package-visible so GoogleImport and GoogleImportCookie reach the service through the
	 * fragment.
	 */
	@Inject
	ImportService mImport;

	private View.OnClickListener importClickListener = new ImportClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RoboGuice.getInjector(getActivity()).injectMembers(this);

		// Created once per fragment, so the same instance is registered in onResume and
		// unregistered in onPause.
		syncReceiver = new SyncReceiver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_import, container, false);

		infoText = (TextView) view.findViewById(R.id.txt_information);
		importedInfoLayout = (LinearLayout) view.findViewById(R.id.ll_imported_info);
		importedListsText = (TextView) view.findViewById(R.id.txt_imported_lists);
		importedTasksText = (TextView) view.findViewById(R.id.txt_imported_tasks);
		
		Button importButton = (Button) view.findViewById(R.id.btn_import);
		importButton.setOnClickListener(importClickListener);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		SettingsActivity activity = (SettingsActivity) getActivity();
		IntentFilter filter = new IntentFilter("com.valrovel.datasync.SyncReceiver");
		// Registered here and removed in onPause, so the sync callbacks, which touch the views and
		// cast getActivity(), run only while the fragment is resumed.
		activity.registerReceiver(syncReceiver, filter);
	}	

	@Override
	public void onPause() {
		super.onPause();

		SettingsActivity activity = (SettingsActivity) getActivity();
		activity.unregisterReceiver(syncReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the login activity started by GoogleImport.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				// The login activity returns the verification URL in the extra
				// "verificationCookieUrl"; a cancelled login is ignored.
				String callbackUri = (String) data.getExtras().get("verificationCookieUrl");
				new GoogleImportCookie(this, getActivity(), callbackUri).execute();
			}
		}
	}

	@Override
	public void onSyncStarted(int id) {
		// Do nothing.
	}

	@Override
	public void onSyncSucceeded(int id, SyncResult2 result) {
		SettingsActivity activity = (SettingsActivity) getActivity();

		// Show import results.
		SyncGoogleResult importResult = SyncGoogleResult.load(activity);
		// The stored result is cleared after display, so a later sync without a new import loads
		// null and leaves the screen as it is.
		if (importResult != null) {
			importedListsText.setText(String.valueOf(importResult.listsCount));
			importedTasksText.setText(String.valueOf(importResult.tasksCount));

			infoText.setVisibility(View.GONE);
			importedInfoLayout.setVisibility(View.VISIBLE);

			Toast.makeText(activity, R.string.message_import_success, Toast.LENGTH_LONG).show();
			SyncGoogleResult.clear(activity);
		}
	}

	@Override
	public void onSyncFailed(int id, Exception exception) {
		SettingsActivity activity = (SettingsActivity) getActivity();
		
		// Show message based on exception type.
		if (exception instanceof ImportException) {
			// ImportException opens the out-of-date dialog, LoadException shows its own message,
			// and any other exception shows a generic error.
			new ClientOutOfDateDialogFragment2().show(getFragmentManager(), "clientOutOfDateDialogFragment");
		} else if (exception instanceof LoadException) {
			Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.message_error_unexpected, Toast.LENGTH_SHORT).show();
		}

		// Log error to Google Analytics. 
		EasyTracker easyTracker = EasyTracker.getInstance(activity);
		// The false argument marks the report as non-fatal; every failure is reported, whichever
		// message was shown.
		easyTracker.send(MapBuilder.createException(ThreadExceptionParser.describeCurrentThread(exception), false).build());
	}
}

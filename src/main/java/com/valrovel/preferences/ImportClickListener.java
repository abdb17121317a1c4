/*
 * Handles the import button: each click with a network builds a new GoogleImport for the fragment
 * and its activity and executes it.
 */
package com.valrovel.preferences;

import android.view.View;
import android.widget.Toast;

import com.fendeno.R;
import com.valrovel.helpers.AppEnvironment;

class ImportClickListener
	implements android.view.View.OnClickListener {
	final ImportSettingsFragment fragment;

	/**
	 * Holds the fragment so the task can reach mImport and start the login activity from it.
	 */
	ImportClickListener(ImportSettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Without a network the import never starts and only a message is shown.
		if (!AppEnvironment.isNetworkAvailable())
			Toast.makeText(fragment.getActivity(), R.string.message_internet_connection_required_login, Toast.LENGTH_LONG).show();
		else
			(new GoogleImport(fragment, fragment.getActivity())).execute();
	}
}

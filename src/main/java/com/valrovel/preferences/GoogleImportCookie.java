/*
 * Uses the cookie URL returned by the login activity to ask the import service whether the import
 * may proceed, and stops the settings activity's sync when it may.
 */
package com.valrovel.preferences;

import android.app.Activity;

import com.fendeno.R;
import com.valrovel.account.ImportResult;
import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.infrastructure.SaveException;

public class GoogleImportCookie extends ActivityAsyncTask {
	final ImportSettingsFragment fragment;
	private String cookieUrl;

	@Override
	protected void onSuccess(Object obj) {
		onCookieImported((Boolean) obj);
	}

	@Override
	public Object call() throws SaveException {
		return fetchImportResult();
	}

	public GoogleImportCookie(ImportSettingsFragment fragment, Activity activity, String cookieUrl) {
		super(activity);
		this.fragment = fragment;
		this.cookieUrl = cookieUrl;
	}

	public Boolean fetchImportResult() throws SaveException {
		ImportResult result = fragment.mImport.checkImport(cookieUrl);
		// A null result or a non-empty error message throws SaveException with the access-denied
		// text; otherwise the result's canImport flag is returned.
		if (result != null && (result.errorMessage == null || result.errorMessage.isEmpty())) {
			return result.canImport;
		} else {
			throw new SaveException(activity.getString(R.string.message_google_access_denied));
		}
	}

	protected void onCookieImported(Boolean canImport) {
		// Null and false both do nothing here.
		if (canImport != null && canImport) {
			SettingsActivity settingsActivity = (SettingsActivity) fragment.getActivity();
			settingsActivity.stopSync();
		}
	}
}

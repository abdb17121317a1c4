package com.valrovel.account;

import android.content.Context;

import com.valrovel.helpers.ApiClient;
import com.google.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google import: the page where the user lets the server read his Google tasks, and the
 * server's verdict left as cookies on the return URL.
 */
public class ImportService {

	@Inject private Context mContext;

	public String getGoogleAuthUri(String path) throws JSONException {
		ApiClient client = new ApiClient(mContext);
		client.setPath(path);
		return new JSONObject(client.get(true)).getString("Url");
	}

	/**
	 * Null when the return URL carries no import verdict.
	 */
	public ImportResult checkImport(String cookieUrl) {
		String canImport = AccountService.getCookie(cookieUrl, "CanImport");
		if (canImport == null) {
			return null;
		}
		ImportResult result = new ImportResult();
		result.canImport = Boolean.valueOf(canImport);
		result.errorMessage = AccountService.getCookie(cookieUrl, "ErrorMessage");
		return result;
	}
}

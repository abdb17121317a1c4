/*
 * Wraps the account calls to the server and the local state they touch. Each call builds a fresh
 * ApiClient on the injected context, sets the path the caller passes, adds form fields and parses
 * the JSON reply with org.json, or with Gson for the user. The sign-in calls that return a code
 * are meant to be followed by requestToken, which stores the token in AppEnvironment; getUserInfo
 * and saveLoginState then record the user and the logged-in flag. The "CurrentUser" preferences
 * (StartOfWeek, GoogleAccounts), the "sync" preferences, the local database tables and the WebView
 * cookie store are the shared state read or written here.
 */
package com.valrovel.account;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import com.valrovel.apimodel.UserModel;
import com.valrovel.helpers.ApiClient;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.helpers.TimestampDeserializer;
import com.valrovel.model.DatabaseHelper;
import com.valrovel.model.ListInvitation;
import com.valrovel.model.ListMember;
import com.valrovel.model.Notification;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.repository.UserStore;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account calls to the server: register, authorize, token, user info, Google identities. The
 * access token and the login state are kept by AppEnvironment.
 */
public class AccountService {

	/**
	 * Injected by Guice: the context feeds every ApiClient and holds the preferences, and the
	 * database helper supplies the connection source that clearLocalData empties.
	 */
	@Inject private Context mContext;
	@Inject private UserStore mUserRepository;
	@Inject private ModelConverter mConverter;
	@Inject private DatabaseHelper mDatabaseHelper;

	/**
	 * Posts the new account's fields and discards the reply body, so failure reaches the caller
	 * only as an IOException from post.
	 */
	public void register(String path, String name, String email, String password) throws IOException {
		ApiClient client = new ApiClient(mContext);
		client.setPath(path);
		client.addParam("Name", name);
		client.addParam("Email", email);
		client.addParam("Password", password);
		client.post(false);
	}

	/**
	 * Returns the authorization code that requestToken exchanges for an access token.
	 */
	public String authorize(String path, String email, String password) throws IOException, JSONException {
		ApiClient client = new ApiClient(mContext);
		client.setPath(path);
		client.addParam("Email", email);
		client.addParam("Password", password);
		// getString throws JSONException when the reply has no "Code", so a successful return
		// never yields a null code.
		return new JSONObject(client.post(false)).getString("Code");
	}

	/**
	 * Same exchange as authorize, with a verification key in place of the password.
	 */
	public String authorizeGoogleUser(String path, String verificationKey, String email) throws IOException, JSONException {
		ApiClient client = new ApiClient(mContext);
		client.setPath(path);
		client.addParam("VerificationKey", verificationKey);
		client.addParam("Email", email);
		return new JSONObject(client.post(false)).getString("Code");
	}

	public void requestToken(String path, String code) throws IOException, JSONException {
		ApiClient client = new ApiClient(mContext);
		client.setPath(path);
		// Standard authorization-code grant fields; the code is the one authorize or
		// authorizeGoogleUser returned.
		client.addParam("grant_type", "authorization_code");
		client.addParam("code", code);
		// When "access_token" is missing, getString throws before setAccessToken runs, so the
		// stored token stays as it was.
		AppEnvironment.setAccessToken(new JSONObject(client.post(false)).getString("access_token"));
	}

	/**
	 * Stores the server's user; with clearData the previous local user is not kept.
	 */
	public User getUserInfo(String path, boolean clearData) {
		ApiClient client = new ApiClient(mContext);
		client.setPath(path);
		// Gson with TimestampDeserializer registered for Long, so the model's Long fields are
		// parsed by that deserializer rather than Gson's default.
		UserModel model = new GsonBuilder().registerTypeAdapter(Long.class, new TimestampDeserializer())
				.create().fromJson(client.get(true), UserModel.class);

		// Passing null gives the converter no stored user to start from; otherwise it receives the
		// user already in the repository.
		User user = mConverter.updateUserFromModel(model, clearData ? null : mUserRepository.getUser());
		// Flagged synchronized because it was just built from the server's copy.
		user.setIsSynchronized(true);
		mUserRepository.setUser(user);
		// StartOfWeek is kept in preferences rather than on User; EditPersonalInfoTask writes the
		// same key.
		mContext.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).edit()
			.putString("StartOfWeek", model.StartOfWeek).commit();
		return user;
	}

	public void loadGoogleAccounts(String path) throws IOException, JSONException {
		ApiClient client = new ApiClient(mContext);
		client.setPath(path);
		// The reply is a JSON array of account names; the HashSet drops repeated names, and an
		// empty array stores an empty set that replaces any earlier one.
		JSONArray accounts = new JSONArray(client.get(true));
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < accounts.length(); i++) {
			names.add(accounts.getString(i));
		}
		mContext.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).edit()
			.putStringSet("GoogleAccounts", names).commit();
	}

	/**
	 * Marks the user logged in; with clearData the local lists and tasks of an earlier session go.
	 */
	public void saveLoginState(boolean clearData) {
		// Local data is wiped before the logged-in flag is set.
		if (clearData) {
			clearLocalData();
		}
		AppEnvironment.setLoggedIn(true);
	}

	public void associateAccount(String path, String previousVerificationKey) throws IOException {
		ApiClient client = new ApiClient(mContext);
		client.setPath(path);
		client.addParam("VerificationKey", previousVerificationKey);
		client.post(true);
	}

	public OpenIdInfo getOpenIdEmail(String path, String verificationKey) throws JSONException {
		ApiClient client = new ApiClient(mContext);
		client.setPath(path);
		client.addParam("VerificationKey", verificationKey);
		// The JSONObject constructor throws on a reply that is not JSON; missing fields below
		// become null through optString rather than throwing.
		JSONObject json = new JSONObject(client.get(false));
		OpenIdInfo info = new OpenIdInfo();
		info.verificationKey = json.optString("VerificationKey", null);
		info.email = json.optString("Email", null);
		return info;
	}

	public LoginResult loginWithAccount(String path, String googleToken, String accountName) throws IOException, JSONException {
		ApiClient client = new ApiClient(mContext);
		client.setPath(path);
		client.addParam("Token", googleToken);
		client.addParam("Email", accountName);
		JSONObject json = new JSONObject(client.post(false));
		LoginResult result = new LoginResult();
		result.verificationKey = json.optString("VerificationKey", null);
		// optBoolean yields false when "CanLogIn" is absent, so a reply without it means no login.
		result.canLogin = json.optBoolean("CanLogIn");
		result.errorMessage = json.optString("ErrorMessage", null);
		return result;
	}

	/**
	 * Reads the verification cookie the server's login page left for the return URL; null when
	 * there is none (access denied).
	 */
	public LoginResult loginWithGoogle(String returnUrl) {
		// The verification key cookie alone decides whether there is a result; the other two
		// cookies are read only when it exists.
		String verificationKey = getCookie(returnUrl, "VerificationKey");
		if (verificationKey == null) {
			return null;
		}
		LoginResult result = new LoginResult();
		result.verificationKey = verificationKey;
		// parseBoolean gives true only for "true" in any case; a missing cookie (null) gives
		// false.
		result.canLogin = Boolean.parseBoolean(getCookie(returnUrl, "CanLogIn"));
		result.errorMessage = getCookie(returnUrl, "ErrorMessage");
		return result;
	}

	public String getAuthUrl(String path) throws JSONException {
		ApiClient client = new ApiClient(mContext);
		client.setPath(path);
		return new JSONObject(client.get(false)).getString("Url");
	}

	/**
	 * Empties the local lists, tasks, members, invitations and notifications and the sync cursor.
	 */
	public void clearLocalData() {
		try {
			// Lists are cleared last, after the tables of their tasks, members, notifications and
			// invitations.
			TableUtils.clearTable(mDatabaseHelper.getConnectionSource(), SharedTask.class);
			TableUtils.clearTable(mDatabaseHelper.getConnectionSource(), ListMember.class);
			TableUtils.clearTable(mDatabaseHelper.getConnectionSource(), Notification.class);
			TableUtils.clearTable(mDatabaseHelper.getConnectionSource(), ListInvitation.class);
			TableUtils.clearTable(mDatabaseHelper.getConnectionSource(), SharedList.class);
		} catch (SQLException e) {
			// Tables cleared before a failure stay cleared, and the sync preferences below are
			// then not reset.
			throw new RuntimeException(e);
		}
		// Clears every key in the "sync" preferences.
		mContext.getSharedPreferences("sync", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Also used by ImportService. The cookie header has the form "a=1; b=2": it is split on ";",
	 * trimmed, then split at the first "=" only, so "Key=x=y" yields "x=y"; names match
	 * case-sensitively, the first match wins, and the value is URL-decoded. Returns null when the
	 * URL has no cookies or none with that name.
	 */
	static String getCookie(String url, String name) {
		String cookies = CookieManager.getInstance().getCookie(url);
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(name)) {
					return Uri.decode(pair[1]);
				}
			}
		}
		return null;
	}
}

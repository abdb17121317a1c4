/*
 * Stores a push registration ID in the private "gcm" preferences, together with the app version
 * code that is current at save time. getRegistrationId returns an empty string when no ID is
 * stored or when the stored version differs from the installed one, so an app upgrade makes the ID
 * read as absent. The Context is field-injected, so injection must have run before any method is
 * called.
 */
package com.valrovel.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.inject.Inject;

public class GcmRegistrationStore implements  RegistrationStore{

    @Inject
    private Context context;

    public GcmRegistrationStore() { }

    @Override
    public String getRegistrationId(){
        final SharedPreferences prefs = getPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("valrovel", "Registration not found.");
            return "";
        }
        // If the app version changed, the stored registration ID is not returned.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        // A missing version reads as Integer.MIN_VALUE, which never equals a real version code, so
        // such an entry counts as stale.
        if (registeredVersion != currentVersion) {
            Log.i("valrovel", "App version changed.");
            return "";
        }
        return registrationId;
    }

    @Override
    public void saveRegistrationId(String registrationId){
        final SharedPreferences prefs = getPreferences();
        int appVersion = getAppVersion();
        Log.i("valrovel", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, registrationId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, so the ID and its version are both stored before this
        // method returns.
        editor.commit();

    }

    public int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find the app's own package is treated as unrecoverable.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @Override
    public void clearRegistration(){
        SharedPreferences.Editor editor = getPreferences().edit();
        // Removes every key in the gcm file, including the stored version.
        editor.clear();
        editor.commit();
    }

    public SharedPreferences getPreferences(){
        return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
}

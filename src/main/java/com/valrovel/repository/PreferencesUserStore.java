/*
 * Persists one User in a private SharedPreferences file, one key per field. getUser builds a fresh
 * User by reading each key with a per-type default, and setUser writes each field back through a
 * single editor that is committed at the end. The three long date fields use the key's presence to
 * stand for a non-null value, since preferences return primitive longs. No state is held beyond
 * the injected context, and each call reopens the file by name.
 */
package com.valrovel.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.valrovel.model.User;

/**
 * Keeps the current user in the "CurrentUser" preferences, one key per User field, the file the
 * settings screens edit. getUser never returns null: with nothing stored it gives a user whose
 * guid is "".
 */
public class PreferencesUserStore implements UserStore {

    /**
     * Both methods open the file under this name, so changing it makes getUser read an empty file
     * and return only defaults.
     */
    private static final String PREFS_NAME = "CurrentUser";

    /**
     * Filled by Guice field injection; it must be set before either method runs, or
     * getSharedPreferences fails on a null context.
     */
    @Inject
    private Context mContext;

    @Override
    public User getUser() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        User user = new User();
        user.setUserGuid(prefs.getString("UserGuid", ""));
        // Strings other than the guid default to null, so a missing key leaves that field null.
        user.setEmail(prefs.getString("Email", null));
        user.setFirstName(prefs.getString("FirstName", null));
        user.setLastName(prefs.getString("LastName", null));
        user.setLanguage(prefs.getString("Language", null));
        user.setDateFormat(prefs.getString("DateFormat", null));
        user.setPhotoUrl(prefs.getString("PhotoUrl", null));
        user.setNotificationSound(prefs.getString("NotificationSound", null));
        // The contains check is needed because getLong only returns a primitive: without it an
        // absent date would read as 0 rather than null, while a stored 0 still reads back as 0.
        user.setModificationDate(prefs.contains("ModificationDate") ? prefs.getLong("ModificationDate", 0) : null);
        user.setPhotoModificationDate(prefs.contains("PhotoModificationDate") ? prefs.getLong("PhotoModificationDate", 0) : null);
        user.setProExpirationDate(prefs.contains("ProExpirationDate") ? prefs.getLong("ProExpirationDate", 0) : null);
        // Flags default to false, so with nothing stored every flag reads as off.
        user.setIsPro(prefs.getBoolean("IsPro", false));
        user.setIsWidgetEnabled(prefs.getBoolean("IsWidgetEnabled", false));
        user.setHasGoogleAccount(prefs.getBoolean("HasGoogleAccount", false));
        user.setHasNormalAccount(prefs.getBoolean("HasNormalAccount", false));
        user.setIsDesktopNotificationsEnabled(prefs.getBoolean("IsDesktopNotificationsEnabled", false));
        user.setIsSharedEmailNotificationsEnabled(prefs.getBoolean("IsSharedEmailNotificationsEnabled", false));
        user.setIsNotificationsBarEnabled(prefs.getBoolean("IsNotificationsBarEnabled", false));
        user.setAutoMoveToCompleted(prefs.getBoolean("AutoMoveToCompleted", false));
        user.setIsSynchronized(prefs.getBoolean("IsSynchronized", false));
        // Until the server sends the account's limits (try-out), a small local allowance applies.
        user.setMaxCurrentTasks(prefs.getInt("MaxCurrentTasks", 50));
        // Limits have differing defaults: 5 lists, 1 location reminder, 7 history days, and 0 for
        // shared lists and list members.
        user.setMaxLists(prefs.getInt("MaxLists", 5));
        user.setMaxSharedLists(prefs.getInt("MaxSharedLists", 0));
        user.setMaxListMembers(prefs.getInt("MaxListMembers", 0));
        user.setMaxLocationReminders(prefs.getInt("MaxLocationReminders", 1));
        user.setCompletedHistoryDays(prefs.getInt("CompletedHistoryDays", 7));
        user.setShowTutorial(prefs.getInt("ShowTutorial", 0));
        user.setPhotoShowStatus(prefs.getInt("PhotoShowStatus", 0));
        return user;
    }

    /**
     * Writes every field; keys of the file that are not User fields are kept.
     */
    @Override
    public void setUser(User user) {
        // All puts and removes go into this one editor and take effect together only at commit.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // On Android, putString with null removes the key, so a null guid written here reads back
        // as "" and the other null strings read back as null.
        editor.putString("UserGuid", user.getUserGuid());
        editor.putString("Email", user.getEmail());
        editor.putString("FirstName", user.getFirstName());
        editor.putString("LastName", user.getLastName());
        editor.putString("Language", user.getLanguage());
        editor.putString("DateFormat", user.getDateFormat());
        editor.putString("PhotoUrl", user.getPhotoUrl());
        editor.putString("NotificationSound", user.getNotificationSound());
        // Removing the key, rather than skipping it, stops a date cleared on the User from leaving
        // its old stored value for getUser to return.
        if (user.getModificationDate() != null) {
            editor.putLong("ModificationDate", user.getModificationDate());
        } else {
            editor.remove("ModificationDate");
        }
        if (user.getPhotoModificationDate() != null) {
            editor.putLong("PhotoModificationDate", user.getPhotoModificationDate());
        } else {
            editor.remove("PhotoModificationDate");
        }
        if (user.getProExpirationDate() != null) {
            editor.putLong("ProExpirationDate", user.getProExpirationDate());
        } else {
            editor.remove("ProExpirationDate");
        }
        editor.putBoolean("IsPro", user.getIsPro());
        editor.putBoolean("IsWidgetEnabled", user.getIsWidgetEnabled());
        editor.putBoolean("HasGoogleAccount", user.getHasGoogleAccount());
        editor.putBoolean("HasNormalAccount", user.getHasNormalAccount());
        editor.putBoolean("IsDesktopNotificationsEnabled", user.getIsDesktopNotificationsEnabled());
        editor.putBoolean("IsSharedEmailNotificationsEnabled", user.getIsSharedEmailNotificationsEnabled());
        editor.putBoolean("IsNotificationsBarEnabled", user.getIsNotificationsBarEnabled());
        editor.putBoolean("AutoMoveToCompleted", user.getAutoMoveToCompleted());
        editor.putBoolean("IsSynchronized", user.getIsSynchronized());
        editor.putInt("MaxCurrentTasks", user.getMaxCurrentTasks());
        editor.putInt("MaxLists", user.getMaxLists());
        editor.putInt("MaxSharedLists", user.getMaxSharedLists());
        editor.putInt("MaxListMembers", user.getMaxListMembers());
        editor.putInt("MaxLocationReminders", user.getMaxLocationReminders());
        editor.putInt("CompletedHistoryDays", user.getCompletedHistoryDays());
        editor.putInt("ShowTutorial", user.getShowTutorial());
        editor.putInt("PhotoShowStatus", user.getPhotoShowStatus());
        // commit writes synchronously on the calling thread; nothing collected in the editor is
        // stored until this call.
        editor.commit();
    }
}

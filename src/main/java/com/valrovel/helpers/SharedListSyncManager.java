/*
 * Keeps the local lists, tasks, members, invitations, notifications and user profile in step with
 * a REST server, and asks Android's ContentResolver to run syncs for the selected account. A pull
 * pass (fetchRemoteDataWithFlags, or performSync for the import endpoint) posts the sync markers
 * stored in the "sync" preferences and parses the JSON reply with Gson. It then merges each entity
 * into the local stores through paired apply and merge methods, collecting geofences in
 * geofencesToAdd and submitting them in one call at the end. Unless only checking online, the same
 * pass then pushes locally unsynchronized rows, using the server's new LastSyncId, before it saves
 * the new markers. Conflicts are settled by comparing per-section modification dates. The
 * remaining public methods request expedited manual syncs, toggle automatic sync or manage
 * periodic syncs.
 */
package com.valrovel.helpers;

import android.accounts.Account;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fendeno.NotificationsListActivity;
import com.fendeno.R;
import com.valrovel.account.AccountService;
import com.valrovel.account.SyncGoogleResult;
import com.valrovel.account.SyncResult2;
import com.valrovel.apimodel.GoogleImportListModel;
import com.valrovel.apimodel.GoogleImportModel;
import com.valrovel.apimodel.ListInvitationModel;
import com.valrovel.apimodel.MemberModel;
import com.valrovel.apimodel.NotificationModel;
import com.valrovel.apimodel.SharedListModel;
import com.valrovel.apimodel.SharedListsSyncModel;
import com.valrovel.apimodel.SyncBatchModel;
import com.valrovel.apimodel.TaskBatchModel;
import com.valrovel.apimodel.TaskSyncModel;
import com.valrovel.apimodel.UserModel;
import com.valrovel.datasync.SyncAdapter;
import com.valrovel.enumerator.LocationNotificationType;
import com.valrovel.enumerator.PhotoShowStatus;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.enumerator.TutorialShowStatus;
import com.valrovel.infrastructure.ThreadExceptionParser;
import com.valrovel.geofence.GeofenceRequester;
import com.valrovel.model.ListInvitation;
import com.valrovel.model.ListMember;
import com.valrovel.model.Notification;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.repository.ListInvitationStore;
import com.valrovel.repository.ListMemberStore;
import com.valrovel.repository.NotificationStore;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.Geofence;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pulls server changes into the local repositories and pushes unsynchronized local rows back. It
 * also issues Android sync requests for the "com.valrovel" authority of the current account.
 */
public class SharedListSyncManager implements SyncHelper {

    /**
     * Buffer of geofences built by applyTask during a pull pass. performSync and
     * fetchRemoteDataWithFlags assign a new list before any applyTask call, so applyTask must not
     * run outside those passes.
     */
    private ArrayList<Geofence> geofencesToAdd;
    /**
     * Handle to the countdown started by enablePeriodicSync, kept so that the next call can cancel
     * it first.
     */
    private CountDownTimer syncTimer;

    /**
     * Used only by ensureAuthorized, to fetch user info when the stored user has an empty guid.
     */
    @Inject private AccountService mAuthorization;

    @Inject private ListInvitationStore mListInvitationRepository;
    @Inject private ListMemberStore mListMemberRepository;
    @Inject private NotificationStore mNotificationRepository;
    /**
     * Holds the SharedList rows. Every list lookup by guid, every inbox lookup and every list
     * deletion in this class goes through this store.
     */
    @Inject private SharedListStore mTaskListRepository;
    @Inject private SharedTaskStore mTaskRepository;
    @Inject private UserStore mUserRepository;
    @Inject private GeofenceHelper mLocationHelper;
    @Inject private ImageHelper mBitmapHelper;
    @Inject private TaskHelper mTaskHelper;
    @Inject private AccountProvider accountHelper;
    @Inject	private RegistrationStore mGcmHelper;
    /**
     * Used by applyTask to check, remove and reselect tasks around a merge.
     * fetchRemoteDataWithFlags calls clearTasks at the end of every pass.
     */
    @Inject private TaskListView alertHelper;
    @Inject private ModelConverter mConverter;
    @Inject private GeofenceRequester mGeofenceRequester;
    /**
     * Used for every ApiClient, preferences read and notification in this class.
     * enablePeriodicSync replaces it with the context it receives.
     */
    @Inject Context mContext;

    @Override
    public void enablePeriodicSync(Context context) {
        mContext = context;
        // Cancelling the old timer first means repeated calls restart the countdown instead of
        // leaving several timers running.
        if (syncTimer != null) {
            syncTimer.cancel();
        }

        // Passes this manager, 3000 * 2 = 6000 and 1000 to DelayedReloadTimer.
        // CountDownTimer.start() returns the timer itself, so the field holds the running
        // instance.
        syncTimer = new DelayedReloadTimer(this, 3000 * 2, 1000).start();
    }

    /**
     * Requests an expedited manual sync for the selected account when none is running. It removes
     * no periodic sync. With no selected account nothing happens. pushNotifications calls it after
     * answering an invitation.
     */
    @Override
    public void disablePeriodicSync(Context context) {
        Account account = accountHelper.getSelectedAccount();
        Boolean isSyncActive;
        isSyncActive = ContentResolver.getMasterSyncAutomatically();
        if (account != null) {
            isSyncActive = ContentResolver.getSyncAutomatically(account, "com.valrovel");
            // Only this isSyncActive result decides the branch. The master and per-account
            // automatic settings read above are replaced before they are used.
            isSyncActive = ContentResolver.isSyncActive(account, "com.valrovel");
            if (!isSyncActive) {
                // SYNC_EXTRAS_MANUAL lets the sync run even when automatic sync is off, and
                // EXPEDITED puts it ahead of queued syncs. No EXTRA_SYNC_MODE is set here, unlike
                // unregisterSyncAdapter and scheduleSync.
                Bundle settingsBundle = new Bundle();
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                ContentResolver.requestSync(account, "com.valrovel", settingsBundle);
            }
        }
    }

    /**
     * Requests an expedited manual sync in MODE_LIST for the selected account. It is skipped when
     * there is no account or a sync for that authority is already active.
     */
    @Override
    public void unregisterSyncAdapter(Context context) {
        Account account = accountHelper.getSelectedAccount();
        Boolean isSyncActive;
        if (account != null) {
            isSyncActive = ContentResolver.isSyncActive(account, "com.valrovel");
            if (!isSyncActive) {
                Bundle settingsBundle = new Bundle();
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                // The sync mode extra tells SyncAdapter which kind of pass to run. This method
                // sends MODE_LIST, while scheduleSync sends MODE_SHARED.
                settingsBundle.putInt(SyncAdapter.EXTRA_SYNC_MODE, SyncAdapter.MODE_LIST);
                ContentResolver.requestSync(account, "com.valrovel", settingsBundle);
            }
        }
    }

    /**
     * Same request as unregisterSyncAdapter, but tagged with MODE_SHARED. It is skipped while a
     * sync is active or when no account is selected.
     */
    @Override
    public void scheduleSync(Context context) {
        Account account = accountHelper.getSelectedAccount();
        Boolean isSyncActive;
        if (account != null) {
            isSyncActive = ContentResolver.isSyncActive(account, "com.valrovel");
            if (!isSyncActive) {
                Bundle settingsBundle = new Bundle();
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                settingsBundle.putInt(SyncAdapter.EXTRA_SYNC_MODE, SyncAdapter.MODE_SHARED);
                ContentResolver.requestSync(account, "com.valrovel", settingsBundle);
            }
        }
    }

    /**
     * Requests the same expedited manual sync as disablePeriodicSync, with no mode extra. It does
     * nothing without an account or while a sync is running.
     */
    @Override
    public void registerSyncAdapter(Context context) {
        Account account = accountHelper.getSelectedAccount();
        Boolean isSyncActive;
        if (account != null) {
            isSyncActive = ContentResolver.isSyncActive(account, "com.valrovel");
            if (!isSyncActive) {
                Bundle settingsBundle = new Bundle();
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                ContentResolver.requestSync(account, "com.valrovel", settingsBundle);
            }
        }
    }

    /**
     * Reports the per-account automatic-sync flag. It returns false when no account is selected.
     */
    @Override
    public boolean isSyncEnabled() {
        Account account = accountHelper.getSelectedAccount();
        Boolean isEnabled = false;
        if (account != null) {
            isEnabled = ContentResolver.getSyncAutomatically(account, "com.valrovel");
        }

        return isEnabled;
    }

    /**
     * Returns the first registered periodic sync for the account. It returns null when there is no
     * account, when the framework returns null, or when no periodic sync exists.
     */
    @Override
    public PeriodicSync getPeriodicSync() {
        PeriodicSync periodicSync = null;
        Account account = accountHelper.getSelectedAccount();
        if (account != null) {
            List<PeriodicSync> periodicSyncs = ContentResolver.getPeriodicSyncs(account, "com.valrovel");
            if (periodicSyncs != null) {
                if (periodicSyncs.size() > 0) {
                    periodicSync = periodicSyncs.get(0);
                }
            }
        }

        return periodicSync;
    }

    @Override
    public void cancelSync() {
        // Only the automatic-sync flag changes here. Registered periodic syncs stay in place;
        // resetSync removes them.
        Account account = accountHelper.getSelectedAccount();
        if (account != null) {
            ContentResolver.setSyncAutomatically(account, "com.valrovel", false);
        }
    }

    @Override
    public void requestSync() {
        // Turns automatic sync on for the account. It does not itself start a sync.
        Account account = accountHelper.getSelectedAccount();
        if (account != null) {
            ContentResolver.setSyncAutomatically(account, "com.valrovel", true);
        }
    }

    /**
     * Registers a periodic sync with empty extras every intervalSeconds. The framework treats an
     * entry with the same account, authority and extras as the same sync and updates its period,
     * so calling with 3600 and then 1800 leaves one entry at 1800.
     */
    @Override
    public void setSyncInterval(long intervalSeconds) {
        Account account = accountHelper.getSelectedAccount();
        if (account != null) {
            Bundle syncExtras = new Bundle();
            ContentResolver.addPeriodicSync(account, "com.valrovel", syncExtras, intervalSeconds);
        }
    }

    @Override
    public void resetSync() {
        Account account = accountHelper.getSelectedAccount();
        if (account != null) {
            // Each entry is removed with its own account, authority and extras. Removal matches on
            // all three, so this clears syncs registered with any extras.
            List<PeriodicSync> periodicSyncs = ContentResolver.getPeriodicSyncs(account, "com.valrovel");
            for (PeriodicSync sync : periodicSyncs) {
                ContentResolver.removePeriodicSync(
                        sync.account,
                        sync.authority,
                        sync.extras);
            }
        }
    }

    /**
     * Runs the import pass. It sends the two import markers, merges the returned lists as not
     * shared, merges the tasks, submits the collected geofences, and saves both the counts and a
     * refresh flag.
     */
    @Override
    public SyncResult2 performSync() {
        SharedPreferences settings = mContext.getSharedPreferences("sync", 0);
        // Both markers default to an empty string when the preference has never been written.
        String lastSyncListId = settings.getString("LastSyncIdLists", "");
        String lastSyncTaskId = settings.getString("LastSyncIdTasks", "");

        ApiClient client = new ApiClient(mContext);
        client.setPath("/api/Import/Import");
        client.addParam("lastSyncListId", lastSyncListId);
        client.addParam("lastSyncTaskId", lastSyncTaskId);
        String syncData = client.post(true);

        GsonBuilder builder = new GsonBuilder();
        // Registering the adapter for Long means every Long field in the reply, including the
        // modification dates compared during merges, is read through TimestampDeserializer.
        builder.registerTypeAdapter(Long.class, new TimestampDeserializer());

        Gson gson = builder.create();
        GoogleImportModel syncModel = gson.fromJson(syncData, GoogleImportModel.class);
        User userInfo = mUserRepository.getUser();

        // Lists are applied before tasks because mergeTask finds each task's list by guid. A task
        // whose list is not stored yet is saved with no list.
        for (GoogleImportListModel taskList : syncModel.Lists) {
            SharedListModel sharedList = mConverter.convertGoogleImportList(taskList, userInfo);
            applySharedList(sharedList, false);
        }

        // A fresh buffer is created for this pass, so geofences from an earlier pass are never
        // resubmitted.
        geofencesToAdd = new ArrayList<Geofence>();
        for (TaskSyncModel task : syncModel.Tasks) {
            applyTask(task);
        }

        // Geofences are submitted in one call, and only when this pass produced at least one.
        if (geofencesToAdd.size() > 0) {
            mGeofenceRequester.setInProgress(false);
            mGeofenceRequester.addGeofences(geofencesToAdd);
        }

        geofencesToAdd.clear();

        // zapisanie wynikow
        SyncGoogleResult syncResult = new SyncGoogleResult();
        // The raw counts are stored separately from the refresh flag below.
        syncResult.listsCount = syncModel.ListsCount;
        syncResult.tasksCount = syncModel.TasksCount;
        syncResult.save(mContext);

        SyncResult2 sync = new SyncResult2();
        // The flag is true if either count is positive. For example, ListsCount 0 and TasksCount 3
        // gives true, while 0 and 0 gives false.
        sync.listRefresh = syncModel.ListsCount > 0 || syncModel.TasksCount > 0;
        sync.save(mContext);

        return sync;
    }

    /**
     * Does not read stored state. It fetches the user profile with a GET, merges it through
     * applyUserInfo, and saves and returns a result with userRefresh set to true on every call.
     */
    @Override
    public SyncResult2 getLastSyncResult() {
        ApiClient client = new ApiClient(mContext);
        client.setPath("/api/Account/GetUserInfo");
        String userData = client.get(true);

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Long.class, new TimestampDeserializer());

        Gson gson = builder.create();
        UserModel userInfoModel = gson.fromJson(userData, UserModel.class);

        applyUserInfo(userInfoModel);

        SyncResult2 sync = new SyncResult2();
        sync.userRefresh = true;
        sync.save(mContext);

        return sync;
    }

    @Override
    public SyncResult2 fetchRemoteData(boolean checkOnline) throws IOException, JSONException {
        // Delegates with updateState true, so the new sync markers and refresh flags are saved.
        return fetchRemoteDataWithFlags(checkOnline, true);
    }

    /**
     * Main pull-then-push pass. Server changes are merged first, and local changes are pushed only
     * when checkOnline is false. Sync markers and refresh flags are saved only when updateState is
     * true. IOException and JSONException from the pushes propagate to the caller.
     */
    @Override
    public SyncResult2 fetchRemoteDataWithFlags(
            boolean checkOnline,
            boolean updateState) throws IOException, JSONException {

        // Runs before the preferences are read, so a user with an empty guid gets user info
        // fetched before any change request.
        ensureAuthorized(checkOnline);
        SharedPreferences settings = mContext.getSharedPreferences("sync", 0);

        String lastSyncId = settings.getString("LastSyncId", "");
        // A stored date of 0 means no earlier pass. In that case an empty date string is sent; any
        // other value is sent as an ISO string.
        Long lastSyncDate = settings.getLong("LastSyncDate", 0);
        String lastSyncDateString = "";
        if (lastSyncDate != 0) {
            lastSyncDateString = DateUtils.toIsoString(lastSyncDate);
        }

        ApiClient client = new ApiClient(mContext);
        client.setPath("/api/SharedLists/GetChanges");
        client.addParam("lastSyncId", lastSyncId);
        client.addParam("lastSyncDate", lastSyncDateString);

        // Logs the date being sent, which is empty on a first pass.
        Log.i("SYNC", "Rozpoczecie synchronizacji: " + lastSyncDateString);
        String syncData = client.post(true);

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Long.class, new TimestampDeserializer());
        Gson gson = builder.create();
        // Must be reset before the first applyTask below, because applyTask appends to this
        // buffer.
        geofencesToAdd = new ArrayList<Geofence>();

        // wykonywanie synchronizacji
        SharedListsSyncModel syncModel = gson.fromJson(syncData, SharedListsSyncModel.class);
        // User info is optional in the reply, and userRefresh below mirrors whether it was
        // present.
        if (syncModel.UserInfo != null) {
            applyUserInfo(syncModel.UserInfo);
        }

        // Own lists are applied with isShared false and shared lists with true. Both run before
        // invitations, members and tasks, because those merges look up their list by guid and skip
        // it or store null when the list is absent.
        for (SharedListModel list : syncModel.ModifiedLists) {
            applySharedList(list, false);
        }

        for (SharedListModel list : syncModel.ModifiedSharedLists) {
            applySharedList(list, true);
        }

        // Invitations run before the member loops because applySharedMember looks up accepted
        // invitations by email.
        for (ListInvitationModel invitation : syncModel.ModifiedInvitations) {
            applyInvitation(invitation);
        }

        // Members that belong to the current user go through applyOwnMember; all others go through
        // applySharedMember. Both skip members whose list is not stored locally.
        for (MemberModel member : syncModel.ModifiedMembers.UserMembers) {
            applyOwnMember(member);
        }

        for (MemberModel member : syncModel.ModifiedMembers.OtherMembers) {
            applySharedMember(member);
        }

        // Own and shared tasks go through the same applyTask logic.
        for (TaskSyncModel task : syncModel.ModifiedTasks) {
            applyTask(task);
        }

        for (TaskSyncModel task : syncModel.ModifiedSharedTasks) {
            applyTask(task);
        }

        for (NotificationModel notification : syncModel.ModifiedNotifications) {
            applyNotification(notification);
        }

        // Geofences are submitted only after every task has been applied, in one call.
        if (geofencesToAdd.size() > 0) {
            mGeofenceRequester.setInProgress(false);
            mGeofenceRequester.addGeofences(geofencesToAdd);
        }

        // synchronizowanie lokalnych zmian
        if (!checkOnline) {
            int userInfo = pushUserInfo(syncModel.LastSyncId);
            int lists = pushSharedLists(syncModel.LastSyncId);
            int tasks = pushTasks(syncModel.LastSyncId);
            int members = pushListMembers(syncModel.LastSyncId);
            int notifications = pushNotifications(syncModel.LastSyncId);
            int invitations = pushInvitations(syncModel.LastSyncId);
            // Tutorial and photo updates are not counted, so they never trigger the end-of-sync
            // report.
            hideTutorial();
            syncPhoto();

            // pushUserInfo returns 0, so user info alone never triggers the report. Any
            // unsynchronized list, task response, member, notification or invitation does.
            if (lists > 0 || members > 0 || tasks > 0 || notifications > 0 || invitations > 0 || userInfo > 0) {
                reportSyncEnd(lastSyncDateString);
            }
        }

        // Runs on every pass, after the task merges that consulted and reselected alert entries.
        alertHelper.clearTasks();

        SyncResult2 syncResult = new SyncResult2();
        // With updateState false, nothing is saved and the returned result keeps SyncResult2's
        // default flags.
        if (updateState) {
            // zapisanie stanu synchronizacji
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("IsSynchronized", true);
            editor.putString("LastSyncId", syncModel.LastSyncId);
            editor.putLong("LastSyncDate", syncModel.LastSyncDate);
            // commit writes synchronously. Because the markers are saved only here, an exception
            // in any push leaves the old LastSyncId in place, and the next pass asks for the same
            // changes again.
            editor.commit();

            // Own lists or tasks changed, for example one modified task in ModifiedTasks.
            syncResult.listRefresh =
                    !syncModel.ModifiedLists.isEmpty() ||
                            !syncModel.ModifiedTasks.isEmpty();
            // Any change in shared lists, shared tasks, either member group, invitations or
            // notifications marks the shared views for refresh.
            syncResult.sharedRefresh =
                    !syncModel.ModifiedSharedLists.isEmpty() ||
                    !syncModel.ModifiedSharedTasks.isEmpty() ||
                    !syncModel.ModifiedMembers.UserMembers.isEmpty() ||
                    !syncModel.ModifiedMembers.OtherMembers.isEmpty() ||
                    !syncModel.ModifiedInvitations.isEmpty() ||
                    !syncModel.ModifiedNotifications.isEmpty();
            // True only when the reply carried user info.
            syncResult.userRefresh = syncModel.UserInfo != null;
            syncResult.save(mContext);
        }

        Log.i("SYNC", "Zakonczenie synchronizacji: " + syncModel.LastSyncDate);
        return syncResult;
    }

    /**
     * Tells the server to hide the tutorial once the stored status is HIDE. It then stores
     * DO_NOT_SHOW so the request is not repeated on later passes.
     */
    private void hideTutorial() {
        User userInfo = mUserRepository.getUser();
        if (userInfo.getShowTutorial() == TutorialShowStatus.HIDE.getValue()) {
            ApiClient client = new ApiClient(mContext);
            client.setPath("/api/Account/HideTutorial");
            client.post(true);

            userInfo.setShowTutorial(TutorialShowStatus.DO_NOT_SHOW.getValue());
            mUserRepository.setUser(userInfo);
        }
    }

    /**
     * Sends pending photo work from the stored status: DELETE asks the server to remove the photo,
     * and UPLOAD sends a temporary file's path. Both end with status NONE.
     */
    private void syncPhoto() throws IOException {
        User user = mUserRepository.getUser();
        if (user.getPhotoShowStatus() == PhotoShowStatus.DELETE.getValue()) {
            ApiClient client = new ApiClient(mContext);
            client.setPath("/api/Account/DeletePhoto");
            client.post(true);

            user.setPhotoShowStatus(PhotoShowStatus.NONE.getValue());
            mUserRepository.setUser(user);
        }

        // This check runs after the DELETE branch has reset the status to NONE, so one call does
        // either a delete or an upload, not both.
        if (user.getPhotoShowStatus() == PhotoShowStatus.UPLOAD.getValue()) {
            File file = mBitmapHelper.createTempFile();

            ApiClient client = new ApiClient(mContext);
            client.setPath("/api/Account/SetPhoto");
            // The Photo parameter carries the local path of a temp file created by mBitmapHelper.
            client.addParam("Photo", mBitmapHelper.getFilePath(file));

            String result = client.post(true);
            if (result != null && !result.isEmpty()) {
                // The server returns a quoted string, and all double quotes are removed. For
                // example, a response of "x" (with its quotes) becomes the URL x.
                result = result.replace(String.valueOf('"'), "");
                user.setPhotoUrl(result);
            }

            // The status is reset to NONE even when the upload returned an empty or null result,
            // so a failed upload is not retried on the next pass.
            user.setPhotoShowStatus(PhotoShowStatus.NONE.getValue());
            mUserRepository.setUser(user);
        }
    }

    /**
     * Sends the profile fields when the user row is unsynchronized, then marks the row
     * synchronized. The server's reply is not read.
     */
    private int pushUserInfo(String lastSyncId) {
        User userInfo = mUserRepository.getUser();
        if (!userInfo.getIsSynchronized()) {
            ApiClient client = new ApiClient(mContext);
            client.setPath("/api/Account/EditPersonalInfo");
            client.addParam("lastSyncId", lastSyncId);
            client.addParam("UserId", userInfo.getUserGuid());
            client.addParam("FirstName", userInfo.getFirstName());
            client.addParam("LastName", userInfo.getLastName());
            client.addParam("ModificationDate", DateUtils.toIsoString(userInfo.getModificationDate()));
            client.addParam("Language", userInfo.getLanguage());
            client.addParam("DateFormat", userInfo.getDateFormat());
            client.addParam("IsSharedEmailNotificationsEnabled", Boolean.toString(userInfo.getIsSharedEmailNotificationsEnabled()));

            client.post(true);
            userInfo.setIsSynchronized(true);
            mUserRepository.setUser(userInfo);
        }

        // Returns 0 whether or not anything was sent, so this push never counts toward the
        // end-of-sync report.
        return 0;
    }

    /**
     * Pushes each unsynchronized list. Inbox lists and lists the user no longer belongs to are
     * settled locally. Owned deleted lists are deleted on the server and then locally. Other lists
     * are created or updated, and new members of shared lists are created. Returns the number of
     * unsynchronized lists found, including those settled locally.
     */
    private int pushSharedLists(String syncId) throws JSONException {
        List<SharedList> lists = mTaskListRepository.findUnsynchronized();
        for (SharedList list : lists) {
            // The inbox is never sent; it is only marked synchronized.
            if (list.getIsInbox()) {
                list.setIsSynchronize(true);
                mTaskListRepository.update(list);
            } else {
                // Owners count as members without a lookup. Otherwise, the current user's guid
                // must appear among the list's members.
                boolean isMember = list.getIsOwner();
                if (!isMember) {
                    isMember = mListMemberRepository.isMemberOfList(list.getSharedListId(), mUserRepository.getUser().getUserGuid());
                }

                // A list the user neither owns nor belongs to is flagged deleted and synchronized
                // locally, with no server call.
                if (!isMember) {
                    list.setIsDeleted(true);
                    list.setIsSynchronize(true);
                    mTaskListRepository.update(list);
                } else {
                    ApiClient client = new ApiClient(mContext);
                    client.addParam("lastSyncId", syncId);

                    if (list.getIsOwner()) {
                        if (list.getIsDeleted()) {
                            // A deleted list without a server guid never reached the server, so
                            // the local row is simply deleted.
                            if (list.getSharedListGuid() == null) {
                                SharedList localList = mTaskListRepository.findById(list.getSharedListId());
                                mTaskListRepository.delete(localList);
                                continue;
                            }

                            client.addParam("Id", list.getSharedListGuid());
                            client.addParam("ListDetails[DeletionDate]", DateUtils.toIsoString(list.getDeletionDate()));
                            client.setPath("/api/SharedLists/Delete");
                            client.post(true);

                            SharedList localList = mTaskListRepository.findById(list.getSharedListId());
                            mTaskListRepository.delete(localList);
                            continue;
                        }

                        // Only owners send list details. For non-owners the request carries just
                        // the sync id and, on update, the position fields.
                        client.addParam("ListDetails[Name]", list.getName());
                        client.addParam("ListDetails[IsShared]", Boolean.toString(list.getIsShared()));
                        client.addParam("ListDetails[CreationDate]", DateUtils.toIsoString(list.getCreationDate()));
                        client.addParam("ListDetails[ModificationDate]", DateUtils.toIsoString(list.getModificationDate()));
                        client.addParam("ListDetails[DeletionDate]", DateUtils.toIsoString(list.getDeletionDate()));
                        client.addParam("ListDetails[IsDeleted]", Boolean.toString(list.getIsDeleted()));
                        client.addParam("ListDetails[OwnerId]", list.getOwnerGuid());
                        client.addParam("ListDetails[IsOwner]", Boolean.toString(list.getIsOwner()));
                    }

                    // No guid means the list was never created on the server, so it goes to
                    // Create. Otherwise Update also sends the position and its modification date.
                    if (list.getSharedListGuid() == null) {
                        client.setPath("/api/SharedLists/Create");
                    } else {
                        client.addParam("Id", list.getSharedListGuid());
                        client.addParam("ListPosition[Position]", Double.toString(list.getPosition()));
                        client.addParam("ListPosition[ModificationDate]", DateUtils.toIsoString(list.getPositionModificationDate()));
                        client.setPath("/api/SharedLists/Update");
                    }

                    String result = client.post(true);

                    // The response must be JSON. new JSONObject throws JSONException for anything
                    // else, and that aborts the whole pass before the markers are saved.
                    JSONObject responseObj = new JSONObject(result);
                    // The row is reloaded by local id, so the guid and synchronized flag are
                    // written onto the stored row.
                    SharedList localList = mTaskListRepository.findById(list.getSharedListId());
                    // Takes the server-assigned Id only for a newly created list, and only when
                    // the reply carries a non-null Id.
                    if (list.getSharedListGuid() == null && !responseObj.isNull("Id")) {
                        localList.setSharedListGuid(responseObj.getString("Id"));
                        mTaskListRepository.update(localList);
                    }

                    // Only members without a server guid are created. For a new list they use the
                    // guid assigned just above through localList.
                    if (list.getIsShared()) { // wysyłanie zmian dla członków
                        List<ListMember> members = mListMemberRepository.findByListAndOwner(list.getSharedListId(), null);
                        if (members != null && members.size() > 0) {
                            for (ListMember member : members) {
                                if (member.getListMemberGuid() == null) {
                                    ListMember pushMember = mListMemberRepository.findById(member.getListMemberId());

                                    ApiClient invitationClient = new ApiClient(mContext);
                                    invitationClient.setPath("/api/ListMembers/Create");
                                    invitationClient.addParam("Email", member.getEmail());
                                    invitationClient.addParam("FirstName", member.getFirstName());
                                    invitationClient.addParam("LastName", member.getLastName());
                                    invitationClient.addParam("AvatarUrl", member.getAvatarUrl());
                                    invitationClient.addParam("SharedListId", localList.getSharedListGuid());
                                    invitationClient.addParam("IsOwner", Boolean.toString(member.getIsOwner()));
                                    invitationClient.addParam("Position", Double.toString(list.getPosition()));

                                    // A member without a user guid is sent, and stored, with the
                                    // current user's guid.
                                    if (member.getUserGuid() == null) {
                                        String userId = mUserRepository.getUser().getUserGuid();
                                        invitationClient.addParam("UserId", userId);
                                        pushMember.setUserGuid(userId);
                                    } else {
                                        invitationClient.addParam("UserId", member.getUserGuid());
                                    }

                                    String invitationResponse = invitationClient.post(true);
                                    JSONObject invitationResponseObj = new JSONObject(invitationResponse);

                                    // The reply must contain MemberId; getString throws
                                    // JSONException when it is missing.
                                    pushMember.setListMemberGuid(invitationResponseObj.getString("MemberId"));
                                    pushMember.setIsSynchronize(true);
                                    mListMemberRepository.update(pushMember);
                                }
                            }
                        }
                    }

                    // Reached only for lists that were actually sent. The early continue branches
                    // delete the row instead.
                    localList.setIsSynchronize(true);
                    mTaskListRepository.update(localList);
                }
            }
        }

        return lists.size();
    }

    /**
     * Sends every unsynchronized task that has a list in one BatchUpdate request. The reply is
     * matched back to local rows by position. A task is marked synchronized only when it is
     * deleted or its server dates are not older than the local ones. Returns the number of reply
     * entries processed.
     */
    private int pushTasks(String syncId) {
        List<SharedTask> tasks = mTaskRepository.findUnsynchronized();
        // With nothing to push, no request is made.
        if (tasks.size() == 0) return 0;

        ApiClient client = new ApiClient(mContext);
        client.setPath("/api/SharedTasks/BatchUpdate");
        client.addParam("lastSyncId", syncId);
        client.addParam("LastTasksSyncId", syncId);

        int i = 0;
        List<Integer> controlIds = new ArrayList<Integer>();
        for (SharedTask task : tasks) {
            // A task with no list cannot be addressed on the server. It is flagged deleted and
            // synchronized locally, and it does not take an index.
            if (task.getSharedList() == null) {
                task.setIsDeleted(true);
                task.setIsSynchronize(true);
                mTaskRepository.update6(task);
                continue;
            }

            // A task never created on the server is sent as Create even when it is also flagged
            // deleted. Otherwise the deleted flag selects Delete over Update.
            if (!task.getExistOnServer()) {
                client.addParam("Tasks[" + i + "][Method]", "Create");
            } else if (task.getIsDeleted()) {
                client.addParam("Tasks[" + i + "][Method]", "Delete");
            } else {
                client.addParam("Tasks[" + i + "][Method]", "Update");
            }

            // controlIds records the local id of each sent task in index order. For example, with
            // three tasks where the first has no list, Tasks[0] and Tasks[1] map to controlIds [id
            // of second, id of third].
            controlIds.add(task.getTaskId());
            client.addParam("Tasks[" + i + "][ListId]", task.getSharedList().getSharedListGuid());
            client.addParam("Tasks[" + i + "][TaskId]", task.getTaskGuid());

            if (task.getParent() != null) {
                client.addParam("Tasks[" + i + "][TaskDetails][ParentId]", task.getParent().getTaskGuid());
            }

            client.addParam("Tasks[" + i + "][TaskDetails][Title]", task.getTitle());
            client.addParam("Tasks[" + i + "][TaskDetails][Description]", task.getDescription());
            client.addParam("Tasks[" + i + "][TaskDetails][Link]", task.getLink());
            client.addParam("Tasks[" + i + "][TaskDetails][Depth]", Integer.toString(task.getDepth()));
            client.addParam("Tasks[" + i + "][TaskDetails][CreationDate]", DateUtils.toIsoString(task.getCreationDate()));
            client.addParam("Tasks[" + i + "][TaskDetails][ModificationDate]", DateUtils.toIsoString(task.getModificationDate()));
            client.addParam("Tasks[" + i + "][TaskDetails][IsCompleted]", Boolean.toString(task.getIsCompleted()));
            client.addParam("Tasks[" + i + "][TaskDetails][CompletionDate]", DateUtils.toIsoString(task.getCompletionDate()));
            client.addParam("Tasks[" + i + "][TaskDetails][IsMovedToCompleted]", Boolean.toString(task.getIsMovedToCompleted()));
            client.addParam("Tasks[" + i + "][TaskDetails][IsDeleted]", Boolean.toString(task.getIsDeleted()));
            client.addParam("Tasks[" + i + "][TaskDetails][DeletionDate]", DateUtils.toIsoString(task.getDeletionDate()));
            client.addParam("Tasks[" + i + "][TaskPosition][Position]", Double.toString(task.getPosition()));
            client.addParam("Tasks[" + i + "][TaskPosition][ModificationDate]", DateUtils.toIsoString(task.getPositionModificationDate()));
            client.addParam("Tasks[" + i + "][TaskDates][DueDate]", DateUtils.toIsoString(task.getDueDate()));
            client.addParam("Tasks[" + i + "][TaskDates][ModificationDate]", DateUtils.toIsoString(task.getDateModificationDate()));
            client.addParam("Tasks[" + i + "][TaskDates][RepeatType]", Integer.toString(task.getRepeatType().getValue()));

            client.addParam("Tasks[" + i + "][PersonalValues][PersonalValuesId]", task.getPersonalValuesId());
            client.addParam("Tasks[" + i + "][PersonalValues][LocationName]", task.getLocationName());
            client.addParam("Tasks[" + i + "][PersonalValues][LocationLatitude]", Double.toString(task.getLocationLatitude()));
            client.addParam("Tasks[" + i + "][PersonalValues][LocationLongitude]", Double.toString(task.getLocationLongitude()));
            client.addParam("Tasks[" + i + "][PersonalValues][IsLocationNotified]", Boolean.toString(task.getIsLocationNotified()));
            client.addParam("Tasks[" + i + "][PersonalValues][LocalizationNotificationType]", task.getLocationNotificationType());
            client.addParam("Tasks[" + i + "][PersonalValues][LocationRadius]", Double.toString(task.getLocationRadius()));
            client.addParam("Tasks[" + i + "][PersonalValues][ModificationDate]", DateUtils.toIsoString(task.getPersonalValuesModificationDate()));
            client.addParam("Tasks[" + i + "][PersonalValues][PositionInDateList]", Double.toString(task.getPositionInDateList()));
            client.addParam("Tasks[" + i + "][PersonalValues][AlertDate]", DateUtils.toIsoString(task.getAlertDate()));
            client.addParam("Tasks[" + i + "][PersonalValues][IsNotified]", Boolean.toString(task.getIsNotified()));
            // The index grows only for tasks actually added to the request, so the indices stay
            // contiguous and aligned with controlIds.
            i++;
        }

        String tasksData = client.post(true);
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Long.class, new TimestampDeserializer());

        Gson gson = builder.create();
        // A null parse result skips all reply handling, and the method then returns 0.
        SyncBatchModel tasksModel = gson.fromJson(tasksData, SyncBatchModel.class);

        int j = 0;
        if (tasksModel != null) {
            for (TaskBatchModel task : tasksModel.Tasks) {
                // The j-th reply entry is paired with the j-th sent task. This relies on the
                // server answering in request order with no more entries than were sent; one extra
                // entry would make controlIds.get throw.
                SharedTask pushTask = mTaskRepository.findById(controlIds.get(j++));
                if (!pushTask.getExistOnServer()) {
                    pushTask.setExistOnServer(true);
                }

                // The server's TaskId replaces a missing or different local guid.
                if (pushTask.getTaskGuid() == null || !pushTask.getTaskGuid().equals(task.TaskId)) {
                    pushTask.setTaskGuid(task.TaskId);
                }

                // The server's personal-values id is adopted when the local one is null, or when
                // both are present and differ.
                if ((
                        task.PersonalValues != null
                        && pushTask.getPersonalValuesId() == null
                ) || (
                        task.PersonalValues != null
                        && task.PersonalValues.PersonalValuesId != null
                        && !pushTask.getPersonalValuesId().equals(task.PersonalValues.PersonalValuesId)
                )) {
                    pushTask.setPersonalValuesId(task.PersonalValues.PersonalValuesId);
                }

                Long taskModificationDate = pushTask.getModificationDate();
                Long taskPositionModificationDate = pushTask.getPositionModificationDate();
                Long taskDateModificationDate = pushTask.getDateModificationDate();
                Long taskPersonalValuesModificationDate = pushTask.getPersonalValuesModificationDate();

                // A deleted task is settled once acknowledged. Otherwise every local section date
                // must be present and no newer than the server's. For example, local
                // ModificationDate 200 against server 150 keeps the task unsynchronized, so it is
                // sent again next pass.
                if (
                    (
                        pushTask.getIsDeleted() ||
                        (
                            taskModificationDate != null &&
                            task.TaskDetails.ModificationDate != null &&
                            taskModificationDate <= task.TaskDetails.ModificationDate &&
                            taskPositionModificationDate != null &&
                            task.TaskPosition.ModificationDate != null &&
                            taskPositionModificationDate <= task.TaskPosition.ModificationDate &&
                            taskDateModificationDate != null &&
                            task.TaskDates.ModificationDate != null &&
                            taskDateModificationDate <= task.TaskDates.ModificationDate &&
                            taskPersonalValuesModificationDate != null &&
                            task.PersonalValues != null &&
                            task.PersonalValues.ModificationDate != null &&
                            taskPersonalValuesModificationDate <= task.PersonalValues.ModificationDate
                        )
                    )
                ) {
                    pushTask.setIsSynchronize(true);
                }

                // The row is saved whether or not it became synchronized, so the adopted ids and
                // the existOnServer flag persist.
                mTaskRepository.update6(pushTask);
            }
        }

        // j counts the reply entries handled, which can differ from the number of tasks found when
        // some had no list.
        return j;
    }

    /**
     * Handles deleted members only. It sends Leave when the current user, as a non-owner, left,
     * and Remove otherwise. Returns the number of unsynchronized members found, including skipped
     * ones.
     */
    private int pushListMembers(String syncId) {
        List<ListMember> listMembers = mListMemberRepository.findUnsynchronized();
        for (ListMember member : listMembers) {
            // Members without a server guid are skipped here. pushSharedLists creates those
            // members for shared lists.
            if (member.getListMemberGuid() == null) {
                continue;
            }

            // Unsynchronized members that are not deleted are neither sent nor marked synchronized
            // by this method.
            if (member.getIsDeleted()) {
                ApiClient userInfoClient = new ApiClient(mContext);
                userInfoClient.addParam("lastSyncId", syncId);
                userInfoClient.addParam("Id", member.getListMemberGuid());
                userInfoClient.addParam("SharedListId", member.getSharedList().getSharedListGuid());

                // The current user leaving a list they do not own uses Leave. Removing anyone
                // else, or removing an owner member, uses Remove.
                if (mUserRepository.getUser().getUserGuid().equals(member.getUserGuid()) && !member.getIsOwner()) {
                    userInfoClient.setPath("/api/ListMembers/Leave");
                    userInfoClient.post(true);

                    SharedList list = member.getSharedList();
                    // The whole list is removed locally, together with its members, invitations
                    // and tasks, only when it is not owned and isLeft reports true.
                    if (!list.getIsOwner() && list.isLeft()) {
                        removeSharedListLocally(list);
                    }
                } else {
                    userInfoClient.setPath("/api/ListMembers/Remove");
                    userInfoClient.post(true);

                    member.setIsSynchronize(true);
                    mListMemberRepository.update(member);
                }
            }
        }

        return listMembers.size();
    }

    /**
     * Sends each unsynchronized notification's state and marks it synchronized. A non-deleted
     * notification linked to an invitation is sent as a response carrying the invitation's
     * acceptance. Returns the number sent.
     */
    private int pushNotifications(String syncId) {
        List<Notification> notifications = mNotificationRepository.findUnsynchronized();
        for (Notification notification : notifications) {
            ApiClient notificationsClient = new ApiClient(mContext);
            notificationsClient.addParam("lastSyncId", syncId);
            notificationsClient.addParam("NotificationId", notification.getNotificationGuid());
            notificationsClient.addParam("Type", Integer.toString(notification.getType()));
            notificationsClient.addParam("IsActive", Boolean.toString(notification.getIsActive()));
            notificationsClient.addParam("DeactivationDate", DateUtils.toIsoString(notification.getDeactivationDate()));
            notificationsClient.addParam("IsDeleted", Boolean.toString(notification.getIsDeleted()));
            notificationsClient.addParam("DeletionDate", DateUtils.toIsoString(notification.getDeletionDate()));

            // The invitation is reloaded by local id, so the guid and acceptance sent are those
            // currently stored.
            if (!notification.getIsDeleted() && notification.getListInvitation() != null) {
                ListInvitation listInvitation = mListInvitationRepository
                        .findById(notification.getListInvitation().getListInvitationId());

                notificationsClient.addParam("ListInvitationId", listInvitation.getListInvitationGuid());
                notificationsClient.addParam("IsAccepted", Boolean.toString(listInvitation.getIsAccepted()));
                notificationsClient.setPath("/api/Notifications/Response");

                // Requests an expedited manual sync for the account when none is active, which
                // lets another pass follow the response.
                disablePeriodicSync(mContext);
            } else {
                notificationsClient.setPath("/api/Notifications/Update");
            }

            notificationsClient.post(true);
            notification.setIsSynchronize(true);
            mNotificationRepository.update(notification);
        }

        return notifications.size();
    }

    /**
     * Sends unsynchronized invitations in the order set by InvitationComparator. New ones are
     * invited, and deleted ones that have a server guid are removed. Every invitation is marked
     * synchronized whether or not a request was made.
     */
    private int pushInvitations(String syncId) throws JSONException {
        List<ListInvitation> invitations = mListInvitationRepository.findUnsynchronized();

        Collections.sort(invitations, new InvitationComparator(this));
        for (ListInvitation invitation : invitations) {
            ApiClient invitationClient = new ApiClient(mContext);
            invitationClient.addParam("lastSyncId", syncId);
            invitationClient.addParam("ListInvitationId", invitation.getListInvitationGuid());

            // A new invitation that was deleted before it was ever sent makes no request and is
            // only marked synchronized.
            if (invitation.getListInvitationGuid() == null) {
                if (!invitation.getIsDeleted()) {
                    invitationClient.addParam("Email", invitation.getEmail());
                    invitationClient.addParam("SharedListId", invitation.getSharedList().getSharedListGuid());
                    invitationClient.addParam("IsAccepted", Boolean.toString(invitation.getIsAccepted()));
                    invitationClient.addParam("OwnerId", invitation.getOwnerId());
                    invitationClient.addParam("SharedListName", invitation.getSharedList().getName());
                    invitationClient.setPath("/api/ListInvitations/Invite");

                    String invitationResponse = invitationClient.post(true);
                    JSONObject responseObj = new JSONObject(invitationResponse);

                    // The server id is stored only when the reply holds a non-null
                    // ListInvitationId.
                    if (!responseObj.isNull("ListInvitationId")) {
                        invitation.setListInvitationGuid(responseObj.getString("ListInvitationId"));
                    }
                }
            } else {
                // An invitation that has a guid and is not deleted makes no request.
                if (invitation.getIsDeleted()) {
                    invitationClient.setPath("/api/ListInvitations/Remove");
                    invitationClient.post(true);
                }
            }

            invitation.setIsSynchronize(true);
            mListInvitationRepository.update(invitation);
        }

        return invitations.size();
    }

    /**
     * Tells the server a sync that pushed changes has ended, sending this device's push
     * registration id. Failures are reported to analytics and do not stop the sync.
     */
    private void reportSyncEnd(String lastSyncDate) {
        try {
            ApiClient client = new ApiClient(mContext);
            // A device without a registration id registers for pushes first, so the server can reach it.
            if (mGcmHelper.getRegistrationId().isEmpty()) {
                mGcmHelper.saveRegistrationId(GoogleCloudMessaging.getInstance(mContext).register(mContext.getString(R.string.gcm_sender_id)));
            }
            // Reads the id again after the possible registration above, so a freshly saved id is
            // the one sent.
            client.addHeader("registrationId", mGcmHelper.getRegistrationId());
            client.setPath("/api/Gcm/EndSync");
            // lastSyncDate is the date read at the start of this pass, not the new one from the
            // server.
            client.addParam("LastSyncDate", lastSyncDate);
            client.post(true);
        } catch (Exception ex) {
            EasyTracker easyTracker = EasyTracker.getInstance(mContext);
            easyTracker.send(MapBuilder.createException(
                    ThreadExceptionParser.describeCurrentThread(ex),
                    false).build());
        }
    }

    /**
     * Merges server user info into the stored user. When the server's photo date is newer than the
     * stored one, or the stored one is null, the cached photo files are cleared and the photo
     * status is reset.
     */
    private void applyUserInfo(UserModel modelUserInfo) {
        User userInfo = mUserRepository.getUser();
        // Read before updateUserFromModel fills the row.
        Long lastDate = userInfo.getPhotoModificationDate();

        userInfo = mConverter.updateUserFromModel(modelUserInfo, userInfo);
        // && binds tighter than ||, so this reads as: (no local date and a server date) or (both
        // dates present and local older). For example, a local date of 100 against a server date
        // of 150 refreshes the photo, and 150 against 150 does not.
        if ((lastDate == null && modelUserInfo.PhotoModificationDate != null) ||
                (lastDate != null && modelUserInfo.PhotoModificationDate != null) &&
                        (lastDate < modelUserInfo.PhotoModificationDate)) {
            // The URL is read after the converter has run, so it is whatever value
            // updateUserFromModel left on the row.
            String photoUrl = userInfo.getPhotoUrl();
            mBitmapHelper.cleanup();

            if (photoUrl != null && !photoUrl.isEmpty()) {
                mBitmapHelper.deleteFile(photoUrl);
            }

            // A changed server photo cancels any pending local DELETE or UPLOAD and marks the row
            // synchronized.
            userInfo.setPhotoShowStatus(PhotoShowStatus.NONE.getValue());
            userInfo.setIsSynchronized(true);

            mUserRepository.setUser(userInfo);
        }
        // The converted row is saved on every call, whether or not the photo changed.
        mUserRepository.setUser(userInfo);
    }

    /**
     * Applies one server list. A deleted list is removed together with its dependents. An unknown
     * list is inserted. A known list is overwritten when its stored details or position date is
     * not newer than the server's, or when it has no guid yet.
     */
    private void applySharedList(
        SharedListModel modelList,
        boolean isShared
    ) {
        SharedList list;
        // The server's inbox always maps onto the single local inbox row instead of a guid lookup.
        if (modelList.ListDetails.IsInbox) {
            list = mTaskListRepository.getInbox();
        } else {
            list = mTaskListRepository.findByGuidAndOwner(modelList.Id, null);
        }

        // A server deletion of a list not stored locally is ignored.
        if (modelList.ListDetails.IsDeleted) {
            if (list != null) {
                // Invitations, members and tasks are cleared by the list's local id before the
                // list row itself is deleted.
                mListInvitationRepository.deleteByListId(list.getSharedListId());
                mListMemberRepository.deleteByListId(list.getSharedListId());
                mTaskRepository.deleteById(list.getSharedListId());
                mTaskListRepository.delete(list);
            }
        } else if (list == null) {
            // New rows are marked synchronized, so they are not pushed back.
            list = mergeSharedList(modelList, null, isShared);
            list.setIsSynchronize(true);
            mTaskListRepository.add(list);
        } else {
            // Unboxed to long, so a 0 stands for an unset position date and disables that part of
            // the test below.
            long currentDate = list.getModificationDate();
            long currentPositionDate = 0;
            if (list.getPositionModificationDate() != null) {
                currentPositionDate = list.getPositionModificationDate();
            }

            // <= means equal dates also overwrite. For example, a stored details date of 100 and a
            // server date of 100 overwrites, while 120 against 100 keeps the local row unless its
            // position date or missing guid qualifies.
            if (
                (currentDate != 0 && currentDate <= modelList.ListDetails.ModificationDate) ||
                (currentPositionDate != 0 && currentPositionDate <= modelList.ListPosition.ModificationDate) ||
                (list.getSharedListGuid() == null)
            ) {
                // The merge copies details and position together, so one qualifying date lets the
                // server overwrite both, including unsynchronized local edits.
                list = mergeSharedList(modelList, list, isShared);
                list.setIsSynchronize(true);
                mTaskListRepository.update(list);
            }
        }
    }

    /**
     * Copies every server field onto the given row, or onto a new row when list is null, and
     * returns it without saving.
     */
    private SharedList mergeSharedList(
        SharedListModel modelList,
        SharedList list,
        boolean isShared
    ) {
        if (list == null) {
            list = new SharedList();
        }

        // isShared comes from the caller, depending on which reply collection the list was in, not
        // from the model.
        list.setIsShared(isShared);
        list.setSharedListGuid(modelList.Id);
        list.setName(modelList.ListDetails.Name);
        list.setCreationDate(modelList.ListDetails.CreationDate);
        list.setDeletionDate(modelList.ListDetails.DeletionDate);
        list.setModificationDate(modelList.ListDetails.ModificationDate);
        list.setIsInbox(modelList.ListDetails.IsInbox);
        list.setIsDeleted(modelList.ListDetails.IsDeleted);
        list.setOwnerGuid(modelList.ListDetails.OwnerId);
        list.setIsOwner(modelList.ListDetails.IsOwner);

        if (list.getIsDeleted()) {
            removeSharedListLocally(list);
        }

        list.setPosition(modelList.ListPosition.Position);
        list.setPositionModificationDate(modelList.ListPosition.ModificationDate);

        return list;
    }

    /**
     * Applies a membership that belongs to the current user. It inserts the member if the list is
     * stored, and for a known member acts only on a deletion.
     */
    private void applyOwnMember(MemberModel modelMember) {
        ListMember member = mListMemberRepository.findByGuid(modelMember.MemberId);
        SharedList list = mTaskListRepository.findByGuid(modelMember.SharedListId);

        // Members of lists not stored locally are dropped.
        if (list != null) {
            if (member == null) {
                member = new ListMember();
                member.setListMemberGuid(modelMember.MemberId);
                member.setUserGuid(modelMember.UserId);
                member.setIsOwner(modelMember.IsOwner);
                member.setAvatarUrl(modelMember.AvatarUrl);
                member.setEmail(modelMember.Email);
                member.setFirstName(modelMember.FirstName);
                member.setLastName(modelMember.LastName);
                member.setIsDeleted(modelMember.IsDeleted);
                member.setSharedList(list);
                member.setIsSynchronize(true);

                mListMemberRepository.add(member);

                // For an owned list and an owner member, the list's position is taken from the
                // member record.
                if (list.getIsOwner() && modelMember.IsOwner) {
                    list.setPosition(modelMember.Position);
                    mTaskListRepository.update(list);
                }
            } else {
                // For an existing member, only a deletion is applied. It removes the whole list
                // locally, so the other field changes are ignored.
                if (modelMember.IsDeleted) {
                    member.setIsDeleted(true);
                    mListMemberRepository.update(member);
                    removeSharedListLocally(list);
                }
            }
        }
    }

    /**
     * Applies a member of another user. Accepted invitations for the same email are consumed when
     * the member arrives, and a deletion of the current user's non-owner membership removes the
     * list locally.
     */
    private void applySharedMember(MemberModel modelMember) {
        SharedList list = mTaskListRepository.findByGuid(modelMember.SharedListId);
        if (list != null) {
            ListMember member = mListMemberRepository.findByGuid(modelMember.MemberId);
            if (member == null) {
                ListInvitation permanentInvitation = mListInvitationRepository.findAcceptedByEmail(modelMember.Email);
                // Creation is skipped only when an accepted invitation exists for this email and
                // is already marked deleted.
                if (permanentInvitation == null || !permanentInvitation.getIsDeleted()) {
                    member = new ListMember();
                    member.setListMemberGuid(modelMember.MemberId);
                    member.setUserGuid(modelMember.UserId);
                    member.setIsOwner(modelMember.IsOwner);
                    member.setAvatarUrl(modelMember.AvatarUrl);
                    member.setEmail(modelMember.Email);
                    member.setFirstName(modelMember.FirstName);
                    member.setLastName(modelMember.LastName);
                    member.setIsDeleted(modelMember.IsDeleted);
                    member.setSharedList(list);
                    member.setIsSynchronize(true);

                    mListMemberRepository.add(member);

                    if (list.getIsOwner() && modelMember.IsOwner) {
                        list.setPosition(modelMember.Position);
                        mTaskListRepository.update(list);
                    }

                    // The matching accepted invitation is marked deleted once the member exists,
                    // so the invitation and the member are not both kept.
                    if  (permanentInvitation != null) {
                        permanentInvitation.setIsDeleted(true);
                        mListInvitationRepository.update(permanentInvitation);
                    }
                }
            } else {
                if (modelMember.IsDeleted) {
                    member.setIsDeleted(true);
                    mListMemberRepository.update(member);

                    User currentUserInfo = mUserRepository.getUser();
                    // The list is dropped locally only when the deleted member is the current user
                    // and not an owner. Other users' removals only flag their member row.
                    if (currentUserInfo.getUserGuid().equals(member.getUserGuid()) && !member.getIsOwner()) {
                        removeSharedListLocally(list);
                    }
                }
            }
        }
    }

    /**
     * Inserts or updates one server task, queuing a geofence for tasks with a location. An
     * existing task is merged only if at least one section (details, position, dates or personal
     * values) is newer on the server or missing locally.
     */
    private void applyTask(TaskSyncModel modelTask) {
        SharedTask task = mTaskRepository.findByGuid(modelTask.TaskId);
        if (task == null) {
            task = mergeTask(modelTask, null);
            mTaskRepository.add(task);

            // After a fresh merge, the copied personal-values date equals the server's, so this
            // test passes whenever personal values were copied. The geofence is keyed by the local
            // task id, which is why it is built after add.
            if (task.getIsLocationSet()) {
                if (task.getPersonalValuesModificationDate() <=
                        modelTask.PersonalValues.ModificationDate) {
                    Geofence newFence = mLocationHelper.createGeofence(
                            LocationNotificationType.fromKey(task.getLocationNotificationType()),
                            task.getTaskId().toString(),
                            task.getLocationLatitude(),
                            task.getLocationLongitude(),
                            task.getLocationRadius());
                    geofencesToAdd.add(newFence);
                }
            }
        } else {
            // Dates and alert state are captured before mergeTask changes the row, so the
            // comparisons and the alert check below see the old values.
            Long modificationDate = task.getModificationDate();
            Long positionModificationDate = task.getPositionModificationDate();
            Long dateModificationDate = task.getDateModificationDate();
            Long personalValuesModificationDate = task.getPersonalValuesModificationDate();
            Long alertDate = task.getAlertDate();
            boolean isInAlertList = alertHelper.containsTask(task);

            // Strict < here, unlike the <= used for lists: a section with equal dates is not
            // merged. Personal values count only when the model carries them.
            if (
                (
                    (modificationDate == null && modelTask.TaskDetails.ModificationDate != null) ||
                    (modificationDate != null && modificationDate < modelTask.TaskDetails.ModificationDate)
                ) ||
                (
                    (positionModificationDate == null && modelTask.TaskPosition.ModificationDate != null) ||
                    (positionModificationDate != null && positionModificationDate < modelTask.TaskPosition.ModificationDate)
                ) ||
                (
                    (dateModificationDate == null && modelTask.TaskDates.ModificationDate != null) ||
                    (dateModificationDate != null && dateModificationDate < modelTask.TaskDates.ModificationDate)
                ) ||
                (modelTask.PersonalValues != null && personalValuesModificationDate == null && modelTask.PersonalValues.ModificationDate != null) ||
                (modelTask.PersonalValues != null && personalValuesModificationDate != null && personalValuesModificationDate < modelTask.PersonalValues.ModificationDate)
            ) {
                task = mergeTask(modelTask, task);
                mTaskRepository.update6(task);

                // A task that was in the alert list is removed and selected again by local id when
                // the merge dropped it from the list or changed its alert date.
                if (
                        (isInAlertList && !alertHelper.containsTask(task)) ||
                                (isInAlertList && alertHelper.containsTask(task) && alertDate != task.getAlertDate())
                ) {
                    alertHelper.removeTask(task.getTaskId());
                    alertHelper.selectTask(task.getTaskId());
                }

                // The geofence is re-queued with the merged location whenever the task has a
                // location and the server sent personal values no older than the stored ones.
                if (task.getIsLocationSet()) {
                    if (
                            modelTask.PersonalValues != null &&
                            task.getPersonalValuesModificationDate() <=
                            modelTask.PersonalValues.ModificationDate
                    ) {
                        Geofence newFence = mLocationHelper.createGeofence(
                                LocationNotificationType.fromKey(task.getLocationNotificationType()),
                                task.getTaskId().toString(),
                                task.getLocationLatitude(),
                                task.getLocationLongitude(),
                                task.getLocationRadius());
                        geofencesToAdd.add(newFence);
                    }
                }
            }
        }
    }

    /**
     * Copies each task section from the server only when that section's server date is newer than
     * the local one, or the local date is null. It then resolves the parent and list, and may
     * alter completion, parent or position, marking the task unsynchronized so those changes are
     * pushed.
     */
    private SharedTask mergeTask(TaskSyncModel modelTask, SharedTask task) {
        if (task == null) {
            task = new SharedTask();
            // Only new rows get existOnServer, because they came from the server.
            task.setExistOnServer(true);
        }

        task.setTaskGuid(modelTask.TaskId);
        // All four dates are read before any section is copied, so updating one section cannot
        // affect another section's test.
        Long modificationDate = task.getModificationDate();
        Long positionModificationDate = task.getPositionModificationDate();
        Long dateModificationDate = task.getDateModificationDate();
        Long personalValuesModificationDate = task.getPersonalValuesModificationDate();

        // Example: a local details date of 200 and a server date of 150 keeps the local title and
        // flags, while the position section can still be copied on its own date.
        if (
            (modificationDate == null && modelTask.TaskDetails.ModificationDate != null) ||
            (modificationDate != null && modificationDate < modelTask.TaskDetails.ModificationDate)
        ) {
            task.setTitle(modelTask.TaskDetails.Title);
            task.setDescription(modelTask.TaskDetails.Description);
            task.setLink(modelTask.TaskDetails.Link);
            task.setDepth(modelTask.TaskDetails.Depth);
            task.setCreationDate(modelTask.TaskDetails.CreationDate);
            task.setModificationDate(modelTask.TaskDetails.ModificationDate);
            task.setIsDeleted(modelTask.TaskDetails.IsDeleted);
            task.setDeletionDate(modelTask.TaskDetails.DeletionDate);
            task.setIsCompleted(modelTask.TaskDetails.IsCompleted);
            task.setCompletionDate(modelTask.TaskDetails.CompletionDate);
            task.setIsMovedToCompleted(modelTask.TaskDetails.IsMovedToCompleted);
        }

        if (
            (positionModificationDate == null && modelTask.TaskPosition.ModificationDate != null) ||
            (positionModificationDate != null && positionModificationDate < modelTask.TaskPosition.ModificationDate)
        ) {
            task.setPosition(modelTask.TaskPosition.Position);
            task.setPositionModificationDate(modelTask.TaskPosition.ModificationDate);
        }

        if (
            (dateModificationDate == null && modelTask.TaskDates.ModificationDate != null) ||
            (dateModificationDate != null && dateModificationDate < modelTask.TaskDates.ModificationDate)
        ) {
            task.setRepeatType(TaskRepeatType.fromValue(modelTask.TaskDates.RepeatType));
            task.setDueDate(modelTask.TaskDates.DueDate);
            // The due flag follows the presence of a due date, so a null DueDate clears it.
            task.setIsDueSet(modelTask.TaskDates.DueDate != null);
            task.setDateModificationDate(modelTask.TaskDates.ModificationDate);
        }

        if (
            (personalValuesModificationDate == null && modelTask.PersonalValues != null && modelTask.PersonalValues.ModificationDate != null) ||
            (personalValuesModificationDate != null && modelTask.PersonalValues != null && personalValuesModificationDate < modelTask.PersonalValues.ModificationDate)
        ) {
            // The snooze is cleared only when the alert date actually changes, including a change
            // to or from null.
            if (!NullSafeLongs.equalsNullSafe(task.getAlertDate(), modelTask.PersonalValues.AlertDate)) {
                task.setSnoozeDate(null);
            }

            task.setPersonalValuesId(modelTask.PersonalValues.PersonalValuesId);
            task.setPersonalValuesModificationDate(modelTask.PersonalValues.ModificationDate);
            task.setAlertDate(modelTask.PersonalValues.AlertDate);
            task.setIsAlertSet(modelTask.PersonalValues.AlertDate != null);
            task.setIsNotified(modelTask.PersonalValues.IsNotified);
            task.setPositionInDateList(modelTask.PersonalValues.PositionInDateList);
            task.setLocationName(modelTask.PersonalValues.LocationName);
            task.setLocationLatitude(modelTask.PersonalValues.LocationLatitude);
            task.setLocationLongitude(modelTask.PersonalValues.LocationLongitude);
            task.setLocationNotificationType(modelTask.PersonalValues.LocalizationNotificationType);
            // A radius of 0 from the server is stored as 100.0.
            task.setLocationRadius(modelTask.PersonalValues.LocationRadius != 0 ?
                    modelTask.PersonalValues.LocationRadius :
                    100.0);
            // A location counts as set whenever the server sent a location name, regardless of the
            // coordinates.
            task.setIsLocationSet(modelTask.PersonalValues.LocationName != null);
        }

        // Marked synchronized after the copy. The parent and list rules below can set it back to
        // false.
        task.setIsSynchronize(true);
        // Null when the list is not stored locally. pushTasks later flags such list-less tasks
        // deleted.
        SharedList list = mTaskListRepository.findByGuid(modelTask.ListId);

        if (modelTask.TaskDetails.ParentId != null) {
            // Null when the parent has not been stored yet, for example when it comes later in the
            // same batch.
            SharedTask parent = mTaskRepository.findByGuid(modelTask.TaskDetails.ParentId);
            task.setParent(parent);
            // A completed parent completes an open child with the parent's completion date and
            // flag, and stamps the current time as the modification date.
            if (parent != null && parent.getIsCompleted() && !task.getIsCompleted()) {
                task.setIsCompleted(true);
                task.setCompletionDate(parent.getCompletionDate());
                task.setIsMovedToCompleted(parent.getIsMovedToCompleted());
                task.setModificationDate(DateUtils.currentSecondUtc());
                task.setIsSynchronize(false);
            }

            // a subtask at its parent's depth is moved up one level and appended at the end
            if (task.getParent() != null && task.getDepth() == task.getParent().getDepth()) {
                // The task is attached to its grandparent, which may be null.
                task.setParent(task.getParent().getParent());
                if (task.getParent() != null) {
                    // The position is a repository value for the new parent, or for the list at
                    // top level, plus 10.0 plus mTaskHelper.getCompletionRate(). For example, a
                    // repository value of 40 and a rate of 0.5 gives 50.5. With neither a parent
                    // nor a list, the position is left unchanged.
                    task.setPosition(mTaskRepository.getAverageDuration(task.getParent().getTaskId())
                            + 10.0 + mTaskHelper.getCompletionRate());
                } else if (list != null) {
                    task.setPosition(mTaskRepository.sumDuration(list.getSharedListId())
                            + 10.0 + mTaskHelper.getCompletionRate());
                }

                task.setIsSynchronize(false);
            }
        }

        // A task of a deleted list is flagged deleted and detached from its parent, to be pushed
        // back.
        if (list != null && list.getIsDeleted()) {
            task.setIsDeleted(true);
            task.setParent(null);
            task.setIsSynchronize(false);
        }

        task.setSharedList(list);

        return task;
    }

    /**
     * Inserts or overwrites an invitation by guid, with no date comparison: the server copy always
     * wins.
     */
    private void applyInvitation(ListInvitationModel modelInvitation) {
        ListInvitation invitation = mListInvitationRepository.findByGuid(modelInvitation.ListInvitationId);

        if (invitation == null) {
            invitation = mergeInvitation(modelInvitation, null);
            mListInvitationRepository.add(invitation);
        } else {
            invitation = mergeInvitation(modelInvitation, invitation);
            mListInvitationRepository.update(invitation);
        }
    }

    private ListInvitation mergeInvitation(
        ListInvitationModel modelInvitation,
        ListInvitation invitation
    ) {
        if (invitation == null) {
            invitation = new ListInvitation();
        }

        invitation.setEmail(modelInvitation.Email);
        invitation.setIsAccepted(modelInvitation.IsAccepted);
        invitation.setIsDeleted(modelInvitation.IsDeleted);
        invitation.setIsResponded(modelInvitation.IsResponded);
        invitation.setOwnerId(modelInvitation.OwnerId);
        invitation.setListInvitationGuid(modelInvitation.ListInvitationId);
        // The list is looked up by guid and is null when it is not stored locally.
        invitation.setSharedList(mTaskListRepository.findByGuid(modelInvitation.SharedListId));

        return invitation;
    }

    /**
     * Stores a server notification. A new active one also raises a system notification that opens
     * NotificationsListActivity. Updates to known notifications are stored silently.
     */
    private void applyNotification(NotificationModel modelNotification) {
        Notification notification = mNotificationRepository.findByGuid(modelNotification.NotificationId);
        if (notification == null) {
            notification = mergeNotification(modelNotification, null);
            mNotificationRepository.add(notification);

            // Only new notifications can alert. An existing one that becomes active does not raise
            // a system notification.
            if (notification.IsActive) {
                Intent notificationIntent = new Intent(mContext.getApplicationContext(), NotificationsListActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, notificationIntent, 0);
                Bitmap bmp = BitmapFactory.decodeResource(
                        mContext.getApplicationContext().getResources(),
                        R.drawable.ic_snooze_notification);

                Uri pushSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                User userInfo = mUserRepository.getUser();

                // Pro users with a non-empty saved sound get that URI. Everyone else gets the
                // default notification sound.
                if (userInfo.getIsPro()) {
                    String sound = userInfo.getNotificationSound();
                    if (sound != null && !sound.isEmpty()) {
                        pushSound = Uri.parse(sound);
                    }
                }

                NotificationCompat.Builder b;
                b = new NotificationCompat.Builder(mContext)
                        .setContentTitle("EveryDay")
                        .setTicker(notification.getMessage())
                        .setContentText(notification.getMessage())
                        .setSmallIcon(R.drawable.ic_snooze_notification_small)
                        .setLargeIcon(bmp)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(contentIntent)
                        .setSound(pushSound)
                        .setDefaults(android.app.Notification.DEFAULT_VIBRATE
                                | android.app.Notification.DEFAULT_LIGHTS)
                        .setAutoCancel(true);

                android.app.Notification notify = b.build();
                NotificationManager notificationManager =
                        ((NotificationManager) mContext.getApplicationContext()
                                .getSystemService(Context.NOTIFICATION_SERVICE));

                // The local notification id, assigned when the row was added, together with a
                // fixed tag gives each stored notification its own system slot.
                notificationManager.notify("EveryDayNotification", notification.getNotificationId(), notify);
            }
        } else {
            notification = mergeNotification(modelNotification, notification);
            mNotificationRepository.update(notification);
        }
    }

    /**
     * Copies the server fields onto the given row, or onto a new row when notification is null,
     * and marks it synchronized without saving it.
     */
    private Notification mergeNotification(
        NotificationModel modelNotification,
        Notification notification
    ) {
        if (notification == null) {
            notification = new Notification();
        }

        notification.setCreationDate(modelNotification.CreationDate);
        notification.setIsActive(modelNotification.IsActive);
        notification.setIsDeleted(modelNotification.IsDeleted);
        notification.setMessage(modelNotification.Message);
        notification.setSenderAvatar(modelNotification.SenderAvatar);
        notification.setSubject(modelNotification.Subject);
        notification.setNotificationGuid(modelNotification.NotificationId);
        notification.setType(modelNotification.Type);
        notification.setIsSynchronize(true);

        // Each call whose model has an Invitation adds a new invitation row holding only its guid,
        // marked synchronized, and links it to the notification.
        if (modelNotification.Invitation != null) {
            ListInvitation invitation = new ListInvitation();
            invitation.setListInvitationGuid(modelNotification.Invitation.ListInvitationId);
            invitation.setIsSynchronize(true);

            mListInvitationRepository.add(invitation);
            notification.setListInvitation(invitation);
        }

        return notification;
    }

    /**
     * Deletes the list's members, invitations and tasks by local list id before the list row, so
     * no dependent row is left pointing at a missing list.
     */
    private void removeSharedListLocally(SharedList list) {
        mListMemberRepository.deleteByListId(list.getSharedListId());
        mListInvitationRepository.deleteByListId(list.getSharedListId());
        mTaskRepository.deleteById(list.getSharedListId());
        mTaskListRepository.delete(list);

    }

    /**
     * Fetches user info through the account service when the stored user has an empty guid.
     */
    private void ensureAuthorized(boolean checkOnline) {
        User user = mUserRepository.getUser();
        // A null guid does not match, so only the empty string triggers the fetch.
        if ("".equals(user.getUserGuid())) {
            mAuthorization.getUserInfo("/api/Account/GetUserInfo", checkOnline);
        }
    }
}

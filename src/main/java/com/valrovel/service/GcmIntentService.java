/*
 * Processes incoming cloud messages on the intent service's worker thread and dispatches on the
 * collapse key. "sync" disables periodic synchronization, and "user_sync" schedules a sync; both
 * calls go through the injected helper with the application context. Empty messages, messages of
 * any type other than a regular data message, and any other collapse key are ignored.
 */
package com.valrovel.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valrovel.helpers.SyncHelper;
import com.valrovel.repository.UserStore;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.inject.Inject;

import roboguice.service.RoboIntentService;

/**
 * This {@code IntentService} handles incoming GCM messages and starts the
 * matching synchronization.
 */
public class GcmIntentService extends RoboIntentService {

    public GcmIntentService() {
        // IntentService uses this name for its worker thread.
        super("GcmIntentService");
    }

    @Inject
    private UserStore mUserRepository;
    @Inject
    private SyncHelper mSynchronizeHelper;
    @Inject
    private Context mContext;


    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        Log.d("GcmIntentService", "onHandleIntent");

        // Null or empty extras skip all handling, so a message without a payload does nothing.
        if (extras != null && !extras.isEmpty()) {
            // Deleted-message and send-error notifications have other message types and are
            // filtered out here.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) && extras.containsKey("collapse_key")) {
                if (extras.getString("collapse_key").equals("sync")) {
                    mSynchronizeHelper.disablePeriodicSync(mContext.getApplicationContext());
                } else if (extras.getString("collapse_key").equals("user_sync")) {
                    mSynchronizeHelper.scheduleSync(mContext.getApplicationContext());
                }
            }

        }
    }
}

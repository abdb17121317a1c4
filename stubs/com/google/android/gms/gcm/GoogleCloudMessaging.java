package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Plain stand-in for Google Cloud Messaging (a Play service that can't be had here): it only
 * tells what kind of push message a received intent carries. An intent without a
 * "message_type" extra is a regular message.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}

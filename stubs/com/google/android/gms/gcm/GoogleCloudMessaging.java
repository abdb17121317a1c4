package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Plain stand-in for Google Cloud Messaging (a Play service that can't be had here): every push
 * intent the app receives is a regular message.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "message";

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public String getMessageType(Intent intent) {
        return MESSAGE_TYPE_MESSAGE;
    }
}

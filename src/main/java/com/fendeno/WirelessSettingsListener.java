/*
 * Dialog button listener that opens the system wireless settings screen through the activity's
 * context, whichever button was pressed.
 */
package com.fendeno;

import android.content.DialogInterface;
import android.content.Intent;

class WirelessSettingsListener
    implements android.content.DialogInterface.OnClickListener
{

    final NotificationsListActivity activity;

    WirelessSettingsListener(NotificationsListActivity notificationslistactivity)
    {
        activity = notificationslistactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The action string is the platform's Settings.ACTION_WIRELESS_SETTINGS value.
        activity.mContext.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    }
}

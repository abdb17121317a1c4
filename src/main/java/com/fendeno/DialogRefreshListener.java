/*
 * On a dialog button click, starts a ClearNotificationsTask that is given the activity as both of
 * its constructor arguments.
 */
package com.fendeno;

import android.content.DialogInterface;

class DialogRefreshListener
    implements android.content.DialogInterface.OnClickListener
{
    final NotificationsListActivity activity;

    DialogRefreshListener(NotificationsListActivity notificationslistactivity)
    {
        activity = notificationslistactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The button index is ignored, so any button wired to this listener starts the task.
        new ClearNotificationsTask(activity, activity).execute();
    }
}

/*
 * Dialog button listener with an empty click handler, so the button has only the dialog's own
 * default behaviour.
 */
package com.fendeno;

import android.content.DialogInterface;

class NoOpDialogListener
    implements android.content.DialogInterface.OnClickListener
{
    final NotificationsListActivity activity;

    NoOpDialogListener(NotificationsListActivity notificationslistactivity)
    {
        activity = notificationslistactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
    }
}

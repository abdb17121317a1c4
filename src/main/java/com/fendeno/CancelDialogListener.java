/*
 * Dialog button listener whose click handler is empty, so the button has only the dialog's own
 * default effect.
 */
package com.fendeno;

import android.content.DialogInterface;

class CancelDialogListener
    implements android.content.DialogInterface.OnClickListener
{
    final NotificationsListActivity activity;
    
    CancelDialogListener(NotificationsListActivity notificationslistactivity)
    {
        this.activity = notificationslistactivity;
    }
    
    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
    }
}

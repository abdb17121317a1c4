/*
 * The positive button (-1) dismisses the dialog, opens StartupActivity and finishes the main
 * activity; the negative button (-2) only dismisses.
 */
package com.fendeno;

import android.content.DialogInterface;
import android.content.Intent;

class MainStartupDialogListener
    implements android.content.DialogInterface.OnClickListener
{
    final MainActivity activity;

    MainStartupDialogListener(final MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        if(i == -1)
        {
            dialoginterface.dismiss();
            Intent intent = new Intent(activity, StartupActivity.class);
            intent.setFlags(0x14008000);
            activity.startActivity(intent);
            // Finishing right after starting StartupActivity takes the main screen off the back
            // stack.
            activity.finish();
        }
        if(i == -2)
            dialoginterface.dismiss();
    }
}

package com.fendeno;

import android.content.DialogInterface;

class LoginTryoutDialogListener implements DialogInterface.OnClickListener
{
    final LoginActivity activity;

    LoginTryoutDialogListener(final LoginActivity loginactivity)
    {
        activity = loginactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // -1 is DialogInterface.BUTTON_POSITIVE; only that button keeps the tryout data first.
        if(i == -1)
            activity.mTryoutHelper.stopTimer();
        
        // Runs for every button, after the timer stop that only the positive button does.
        activity.startAndroidLogin();
    }
}

package com.fendeno;

import android.content.DialogInterface;

/**
 * Handles the third signup dialog. A positive answer stops the tryout timer, and any button then
 * goes on with startAndroidSignup.
 */
class SignupThirdDialogListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    SignupThirdDialogListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.mTryoutHelper.stopTimer();
        }
        activity.startAndroidSignup();
    }
}

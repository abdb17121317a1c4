package com.fendeno;

import android.content.DialogInterface;

/**
 * Handles the second signup dialog. A positive answer stops the tryout timer, and any button then
 * goes on with startGoogleSignup.
 */
class SignupSecondDialogListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    SignupSecondDialogListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.mTryoutHelper.stopTimer();
        }
        activity.startGoogleSignup();
    }
}

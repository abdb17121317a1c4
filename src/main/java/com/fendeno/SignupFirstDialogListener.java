package com.fendeno;

import android.content.DialogInterface;

/**
 * Handles the first signup dialog. A positive answer stops the tryout timer, and any button then
 * goes on with performSignup.
 */
class SignupFirstDialogListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    SignupFirstDialogListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.mTryoutHelper.stopTimer();
        }
        activity.performSignup();
    }
}

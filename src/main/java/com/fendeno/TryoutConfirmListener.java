package com.fendeno;

import android.content.DialogInterface;

/**
 * Answers the tryout question before a login with credentials.
 */
class TryoutConfirmListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    TryoutConfirmListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Every button proceeds with the login; only the positive one keeps the tryout data first.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.mTryoutHelper.stopTimer();
        }
        activity.loginWithCredentials();
    }
}

package com.fendeno;

import android.view.KeyEvent;
import android.view.View;

/**
 * Submits the password-recovery form when Enter is released. Only the key-up Enter event is
 * consumed; every other key returns false, so normal handling goes on.
 */
class PasswordRecoveryKeyListener implements View.OnKeyListener {
    final PasswordRecoveryActivity activity;

    PasswordRecoveryKeyListener(PasswordRecoveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            activity.send(view);
            return true;
        } else {
            return false;
        }
    }
}

package com.fendeno;

import android.view.KeyEvent;
import android.view.View;

/**
 * Starts signup when Enter is released in a field. It consumes only the key-up Enter event; every
 * other key event returns false.
 */
class SignupEnterKeyListener implements View.OnKeyListener {
    final SignupActivity activity;

    SignupEnterKeyListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            activity.signup(view);
            return true;
        }
        return false;
    }
}

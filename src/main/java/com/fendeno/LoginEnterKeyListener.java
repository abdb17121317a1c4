/*
 * Key listener that calls the activity's login with the view when Enter is released in that view.
 */
package com.fendeno;

import android.view.KeyEvent;
import android.view.View;

class LoginEnterKeyListener
    implements android.view.View.OnKeyListener
{

    final LoginActivity activity;

    LoginEnterKeyListener(LoginActivity loginactivity)
    {
        activity = loginactivity;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyevent)
    {
        // Other keys, and the Enter down event, return false so the view still handles them
        // normally.
        boolean flag = false;
        // Matching only the up event stops one press from logging in twice.
        if(i == KeyEvent.KEYCODE_ENTER && keyevent.getAction() == KeyEvent.ACTION_UP)
        {
            activity.login(view);
            flag = true;
        }
        return flag;
    }
}

package com.fendeno;

import com.valrovel.account.TaskCallback;

/**
 * Callback run after a recovery request completes; it shows a dialog saying instructions were
 * emailed. The dialog's Done button uses PasswordRecoveryDismissListener to return to the startup
 * screen. Any result parameters are ignored.
 */
class PasswordRecoveryListener implements TaskCallback {
    final PasswordRecoveryActivity activity;

    PasswordRecoveryListener(PasswordRecoveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object... params) {
        CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.setTitleResId(R.string.message_password_email_sent);
        dialogFragment.setMessageResId(R.string.message_password_email_instructions);
        dialogFragment.setNeutralButton(R.string.done, new PasswordRecoveryDismissListener(this));
        // The tag passwordRecoveryDialog identifies this dialog in the fragment manager.
        dialogFragment.show(activity.getSupportFragmentManager(), "passwordRecoveryDialog");
    }
}

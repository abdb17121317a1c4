package com.fendeno;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Handles the password-recovery confirmation button. It clears the task stack, starts
 * StartupActivity, finishes the recovery screen and dismisses the dialog.
 */
class PasswordRecoveryDismissListener implements DialogInterface.OnClickListener {
    final PasswordRecoveryListener owner;

    PasswordRecoveryDismissListener(PasswordRecoveryListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(owner.activity, StartupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The new task and clear flags leave StartupActivity as the only screen in a fresh task.
        owner.activity.startActivity(intent);
        owner.activity.finish();
        dialogInterface.dismiss();
    }
}

/*
 * Counts down without acting on ticks. When the time runs out, it disables periodic sync through
 * the given SharedListSyncManager, using that manager's own context.
 */
package com.valrovel.helpers;

import android.os.CountDownTimer;

/**
 * Calls back into the invitation helper once the countdown finishes.
 */
class DelayedReloadTimer extends CountDownTimer {

	final SharedListSyncManager helper;

	DelayedReloadTimer(SharedListSyncManager invitationHelper, long millisInFuture, long countDownInterval) {
    	super(millisInFuture, countDownInterval);
    	helper = invitationHelper;
    }

	@Override
	public void onTick(long millisUntilFinished) {}

	@Override
	public void onFinish() {
		helper.disablePeriodicSync(helper.mContext);
	}
}

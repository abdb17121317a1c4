package com.fendeno;

import android.content.Intent;

import com.valrovel.account.TaskCallback;
import com.valrovel.helpers.DateUtils;
import com.valrovel.model.SharedList;

/**
 * Callback that finishes startup by making sure an Inbox list exists and then opening the
 * tutorial. It creates the Inbox only when the repository returns none, so repeated calls add at
 * most one. The tryout timer starts before the startup screen is replaced by TutorialActivity in a
 * cleared task.
 */
class StartupInboxListener implements TaskCallback {
    final StartupActivity activity;

    StartupInboxListener(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object... params) {
        if (activity.mTaskListRepository.getInbox() == null) {
            // The local Inbox has list id 0 and position 0.0, and it is flagged unsynchronized
            // with a current UTC modification time.
            SharedList taskList = new SharedList();
            taskList.setName("Inbox");
            taskList.setIsInbox(true);
            taskList.setIsSynchronize(false);
            taskList.setSharedListId(0);
            taskList.setPosition(0.0);
            taskList.setModificationDate(DateUtils.currentSecondUtc());
            activity.mTaskListRepository.add(taskList);
        }
        activity.mTryoutHelper.startTimer();
        // Show the tutorial page.
        Intent intent = new Intent(activity, TutorialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}

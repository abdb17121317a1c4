/*
 * Deletes all not-deleted notifications in the background and reports how many were cleared. Each
 * notification is deactivated if active, marked deleted and unsynchronized, and saved. A
 * notification linked to an invitation also has that invitation marked not accepted. The count is
 * then shown in a toast, and the list view is refreshed when the count is above zero.
 */
package com.fendeno;

import android.app.Activity;
import android.widget.Toast;

import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.DateUtils;
import com.valrovel.model.ListInvitation;
import com.valrovel.model.Notification;

import java.util.List;

class ClearNotificationsTask extends ActivityAsyncTask {

    final NotificationsListActivity activity3;

    @Override
    protected void onSuccess(Object result) {
        showClearedMessage((Integer)result);
    }

    public Object call() {
        return clearNotifications();
    }

    protected ClearNotificationsTask (NotificationsListActivity activity3, Activity activity) {
        super(activity);
        this.activity3 = activity3;
    }

    /**
     * Returns 0 when the repository gives null; otherwise returns the number of notifications
     * processed, including ones that were already inactive.
     */
    public Integer clearNotifications() {
        List<Notification> notifications =
                activity3.mNotificationRepository.findNotDeleted();

        if (notifications == null) {
            return 0;
        } else {
            for (Notification notification : notifications) {
                if (notification.getIsActive()) {
                    notification.setIsActive(false);
                    // Only an active notification gets a deactivation timestamp, so an existing
                    // one is kept.
                    notification.setDeactivationDate(DateUtils.currentSecondUtc());
                }
                notification.setIsDeleted(true);
                notification.setDeletionDate(DateUtils.currentSecondUtc());
                // The notification is marked unsynchronized so that the deletion is recorded as a
                // local change.
                notification.setIsSynchronize(false);
                activity3.mNotificationRepository.update(notification);
                if (notification.getListInvitation() != null) {
                    ListInvitation listInvitation = activity3.mListInvitationRepository.findById(
                            notification.getListInvitation().getListInvitationId().intValue());
                    // The linked invitation is reloaded by its local id before being marked not
                    // accepted.
                    listInvitation.setIsAccepted(false);
                    activity3.mListInvitationRepository.update(listInvitation);
                }
            }
            return notifications.size();
        }
    }

    protected void showClearedMessage(Integer clearedCount) {
        // A null count shows nothing. A count of 0 still shows the toast but skips the refresh;
        // with 3, the formatted message receives 3.
        if (clearedCount != null) {
            if (clearedCount > 0) {
                activity3.contentModified = true;
                activity3.refreshList();
                activity3.updateClearAllMenu();
                // Periodic sync is disabled after any non-empty clear.
                activity3.mSynchronizeHelper.disablePeriodicSync(activity3.getApplicationContext());
            }

            Toast.makeText(activity3, String.format(activity3.getString(R.string.message_notifications_cleared),
                    clearedCount), Toast.LENGTH_SHORT).show();
        }
    }
}

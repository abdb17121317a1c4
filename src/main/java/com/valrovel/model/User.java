/*
 * One ORMLite row holds the user's account details, display and notification settings, and plan
 * limits, with a plain getter and setter for every field but UserId. ORMLite reads and writes the
 * fields themselves, so the accessors play no part in storage and each column is named after its
 * field. The avatar code reads the user from mUserRepository, changes PhotoShowStatus, PhotoUrl
 * and PhotoModificationDate through these setters, and saves it back with setUser.
 */
package com.valrovel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The signed-in user: account, settings and the limits of the plan. ShowTutorial holds a
 * TutorialShowStatus value and PhotoShowStatus a PhotoShowStatus value.
 */
@DatabaseTable
public class User {
    /**
     * Filled by the database when the row is created and written back by ORMLite; it is private
     * with no accessor.
     */
    @DatabaseField(generatedId = true)
    private Integer UserId;

    @DatabaseField
    private String UserGuid;

    @DatabaseField
    private String Email;

    @DatabaseField
    private String FirstName;

    @DatabaseField
    private String LastName;

    @DatabaseField
    private String Language;

    @DatabaseField
    private String DateFormat;

    /**
     * DeletePictureClickListener sets this to null along with the DELETE photo status.
     */
    @DatabaseField
    private String PhotoUrl;

    @DatabaseField
    private String NotificationSound;

    /**
     * The three Long dates allow null, which a primitive long could not hold; an unsaved object
     * starts with null in each.
     */
    @DatabaseField(canBeNull = true)
    private Long ModificationDate;

    /**
     * The two photo worker tasks and the delete handler each store DateUtils.currentSecondUtc()
     * here whenever the photo changes.
     */
    @DatabaseField(canBeNull = true)
    private Long PhotoModificationDate;

    @DatabaseField(canBeNull = true)
    private Long ProExpirationDate;

    /**
     * The flags are primitives, so a new object starts with every one false; each getter keeps the
     * field name after get, as in getIsPro.
     */
    @DatabaseField
    private boolean IsPro;

    @DatabaseField
    private boolean IsWidgetEnabled;

    @DatabaseField
    private boolean HasGoogleAccount;

    @DatabaseField
    private boolean HasNormalAccount;

    @DatabaseField
    private boolean IsDesktopNotificationsEnabled;

    @DatabaseField
    private boolean IsSharedEmailNotificationsEnabled;

    @DatabaseField
    private boolean IsNotificationsBarEnabled;

    @DatabaseField
    private boolean AutoMoveToCompleted;

    @DatabaseField
    private boolean IsSynchronized;

    /**
     * The Max limits and CompletedHistoryDays are plain ints that start at 0 on a new object, and
     * nothing in this class checks their range.
     */
    @DatabaseField
    private int MaxCurrentTasks;

    @DatabaseField
    private int MaxLists;

    @DatabaseField
    private int MaxSharedLists;

    @DatabaseField
    private int MaxListMembers;

    @DatabaseField
    private int MaxLocationReminders;

    @DatabaseField
    private int CompletedHistoryDays;

    /**
     * Kept as a raw int, so any int can be stored; the setter does no check against the allowed
     * values.
     */
    @DatabaseField
    private int ShowTutorial;

    @DatabaseField
    private int PhotoShowStatus;

    /**
     * Each setter only assigns its field; nothing is saved until the object is passed back to the
     * repository, as the avatar code does with setUser.
     */
    public String getUserGuid() { return UserGuid; }
    public void setUserGuid(String userGuid) {
        UserGuid = userGuid;
    }

    public String getEmail() { return Email; }
    public void setEmail(String email) {
        Email = email;
    }

    public String getFirstName() { return FirstName; }
    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() { return LastName; }
    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getLanguage() { return Language; }
    public void setLanguage(String language) {
        Language = language;
    }

    public String getDateFormat() { return DateFormat; }
    public void setDateFormat(String dateFormat) {
        DateFormat = dateFormat;
    }

    public String getPhotoUrl() { return PhotoUrl; }
    public void setPhotoUrl(String photoUrl) {
        PhotoUrl = photoUrl;
    }

    public String getNotificationSound() { return NotificationSound; }
    public void setNotificationSound(String notificationSound) {
        NotificationSound = notificationSound;
    }

    public Long getModificationDate() { return ModificationDate; }
    public void setModificationDate(Long modificationDate) {
        ModificationDate = modificationDate;
    }

    public Long getPhotoModificationDate() { return PhotoModificationDate; }
    public void setPhotoModificationDate(Long photoModificationDate) {
        PhotoModificationDate = photoModificationDate;
    }

    public Long getProExpirationDate() { return ProExpirationDate; }
    public void setProExpirationDate(Long proExpirationDate) {
        ProExpirationDate = proExpirationDate;
    }

    /**
     * This class keeps IsPro and ProExpirationDate independent and derives neither from the other.
     */
    public boolean getIsPro() { return IsPro; }
    public void setIsPro(boolean isPro) {
        IsPro = isPro;
    }

    public boolean getIsWidgetEnabled() { return IsWidgetEnabled; }
    public void setIsWidgetEnabled(boolean isWidgetEnabled) {
        IsWidgetEnabled = isWidgetEnabled;
    }

    public boolean getHasGoogleAccount() { return HasGoogleAccount; }
    public void setHasGoogleAccount(boolean hasGoogleAccount) {
        HasGoogleAccount = hasGoogleAccount;
    }

    public boolean getHasNormalAccount() { return HasNormalAccount; }
    public void setHasNormalAccount(boolean hasNormalAccount) {
        HasNormalAccount = hasNormalAccount;
    }

    public boolean getIsDesktopNotificationsEnabled() { return IsDesktopNotificationsEnabled; }
    public void setIsDesktopNotificationsEnabled(boolean isDesktopNotificationsEnabled) {
        IsDesktopNotificationsEnabled = isDesktopNotificationsEnabled;
    }

    public boolean getIsSharedEmailNotificationsEnabled() { return IsSharedEmailNotificationsEnabled; }
    public void setIsSharedEmailNotificationsEnabled(boolean isSharedEmailNotificationsEnabled) {
        IsSharedEmailNotificationsEnabled = isSharedEmailNotificationsEnabled;
    }

    public boolean getIsNotificationsBarEnabled() { return IsNotificationsBarEnabled; }
    public void setIsNotificationsBarEnabled(boolean isNotificationsBarEnabled) {
        IsNotificationsBarEnabled = isNotificationsBarEnabled;
    }

    public boolean getAutoMoveToCompleted() { return AutoMoveToCompleted; }
    public void setAutoMoveToCompleted(boolean autoMoveToCompleted) {
        AutoMoveToCompleted = autoMoveToCompleted;
    }

    public boolean getIsSynchronized() { return IsSynchronized; }
    public void setIsSynchronized(boolean isSynchronized) {
        IsSynchronized = isSynchronized;
    }

    public int getMaxCurrentTasks() { return MaxCurrentTasks; }
    public void setMaxCurrentTasks(int maxCurrentTasks) {
        MaxCurrentTasks = maxCurrentTasks;
    }

    public int getMaxLists() { return MaxLists; }
    public void setMaxLists(int maxLists) {
        MaxLists = maxLists;
    }

    public int getMaxSharedLists() { return MaxSharedLists; }
    public void setMaxSharedLists(int maxSharedLists) {
        MaxSharedLists = maxSharedLists;
    }

    public int getMaxListMembers() { return MaxListMembers; }
    public void setMaxListMembers(int maxListMembers) {
        MaxListMembers = maxListMembers;
    }

    public int getMaxLocationReminders() { return MaxLocationReminders; }
    public void setMaxLocationReminders(int maxLocationReminders) {
        MaxLocationReminders = maxLocationReminders;
    }

    public int getCompletedHistoryDays() { return CompletedHistoryDays; }
    public void setCompletedHistoryDays(int completedHistoryDays) {
        CompletedHistoryDays = completedHistoryDays;
    }

    public int getShowTutorial() { return ShowTutorial; }
    public void setShowTutorial(int showTutorial) {
        ShowTutorial = showTutorial;
    }

    public int getPhotoShowStatus() { return PhotoShowStatus; }
    /**
     * Callers pass PhotoShowStatus.UPLOAD.getValue() after a new picture is saved and
     * PhotoShowStatus.DELETE.getValue() after removal, since the column holds an int rather than
     * the enum.
     */
    public void setPhotoShowStatus(int photoShowStatus) {
        PhotoShowStatus = photoShowStatus;
    }
}

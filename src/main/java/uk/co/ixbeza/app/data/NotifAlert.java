/*
 * Holds one in-app alert (title, message, action strings, sender id and a from-manager flag) and
 * lets it travel between Android components as a Parcelable. Each instance built by a public
 * constructor takes the next value of a static counter as its unique id, while one rebuilt from a
 * parcel keeps the id it was written with. writeToParcel and the parcel constructor must handle
 * the same fields in the same order, or every value after the first mismatch is read into the
 * wrong field.
 */
package uk.co.ixbeza.app.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NotifAlert implements android.os.Parcelable {
    private String notifAlertTitle;
    private String notifAlertMessage;
    private String notifAlertAction;
    private String notifAlertActionType;
    private boolean isMessageFromManager;
    /**
     * Not written to the parcel, so an alert rebuilt from one starts at false.
     */
    private boolean hasBeenShown = false;
    private int senderId = 0;
    private int uniqueID;
    /**
     * Shared by all instances in the process and starts at zero, so ids run 0, 1, 2 in creation
     * order for the life of the process.
     */
    private static int counter = 0;

    /**
     * Fixed action strings; the values differ from some constant names, for example SHOW_TASKS
     * holds "show_unlocked_tasks", so compare against the constant rather than its name.
     */
    public static class ACTION {
        public static final String REPLY_TO_MESSAGE = "reply_to_message";
        public static final String START_DEVICE_TRANSFER = "start_device_transfer";
        public static final String SHOW_TASKS = "show_unlocked_tasks";
    }

    public NotifAlert() {
        uniqueID = counter++;
    }

    public int getUniqueID() {
        return uniqueID;
    }

    /**
     * Replaces the counter-assigned id; the counter itself is left unchanged.
     */
    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getNotifAlertTitle() {
        return notifAlertTitle;
    }

    public void setNotifAlertTitle(String notifAlertTitle) {
        this.notifAlertTitle = notifAlertTitle;
    }

    public String getNotifAlertMessage() {
        return notifAlertMessage;
    }

    public void setNotifAlertMessage(String notifAlertMessage) {
        this.notifAlertMessage = notifAlertMessage;
    }

    public String getNotifAlertAction() {
        return notifAlertAction;
    }

    public boolean isHasBeenShown() {
        return hasBeenShown;
    }

    public void setHasBeenShown(boolean hasBeenShown) {
        this.hasBeenShown = hasBeenShown;
    }

    public void setNotifAlertAction(String notifAlertAction) {
        this.notifAlertAction = notifAlertAction;
    }

    public String getNotifAlertActionType() {
        return notifAlertActionType;
    }

    public void setNotifAlertActionType(String notifAlertActionType) {
        this.notifAlertActionType = notifAlertActionType;
    }

    public NotifAlert(String notifAlertTitle, String notifAlertMessage, String notifAlertAction, String notifAlertActionType, boolean isMessageFromManager, int senderId) {
        this.uniqueID = counter++;
        this.notifAlertTitle = notifAlertTitle;
        this.notifAlertMessage = notifAlertMessage;
        this.isMessageFromManager = isMessageFromManager;
        this.senderId = senderId;
        this.notifAlertAction = notifAlertAction;
        this.notifAlertActionType = notifAlertActionType;
    }

    /**
     * Leaves action and action type null; they can be set afterwards through their setters.
     */
    public NotifAlert(String notifAlertTitle, String notifAlertMessage, boolean isMessageFromManager, int senderId) {
        this.uniqueID = counter++;
        this.notifAlertTitle = notifAlertTitle;
        this.notifAlertMessage = notifAlertMessage;
        this.isMessageFromManager = isMessageFromManager;
        this.senderId = senderId;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId){
        this.senderId = senderId;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uniqueID);
        dest.writeString(notifAlertTitle);
        dest.writeString(notifAlertMessage);
        // Always written, even when null, so the fields stay aligned with the reading constructor
        dest.writeString(notifAlertAction);
        dest.writeString(notifAlertActionType);
        // The flag is stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(isMessageFromManager ? (byte) 1 : (byte) 0);
        dest.writeInt(senderId);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public NotifAlert createFromParcel(Parcel in) {
            return new NotifAlert(in);
        }

        public NotifAlert[] newArray(int size) {
            return new NotifAlert[size];
        }
    };

    /**
     * Does not advance the counter; the read order must mirror writeToParcel exactly.
     */
    public NotifAlert(Parcel parcel) {
        uniqueID = parcel.readInt();
        notifAlertTitle = parcel.readString();
        notifAlertMessage = parcel.readString();
        notifAlertAction = parcel.readString();
        notifAlertActionType = parcel.readString();
        isMessageFromManager = parcel.readByte() != 0;
        senderId = parcel.readInt();
    }

}

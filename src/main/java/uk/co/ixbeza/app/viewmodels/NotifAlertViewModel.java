package uk.co.ixbeza.app.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import uk.co.ixbeza.app.data.NotifAlert;

/**
 * This viewModel handles the notif alerts, delivering them to the UI whenever
 * the UI is ready to display them. Alerts are held back until coachmarks
 * have finished.
 */
public class NotifAlertViewModel extends ViewModel {
    private static final String TAG = "NotifAlertViewModel";


    private MutableLiveData<ArrayList<NotifAlert>> notifAlertLiveList = new MutableLiveData<>();
    private final ArrayList<NotifAlert> notifAlertList = new ArrayList<>();

    //Set to true when coachmarks finished
    private boolean coachmarksFinished = false;


    public NotifAlertViewModel() {}

    /**
     * Returns a LiveData list which will be observed by the relevant views
     * @return A list of notifs that UI can display
     */
    public MutableLiveData<ArrayList<NotifAlert>> getNotifsList() {
        if (notifAlertLiveList == null) {
            notifAlertLiveList = new MutableLiveData<>();
        }
        return notifAlertLiveList;
    }

    /**
     * Post a new notif alert so that it gets picked up by the UI
     * when the UI is ready to handle it.
     * @param notifAlert      The notif alert object
     */
    public void postNotifAlert(NotifAlert notifAlert) {
        // This is the same list object as notifAlertList, not a copy, so adds below are seen
        // through both names.
        ArrayList<NotifAlert> localList = notifAlertList;

        //Don't allow duplicates through
        if (notifAlert.getNotifAlertActionType() != null &&
                notifAlert.getNotifAlertActionType().equals("start_device_transfer")) {
            //Device transfer notifs skip the duplicate check and are posted straight away
            notifAlertList.add(notifAlert);
            // Device transfer alerts are posted at once, even before coachmarks finish, and may be
            // posted twice when coachmarks are done.
            notifAlertLiveList.postValue(notifAlertList);
        } else if (!localList.isEmpty()) {
            boolean notifIsDupe = false;
            for (NotifAlert loopNotif : localList) {
                // A notif counts as a duplicate only by matching unique ID; other fields are not
                // compared.
                if (loopNotif.getUniqueID() == notifAlert.getUniqueID()) {
                    notifIsDupe = true;
                    break;
                }
            }
            if (!notifIsDupe) {
                notifAlertList.add(notifAlert);
            }
        } else {
            //Always add the notifAlert to the list now
            notifAlertList.add(notifAlert);

        }


        // Until coachmarks finish, alerts only build up in the list; setCoachmarksAsFinished posts
        // them later.
        if (coachmarksFinished) {
             notifAlertLiveList.postValue(notifAlertList);
        }


    }


    /**
     * Once the relevant views have confirmed that Coachmarks have finished, set this method as true and post the new value to the UI.
     * Once this value becomes true,
     * it will stay as true for the remainder of this app session.
     *
     */
    public void setCoachmarksAsFinished() {
        coachmarksFinished = true;

        // Nothing is posted when the list is empty, so observers keep their last value.
        if(! notifAlertList.isEmpty()) {
            notifAlertLiveList.postValue(notifAlertList);
        }
    }


    /**
     * When the UI no longer needs the notif displayed
     * (it's either been dealt with or the alert has expired)
     * remove from the live data list
     * @param notifId Unique ID for the notif being removed
     */
    public void removeNotifAlert(int notifId) {
        ArrayList<NotifAlert> removeThese = new ArrayList<>();
        for (NotifAlert notifAlert : notifAlertList) {
            if (notifAlert.getUniqueID() == notifId) {
                removeThese.add(notifAlert);
            }
        }
        // Matches are gathered first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        notifAlertList.removeAll(removeThese);
        // Posts even when nothing matched, so observers are notified on every removal call.
        notifAlertLiveList.postValue(notifAlertList);
    }

    /**
     * Clear all notif alerts and post the empty list to the UI.
     */
    public void removeAllNotifAlerts() {
        notifAlertList.clear();
        notifAlertLiveList.postValue(notifAlertList);
    }

}

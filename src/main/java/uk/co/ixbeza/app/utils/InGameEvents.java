/*
 * Collects in-game events as static flags and queues, then turns them into alerts when
 * showMessagesIfNeeded() runs. The setters and add methods only record that something happened,
 * and nothing is shown until showMessagesIfNeeded() is called while allowedToShowEvents is true.
 * That method first launches at most one queued video popup and returns. Otherwise it walks the
 * flags in a fixed order, clearing each one and either passing a NotifAlert to the AlertCallback
 * or showing an AlertDialog itself. All state is static and shared by every caller, and reset()
 * puts most of it back to its starting values.
 */
package uk.co.ixbeza.app.utils;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.NotifAlert;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.pre_step.VideoPopupActivity;
import uk.co.ixbeza.app.utils.constants.Extras;
import uk.co.ixbeza.app.utils.models.MessageEvent;

/**
 * Holds no instance state: every field and method is static, so an event recorded from one screen
 * is shown by whichever caller next runs showMessagesIfNeeded().
 */
public class InGameEvents {
    private static final String TAG = "InGameEvents";
    /**
     * Starts true, so events show as soon as showMessagesIfNeeded() is called unless a caller has
     * turned this off first.
     */
    private static boolean allowedToShowEvents = true;

    /**
     * Each flag below marks one pending prompt. showMessagesIfNeeded() clears a flag before it
     * builds that prompt, so each set fires at most once.
     */
    private static boolean scoringPromptRequired;
    private static boolean messagePromptRequired;
    private static boolean taskGroupsUnlockedPromptRequired;
    private static boolean youUnlockedTasksPromptRequired;
    private static boolean unlockedVideoPlaybackRequired;
    private static boolean sPinPromptRequired;
    private static boolean sharedTaskReceived;
    private static boolean lowBatteryWarningRequired;
    private static boolean captainChangePromptRequired;
    private static boolean grandTotalPromptRequired;
    private static boolean taskGroupsActivatedPromptRequired;
    private static boolean skipHotspotsPromptRequired;
    private static boolean messageOptionsUpdateRequired;
    /**
     * Alters only the next message drained from messageEvents, because the drain loop clears it
     * after the first event it handles.
     */
    private static boolean isScheduledMessage;

    /**
     * Lets a captain see the captain prompt or team code only once. Only reset() sets it back to
     * false, not the captain-change flag.
     */
    private static boolean seenTribeCode;

    /**
     * Events wait here until messagePromptRequired is also set, and are then drained in the order
     * they were added.
     */
    private static final ArrayList<MessageEvent> messageEvents = new ArrayList<>();
    /**
     * Server ids are handed out one per showMessagesIfNeeded() call, oldest first.
     */
    private static final ArrayList<Integer> pendingVideoServerIds = new ArrayList<>();
    /**
     * Each queued code produces one shared-task alert when sharedTaskReceived is set. The alert
     * text is the same for every entry.
     */
    private static final ArrayList<String> sharers = new ArrayList<>();

    /**
     * Lets events queue up without disturbing what is currently on screen.
     * Must be true again for showMessagesIfNeeded() to show anything.
     */
    public static void setAllowedToShowEvents(boolean allowed) {
        allowedToShowEvents = allowed;
    }

    public static void setScoringPromptRequired(boolean required) {
        scoringPromptRequired = required;
    }

    public static void setMessageOptionsUpdateRequired(boolean required) {
        messageOptionsUpdateRequired = required;
    }

    public static void setSkipHotspotsPromptRequired(boolean required) {
        skipHotspotsPromptRequired = required;
    }

    public static void setMessagePromptRequired(boolean required) {
        messagePromptRequired = required;
    }

    public static void setIsScheduledMessage(boolean scheduled) {
        isScheduledMessage = scheduled;
    }

    public static void setTaskGroupsUnlockedPromptRequired(boolean required) {
        taskGroupsUnlockedPromptRequired = required;
    }

    public static void setYouUnlockedTasksPromptRequired(boolean required) {
        youUnlockedTasksPromptRequired = required;
    }

    /**
     * Setting this true with no ids queued shows no video; showMessagesIfNeeded() also needs
     * pendingVideoServerIds to be non-empty.
     */
    public static void setUnlockedVideoPlaybackRequired(boolean forceRequired) {
        unlockedVideoPlaybackRequired = forceRequired;
    }

    /**
     * Adding an event alone shows nothing; setMessagePromptRequired(true) is needed before the
     * next showMessagesIfNeeded() call drains the queue.
     */
    public static void addMessageEvent(MessageEvent event) {
        messageEvents.add(event);
    }

    /**
     * Queues the id and raises the playback flag in one step, so a caller needs nothing more to
     * get the popup on the next showMessagesIfNeeded() call.
     */
    public static void addGameVideoId(int serverId) {
        pendingVideoServerIds.add(serverId);
        unlockedVideoPlaybackRequired = true;
    }

    public static void setPinPromptRequired(boolean required) {
        sPinPromptRequired = required;
    }

    public static void setSharedTaskReceived(boolean required) {
        sharedTaskReceived = true;
    }

    public static void setLowBatteryWarningRequired(boolean required) {
        lowBatteryWarningRequired = required;
    }

    public static void setTaskGroupsActivatedPromptRequired(boolean required) {
        taskGroupsActivatedPromptRequired = required;
    }

    public static boolean isCaptainChangePromptRequired() {
        return captainChangePromptRequired;
    }

    public static void setCaptainChangePromptRequired(boolean required) {
        captainChangePromptRequired = required;
    }

    /**
     * Codes pile up until sharedTaskReceived is set. Adding the same code twice yields two alerts.
     */
    public static void addSharer(String code) {
        sharers.add(code);
    }

    public static void setGrandTotalPromptRequired(boolean required) {
        grandTotalPromptRequired = required;
    }

    /**
     * Clears every queue and most flags and re-enables showing events. lowBatteryWarningRequired
     * and isScheduledMessage are not touched here and keep whatever value they had.
     */
    public static void reset() {
        scoringPromptRequired = false;
        messagePromptRequired = false;
        taskGroupsUnlockedPromptRequired = false;
        youUnlockedTasksPromptRequired = false;
        allowedToShowEvents = true;
        unlockedVideoPlaybackRequired = false;
        sPinPromptRequired = false;
        sharedTaskReceived = false;
        messageEvents.clear();
        pendingVideoServerIds.clear();
        grandTotalPromptRequired = false;
        taskGroupsActivatedPromptRequired = false;
        skipHotspotsPromptRequired = false;
        messageOptionsUpdateRequired = false;
        captainChangePromptRequired = false;
        seenTribeCode = false;
        sharers.clear();
    }

    /**
     * Shows pending events in a fixed order: video, scoring, low battery, messaging options,
     * messages, task groups unlocked and activated, tasks unlocked, rejoin PIN, shared tasks,
     * grand total, skip hotspots, captain change. Most prompts go to alertCallback. The PIN and
     * captain prompts build an AlertDialog from context, so context must be able to host a dialog.
     */
    public static void showMessagesIfNeeded(Context context, final GameManager gameManager, AlertCallback alertCallback) {
        // Flags and queues are left untouched here, so everything recorded while blocked is still
        // shown on a later call.
        if (!allowedToShowEvents) {
            return;
        }
        // The flag is never cleared in this method. Once the list empties, later calls fall
        // through to the other prompts, and a later addGameVideoId() brings the popup back.
        if (unlockedVideoPlaybackRequired && !pendingVideoServerIds.isEmpty()) {
            // For example, with ids 12 then 15 queued, the first call opens the popup for 12 and
            // the second opens it for 15. A third call finds the list empty and moves on to the
            // other prompts.
            int videoServerId = pendingVideoServerIds.remove(0);

            Intent videoPopupIntent = new Intent(context, VideoPopupActivity.class);
            videoPopupIntent.putExtra("gameVideoServerId", videoServerId);
            context.startActivity(videoPopupIntent);
            // Returning here holds back every other pending prompt until a later call, so a video
            // and an alert never start from the same call.
            return;
        }

        // Flags are cleared before the callback null check, so a call with a null alertCallback
        // still uses up these prompts without delivering them.
        if (scoringPromptRequired) {
            scoringPromptRequired = false;
            NotifAlert notifAlert = new NotifAlert();
            notifAlert.setNotifAlertTitle(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", null));
            // The wording follows the game's current score visibility at the moment of showing,
            // not at the moment the flag was set.
            if (gameManager.isShowGameUserScores()) {
                notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.event_scoreboards_visible, "event_scoreboards_visible", null));
            } else {
                notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.event_scoreboards_hidden, "event_scoreboards_hidden", null));
            }
            notifAlert.setSenderId(Extras.FAKE_GAME_MASTER_USER_ID);
            notifAlert.setNotifAlertAction(null);
            if (alertCallback != null) {
                alertCallback.passNotifAlertToVM(notifAlert);
            }
        }

        if (lowBatteryWarningRequired) {
            lowBatteryWarningRequired = false;
            NotifAlert notifAlert = new NotifAlert();
            notifAlert.setNotifAlertTitle(StringTranslator.getInstance(context).localizedStringForKey(R.string.transfer_notification_title, "transfer_notification_title", null));
            notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.transfer_notification_message, "transfer_notification_message", null));
            notifAlert.setNotifAlertAction(StringTranslator.getInstance(context).localizedStringForKey(R.string.transfer_notification_action, "transfer_notification_action", null));
            // This is the only alert with the start_device_transfer action type. Its handling lies
            // with the callback's receiver.
            notifAlert.setNotifAlertActionType("start_device_transfer");
            notifAlert.setSenderId(Extras.FAKE_GAME_MASTER_USER_ID);
            if (alertCallback != null) {
                alertCallback.passNotifAlertToVM(notifAlert);
            }
        }

        if (messageOptionsUpdateRequired) {
            messageOptionsUpdateRequired = false;
            NotifAlert notifAlert = new NotifAlert();
            notifAlert.setNotifAlertTitle(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", null));
            String newMessagingOption = gameManager.getMessagingOption();
            // getMessagingOption() must not be null, since a switch on a null String throws. An
            // option not listed here leaves the alert message unset, but the alert is still sent.
            switch (newMessagingOption) {
                case "disabled" -> notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.team_gm_messaging_disabled, "team_gm_messaging_disabled", null));
                case "all" -> notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.team_gm_messaging_enabled, "team_gm_messaging_enabled", null));
                case "team_only" -> notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.team_messaging_enabled, "team_messaging_enabled", null));
                case "gm_only" -> notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_messaging_enabled, "gm_messaging_enabled", null));
                case "team messaging removed" -> notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.team_messaging_disabled, "team_messaging_disabled", null));
                case "gm messaging removed" -> notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_messaging_disabled, "gm_messaging_disabled", null));
            }
            notifAlert.setNotifAlertAction(null);
            notifAlert.setSenderId(Extras.FAKE_GAME_MASTER_USER_ID);
            if (alertCallback != null) {
                alertCallback.passNotifAlertToVM(notifAlert);
            }
        }

        if (messagePromptRequired) {
            messagePromptRequired = false;
            // Every queued event is drained in one call, one alert each, so a burst of messages
            // yields a burst of alerts.
            while (!messageEvents.isEmpty()) {
                MessageEvent messageEvent = messageEvents.remove(0);
                NotifAlert notifAlert = new NotifAlert();
                notifAlert.setNotifAlertTitle(messageEvent.getTitle());
                notifAlert.setNotifAlertMessage(messageEvent.getMessage());
                // Only events that report isMessage() get a reply action. Other events carry just
                // a title and message.
                if (messageEvent.isMessage()) {
                    notifAlert.setNotifAlertAction(StringTranslator.getInstance(context).localizedStringForKey(R.string.button_reply, "button_reply", null));
                    notifAlert.setNotifAlertActionType("reply_to_message");
                }
                // Example: with two events queued and isScheduledMessage true, the first gets the
                // team_all_managers title and the game master sender. The second keeps its own
                // title and uses its own actor id.
                if (isScheduledMessage) {
                    notifAlert.setNotifAlertTitle(StringTranslator.getInstance(context).localizedStringForKey(R.string.team_all_managers, "team_all_managers", null));
                    notifAlert.setSenderId(Extras.FAKE_GAME_MASTER_USER_ID);
                    isScheduledMessage = false;
                } else {
                    notifAlert.setSenderId(messageEvent.getActorId());
                }
                if (alertCallback != null) {
                    alertCallback.passNotifAlertToVM(notifAlert);
                }
            }
        }

        // The flag is cleared even when the current game is null or has new-task notifications
        // off, so the prompt is dropped rather than kept for later.
        if (taskGroupsUnlockedPromptRequired) {
            taskGroupsUnlockedPromptRequired = false;
            // getCurrentGame() is called twice; the null check on the first call guards the
            // second.
            if (gameManager.getCurrentGame() != null && gameManager.getCurrentGame().isShowNewTasksNotifications()) {
                NotifAlert notifAlert = new NotifAlert();
                notifAlert.setNotifAlertTitle(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", null));
                notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.alert_task_groups_unlocked, "alert_task_groups_unlocked", null));
                notifAlert.setNotifAlertAction(StringTranslator.getInstance(context).localizedStringForKey(R.string.button_show_tasks, "button_show_tasks", null));
                notifAlert.setNotifAlertActionType("show_unlocked_tasks");
                notifAlert.setSenderId(Extras.FAKE_GAME_MASTER_USER_ID);
                if (alertCallback != null) {
                    alertCallback.passNotifAlertToVM(notifAlert);
                }
            }
        }

        if (taskGroupsActivatedPromptRequired) {
            taskGroupsActivatedPromptRequired = false;
            if (gameManager.getCurrentGame() != null && gameManager.getCurrentGame().isShowNewTasksNotifications()) {
                NotifAlert notifAlert = new NotifAlert();
                notifAlert.setNotifAlertTitle(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", null));
                notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.alert_task_groups_unlocked, "alert_task_groups_unlocked", null));
                // Same text as the unlocked prompt above, but with no action button, so this alert
                // offers no way to jump to tasks.
                notifAlert.setNotifAlertAction(null);
                notifAlert.setSenderId(Extras.FAKE_GAME_MASTER_USER_ID);
                if (alertCallback != null) {
                    alertCallback.passNotifAlertToVM(notifAlert);
                }
            }
        }

        // Unlike the two task-group prompts above, this one ignores the game's new-task
        // notification setting.
        if (youUnlockedTasksPromptRequired) {
            youUnlockedTasksPromptRequired = false;
            NotifAlert notifAlert = new NotifAlert();
            notifAlert.setNotifAlertTitle(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", null));
            notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.alert_task_groups_unlocked_generic, "alert_task_groups_unlocked_generic", null));
            notifAlert.setNotifAlertAction(StringTranslator.getInstance(context).localizedStringForKey(R.string.button_show_tasks, "button_show_tasks", null));
            notifAlert.setNotifAlertActionType("show_unlocked_tasks");
            notifAlert.setSenderId(Extras.FAKE_GAME_MASTER_USER_ID);
            if (alertCallback != null) {
                alertCallback.passNotifAlertToVM(notifAlert);
            }
        }

        // Shown as a dialog straight away instead of through alertCallback, so it appears even
        // when alertCallback is null.
        if (sPinPromptRequired) {
            sPinPromptRequired = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String title = StringTranslator.getInstance(context).localizedStringForKey(R.string.alert_rejoin_title, "alert_rejoin_title", null);
            builder.setTitle(title);

            // getCurrentPlayer() must be non-null here. The player's rejoin PIN is passed as the
            // format argument of the localized message.
            String message = StringTranslator.getInstance(context).localizedStringForKey(R.string.alert_rejoin_message, "alert_rejoin_message", gameManager.getCurrentPlayer().getRejoinPin());
            builder.setMessage(message);

            String ok = StringTranslator.getInstance(context).localizedStringForKey(R.string.button_ok, "button_ok", null);
            builder.setPositiveButton(ok, null);

            builder.show();
        }

        // Each queued sharer code is removed and turned into one alert, so three codes give three
        // identical alerts in one call.
        if (sharedTaskReceived) {
            sharedTaskReceived = false;
            while (!sharers.isEmpty()) {
                sharers.remove(0);
                NotifAlert notifAlert = new NotifAlert();
                notifAlert.setNotifAlertTitle(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", null));
                notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.alert_task_groups_unlocked_shared, "alert_task_groups_unlocked_shared", null));
                notifAlert.setNotifAlertAction(StringTranslator.getInstance(context).localizedStringForKey(R.string.button_show_tasks, "button_show_tasks", null));
                notifAlert.setNotifAlertActionType("show_unlocked_tasks");
                notifAlert.setSenderId(Extras.FAKE_GAME_MASTER_USER_ID);
                if (alertCallback != null) {
                    alertCallback.passNotifAlertToVM(notifAlert);
                }
            }
        }

        // The flag alone triggers this prompt. The text depends only on whether grand total is
        // enabled when the prompt is shown.
        if (grandTotalPromptRequired) {
            grandTotalPromptRequired = false;
            NotifAlert notifAlert = new NotifAlert();
            notifAlert.setNotifAlertTitle(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", null));
            // Reads the game through GameManager.getInstance(context) instead of the gameManager
            // parameter. getCurrentGame() must be non-null at this point.
            if (GameManager.getInstance(context).getCurrentGame().getGrandTotalEnabled()) {
                notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_totaliser_message, "gm_action_enable_totaliser_message", null));
            } else {
                notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_disable_totaliser_message, "gm_action_disable_totaliser_message", null));
            }
            notifAlert.setSenderId(Extras.FAKE_GAME_MASTER_USER_ID);
            notifAlert.setNotifAlertAction(null);
            if (alertCallback != null) {
                alertCallback.passNotifAlertToVM(notifAlert);
            }
        }

        if (skipHotspotsPromptRequired) {
            skipHotspotsPromptRequired = false;
            NotifAlert notifAlert = new NotifAlert();
            notifAlert.setNotifAlertTitle(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", null));
            // As with scoring, the wording reflects the skip-hotspots setting when the prompt is
            // shown.
            if (gameManager.isSkipHotspotsAllowed()) {
                notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_skip_hotspots_message, "gm_action_enable_skip_hotspots_message", null));
            } else {
                notifAlert.setNotifAlertMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_disable_skip_hotspots_message, "gm_action_disable_skip_hotspots_message", null));
            }
            notifAlert.setSenderId(Extras.FAKE_GAME_MASTER_USER_ID);
            notifAlert.setNotifAlertAction(null);
            if (alertCallback != null) {
                alertCallback.passNotifAlertToVM(notifAlert);
            }
        }

        // Nothing shows if the player has no tribe or no captain is found for it, but the flag is
        // still cleared.
        if (captainChangePromptRequired) {
            captainChangePromptRequired = false;
            final Player me = gameManager.getCurrentPlayer();
            Player captain = null;
            // Reads the tribe from getCurrentPlayer() while me holds the same call's result. Both
            // are assumed to be the same player.
            if (gameManager.getCurrentPlayer().getTribe() != null) {
                captain = PlayerManager.getCaptainForTribe(context, me.getTribe().getServerId());
            }
            if (captain != null) {
                // Compares server ids with equals, so me.getServerId() must be non-null.
                if (me.getServerId().equals(captain.getServerId())) {
                    // I am the captain
                    if (!seenTribeCode) {
                        seenTribeCode = true;
                        // Games where players pick their own tribe get a plain "you are captain"
                        // dialog. Otherwise the team code is shown, and only when context is a
                        // MainMenuActivity; any other context shows nothing, yet seenTribeCode
                        // stays true.
                        if (gameManager.getCurrentGame().isPlayerSelectsTribe()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            String title = StringTranslator.getInstance(context).localizedStringForKey(R.string.single_notification_title, "single_notification_title", null);
                            builder.setTitle(title);

                            String message = StringTranslator.getInstance(context).localizedStringForKey(R.string.you_are_team_captain, "you_are_team_captain", null);
                            builder.setMessage(message);

                            String ok = StringTranslator.getInstance(context).localizedStringForKey(R.string.button_ok, "button_ok", null);
                            builder.setPositiveButton(ok, null);

                            builder.show();
                        } else {
                            if (context instanceof MainMenuActivity) {
                                ((MainMenuActivity) context).showTeamCode();
                            }
                        }
                    }
                } else {
                    // I am not the captain
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // A non-captain sees this dialog every time the flag is set, because
                    // seenTribeCode is not checked on this branch.
                    String title = StringTranslator.getInstance(context).localizedStringForKey(R.string.single_notification_title, "single_notification_title", null);
                    builder.setTitle(title);

                    // The captain's name is the format argument of the localized message.
                    String message = StringTranslator.getInstance(context).localizedStringForKey(R.string.your_captain_is, "your_captain_is", captain.getName());
                    builder.setMessage(message);

                    String ok = StringTranslator.getInstance(context).localizedStringForKey(R.string.button_ok, "button_ok", null);
                    builder.setPositiveButton(ok, null);

                    builder.show();
                }
            }
        }
    }

    /**
     * Receives alerts built by showMessagesIfNeeded(). The implementation decides how a NotifAlert
     * and its action type are presented.
     */
    public interface AlertCallback {
        /**
         * Called once per alert, in the order the prompts are checked, and for each drained
         * message or sharer in queue order.
         */
        void passNotifAlertToVM(NotifAlert notifAlert);
        void onShowTasks();

        void showRecipientList(int listType);
    }


}

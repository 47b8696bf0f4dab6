package uk.co.ixbeza.app.utils.constants;

/**
 * Action names for in-app broadcasts. Senders and receivers must use the same string, so changing
 * a value breaks any listener still using the old one.
 */
public class Broadcasting {

    /*
     * Unauthorised Access
     */
    public static final String UNAUTHORIZED = "uk.co.ixbeza.app.UNAUTHORIZED";

    /*
     * Expired event
     */
    public static final String EXPIRED_EVENT = "uk.co.ixbeza.app.EXPIRED_EVENT";

    /*
     * Did Change Route
     */
    public static final String DID_CHANGE_ROUTE = "uk.co.ixbeza.app.DID_CHANGE_ROUTE";

    /*
     * Game Finished
     */
    public static final String GAME_FINISHED = "uk.co.ixbeza.app.GAME_FINISHED";

    /*
     * Task Group Open
     */
    public static final String TASK_GROUP_OPEN = "uk.co.ixbeza.app.TASK_GROUP_OPEN";

    /*
     * Multi Join Event
     */
    public static final String MULTI_JOIN_DETECTED = "uk.co.ixbeza.app.MULTI_JOIN_DETECTED";

    /*
     * Local Player Joined Event
     */
    public static final String LOCAL_PLAYER_JOINED = "uk.co.ixbeza.app.LOCAL_PLAYER_JOINED";

    /*
     * Received Join Event For Unknown player
     */
    public static final String RECEIVED_JOIN_EVENT_FOR_UNKNOWN_PLAYER = "uk.co.ixbeza.app.RECEIVED_JOIN_EVENT_FOR_UNKNOWN_PLAYER";

    /*
     * Received Join Event
     */
    public static final String RECEIVED_JOIN_EVENT = "uk.co.ixbeza.app.RECEIVED_JOIN_EVENT";

    /*
     * Task Group Update
     */
    public static final String TASK_GROUP_UPDATE = "uk.co.ixbeza.app.TASK_GROUP_UPDATE";

    /*
     * Messaging Status Update
     */
    public static final String MESSAGING_STATUS_UPDATE = "uk.co.ixbeza.app.MESSAGING_STATUS_UPDATE";

    /*
     * Tab Changed to tasks
     */
    public static final String TAB_CHANGED_TASKS = "uk.co.ixbeza.app.TAB_CHANGED_TASKS";

    /*
     * Notifications Update
     */
    public static final String NOTIFICATIONS_UPDATE = "uk.co.ixbeza.app.NOTIFICATIONS_UPDATE";

    /*
     * Join Game too many teams
     */
    public static final String JOIN_GAME_TOO_MANY_TEAMS = "uk.co.ixbeza.app.JOIN_GAME_TOO_MANY_TEAMS";

    /*
     * Rejoin Game invalid user pin
     */
    public static final String REJOIN_GAME_INVALID_USER_PIN = "uk.co.ixbeza.app.REJOIN_GAME_INVALID_USER_PIN";

    /*
     * Rejoin Game invalid GM pin
     */
    public static final String REJOIN_GAME_INVALID_GM_PIN = "uk.co.ixbeza.app.REJOIN_GAME_INVALID_GM_PIN";

    /*
     * Host Left Event
     */
    public static final String HOST_LEFT_EVENT = "uk.co.ixbeza.app.HOST_LEFT_EVENT";

    /*
     * Connection Status
     */
    public static final String CONNECTION_STATUS = "uk.co.ixbeza.app.CONNECTION_STATUS";

    /*
     * Session Status
     */
    public static final String SESSION_STATUS = "uk.co.ixbeza.app.SESSION_STATUS";

    /*
     * Redraw Manual Geofences
     */
    public static final String REDRAW_GEOFENCES = "uk.co.ixbeza.app.REDRAW_GEOFENCES";
    /**
     * This is a plain key rather than a full action name, so it reads as an extra sent with
     * REDRAW_GEOFENCES, not as an action of its own.
     */
    public static final String REDRAW_CALLER = "REDRAW_CALLER";

    /*
     * Leaderboard Update
     */
    public static final String LEADERBOARD_UPDATE = "uk.co.ixbeza.app.LEADERBOARD_UPDATE";

    /*
     * Deep link open event
     */
    public static final String DEEP_LINK_OPENED = "uk.co.ixbeza.app.DEEP_LINK_OPENED";

    /*
     * All Tasks Completed
     */
    public static final String ALL_TASKS_COMPLETED = "uk.co.ixbeza.app.ALL_TASKS_COMPLETED";

    /*
     * Task Group Unlocked
     */
    public static final String TASK_GROUP_UNLOCKED = "uk.co.ixbeza.app.TASK_GROUP_UNLOCKED";

    /*
     * First install deep link
     */
    public static final String FIRST_INSTALL_DEEP_LINK = "uk.co.ixbeza.app.FIRST_INSTALL_DEEP_LINK";

    /*
     * Finish time for game change announcement
     */
    public static final String FINISH_TIME_CHANGED = "uk.co.ixbeza.app.services.GameStreamService.FINISH_TIME_CHANGED";

    /*
     * A stream message has been processed
     */
    public static final String STREAM_PROCESSED = "uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED";

    /*
     * A stream message needs to be acknowledged
     */
    public static final String MESSAGE_NEEDS_ACKNOWLEDGEMENT = "uk.co.ixbeza.app.services.GameStreamService.MESSAGE_NEEDS_ACKNOWLEDGEMENT";

    /*
     * Task Group Activated
     */
    public static final String TASK_GROUP_ACTIVATED = "uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED";

    /*
     * Received Host Reassign Event
     */
    public static final String RECEIVED_HOST_REASSIGN_EVENT = "uk.co.ixbeza.app.RECEIVED_HOST_REASSIGN_EVENT";

    /*
     * Received Progress Event
     */
    public static final String RECEIVED_PROGRESS_EVENT = "uk.co.ixbeza.app.RECEIVED_PROGRESS_EVENT";

    /*
     * Received Response Event
     */
    public static final String RECEIVED_RESPONSE_EVENT = "uk.co.ixbeza.app.RECEIVED_RESPONSE_EVENT";

}

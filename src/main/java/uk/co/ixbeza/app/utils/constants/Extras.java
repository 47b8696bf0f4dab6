/*
 * Holds the shared string keys for passing values between screens through intents and bundles. It
 * also holds fixed result values, a request code, numbered suggestion codes for error messages and
 * a few fixed ids. A sender and a receiver must use the same constant, so changing a value breaks
 * any extra that was written with the old one.
 */
package uk.co.ixbeza.app.utils.constants;

/*
 * Intent extra keys and related constant values, kept in one place.
 */
public class Extras {

    public final static String PRE_AUTH_DATA = "PRE_AUTH_DATA";

    public final static String IS_REJOIN = "IS_REJOIN";


    public final static String IS_AR = "IS_AR";



    // Video files
    public final static String VIDEO_FILE = "VIDEO_FILE";
    public final static String TUTORIAL_VID_S3 = "TUTORIAL_VID_S3";
    /**
     * This is an int request code, not an extra key. Its value 1 is also used by TRY_AGAIN, which
     * belongs to a separate set of codes.
     */
    public static final int RESULT_LOAD_MAP = 1;

    // Map loading keys
    public final static String LOAD_MAP = "LOAD_MAP";
    public final static String LOAD_URL = "LOAD_URL";

    // This is the game code to connect to a game
    public final static String GAME_CODE = "GAME_CODE";

    // Keys for passing steps, tasks and task groups through intents
    public final static String STEP = "STEP";
    public final static String TASK = "TASK";
    public final static String TASK_GROUP = "TASK_GROUP";

    public final static String STEP_COMPLETE = "STEP_COMPLETE";

    public final static String LOADING_TUTORIAL_VIDEO = "LOADING_TUTORIAL_VIDEO";

    public final static String UNLOCK_COMPLETE = "UNLOCK_COMPLETE";

    public final static String UNLOCK_TYPE = "UNLOCK_TYPE";

    /**
     * buildForStepAR puts the AR step's S3 key on the VuforiaActivity intent under this key.
     */
    public final static String S3_KEY = "S3_KEY";
    public final static String PRE_LOADED = "PRE_LOADED";

    // For the method selection options
    public final static String FRAGMENT_ACTION = "FRAGMENT_ACTION";

    // Notification messaging
    public final static String NOTIF_ALERT_DATA = "Notif alert data";
    /**
     * These keys equal their names, unlike NOTIF_ALERT_DATA just above, whose value contains
     * spaces and differs from its name.
     */
    public final static String NOTIFICATION_ID = "NOTIFICATION_ID";
    public final static String SECONDARY_FRAGMENT_ACTION = "SECONDARY_FRAGMENT_ACTION";
    public final static String REPLY_TO_GM = "REPLY_TO_GM";
    public final static String REPLY_SENDER_ID = "REPLY_SENDER_ID";

    public final static String LICENSEE_MAP_TAG = "LICENSEE_MAP";

    public final static String SKIPPED = "SKIPPED";
    public final static String RESULT = "RESULT";

    // Alert actions
    public final static String ALERT_ACTION_TO_SYSTEM_SETTINGS = "Take to system settings";

    //Exit Game
    public final static String ALERT_ACTION_EXIT_GAME = "Exit game";

    public final static String PERFORMANCE_TAG = "Performance";

    // Result values
    public final static String RESULT_QUESTION_CORRECT = "QUESTION_CORRECT";
    /**
     * These are values rather than key names, so a receiver has to compare against these exact
     * strings.
     */
    public final static String RESULT_QUESTION_INCORRECT = "QUESTION_INCORRECT";
    public final static String RESULT_QUESTION_POINTS_FEEDBACK = "QUESTION_POINTS_FEEDBACK";
    public final static String RESULT_CHALLENGE_COMPLETE = "CHALLENGE_COMPLETE";

    // Suggested user actions for error messages
    public final static Integer TRY_AGAIN = 1;
    /**
     * The suggestion codes run from 1 to 17 with no gaps and each is distinct, so a new code would
     * take 18.
     */
    public final static Integer CHECK_GAME_CODE_IS_VALID = 2;
    public final static Integer CONTACT_ORGANISER_TO_CONFIRM = 3;
    public final static Integer CONTACT_ORGANISER_FOR_SUPPORT = 4;
    public final static Integer CHECK_ACTIVITY_START = 5;
    public final static Integer TRY_AGAIN_LATER = 6;
    public final static Integer CONTACT_ORGANISER_TO_RESOLVE = 7;
    public final static Integer CONTACT_ORGANISER_TO_CHECK_WHY = 8;
    public final static Integer CHECK_INTERNET_CONNECTION = 9;
    public final static Integer TRY_MOVING_OR_OTHER_NETWORK = 10;
    public final static Integer ENABLE_LOCATION_SERVICES = 11;
    public final static Integer MOVE_IN_FIGURE_OF_EIGHT = 12;
    public final static Integer MOVE_ELSEWHERE = 13;
    public final static Integer TRY_ENTERING_CODE_MANUALLY = 14;
    public final static Integer CHECK_YOUR_PIN = 15;
    public final static Integer CHECK_LOGIN = 16;
    public final static Integer CONTACT_ORGANISER_FOR_LOGIN = 17;
    /**
     * This is a string key placed after the codes and is not one of the numbered suggestions.
     */
    public final static String CHALLENGE_FILE_SUBMITTED = "CHALLENGE_FILE_SUBMITTED";

    // Question specific values
    public final static String BUNDLE_INDEX_OF_CHECKED_BOXES = "BUNDLE_INDEX_OF_CHECKED_BOXES";
    public final static String SELECTED_MULTIPLE_CHOICE_ANSWERS = "SELECTED_MULTIPLE_CHOICE_ANSWERS";
    public final static String QUESTION_TIME = "QUESTION_TIME";
    public final static String QUESTION_REMAINING_ATTEMPTS = "QUESTION_REMAINING_ATTEMPTS";
    public final static String TIME_UP = "TIME_UP";
    public final static String BATT_LESS_THAN_TEN = "BATT_LESS_THAN_TEN";
    public final static String POINTS = "POINTS";
    public final static String POINTS_TO_SHOW = "POINTS_TO_SHOW";


    // Route map keys
    public static final String MAP = "MAP";
    public static final String FIRST_STEP = "FIRST_STEP";
    public static final String LAST_STEP = "LAST_STEP";
    public static final String GAMES_MASTER = "GAMES_MASTER";
    /**
     * These are fixed int values rather than extra keys, unlike the string constants around them.
     */
    public static final int FAKE_GAME_MASTER_USER_ID = 273562629;
    public static final int FAKE_MAP_SERVER_ID = 893257823;
    public static final String PLAYER_ID = "PLAYER_ID";
    public static final String TIMER_PROMPT_COMPLETE = "TIMER_PROMPT_COMPLETE";
    public static final String STEP_SHARED = "STEP_SHARED";

    /**
     * Its value contains spaces and differs from the constant name, so search for the constant
     * rather than its text.
     */
    public final static String QR_BITMAP_PATH = "QR bitmap path";

    /**
     * This is a one-character value, so any code reading it must match this exact string.
     */
    public final static String CAPTAIN_IDENTIFIER = "c";


}

/*
 * Defines string constants for app settings and session state. Callers use these constants instead
 * of literal strings, so every read and write of an entry uses the same key. Most values repeat
 * their constant name, but some do not. The value, not the constant name, is the actual key.
 */
package uk.co.ixbeza.app.utils.constants;

public class PrefsConstants {
    /**
     * Its value is a short string that does not repeat the constant name, unlike the entry keys
     * that follow.
     */
    public static final String GLOBAL_SHARED_PREFS = "WG_PREFS";
    /**
     * Every value from here down must stay unique within the class, because two constants with
     * equal strings would refer to the same entry.
     */
    public static final String GAME_ID = "GAME_ID";
    public static final String TEAM_ID = "TEAM_ID";
    public static final String TRIBE_ID = "TRIBE_ID";
    public static final String THEME_ID = "THEME_ID";
    public static final String UPDATE_CODE = "UPDATE_CODE";
    public static final String REJOIN_PIN = "REJOIN_PIN";
    public static final String TEAM_IMAGE_FILE = "TEAM_IMAGE_FILE";
    public static final String FILE_PATH = "FILE_PATH";
    public static final String ROUTE_ID = "ROUTE_ID";
    public static final String COMPASS_PRESENT = "COMPASS_PRESENT";
    public static final String SCOREBOARD_ALLOWED = "SCOREBOARD_ALLOWED";
    public static final String SCOREBOARD_FOR_TRIBES_ALLOWED = "SCOREBOARD_FOR_TRIBES_ALLOWED";
    public static final String TEAM_PINS_ALLOWED = "TEAM_PINS_ALLOWED";
    public static final String SKIP_HOTSPOTS_ALLOWED = "SKIP_HOTSPOTS_ALLOWED";
    public static final String AUTH_TOKEN = "AUTH_TOKEN";
    public static final String AUTH_IDENTIFIER = "AUTH_IDENTIFIER";
    public static final String PLAYER_UUID = "PLAYER_UUID";
    public static final String GAME_IN_PROGRESS = "GAME_IN_PROGRESS";
    public static final String GAME_PAUSED = "GAME_PAUSED";
    public static final String GAME_LOADED = "GAME_LOADED";
    public static final String BATTERY_LEVEL_LOW = "BATTERY_LEVEL_LOW";
    public static final String TUTORIAL_HAS_BEEN_SHOWN = "TUTORIAL_HAS_BEEN_SHOWN";
    public static final String DEFAULT_MAP_TYPE = "DEFAULT_MAP_TYPE";
    public static final String MESSAGING_OPTION = "MESSAGING_OPTION";
    public static final String TG_COACH_SHOWN = "TG_COACH_SHOWN";
    public static final String TG_COACH_INITIATED_AT_START = "TG_COACH_INITIATED_AT_START";
    /**
     * This constant's value reads as the next constant's name, and the next constant's value reads
     * as this one's. Only the string value acts as the key, so the two values must stay distinct,
     * and changing either one would stop matching what was written under the old string.
     */
    public static final String MAPCYCLE_COACHMARK_SHOWN = "MAP_CYCLE_COACHMARK_INITIATED_AT_START";
    public static final String MAPCYCLE_COACHMARK_INITIATED_AT_START = "MAP_CYCLE_COACHMARK_SHOWN";
    public static final String MESSAGE_COACHMARK_SHOWN = "MESSAGE_COACHMARK_SHOWN";
    public static final String COACHMARKS_SKIPPED = "COACHMARKS_SKIPPED";
    public static final String ONJOIN_COACHMARKS_SHOWN = "ONJOIN_COACHMARKS_SHOWN";
    public static final String INTERNAL_MAP_COACHMARK_SHOWN = "INTERNAL_MAP_COACHMARK_SHOWN";
    public static final String IR_COACHMARK_SHOWN = "IR_COACHMARK_SHOWN";
    public static final String EXTERNAL_MAP_COACHMARK_SHOWN = "EXTERNAL_MAP_COACHMARK_SHOWN";
    public static final String LAST_STREAM_TIME = "LAST_STREAM_TIME";
    public static final String DEEPLINK_CODE = "DEEPLINK_CODE";
    public static final String FIRST_INSTALL_DEEPLINK_CODE = "FIRST_INSTALL_DEEPLINK_CODE";
    public static final String DEEPLINK_PROCESSED = "DEEPLINK_PROCESSED";
}

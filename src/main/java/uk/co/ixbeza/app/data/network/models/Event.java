/*
 * Models one activity record the server sends, decoded by Gson. It holds the game user and actor
 * ids, a verb string, the type and id of the object it concerns, a creation time kept as the raw
 * string, an activity unique id, a retro flag and a Parameters payload. The top level has getters
 * only, so Gson fills an Event and callers then read it. Every top-level field is a wrapper or
 * object type, so a key missing from the JSON reads back as null, never as 0 or false.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.TaskGroup;

/**
 * Event sent by the server
 * <p/>
 */

public class Event {

    /**
     * Known values for the verb field. Some constant names differ from their values:
     * TOGGLED_SCOREBOARD holds toggled and EXPIRED_TASK holds expired, so match on the constant
     * rather than on a guessed string.
     */
    public static class VERB {
        public static final String ACTIVATED = "activated";
        public static final String TOGGLED_SCOREBOARD = "toggled";
        public static final String UPDATED_GAMEPLAY_DURATION = "updated_gameplay_duration";
        public static final String UPDATED_DISABLE_SCOREBOARD_MINUTES = "updated_disable_scoreboard_minutes";
        public static final String UPDATED_FINISH = "updated_finish";
        public static final String UPDATED_MESSAGING = "updated_messaging";
        public static final String UPDATED_CONTACT_NUMBER = "updated_contact_number";
        public static final String INFORMED = "informed";
        public static final String MESSAGED = "messaged";
        public static final String VIDEO_ACTIVATED = "video_activated";
        public static final String ASSIGNED = "assigned";
        public static final String ASSIGNED_CAPTAIN = "assigned_captain";
        public static final String SHARED = "shared";
        public static final String COMPLETED = "completed";
        public static final String EXPIRED_TASK = "expired";
        public static final String REJOIN_PIN = "rejoin_pin";
        public static final String UNLOCKED_COLLECTABLE = "unlocked_collectable_for_player";
        public static final String COLLECTABLE_UNLOCK = "collectable_unlock";
        public static final String SKIP_HOTSPOTS = "skip_hotspots";
        public static final String SUBMITTED = "submitted";
        public static final String SEQUENCE_UNLOCK = "sequence_unlock";
        public static final String UNLOCKED = "unlocked";
        public static final String UNLOCKED_FOR_PLAYER = "unlocked_for_player";
        public static final String PAUSED = "paused";
        public static final String JOINED = "joined";
        public static final String TOGGLE_GOAL_PAGE = "updated_goal_page";
        public static final String TOGGLE_PHOTO_WALL = "updated_photo_wall";
        public static final String MESSAGE_SCHEDULED = "message_scheduled";
    }

    @SerializedName("game_user_id")
    @Expose
    Integer gameUserId;

    @SerializedName("actor_id")
    @Expose
    Integer actorId;

    /**
     * Compare with the VERB constants using equals; a verb outside that list still decodes as its
     * plain string.
     */
    @SerializedName("verb")
    @Expose
    String verb;

    @SerializedName("obj_id")
    @Expose
    Integer objectId;

    @SerializedName("obj_type")
    @Expose
    String objectType;

    /**
     * Any nested part the JSON lacks decodes as null, so read each one through a null check.
     */
    @SerializedName("parameters")
    @Expose
    Parameters parameters;

    /**
     * Kept as the server's raw string; no parsing into a date happens here.
     */
    @SerializedName("created_at")
    @Expose
    String createdAt;

    @SerializedName("activity_unique_id")
    @Expose
    String activityUniqueId;

    @SerializedName("retro")
    @Expose
    Boolean retro;

    /**
     * Returns the wrapper, so unboxing it in a condition throws NullPointerException when the
     * retro key was absent.
     */
    public Boolean getRetro() {
        return retro;
    }

    public Integer getGameUserId() {
        return gameUserId;
    }

    public Integer getActorId() {
        return actorId;
    }

    public String getVerb() {
        return verb;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getActivityUniqueId() {
        return activityUniqueId;
    }

    /**
     * Payload of an Event. Several parts reuse the database models Step, Player, TaskGroup and
     * GameVideo, and also ManagerResponse.GrandTotal. Changing the fields of those classes
     * therefore changes how event payloads decode.
     */
    public static class Parameters {

        @SerializedName("name")
        @Expose
        String name;

        @SerializedName("game")
        @Expose
        Game game;

        @SerializedName("step")
        @Expose
        Step step;

        @SerializedName("player")
        @Expose
        Player player;

        @SerializedName("message")
        @Expose
        Message message;

        @SerializedName("toggle_team_messaging")
        @Expose
        ToggleTeamMessaging toggleTeamMessaging;

        @SerializedName("toggle_gm_messaging")
        @Expose
        ToggleGMMessaging toggleGMMessaging;

        @SerializedName("scoreboard")
        @Expose
        Scoreboard scoreboard;

        @SerializedName("scoreboard_visibility_for_tribes")
        @Expose
        ScoreboardVisibilityForTribes scoreboardVisibilityForTribes;

        @SerializedName("task_group")
        @Expose
        TaskGroup taskGroup;

        /**
         * Declared as Object, so Gson chooses the Java type from the JSON shape: an array becomes
         * a List, an object becomes a map, and a number becomes a Double. A user id of 7 therefore
         * comes back as 7.0.
         */
        @SerializedName("game_users")
        @Expose
        Object gameUsers;

        /**
         * Stays null when absent; because the field is an Integer, a value with a fraction such as
         * 2.5 fails to decode.
         */
        @SerializedName("incremented")
        @Expose
        Integer incremented;

        @SerializedName("task")
        @Expose
        Task task;

        @SerializedName("collectable")
        @Expose
        Collectable collectable;

        @SerializedName("game_video")
        @Expose
        GameVideo gameVideo;

        /**
         * Reuses the GrandTotal type from ManagerResponse, so the same JSON shape serves both
         * classes.
         */
        @SerializedName("grand_total")
        @Expose
        ManagerResponse.GrandTotal grandTotal;

        public String getName() {
            return name;
        }

        public Game getGame() {
            return game;
        }

        public Step getStep() {
            return step;
        }

        public Player getPlayer() {
            return player;
        }

        public Message getMessage() {
            return message;
        }

        public Scoreboard getScoreboard() {
            return scoreboard;
        }

        public ScoreboardVisibilityForTribes getScoreboardVisibilityForTribes() {
            return scoreboardVisibilityForTribes;
        }
        public ToggleTeamMessaging getToggleTeamMessaging() {
            return toggleTeamMessaging;
        }
        public ToggleGMMessaging getToggleGMMessaging() {
            return toggleGMMessaging;
        }

        public TaskGroup getTaskGroup() {
            return taskGroup;
        }

        public Object getGameUsers() {
            return gameUsers;
        }

        public Integer getIncremented() {
            return incremented;
        }

        public Task getTask() {
            return task;
        }

        public Collectable getCollectable() {
            return collectable;
        }

        public GameVideo getGameVideo() {
            return gameVideo;
        }

        public ManagerResponse.GrandTotal getGrandTotal() {
            return grandTotal;
        }

        /**
         * Scoreboard, ScoreboardVisibilityForTribes, ToggleTeamMessaging and ToggleGMMessaging
         * share one shape: an object with a single visibility key read as a Boolean. Only the two
         * messaging toggles have setters.
         */
        public static class Scoreboard {

            @SerializedName("visibility")
            @Expose
            Boolean visibility;

            public Boolean getVisibility() {
                return visibility;
            }
        }

        public static class ScoreboardVisibilityForTribes {

            @SerializedName("visibility")
            @Expose
            Boolean visibility;

            public Boolean getVisibility() {
                return visibility;
            }
        }

        public static class ToggleTeamMessaging {

            @SerializedName("visibility")
            @Expose
            Boolean visibility;

            public Boolean getVisibility() {
                return visibility;
            }

            public void setVisibility(Boolean visibility) {
                this.visibility = visibility;
            }
        }

        public static class ToggleGMMessaging {

            @SerializedName("visibility")
            @Expose
            Boolean visibility;

            public Boolean getVisibility() {
                return visibility;
            }

            public void setVisibility(Boolean visibility) {
                this.visibility = visibility;
            }
        }

        /**
         * A message received inside an event, separate from BaseResponse.Message, which is used
         * for sending. id and deleted are primitives, so a missing key decodes as 0, while
         * acknowledgement and minutes stay null when absent.
         */
        public static class Message {

            @SerializedName("id")
            @Expose
            private int id;

            @SerializedName("deleted")
            @Expose
            int deleted;

            @SerializedName("text")
            @Expose
            String text;

            @SerializedName("acknowledgement")
            @Expose
            Boolean acknowledgement;

            @SerializedName("minutes")
            @Expose
            Integer minutes;

            public int getId() {
                return id;
            }

            public String getText() {
                return text;
            }

            public Boolean getAcknowledgement() {
                return acknowledgement;
            }

            public Integer getMinutes() {
                return minutes;
            }

            public int getDeleted() {
                return deleted;
            }
        }

        /**
         * Task and Collectable each carry only an int id, which is 0 if the JSON omitted it.
         */
        public static class Task {

            @SerializedName("id")
            @Expose
            private int id;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

        }

        public static class Collectable {

            @SerializedName("id")
            @Expose
            private int id;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

        }

        /**
         * Game settings carried by an event; each field is a wrapper and reads null when its key
         * is absent.
         */
        public static class Game {

            @SerializedName("finish")
            @Expose
            String finish;

            @SerializedName("paused")
            @Expose
            Boolean paused;

            @SerializedName("messaging_option")
            @Expose
            String messagingOption;

            @SerializedName("scoreboard_disabled_minutes")
            @Expose
            Integer scoreboardDisabledMinutes;

            @SerializedName("gameplay_duration_minutes")
            @Expose
            Integer gamePlayDurationMinutes;

            @SerializedName("name")
            @Expose
            String name;

            @SerializedName("sequenced_hotspots_permit_skip")
            @Expose
            Boolean sequencedHotspotsPermitSkip;

            @SerializedName("goal_page_enabled")
            @Expose
            Boolean goalPageEnabled;

            @SerializedName("photo_wall_enabled")
            @Expose
            Boolean photoWallEnabled;

            public String getFinish() {
                return finish;
            }

            /**
             * Returns the Boolean wrapper, so it is null rather than false when the paused key is
             * absent.
             */
            public Boolean isPaused() {
                return paused;
            }

            public String getMessagingOption() {
                return messagingOption;
            }

            public void setMessagingOption(String messagingOption) {
                this.messagingOption = messagingOption;
            }

            /**
             * Unboxes the Integer field, so it throws NullPointerException when
             * scoreboard_disabled_minutes was not in the JSON; the same holds for
             * getGamePlayDurationMinutes.
             */
            public int getScoreboardDisabledMinutes() {
                return scoreboardDisabledMinutes;
            }

            /**
             * The int argument is boxed, so after a setter call the matching getter no longer
             * throws.
             */
            public void setScoreboardDisabledMinutes(int scoreboardDisabledMinutes) {
                this.scoreboardDisabledMinutes = scoreboardDisabledMinutes;
            }

            public int getGamePlayDurationMinutes() {
                return gamePlayDurationMinutes;
            }

            public void setGamePlayDurationMinutes(int gamePlayDurationMinutes) {
                this.gamePlayDurationMinutes = gamePlayDurationMinutes;
            }

            public String getName() {
                return name;
            }

            public Boolean getSequencedHotspotsPermitSkip() {
                return sequencedHotspotsPermitSkip;
            }

            public Boolean getGoalPageEnabled() {
                return goalPageEnabled;
            }

            public Boolean getPhotoWallEnabled() {
                return photoWallEnabled;
            }
        }
    }
}

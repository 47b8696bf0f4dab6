/*
 * Holds a game-session reply from the server as parsed by Gson, mapping snake_case JSON keys onto
 * fields through @SerializedName. Callers read the outcome with isSuccess and getError, then read
 * the game, theme, player identity, auth token and progress arrays through the getters. Only the
 * device identifier, starting task group and start time have setters, so code can fill those after
 * parsing. No method changes any other field.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Theme;

public class GameResponse {

    /**
     * Fixed error texts kept beside the error field. Compare getError() to them with equals, since
     * the parsed string is a separate instance from these constants.
     */
    public static class ERROR {
        public static final String TOO_MANY_TEAMS = "Too many teams";
        public static final String INVALID_PIN = "Invalid pin";
        public static final String MULTI_JOIN_DETECTED = "Duplicate";
    }

    /**
     * Primitive, so a reply without "success" reads as false. The same 0-or-false default applies
     * to teamCount, gameUserId, tribeId, version and permitSkip.
     */
    @SerializedName("success")
    @Expose
    private boolean success;

    @SerializedName("error")
    @Expose
    private String error;

    @SerializedName("team_count")
    @Expose
    private int teamCount;

    @SerializedName("game")
    @Expose
    private Game game;

    @SerializedName("auth_token")
    @Expose
    private String authToken;

    /**
     * The JSON key is "scheme" even though the field and its getter use the name theme.
     */
    @SerializedName("scheme")
    @Expose
    private Theme theme;

    @SerializedName("game_user_id")
    @Expose
    private int gameUserId;

    @SerializedName("tribe_id")
    @Expose
    private int tribeId;


    @SerializedName("game_user_name")
    @Expose
    private String name;


    @SerializedName("game_user_s3_key")
    @Expose
    private String s3Key;

    /**
     * Boxed, so getManager returns null when the key is missing, and unboxing that straight into a
     * boolean throws NullPointerException.
     */
    @SerializedName("manager")
    @Expose
    private Boolean manager;
    
    @SerializedName("device_identifier")
    @Expose
    private String deviceIdentifier;

    public Game getGame() {
        return game;
    }

    public Theme getTheme() {
        return this.theme;
    }

    public int getGameUserId() {
        return this.gameUserId;
    }

    public int getTribeId() {
        return this.tribeId;
    }

    public String getName() {
        return this.name;
    }

    public String getS3Key() {
        return this.s3Key;
    }

    public Boolean getManager() {
        return this.manager;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public int getTeamCount() {
        return this.teamCount;
    }


    public String getError() {
        return this.error;
    }

    public String getDeviceIdentifier() {
        return this.deviceIdentifier;
    }

    public void setDeviceIdentifier(String id) {
        this.deviceIdentifier = id;
    }


    @SerializedName("rejoin_pin")
    @Expose
    private String rejoinPin;

    /**
     * These arrays stay null, not empty, when their keys are absent, so check them before
     * iterating.
     */
    @SerializedName("unlocked_task_group_ids")
    @Expose
    private Integer[] unlockedTaskGroupIds;

    @SerializedName("completed_task_ids")
    @Expose
    private Integer[] completedTaskIds;

    @SerializedName("completed_step_ids")
    @Expose
    private Integer[] completedStepIds;

    /**
     * Kept as a String, although the other ids in this class are int. setStartingTaskGroupId lets
     * code overwrite the parsed value.
     */
    @SerializedName("starting_task_group_id")
    @Expose
    private String startingTaskGroupId;


    public String getRejoinPin() {
        return rejoinPin;
    }

    public Integer[] getUnlockedTaskGroupIds() {
        return unlockedTaskGroupIds;
    }

    public Integer[] getCompletedTaskIds() {
        return completedTaskIds;
    }

    public Integer[] getCompletedStepIds() {
        return completedStepIds;
    }

    public String getStartingTaskGroupId() {
        return this.startingTaskGroupId;
    }

    public void setStartingTaskGroupId(String startingTaskGroupId) {
        this.startingTaskGroupId = startingTaskGroupId;
    }

    @SerializedName("version")
    @Expose
    private long version;

    public long getVersion() {
        return version;
    }

    @SerializedName("permit_skip")
    @Expose
    private boolean permitSkip;

    public boolean isPermitSkip(){
        return this.permitSkip;
    }

    @SerializedName("started_game_at")
    @Expose
    private String startedGameAt;

    public String getStartedGameAt() {
        return this.startedGameAt;
    }

    public void setStartedGameAt(String startingGameAt) {
        this.startedGameAt = startingGameAt;
    }
}

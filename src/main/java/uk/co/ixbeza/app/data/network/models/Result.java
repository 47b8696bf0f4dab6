/*
 * Records a step result with answers, points, an s3Key string, the attempts made, shared and
 * captain flags, and a game user id, mapped to JSON by Gson. The class has an implicit default
 * constructor, so the initializers run and missing keys keep their defaults. The primitive points,
 * attemptsMade and stepId default to 0.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Result {
    @Expose
    @SerializedName("answers")
    private ArrayList<String> answers;
    @Expose
    @SerializedName("points")
    private int points;
    @Expose
    @SerializedName("s3_key")
    private String s3Key;
    /**
     * Maps to the JSON key attempts, although the Java name adds Made.
     */
    @Expose
    @SerializedName("attempts")
    private int attemptsMade;
    @Expose
    @SerializedName("step_id")
    private int stepId;
    /**
     * Boxed, so isStepShared can return null if the JSON holds null or the setter receives null,
     * unlike the primitive captain flag.
     */
    @Expose
    @SerializedName("step_shared")
    private Boolean stepShared = false;

    @Expose
    @SerializedName("captain")
    boolean captain = false;

    /**
     * A String here, whereas ManagerResponse.Result carries game_user_id as an Integer.
     */
    @Expose
    @SerializedName("game_user_id")
    String gameUserId = null;


    public int getStepId() {
        return stepId;
    }

    public void setStepId(int stepId) {
        this.stepId = stepId;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<String> answers) {
        this.answers = answers;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getS3Key() {
        return s3Key;
    }

    public void setS3Key(String s3Key) {
        this.s3Key = s3Key;
    }

    public int getAttemptsMade() {
        return attemptsMade;
    }

    public void setAttemptsMade(int attemptsMade) {
        this.attemptsMade = attemptsMade;
    }

    public Boolean isStepShared() {
        return stepShared;
    }

    public void setStepShared(Boolean stepShared) {
        this.stepShared = stepShared;
    }

    public boolean isCaptain() {
        return captain;
    }

    public void setCaptain(boolean captain) {
        this.captain = captain;
    }

    public String getGameUserId() {
        return this.gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }
}

/*
 * Carries a player id, a step id, submitted and pretty answers, an attempt count and outcome
 * flags. Gson fills it from JSON, and it travels between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor write and read the same nine values in the same
 * order, and CREATOR lets Android rebuild instances from a Parcel. The public no-arg constructor
 * lets Gson run the field initializers, so lists start empty and flags start false when keys are
 * missing.
 */
package uk.co.ixbeza.app.data.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RealtimeResponse implements Parcelable {
    @Expose
    @SerializedName("player_id")
    private Integer playerId;
    @Expose
    @SerializedName("step_id")
    private Integer stepId;
    @Expose
    @SerializedName("answers")
    private ArrayList<String> answers = new ArrayList<>();

    @Expose
    @SerializedName("pretty_answers")
    private ArrayList<String> prettyAnswers = new ArrayList<>();

    @Expose
    @SerializedName("attempts")
    private int attempts;

    /**
     * The four Boolean flags default to false but are boxed, so a JSON null or a setter call with
     * null leaves them null.
     */
    @Expose
    @SerializedName("correct")
    private Boolean correct = false;

    @Expose
    @SerializedName("skipped")
    private Boolean skipped = false;

    @Expose
    @SerializedName("has_another_attempt")
    private Boolean hasAnotherAttempt = false;

    @Expose
    @SerializedName("force_progression")
    private Boolean forceProgression = false;

    public Integer getPlayerId() {
        return playerId;
    }

    public void setPlayerId(Integer playerId) {
        this.playerId = playerId;
    }

    public Integer getStepId() {
        return stepId;
    }

    public void setStepId(Integer stepId) {
        this.stepId = stepId;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<String> answers) {
        this.answers = answers;
    }

    public ArrayList<String> getPrettyAnswers() {
        return prettyAnswers;
    }

    public void setPrettyAnswers(ArrayList<String> prettyAnswers) {
        this.prettyAnswers = prettyAnswers;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public Boolean getCorrect() {
        return correct;
    }

    public void setCorrect(Boolean correct) {
        this.correct = correct;
    }

    public Boolean getSkipped() {
        return skipped;
    }


    public void setSkipped(Boolean skipped) {
        this.skipped = skipped;
    }

    public Boolean getHasAnotherAttempt() {
        return hasAnotherAttempt;
    }

    public void setHasAnotherAttempt(Boolean hasAnotherAttempt) {
        this.hasAnotherAttempt = hasAnotherAttempt;
    }


    public Boolean getForceProgression() {
        return forceProgression;
    }

    public void setForceProgression(Boolean forceProgression) {
        this.forceProgression = forceProgression;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering a field, or adding
     * one in only one of the two places, shifts every later value. readValue restores nulls for
     * the boxed fields.
     */
    private RealtimeResponse(Parcel in) {
        playerId = (Integer) in.readValue(Integer.class.getClassLoader());
        stepId = (Integer) in.readValue(Integer.class.getClassLoader());
        answers = in.createStringArrayList();
        prettyAnswers = in.createStringArrayList();
        // attempts is primitive, so it travels with readInt rather than readValue.
        attempts = in.readInt();
        correct = (Boolean) in.readValue(Boolean.class.getClassLoader());
        skipped = (Boolean) in.readValue(Boolean.class.getClassLoader());
        hasAnotherAttempt = (Boolean) in.readValue(Boolean.class.getClassLoader());
        forceProgression = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public RealtimeResponse() {

    }

    @Override
    public int describeContents() {
        // Zero declares that the parceled contents include no file descriptors.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(playerId);
        dest.writeValue(stepId);
        // writeStringList accepts a null list, and createStringArrayList then reads it back as
        // null.
        dest.writeStringList(answers);
        dest.writeStringList(prettyAnswers);
        dest.writeInt(attempts);
        dest.writeValue(correct);
        dest.writeValue(skipped);
        dest.writeValue(hasAnotherAttempt);
        dest.writeValue(forceProgression);
    }

    /**
     * Android looks up this public static field by the name CREATOR to unparcel instances, so it
     * must keep that name even though no code here references it.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<RealtimeResponse> CREATOR = new Parcelable.Creator<RealtimeResponse>() {
        @Override
        public RealtimeResponse createFromParcel(Parcel in) {
            return new RealtimeResponse(in);
        }

        @Override
        public RealtimeResponse[] newArray(int size) {
            return new RealtimeResponse[size];
        }
    };
}

/*
 * Step is a single game step that Gson fills from server JSON through its exposed fields and
 * ORMLite stores as a row of the steps table. A few fields go only one way: s3Key and pointsWon
 * come from JSON but have no column, while id, completed, attemptsMade, awardedPoints, correct,
 * submittedAnswers and submissionAsset are local columns that are never serialized. Scoring goes
 * either through answeredCorrectly, which picks a value from the per-attempt points list and adds
 * sharing points, or through assignPointsFeedback, which sums per-answer point strings for the
 * submitted answers. getIconType turns type, time limit, answer and asset type into an icon value,
 * and the collectable methods look up locked collectables in the database and unlock them through
 * GameManager.
 */
package uk.co.ixbeza.app.data.db.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;

import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.managers.GameManager;

@DatabaseTable(tableName = "steps")
public class Step {

    /**
     * The server's "id" goes into the server_id column and is separate from the locally generated
     * primary key id below; collectables and other rows refer to server ids, not local ones.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id", canBeNull = false)
    private int serverId;

    @Expose
    @SerializedName("order")
    @DatabaseField
    private int order;

    @Expose
    @SerializedName("text")
    @DatabaseField
    private String text;

    @Expose
    @SerializedName("time_limit")
    @DatabaseField(columnName = "time_limit")
    private int timeLimit;

    @Expose
    @SerializedName("recording_time_limit")
    @DatabaseField(columnName = "recording_time_limit")
    private int recordingTimeLimit;

    @Expose
    @SerializedName("step_index")
    @DatabaseField(columnName = "step_index")
    private int stepIndex;

    /**
     * The column is declared with a default of 1, so rows created without this value read back as
     * permitted.
     */
    @Expose
    @SerializedName("permit_later")
    @DatabaseField(defaultValue = "1", columnName = "permit_later")
    private boolean permitLater;

    @Expose
    @SerializedName("permit_pass")
    @DatabaseField(defaultValue = "1", columnName = "permit_pass")
    private boolean permitPass;


    /**
     * SERIALIZABLE columns store the whole list through Java serialization as a single value, so
     * the list cannot be queried element by element in SQL.
     */
    @Expose
    @SerializedName("answers")
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "answers")
    private ArrayList<Integer> answers;

    /**
     * getIconType treats null or -1 as "no correct option index", which makes the step an open
     * question; any other value makes it multiple choice.
     */
    @Expose
    @SerializedName("answer")
    @DatabaseField
    private Integer answer;

    /**
     * Entries line up by index with possibleAnswerPoints; assignPointsFeedback looks up the point
     * string at the same index as the matched answer.
     */
    @Expose
    @SerializedName("possible_answers")
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "possible_answers")
    private ArrayList<String> possibleAnswers;

    @Expose
    @SerializedName("positive_point_label")
    @DatabaseField(columnName = "positive_point_label")
    private String positivePointText;

    @Expose
    @SerializedName("negative_point_label")
    @DatabaseField(columnName = "negative_point_label")
    private String negativePointText;

    @Expose
    @SerializedName("enable_point_feedback")
    @DatabaseField(defaultValue = "0", columnName = "enable_point_feedback")
    private boolean enablePointFeedback = false;

    @Expose
    @SerializedName("multi_choice_reward_type")
    @DatabaseField(columnName = "multi_choice_reward_type")
    private String multiChoiceRewardType;

    /**
     * Point values are kept as strings and parsed with Integer.parseInt during scoring, so each
     * entry must be a plain integer or NumberFormatException is thrown.
     */
    @Expose
    @SerializedName("possible_answer_points")
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "possible_answer_points")
    private ArrayList<String> possibleAnswerPoints;

    /**
     * When this list is non-empty, assignPointsFeedback reads points from
     * possibleImageAnswerPoints instead of possibleAnswerPoints.
     */
    @Expose
    @SerializedName("possible_image_answers")
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "possible_image_answers")
    private ArrayList<ImageAnswer> possibleImageAnswers;

    @Expose
    @SerializedName("awarded_collectable_ids")
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "awarded_collectable_ids")
    private ArrayList<Integer> collectablesToAward;

    /**
     * Indexed by the position of the match in possibleAnswers, not by a position in
     * possibleImageAnswers.
     */
    @Expose
    @SerializedName("possible_image_answer_points")
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "possible_image_answer_points")
    private ArrayList<String> possibleImageAnswerPoints;

    /**
     * Points per attempt: index 0 is the value for a first-attempt success, index 1 for the
     * second, and so on. The list size is also the number of attempts counted by
     * getRemainingAttempts.
     */
    @Expose
    @SerializedName("points")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Integer> points;

    @Expose
    @SerializedName("congrats")
    @DatabaseField
    private String congrats;

    @Expose
    @SerializedName("expected_answer_count")
    @DatabaseField(columnName = "expected_answer_count")
    private int expectedAnswerCount;

    @Expose
    @SerializedName("answer_match_type")
    @DatabaseField(columnName = "answer_match_type")
    private String answerMatchType;

    @Expose
    @SerializedName("upload_media_selection")
    @DatabaseField(columnName = "upload_media_selection")
    private String uploadMediaSelection;

    @Expose
    @SerializedName("web_challenge_url")
    @DatabaseField(columnName = "web_challenge_url")
    private String webChallengeUrl;

    @Expose
    @SerializedName("ar_type")
    @DatabaseField(columnName = "ar_type")
    private String arType;

    @Expose
    @SerializedName("ar_type_file")
    @DatabaseField(columnName = "ar_type_file")
    private String arTypeFile;

    @Expose
    @SerializedName("ar_asset_file")
    @DatabaseField(columnName = "ar_asset_file")
    private String arAssetFile;

    @Expose
    @SerializedName("ar_preview_file")
    @DatabaseField(columnName = "ar_preview_file")
    private String arPreviewFile;

    @Expose
    @SerializedName("ar_wtc_file")
    @DatabaseField(columnName = "ar_wtc_file")
    private String arWtcFile;

    @Expose
    @SerializedName("ar_dat_file")
    @DatabaseField(columnName = "ar_dat_file")
    private String arDatFile;

    @Expose
    @SerializedName("ar_platform")
    @DatabaseField(columnName = "ar_platform")
    private String arPlatform;

    @Expose
    @SerializedName("ar_experience_url")
    @DatabaseField(columnName = "ar_experience_url")
    private String arExperienceUrl;

    @Expose
    @SerializedName("correct_message")
    @DatabaseField(columnName = "correct_message")
    private String correctMessage;

    @Expose
    @SerializedName("passed_question_text")
    @DatabaseField(columnName = "passed_question_text")
    private String passedQuestionText;

    /**
     * Compared against the ASSET_ constants in getIconType; a value outside them yields UNKNOWN
     * for question and presentation steps.
     */
    @Expose
    @SerializedName("asset_type")
    @DatabaseField(columnName = "asset_type")
    private String assetType;

    /**
     * Holds one of the TYPE constants and drives the outer switch in getIconType.
     */
    @Expose
    @SerializedName("type")
    @DatabaseField
    private String type;

    @Expose
    @SerializedName("map_id")
    @DatabaseField(columnName = "map_id")
    private int mapId;

    @Expose
    @SerializedName("asset")
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Asset asset;

    /**
     * A local-only asset with no JSON mapping, kept apart from the server-supplied asset above.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Asset submissionAsset;

    @Expose
    @SerializedName("feedbacks")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> feedbacks;

    @Expose
    @SerializedName("s3_key")
    private String s3Key;

    @Expose
    @SerializedName("enhanced")
    @DatabaseField(columnName = "enhanced", defaultValue = "0")
    private boolean enhanced = false;

    @DatabaseField(columnName = "completed", defaultValue = "0")
    private boolean completed;

    /**
     * A boxed Integer that incrementAttempts and getRemainingAttempts unbox, so it must be
     * non-null before either is called.
     */
    @DatabaseField(columnName = "attempts_made", defaultValue = "0")
    private Integer attemptsMade;

    @Expose
    @SerializedName("shared")
    @DatabaseField(columnName = "shared")
    private boolean shared = false;

    @Expose
    @SerializedName("facebook_sharing_text")
    @DatabaseField(columnName = "facebook_sharing_text")
    private String facebookSharingText;

    @Expose
    @SerializedName("twitter_sharing_text")
    @DatabaseField(columnName = "twitter_sharing_text")
    private String twitterSharingText;

    /**
     * Added on top of the attempt points in answeredCorrectly when the step is shared; it is
     * unboxed there.
     */
    @Expose
    @SerializedName("sharing_points")
    @DatabaseField(columnName = "sharing_points", defaultValue = "0")
    private Integer sharingPoints;

    /**
     * JSON-only like s3Key, so it is not restored from the database.
     */
    @Expose
    @SerializedName("points_won")
    private Integer pointsWon;

    /**
     * Local primary key generated by the database on insert; it has nothing to do with serverId.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Written by answeredCorrectly or assignPointsFeedback, whichever runs last.
     */
    @DatabaseField
    private int awardedPoints;

    @DatabaseField
    private boolean correct;

    @Expose
    @SerializedName("live_gameplay_review_countdown")
    @DatabaseField(columnName = "live_gameplay_review_countdown", defaultValue = "0")
    private int liveGameplayReviewCountdown;

    /**
     * isDistributedPoints compares this with "split" using case-sensitive equals.
     */
    @Expose
    @SerializedName("live_gameplay_point_distribution")
    @DatabaseField(columnName = "live_gameplay_point_distribution")
    private String liveGameplayPointDistribution;

    @Expose
    @SerializedName("text_player_only")
    @DatabaseField(columnName = "text_player_only")
    private String playerOnlyText;

    /**
     * Stored as the task_id foreign key and refreshed automatically on load, which
     * isDistributedPoints relies on when it reads the task's live-gameplay flag.
     */
    @DatabaseField(columnName = "task_id", foreign = true, foreignAutoRefresh = true)
    private Task task;

    /**
     * Filled locally with the player's answers and consumed by assignPointsFeedback, which
     * iterates it, so it must be non-null before scoring.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> submittedAnswers;

    /**
     * These strings must match the server's asset_type values exactly, because the switches in
     * getIconType compare them case-sensitively.
     */
    public static final String ASSET_AUDIO = "Audio";
    public static final String ASSET_VIDEO = "Video";
    public static final String ASSET_PICTURE = "Picture";
    public static final String ASSET_NONE = "None";
    /**
     * Values returned by getIconType; timed multiple choice has a single value, so its asset type
     * is not shown.
     */
    public enum ICON_TYPE {
        FEEDBACK, QUESTION_TEXT, QUESTION_TEXT_TIMED, QUESTION_PICTURE, QUESTION_PICTURE_TIMED,
        QUESTION_VIDEO, QUESTION_VIDEO_TIMED, QUESTION_AUDIO, QUESTION_AUDIO_TIMED, MULTIPLE_CHOICE,
        MULTIPLE_CHOICE_PICTURE, MULTIPLE_CHOICE_VIDEO, MULTIPLE_CHOICE_AUDIO, MULTIPLE_CHOICE_TIMED,
        PRESENTATION, PRESENTATION_PICTURE, PRESENTATION_VIDEO, PRESENTATION_AUDIO,
        CHALLENGE, PHOTO_CHALLENGE, VIDEO_CHALLENGE, UNLOCK, UNKNOWN;
    }
    /**
     * Server step type names. getIconType has no case for AR_CHALLENGE, UPLOAD or WEB_CHALLENGE,
     * so those steps get ICON_TYPE.UNKNOWN.
     */
    public static final class TYPE {
        public static final String FEEDBACK = "FeedbackStep";
        public static final String QUESTION = "QuestionStep";
        public static final String CHALLENGE = "ChallengeStep";
        public static final String PRESENTATION = "PresentationStep";
        public static final String PICTURE_CHALLENGE = "PictureChallengeStep";
        public static final String AR_CHALLENGE = "ARChallengeStep";
        public static final String VIDEO_CHALLENGE = "VideoChallengeStep";
        public static final String UPLOAD = "UploadStep";
        public static final String UNLOCK = "UnlockStep";
        public static final String WEB_CHALLENGE = "WebChallengeStep";
    }


    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public int getRecordingTimeLimit() {
        return recordingTimeLimit;
    }

    public void setRecordingTimeLimit(int timeLimit) {
        this.recordingTimeLimit = timeLimit;
    }


    public boolean getPermitLater() {
        return permitLater;
    }

    public void setPermitLater(boolean permitLater) {
        this.permitLater = permitLater;
    }

    public boolean isPermitPass() {
        return permitPass;
    }

    public void setPermitPass(boolean permitPass) {
        this.permitPass = permitPass;
    }

    public ArrayList<String> getPossibleAnswers() {
        return possibleAnswers;
    }

    public void setPossibleAnswers(ArrayList<String> possibleAnswers) {
        this.possibleAnswers = possibleAnswers;
    }

    public ArrayList<ImageAnswer> getPossibleImageAnswers() {
        return possibleImageAnswers;
    }

    public void setPossibleImageAnswers(ArrayList<ImageAnswer> possibleImageAnswers) {
        this.possibleImageAnswers = possibleImageAnswers;
    }

    public ArrayList<Integer> getCollectablesToAward() {
        return collectablesToAward;
    }

    public void setCollectablesToAward(ArrayList<Integer> collectables) {
        this.collectablesToAward = collectables;
    }

    public ArrayList<Integer> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<Integer> answers) {
        this.answers = answers;
    }

    public Integer getAnswer() {
        return answer;
    }

    public void setAnswer(Integer answer) {
        this.answer = answer;
    }

    public ArrayList<Integer> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<Integer> points) {
        this.points = points;
    }

    public ArrayList<String> getFeedbacks() {
        return feedbacks;
    }

    public void setFeedbacks(ArrayList<String> feedbacks) {
        this.feedbacks = feedbacks;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getCongrats() {
        return congrats;
    }

    public void setCongrats(String congrats) {
        this.congrats = congrats;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int id) {
        this.serverId = id;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public Asset getAsset() {
        return asset;
    }

    /**
     * Returns the first-attempt value, the largest reward by position; for points [10, 5, 2] this
     * is 10. An empty or null list throws.
     */
    public int getMaximumPoints() {
        return this.points.get(0);
    }

    public int getExpectedAnswerCount() {
        return expectedAnswerCount;
    }

    public void setExpectedAnswerCount(int expectedAnswerCount) {
        this.expectedAnswerCount = expectedAnswerCount;
    }

    public String getAnswerMatchType() {
        return answerMatchType;
    }

    public void setAnswerMatchType(String answerMatchType) {
        this.answerMatchType = answerMatchType;
    }

    public String getCorrectMessage() {
        return correctMessage;
    }

    public void setCorrectMessage(String correctMessage) {
        this.correctMessage = correctMessage;
    }

    public String getPassedQuestionText() {
        return passedQuestionText;
    }

    public void setPassedQuestionText(String passedQuestionText) {
        this.passedQuestionText = passedQuestionText;
    }

    public Integer getAttemptsMade() {
        return attemptsMade;
    }

    /**
     * Unboxes, adds one and reboxes the Integer field.
     */
    public void incrementAttempts() {
        attemptsMade++;
    }

    public void setAttemptsMade(Integer attemptsMade) {
        this.attemptsMade = attemptsMade;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Counts attempts left as the length of the points list minus attempts made; for points [10,
     * 5, 2] after one attempt this gives 2.
     */
    public int getRemainingAttempts() {
        return this.getPoints().size() - this.attemptsMade;
    }

    public int getMapId() {
        return mapId;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public int getAwardedPoints() {
        return awardedPoints;
    }

    public void setAwardedPoints(int awardedPoints) {
        this.awardedPoints = awardedPoints;
    }

    public ArrayList<String> getSubmittedAnswers() {
        return submittedAnswers;
    }

    public void setSubmittedAnswers(ArrayList<String> submittedAnswers) {
        this.submittedAnswers = submittedAnswers;
    }

    public String getArType() {
        return arType;
    }

    public String getArTypeFile() {
        return arTypeFile;
    }

    public String getArAssetFile() {
        return arAssetFile;
    }

    public String getArPreviewFile() {
        return arPreviewFile;
    }

    public String getArWtcFile() {
        return arWtcFile;
    }

    public String getArDatFile() {
        return arDatFile;
    }

    public String getArPlatform() {
        return arPlatform;
    }

    public String getArExperienceUrl() {
        return arExperienceUrl;
    }

    public Asset getSubmissionAsset() {
        return submissionAsset;
    }

    public void setSubmissionAsset(Asset submissionAsset) {
        this.submissionAsset = submissionAsset;
    }

    public String getFacebookSharingText() {
        return facebookSharingText;
    }

    public String getTwitterSharingText() {
        return twitterSharingText;
    }

    public Integer getPointsWon() {
        return pointsWon;
    }

    /**
     * A switch on a null String throws NullPointerException, so type must be set before this is
     * called, and assetType must be set for question and presentation steps.
     */
    public ICON_TYPE getIconType() {
        switch (type) {
            case TYPE.FEEDBACK:
                return ICON_TYPE.FEEDBACK;
            case TYPE.QUESTION:
                // Example: a QuestionStep with timeLimit 30 and answer 2 returns
                // MULTIPLE_CHOICE_TIMED whatever its asset is.
                if (timeLimit > 0) {
                    // Timed
                    if (getAnswer() == null || getAnswer() == -1) {
                        switch (getAssetType()) {
                            case ASSET_NONE:
                                return ICON_TYPE.QUESTION_TEXT_TIMED;
                            case ASSET_PICTURE:
                                return ICON_TYPE.QUESTION_PICTURE_TIMED;
                            case ASSET_AUDIO:
                                return ICON_TYPE.QUESTION_AUDIO_TIMED;
                            case ASSET_VIDEO:
                                return ICON_TYPE.QUESTION_VIDEO_TIMED;
                            default:
                                return ICON_TYPE.UNKNOWN;
                        }
                    } else
                        return ICON_TYPE.MULTIPLE_CHOICE_TIMED;
                } else {
                    // Not Timed
                    if (getAnswer() == null || getAnswer() == -1) {
                        // Example: timeLimit 0, answer -1 and assetType "Picture" return
                        // QUESTION_PICTURE.
                        switch (getAssetType()) {
                            case ASSET_NONE:
                                return ICON_TYPE.QUESTION_TEXT;
                            case ASSET_PICTURE:
                                return ICON_TYPE.QUESTION_PICTURE;
                            case ASSET_AUDIO:
                                return ICON_TYPE.QUESTION_AUDIO;
                            case ASSET_VIDEO:
                                return ICON_TYPE.QUESTION_VIDEO;
                            default:
                                return ICON_TYPE.UNKNOWN;
                        }
                    } else {
                        switch (getAssetType()) {
                            case ASSET_NONE:
                                return ICON_TYPE.MULTIPLE_CHOICE;
                            case ASSET_PICTURE:
                                return ICON_TYPE.MULTIPLE_CHOICE_PICTURE;
                            case ASSET_AUDIO:
                                return ICON_TYPE.MULTIPLE_CHOICE_AUDIO;
                            case ASSET_VIDEO:
                                return ICON_TYPE.MULTIPLE_CHOICE_VIDEO;
                            default:
                                return ICON_TYPE.UNKNOWN;
                        }
                    }
                }
            // The question branch never falls through to this case, because every path inside it
            // returns.
            case TYPE.PRESENTATION:
                switch (getAssetType()) {
                    case ASSET_NONE:
                        return ICON_TYPE.PRESENTATION;
                    case ASSET_PICTURE:
                        return ICON_TYPE.PRESENTATION_PICTURE;
                    case ASSET_AUDIO:
                        return ICON_TYPE.PRESENTATION_AUDIO;
                    case ASSET_VIDEO:
                        return ICON_TYPE.PRESENTATION_VIDEO;
                    default:
                        return ICON_TYPE.UNKNOWN;
                }
            case TYPE.CHALLENGE:
                return ICON_TYPE.CHALLENGE;
            case TYPE.PICTURE_CHALLENGE:
                return ICON_TYPE.PHOTO_CHALLENGE;
            case TYPE.VIDEO_CHALLENGE:
                return ICON_TYPE.VIDEO_CHALLENGE;
            case TYPE.UNLOCK:
                return ICON_TYPE.UNLOCK;
        }
        // Reached for null-free types with no case above, such as UploadStep or WebChallengeStep.
        return ICON_TYPE.UNKNOWN;
    }

    public String getS3Key() {
        return s3Key;
    }

    public void setS3Key(String s3Key) {
        this.s3Key = s3Key;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public boolean isEnhanced() {
        return enhanced;
    }

    public Integer getSharingPoints() {
        return sharingPoints;
    }

    public void setSharingPoints(Integer sharingPoints) {
        this.sharingPoints = sharingPoints;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean hasShared) {
        this.shared = hasShared;
    }

    public int getLiveGameplayReviewCountdown() {
        return liveGameplayReviewCountdown;
    }

    public void setLiveGameplayReviewCountdown(int liveGameplayReviewCountdown) {
        this.liveGameplayReviewCountdown = liveGameplayReviewCountdown;
    }

    public String getLiveGameplayPointDistribution() { return liveGameplayPointDistribution; }

    public void setLiveGameplayPointDistribution(String liveGameplayPointDistribution) {
        this.liveGameplayPointDistribution = liveGameplayPointDistribution;
    }

    public String getPlayerOnlyText() {
        return playerOnlyText;
    }

    public boolean isEnablePointFeedback() {
        return enablePointFeedback;
    }

    public String getMultiChoiceRewardType() {
        return multiChoiceRewardType;
    }

    public String getNegativePointText() {
        return negativePointText;
    }

    public String getPositivePointText() {
        return positivePointText;
    }

    public ArrayList<String> getPossibleAnswerPoints() {
        return possibleAnswerPoints;
    }

    public ArrayList<String> getPossibleImageAnswerPoints() {
        return possibleImageAnswerPoints;
    }

    public String getUploadMediaSelection() {
        return uploadMediaSelection;
    }

    public String getWebChallengeUrl() {
        return webChallengeUrl;
    }

    /**
     * Attempts are incremented first so the current try counts. Example: points [10, 5, 2] with no
     * earlier attempts gives attemptsMade 1 and 10 points; if shared with sharingPoints 3, the
     * award becomes 13.
     */
    public void answeredCorrectly() {
        incrementAttempts();
        setCorrect(true);
        int awardedPoints = calculatePointsToAwardForAttemptsMade(getAttemptsMade());
        if (isShared()) {
            awardedPoints += getSharingPoints();
        }
        setAwardedPoints(awardedPoints);
    }

    /**
     * How many points should be awarded for a successfully completing a step after a certain
     * number of attempts has been made
     * @param attemptsMade number of attempts made so far
     * @return int
     */
    public int calculatePointsToAwardForAttemptsMade(int attemptsMade) {
        // if the user has made more attempts than than the step
        // has points for return the final point value
        if (attemptsMade > getPoints().size())
            attemptsMade = getPoints().size();
        // After the clamp above, attempts beyond the list reuse the last value. For points [10, 5,
        // 2] and 5 attempts the index becomes 2, giving 2; the catch turns an out-of-range array
        // index into 0 points.
        try {
             return getPoints().get(attemptsMade - 1);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * Sums the point value of each submitted answer found among the possible answers. Example:
     * possibleAnswers [A, B, C], points ["5", "0", "2"] and submitted [A, C, A] give 5 for A and 2
     * for C. The second A finds no match because its entry was cleared, so the total is 7.
     */
    public int assignPointsFeedback() {
        // The scoring works on a copy of possibleAnswers. Clearing matched entries in the copy
        // leaves the stored list unchanged for later scoring or display.
        ArrayList<String> tempPossibleAnswers = new ArrayList<>(possibleAnswers);
        int total = 0;

        // Repeated submissions score only as many times as the answer appears in possibleAnswers,
        // and each appearance is matched at its first remaining index.
        for (String answer : getSubmittedAnswers()) {
            if (tempPossibleAnswers.contains(answer)) {
                int correctAnswersIndex;
                correctAnswersIndex = tempPossibleAnswers.indexOf(answer);
                // The image branch is chosen once per match from whether image answers exist at
                // all; the index still comes from the textual possibleAnswers list.
                if (!possibleImageAnswers.isEmpty()) {
                    int points = Integer.parseInt(getPossibleImageAnswerPoints().get(correctAnswersIndex));
                    total+=points;
                } else {
                    String pointValueString = getPossibleAnswerPoints().get(correctAnswersIndex);
                    int pointsValueInt = Integer.parseInt(pointValueString);
                    total+=pointsValueInt;
                }
                // Clear the possible answer that the submitted answer matched with so when the next loop
                // starts the possible answer for that index can no longer match, and indices stay aligned.
                tempPossibleAnswers.set(correctAnswersIndex, null);
            }
        }
        // Overwrites any award that answeredCorrectly set earlier, and also returns the total for
        // the caller.
        setAwardedPoints(total);
        return total;
    }

    /**
     * Determines whether or not the points for this step should be distributed according to the
     * answers given by the users or not
     *
     * @param gameManager manager holding the current game
     * @return true if the points are split between the users
     */
    public boolean isDistributedPoints(GameManager gameManager) {
        // The game comes from the manager's current game, so one must be loaded before this is
        // called.
        Game game = gameManager.getCurrentGame();

        // Short-circuit evaluation means the distribution string is read only when both the game
        // and the task are in live gameplay; all three conditions must hold to return true.
        return game.getLiveGameplay() && getTask().getLiveGameplay()
            && getLiveGameplayPointDistribution().equals("split");
    }

    /**
     * Returns the collectables awarded by this step that are not yet unlocked, found by looking up
     * each awarded server id in the local database. A null id list gives an empty result.
     */
    public ArrayList<Collectable> lockedCollectablesToAward(Context context) {
        ArrayList<Collectable> collectables = new ArrayList<>();
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        if (this.getCollectablesToAward() != null) {
            for (int awardedCollectableServerId : this.getCollectablesToAward()) {
                Collectable collectable = null;
                try {
                    // Matches on the collectable's server_id column and takes the first row; ids
                    // with no local row yield null and are skipped below.
                    collectable = databaseHelper.getCollectableDao().queryBuilder()
                            .where()
                            .eq("server_id", awardedCollectableServerId)
                            .queryForFirst();
                } catch (SQLException e) {
                    // A failed query is only logged, so that collectable is left out and the loop
                    // moves on to the rest.
                    e.printStackTrace();
                }
                if (collectable != null && !collectable.getUnlocked()) {
                    collectables.add(collectable);
                }
            }
        }

        return collectables;
    }

    public void unlockCollectables(Context context) {
        // This public entry point always asks for the popup view when unlocking.
        unlockCollectablesByCreatingResponses(true, context);
    }

    /**
     * The locked list is built once before the loop, so each collectable gets at most one response
     * per call, and ones already unlocked are not touched again.
     */
    private void unlockCollectablesByCreatingResponses(boolean showPopupView,Context context) {
        GameManager gameManager = GameManager.getInstance(context);

        // create and save response for every collectable that we got from the step
        for (Collectable collectableToAward : this.lockedCollectablesToAward(context)) {
            // Each unlock creates and saves a response through the collectable, using the shared
            // GameManager instance.
            collectableToAward.unlockByCreatingResponse(context, gameManager, showPopupView);
        }
    }

    /**
     * Reports whether multiple-choice rewards are all-or-nothing rather than per-answer points.
     */
    public boolean isBooleanMultipleChoice() {
        // if no reward type is present default to boolean points
        if (getMultiChoiceRewardType() == null) {
            return true;
        }

        // Case-insensitive, so "Boolean" or "BOOLEAN" also count as boolean; any other value
        // returns false.
        return getMultiChoiceRewardType().equalsIgnoreCase("boolean");
    }

}

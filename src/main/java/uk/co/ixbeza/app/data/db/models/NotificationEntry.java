/*
 * Persists one notification in the notifications table: a verb and message, the acting and
 * affected players, an optional step and task group, points won, a time string, several flags and
 * a serialized list of game user strings. Unlike the other models its fields carry no Expose
 * annotations, and only gameUsers names a JSON key. Everything else is plain get and set, with
 * getMarked the one accessor that converts a null value.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "notifications")
public class NotificationEntry {
    @DatabaseField
    private String verb;

    /**
     * actor and player are separate foreign columns into the Player table, each loaded on query
     * through foreignAutoRefresh.
     */
    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    private Player actor;

    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    private Player player;

    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    private Step step;

    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    private TaskGroup taskGroup;

    @DatabaseField
    private String message;

    @DatabaseField(columnName = "points_won")
    private Integer pointsWon;

    /**
     * Kept as a raw string; no parsing happens in this class.
     */
    @DatabaseField
    private String time;

    /**
     * Boxed, so it may be null; getLocal returns it unchanged.
     */
    @DatabaseField
    private Boolean local;

    /**
     * Field initialiser and column default both start it false; setMarked can still store null,
     * which getMarked reports as false.
     */
    @DatabaseField(defaultValue = "0")
    private Boolean marked=false;

    @DatabaseField
    private String s3Key;

    /**
     * Column named _id and generated on insert; with no setter, it stays 0 until ORMLite assigns
     * it.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "game_name")
    private String gameName;

    @DatabaseField(columnName = "step_shared")
    private boolean stepShared;

    @DatabaseField
    private String serverUniqueId;

    /**
     * Stored as Java-serialized bytes through DataType.SERIALIZABLE, so the whole list lives in
     * one column; setGameUsers keeps the reference it is given.
     */
    @SerializedName("game_users")
    @DatabaseField(columnName = "game_users", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> gameUsers;

    public String getVerb() {
        return verb;
    }

    public void setVerb(String verb) {
        this.verb = verb;
    }

    public Player getActor() {
        return actor;
    }

    public void setActor(Player actor) {
        this.actor = actor;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Step getStep() {
        return step;
    }

    public void setStep(Step step) {
        this.step = step;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getPointsWon() {
        return pointsWon;
    }

    public void setPointsWon(Integer pointsWon) {
        this.pointsWon = pointsWon;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Boolean getLocal() {
        return local;
    }

    public void setLocal(Boolean local) {
        this.local = local;
    }

    public Boolean getMarked() {
        return (marked != null && marked);
    }

    public void setMarked(Boolean marked) {
        this.marked = marked;
    }

    public String getS3Key() {
        return s3Key;
    }

    public void setS3Key(String s3Key) {
        this.s3Key = s3Key;
    }

    public int getId() {
        return id;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public boolean isStepShared() {
        return stepShared;
    }

    public void setStepShared(boolean stepShared) {
        this.stepShared = stepShared;
    }

    public String getServerUniqueId() {
        return serverUniqueId;
    }

    public void setServerUniqueId(String serverUniqueId) {
        this.serverUniqueId = serverUniqueId;
    }

    public ArrayList<String> getGameUsers() {
        return gameUsers;
    }

    public void setGameUsers(ArrayList<String> gameUsers) {
        this.gameUsers = gameUsers;
    }
}

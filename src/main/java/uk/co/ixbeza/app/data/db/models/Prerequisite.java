/*
 * Stores one prerequisite: its server id, a list of collectable server ids, and a title,
 * description and asset for each of the incorrect, locked and unlocked cases. It is mapped from
 * JSON by Gson and saved with ORMLite. The three Asset links and the parent TaskGroup are foreign
 * keys that ORMLite loads along with the row. getCollectables turns the stored id list into
 * Collectable rows through the app's database helper, so it needs a Context and finds only
 * collectables that are already saved locally.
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

@DatabaseTable(tableName = "prerequisites")
public class Prerequisite {

    /**
     * Local auto-increment key, separate from serverId.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Primitive int taken from the JSON id; the column is declared not null.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id", canBeNull = false)
    private int serverId;

    /**
     * DataType.SERIALIZABLE makes ORMLite store the whole ArrayList as one serialized value, so
     * SQL cannot query individual ids, while the element order is kept.
     */
    @Expose
    @SerializedName("collectable_ids")
    @DatabaseField(columnName = "collectable_ids", dataType = DataType.SERIALIZABLE)
    private ArrayList<Integer> collectablesIds;

    @Expose
    @SerializedName("incorrect_title")
    @DatabaseField(columnName = "incorrect_title")
    private String incorrectTitle;

    @Expose
    @SerializedName("locked_title")
    @DatabaseField(columnName = "locked_title")
    private String lockedTitle;

    @Expose
    @SerializedName("unlocked_title")
    @DatabaseField(columnName = "unlocked_title")
    private String unlockedTitle;

    @Expose
    @SerializedName("incorrect_description")
    @DatabaseField(columnName = "incorrect_description")
    private String incorrectDescription;

    @Expose
    @SerializedName("locked_description")
    @DatabaseField(columnName = "locked_description")
    private String lockedDescription;

    @Expose
    @SerializedName("unlocked_description")
    @DatabaseField(columnName = "unlocked_description")
    private String unlockedDescription;

    /**
     * Each asset is an optional foreign row that ORMLite loads with this prerequisite.
     */
    @Expose
    @SerializedName("incorrect_asset")
    @DatabaseField(columnName = "incorrect_asset", foreign = true, foreignAutoRefresh = true)
    private Asset incorrectAsset;

    @Expose
    @SerializedName("locked_asset")
    @DatabaseField(columnName = "locked_asset", foreign = true, foreignAutoRefresh = true)
    private Asset lockedAsset;

    @Expose
    @SerializedName("unlocked_asset")
    @DatabaseField(columnName = "unlocked_asset", foreign = true, foreignAutoRefresh = true)
    private Asset unlockedAsset;

    /**
     * Boxed, so an absent count stays null rather than 0.
     */
    @Expose
    @SerializedName("number_of_unlock_attempts")
    @DatabaseField(columnName = "number_of_unlock_attempts")
    private Integer numberOfUnlockAttempts;

    /**
     * False by default both in the field and in the column.
     */
    @Expose
    @SerializedName("hide_unlock_attempts")
    @DatabaseField(columnName = "hide_unlock_attempts", defaultValue = "0")
    private boolean hideUnlockAttempts=false;

    /**
     * Not in the JSON, so it must be set with setTaskGroup before saving if the row is to point at
     * its task group.
     */
    @DatabaseField(columnName = "task_group_id", foreign = true, foreignAutoRefresh = true)
    private TaskGroup taskGroup;



    public int getId() {
        return id;
    }

    public String getIncorrectDescription() {
        return incorrectDescription;
    }

    public void setIncorrectDescription(String incorrectDescription) {
        this.incorrectDescription = incorrectDescription;
    }

    public String getIncorrectTitle() {
        return incorrectTitle;
    }

    public void setIncorrectTitle(String incorrectTitle) {
        this.incorrectTitle = incorrectTitle;
    }

    public String getLockedDescription() {
        return lockedDescription;
    }

    public void setLockedDescription(String lockedDescription) {
        this.lockedDescription = lockedDescription;
    }

    public String getLockedTitle() {
        return lockedTitle;
    }

    public void setLockedTitle(String lockedTitle) {
        this.lockedTitle = lockedTitle;
    }

    public int getServerId() {
        return serverId;
    }

    public Integer getNumberOfUnlockAttempts() {
        return numberOfUnlockAttempts;
    }

    public void setNumberOfUnlockAttempts(Integer numberOfUnlockAttempts) {
        this.numberOfUnlockAttempts = numberOfUnlockAttempts;
    }

    public String getUnlockedDescription() {
        return unlockedDescription;
    }

    public void setUnlockedDescription(String unlockedDescription) {
        this.unlockedDescription = unlockedDescription;
    }

    public String getUnlockedTitle() {
        return unlockedTitle;
    }

    public void setUnlockedTitle(String unlockedTitle) {
        this.unlockedTitle = unlockedTitle;
    }

    public Asset getIncorrectAsset() {
        return incorrectAsset;
    }

    public void setIncorrectAsset(Asset incorrectAsset) {
        this.incorrectAsset = incorrectAsset;
    }

    public Asset getLockedAsset() {
        return lockedAsset;
    }

    public void setLockedAsset(Asset lockedAsset) {
        this.lockedAsset = lockedAsset;
    }

    public Asset getUnlockedAsset() {
        return unlockedAsset;
    }

    public void setUnlockedAsset(Asset unlockedAsset) {
        this.unlockedAsset = unlockedAsset;
    }

    public ArrayList<Integer> getCollectablesIds() {
        return collectablesIds;
    }

    public void setCollectablesIds(ArrayList<Integer> collectablesIds) {
        this.collectablesIds = collectablesIds;
    }

    /**
     * Looks up each stored id as the first Collectable whose server_id matches, keeping list
     * order. Ids with no matching row are skipped, and so are ids whose query throws SQLException,
     * whose stack trace is only printed. Example: ids [4, 9, 4] with no row for 9 return the row
     * for 4 twice. The id list must be set, because the loop walks it directly and unboxes each
     * entry.
     */
    public ArrayList<Collectable> getCollectables(Context context){
        ArrayList<Collectable> collectables = new ArrayList<>();
        // Gets the shared ORMLite helper for this context; the queries below then run on the
        // calling thread.
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        for(int id:getCollectablesIds()){
            Collectable collectable=null;
            try {
                collectable = databaseHelper.getCollectableDao().queryBuilder().where().eq("server_id", id).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if(collectable!=null){
                collectables.add(collectable);
            }
        }
        return collectables;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    public boolean isHideUnlockAttempts() {
        return hideUnlockAttempts;
    }

    public void setHideUnlockAttempts(boolean hideUnlockAttempts) {
        this.hideUnlockAttempts = hideUnlockAttempts;
    }
}

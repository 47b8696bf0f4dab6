/*
 * Models one video of a game as a row of the game_videos table, filled from server JSON with its
 * name, asset and two visibility settings. The activated and completed flags start false and carry
 * no Gson annotations. The row id is generated locally, while the JSON "id" is stored as serverId.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "game_videos")
public class GameVideo {
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Foreign key without auto-refresh, so a loaded video holds a Game with only its id set.
     */
    @DatabaseField(columnName = "game_id", foreign = true)
    private Game game;

    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    private int serverId;

    @Expose
    @SerializedName("name")
    @DatabaseField
    private String name;

    /**
     * foreignAutoRefresh loads the referenced asset row along with each video.
     */
    @Expose
    @SerializedName("asset")
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Asset asset;

    @DatabaseField
    private boolean activated = false;

    @DatabaseField
    private boolean completed = false;

    /**
     * Nullable, so a value missing from the JSON stays distinct from zero; both visibility values
     * are stored as given and are not checked here.
     */
    @Expose
    @SerializedName("visibility_criteria_after_n_task_groups")
    @DatabaseField(columnName = "visibility_criteria_after_n_task_groups")
    private Integer visibilityCriteriaAfterNTaskGroups;

    @Expose
    @SerializedName("visibility_criteria_minutes")
    @DatabaseField(columnName = "visibility_criteria_minutes")
    private Integer visibilityCriteriaMinutes;

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public Integer getVisibilityCriteriaAfterNTaskGroups() {
        return visibilityCriteriaAfterNTaskGroups;
    }

    public void setVisibilityCriteriaAfterNTaskGroups(Integer visibilityCriteriaAfterNTaskGroups) {
        this.visibilityCriteriaAfterNTaskGroups = visibilityCriteriaAfterNTaskGroups;
    }

    public Integer getVisibilityCriteriaMinutes() {
        return visibilityCriteriaMinutes;
    }

    public void setVisibilityCriteriaMinutes(Integer visibilityCriteriaMinutes) {
        this.visibilityCriteriaMinutes = visibilityCriteriaMinutes;
    }
}

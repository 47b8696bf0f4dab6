/*
 * Holds one location in a game's sequence: its name, position, visibility type, the visibility
 * criteria values, optional IR platform and package data, and links to a Location, several assets,
 * a Game and a TaskGroup. Gson fills it from JSON and ORMLite stores it, while the completed,
 * locked, deleted and active flags, along with the game and task group links, exist only locally.
 * isCriteriaUnlock reduces the criteria fields to one boolean; the rest of the class is accessors.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "sequenced_locations")
public class SequencedLocation {

    /**
     * Local auto-increment key; no server id is mapped for this type.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @Expose
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String name;

    @Expose
    @SerializedName("visibility_type")
    @DatabaseField(columnName="visibility_type")
    private String visibilityType;

    /**
     * Primitive int, so a position missing from the JSON stays 0.
     */
    @Expose
    @SerializedName("position")
    @DatabaseField(columnName="position")
    private int position;

    /**
     * The column default is false, but the Java field stays null until it is set or loaded from a
     * row, so callers must handle null before unboxing. The same holds for locked and deleted.
     */
    @DatabaseField(defaultValue = "0")
    private Boolean completed;

    @DatabaseField(defaultValue = "0")
    private Boolean locked;

    @DatabaseField(defaultValue = "0")
    private Boolean deleted;

    /**
     * No column default, so null can also be stored.
     */
    @DatabaseField
    private Boolean active;

    /**
     * Boxed, so null means no map id rather than 0.
     */
    @Expose
    @SerializedName("map_id")
    @DatabaseField(columnName="map_id")
    private Integer mapId;

    @Expose
    @SerializedName("ir_platform")
    @DatabaseField(columnName="ir_platform")
    private String irPlatform;

    @Expose
    @SerializedName("ir_package_file")
    @DatabaseField(columnName="ir_package_file")
    private String irPackageFile;

    /**
     * Each criteria field is boxed; null means the criterion is not set, and isCriteriaUnlock
     * depends on that difference.
     */
    @Expose
    @SerializedName("visibility_criteria_after_n_task_groups")
    @DatabaseField(columnName="visibility_criteria_after_n_task_groups")
    private Integer visibilityCriteriaAfterNTaskGroups;


    @Expose
    @SerializedName("visibility_criteria_end_of_game")
    @DatabaseField(columnName="visibility_criteria_end_of_game")
    private Boolean visibilityCriteriaEndOfGame;

    @Expose
    @SerializedName("visibility_criteria_minutes")
    @DatabaseField(columnName="visibility_criteria_minutes")
    private Integer visibilityCriteriaMinutes;

    @Expose
    @SerializedName("visibility_criteria_points")
    @DatabaseField(columnName="visibility_criteria_points")
    private Integer visibilityCriteriaPoints;

    /**
     * Starts as false, but a JSON null can replace it with null, which isCriteriaUnlock treats as
     * false.
     */
    @Expose
    @SerializedName("visibility_criteria_manual")
    @DatabaseField(columnName="visibility_criteria_manual")
    private Boolean visibilityCriteriaManual=false;

    /**
     * Starts as false but becomes null if the JSON carries null, and getVisibilityCriteriaIR then
     * returns null.
     */
    @Expose
    @SerializedName("visibility_criteria_ir")
    @DatabaseField(columnName="visibility_criteria_ir")
    private Boolean visibilityCriteriaIR=false;

    /**
     * Optional foreign Location in column location_id, loaded together with this row.
     */
    @Expose
    @SerializedName("location")
    @DatabaseField(columnName="location_id", foreign = true, foreignAutoRefresh = true, canBeNull = true)
    private Location location;

    /**
     * Optional foreign assets; with no columnName given, ORMLite names their columns irAsset_id
     * and asset_id.
     */
    @Expose
    @SerializedName("ir_asset")
    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = true)
    private Asset irAsset;

    @Expose
    @SerializedName("asset")
    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = true)
    private Asset asset;

    /**
     * Optional foreign Asset in column custom_pin, loaded together with this row.
     */
    @Expose
    @SerializedName("custom_pin")
    @DatabaseField(columnName = "custom_pin", foreign = true, foreignAutoRefresh = true, canBeNull = true)
    private Asset customPin;
    
    /**
     * Neither link comes from JSON, so the caller sets them before saving. Without
     * foreignAutoRefresh, a loaded row holds objects with only their id filled until they are
     * refreshed through their own DAO.
     */
    @DatabaseField(columnName = "game_id", foreign = true)
    private Game game;

    @DatabaseField(columnName = "task_group_id", foreign = true)
    private TaskGroup taskGroup;

    public int getId() {
        return id;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }
    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getLocked() {
        return locked;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public Integer getVisibilityCriteriaAfterNTaskGroups() {
        return visibilityCriteriaAfterNTaskGroups;
    }

    public void setVisibilityCriteriaAfterNTaskGroups(Integer visibilityCriteriaAfterNTaskGroups) {
        this.visibilityCriteriaAfterNTaskGroups = visibilityCriteriaAfterNTaskGroups;
    }

    public Boolean getVisibilityCriteriaEndOfGame() {
        return visibilityCriteriaEndOfGame;
    }

    public void setVisibilityCriteriaEndOfGame(Boolean visibilityCriteriaEndOfGame) {
        this.visibilityCriteriaEndOfGame = visibilityCriteriaEndOfGame;
    }

    public Integer getVisibilityCriteriaMinutes() {
        return visibilityCriteriaMinutes;
    }

    public void setVisibilityCriteriaMinutes(Integer visibilityCriteriaMinutes) {
        this.visibilityCriteriaMinutes = visibilityCriteriaMinutes;
    }

    public Integer getVisibilityCriteriaPoints() {
        return visibilityCriteriaPoints;
    }

    public void setVisibilityCriteriaPoints(Integer visibilityCriteriaPoints) {
        this.visibilityCriteriaPoints = visibilityCriteriaPoints;
    }

    public Boolean getVisibilityCriteriaManual() {
        return visibilityCriteriaManual;
    }

    public void setVisibilityCriteriaManual(Boolean visibilityCriteriaManual) {
        this.visibilityCriteriaManual = visibilityCriteriaManual;
    }

    public Boolean getVisibilityCriteriaIR() {
        return visibilityCriteriaIR;
    }

    public void setVisibilityCriteriaIR(Boolean visibilityCriteriaIR) {
        this.visibilityCriteriaIR = visibilityCriteriaIR;
    }

    public String getIrPackageFile() {
        return irPackageFile;
    }

    /**
     * True if any criterion other than IR is set. End-of-game counts only when explicitly true;
     * the other numeric criteria count whenever non-null, even at 0. A null
     * visibilityCriteriaManual counts as false.
     */
    public boolean isCriteriaUnlock(){
        // Boolean.TRUE.equals and the null check before == true keep a null Boolean from being
        // unboxed. Example: visibilityCriteriaPoints set to 0 with all else null gives true;
        // end-of-game false with all else null gives false.
        return Boolean.TRUE.equals(this.visibilityCriteriaManual) ||
                this.visibilityCriteriaPoints!=null ||
                this.visibilityCriteriaMinutes!=null ||
                (this.visibilityCriteriaEndOfGame!=null && this.visibilityCriteriaEndOfGame==true) ||
                this.visibilityCriteriaAfterNTaskGroups !=null;

    }

    public void setIrPackageFile(String irPackageFile) {
        this.irPackageFile = irPackageFile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVisibilityType() {
        return visibilityType;
    }

    public void setVisibilityType(String visibilityType) {
        this.visibilityType = visibilityType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    public Asset getCustomPin() {
        return customPin;
    }

    public void setCustomPin(Asset customPin) {
        this.customPin = customPin;
    }

    public Integer getMapId() {
        return mapId;
    }

    public void setMapId(Integer mapId) {
        this.mapId = mapId;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public Asset getIrAsset() {
        return irAsset;
    }

    public void setIrAsset(Asset irAsset) {
        this.irAsset = irAsset;
    }

    public String getIrPlatform() {
        return irPlatform;
    }

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

}

/*
 * Holds one group of tasks, read from server JSON by Gson and stored in the task_groups table by
 * ORMLite. Gson fills the plain tasks list, while a loaded row gets its tasks through an eagerly
 * fetched foreign collection ordered by position, so each of the two task getters only works for
 * one of these sources. The visibility criteria fields decide whether the group opens by criteria,
 * and the awarded collectable ids drive a lookup that unlocks every still-locked collectable
 * through GameManager.
 */
package uk.co.ixbeza.app.data.db.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.managers.GameManager;

/**
 * Task Group Model
 */
@DatabaseTable(tableName = "task_groups")
public class TaskGroup {

    /**
     * Local primary key generated by ORMLite on insert; it is separate from serverId, which holds
     * the JSON "id" in the server_id column.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Filled only from JSON, since it has no column; a group loaded from the database leaves this
     * null unless setTasks is called, and getTasks reads foreignTasks instead.
     */
    @Expose
    @SerializedName("tasks")
    private ArrayList<Task> tasks;

    @Expose
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Not part of the JSON; it is written only through setMaximumPoints, for example with the
     * result of maximumPointsCalculation.
     */
    @DatabaseField(columnName = "maximum_points")
    private int maximumPoints;

    /**
     * The column default is 0, but an object built in code or by Gson leaves this null until
     * setComplete runs, so unboxing it needs a null check.
     */
    @DatabaseField(defaultValue = "0")
    private Boolean complete;

    @DatabaseField
    private Boolean active;

    @DatabaseField(defaultValue = "0")
    private Boolean activatedByGM;

    /**
     * Foreign without auto refresh, so ORMLite loads a Game holding only its id here; other fields
     * stay empty until that Game is refreshed.
     */
    @DatabaseField(columnName = "game_id", foreign = true)
    private Game game;

    @Expose
    @SerializedName("ir_package_file")
    @DatabaseField(columnName = "ir_package_file")
    private String irPackageFile;

    @Expose
    @SerializedName("ir_text")
    @DatabaseField(columnName = "ir_text")
    private String irText;

    @Expose
    @SerializedName("ir_platform")
    @DatabaseField(columnName = "ir_platform")
    private String irPlatform;

    /**
     * foreignAutoRefresh makes ORMLite query and fill the whole Asset each time a group is loaded;
     * the same holds for the other auto-refreshed foreign fields below.
     */
    @Expose
    @SerializedName("ir_asset")
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private Asset irAsset;

    @Expose
    @SerializedName("asset")
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private Asset asset;

    @Expose
    @SerializedName("custom_pin")
    @DatabaseField(canBeNull = true, columnName = "custom_pin", foreign = true, foreignAutoRefresh = true)
    private Asset customPin;

    @Expose
    @SerializedName("passcode_asset")
    @DatabaseField(canBeNull = true, columnName = "passcode_asset", foreign = true, foreignAutoRefresh = true)
    private Asset passcodeAsset;

    @Expose
    @SerializedName("location")
    @DatabaseField(canBeNull = true, columnName = "location_id", foreign = true, foreignAutoRefresh = true)
    private Location location;

    @Expose
    @SerializedName("sequenced_location")
    @DatabaseField(canBeNull = true, columnName = "sequenced_location_id", foreign = true, foreignAutoRefresh = true)
    private SequencedLocation sequencedLocation;

    @Expose
    @SerializedName("prerequisite")
    @DatabaseField(canBeNull = true, columnName = "prerequisite_id", foreign = true, foreignAutoRefresh = true)
    private Prerequisite prerequisite;

    /**
     * Loaded eagerly with the group and ordered by each Task's position column; it is null on
     * objects that did not come from the database.
     */
    @ForeignCollectionField(eager = true, orderColumnName = "position")
    private ForeignCollection<Task> foreignTasks;

    @Expose
    @SerializedName("map_id")
    @DatabaseField(columnName = "map_id")
    private Integer mapId;

    /**
     * Stored as a serialized Java blob, so the column cannot be queried by the ids it holds.
     */
    @Expose
    @SerializedName("map_ids")
    @DatabaseField(columnName = "map_ids", dataType = DataType.SERIALIZABLE)
    private ArrayList<Integer> mapIdArray;

    /**
     * Starts locked both in memory and in the column (default 1, not null), so a group stays
     * locked until setLocked(false) is called and saved.
     */
    @DatabaseField(columnName = "locked", defaultValue = "1", canBeNull = false)
    private boolean locked = true;
    @Expose
    @SerializedName("elected")
    @DatabaseField(columnName = "elected")
    private boolean elected = false;
    @Expose
    @SerializedName("position")
    @DatabaseField(columnName = "position")
    private int position;
    /**
     * Has no column, so this flag is lost when the group is saved and reloaded; only
     * setCollaborative changes it.
     */
    private boolean collaborative = false;
    @Expose
    @SerializedName("sequenced")
    @DatabaseField(columnName = "sequenced")
    private boolean sequenced = false;
    @Expose
    @SerializedName("multiple_maps")
    @DatabaseField(columnName = "multiple_maps")
    private boolean multipleMaps = false;
    @Expose
    @SerializedName("informational")
    @DatabaseField(columnName = "informational")
    private Boolean informational = false;
    /**
     * Server-side id, used to match server data; getId returns the local id instead.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    private int serverId;
    @Expose
    @SerializedName("informational_action_url")
    @DatabaseField(columnName = "informational_action_url")
    private String informationalActionUrl;
    @Expose
    @SerializedName("exclude_from_visibility_criteria_counts")
    @DatabaseField(columnName = "exclude_from_visibility_criteria_counts")
    private Boolean excludeFromVisibilityCriteriaCounts = false;
    @Expose
    @SerializedName("informational_description_text")
    @DatabaseField(columnName = "informational_description_text")
    private String informationalDescriptionText;
    @Expose
    @SerializedName("expiration_criteria_minutes")
    @DatabaseField(columnName = "expiration_criteria_minutes")
    private Integer expirationCriteriaMinutes;
    /**
     * Null means this criterion is not set; isCriteriaUnlock counts any non-null value, zero
     * included, as a criterion.
     */
    @Expose
    @SerializedName("visibility_criteria_points")
    @DatabaseField(columnName = "visibility_criteria_points")
    private Integer visibilityCriteriaPoints = null;
    @Expose
    @SerializedName("visibility_criteria_tribe_points")
    @DatabaseField(columnName = "visibility_criteria_tribe_points")
    private Integer visibilityCriteriaTribePoints = null;
    @Expose
    @SerializedName("visibility_criteria_minutes")
    @DatabaseField(columnName = "visibility_criteria_minutes")
    private Integer visibilityCriteriaMinutes = null;
    @Expose
    @SerializedName("visibility_criteria_manual")
    @DatabaseField(columnName = "visibility_criteria_manual")
    private Boolean visibilityCriteriaManual = false;
    /**
     * Null means unset; getVisibilityCriteriaAfterNTaskGroups unboxes it, so it must hold a value
     * before that getter is called.
     */
    @Expose
    @SerializedName("visibility_criteria_after_n_task_groups")
    @DatabaseField(columnName = "visibility_criteria_after_n_task_groups")
    private Integer visibilityCriteriaAfterNTaskGroups = null;
    @Expose
    @SerializedName("visibility_criteria_ir")
    @DatabaseField(columnName = "visibility_criteria_ir")
    private Boolean visibilityCriteriaIR = false;
    @Expose
    @SerializedName("visibility_criteria_end_of_game")
    @DatabaseField(columnName = "visibility_criteria_end_of_game")
    private Boolean visibilityCriteriaEndOfGame;

    @Expose
    @SerializedName("informational_images")
    @DatabaseField(columnName = "informational_images", dataType = DataType.SERIALIZABLE)
    private ArrayList<Asset> informationalImages;

    @Expose
    @SerializedName("choice_of_questions")
    @DatabaseField(columnName = "choice_of_questions")
    private Boolean choiceOfQuestions = false;

    @Expose
    @SerializedName("visibility_passcode_supporting_text")
    @DatabaseField(columnName = "visibility_passcode_supporting_text")
    private String visibilityPasscodeSupportingText;

    @Expose
    @SerializedName("visibility_passcode_value")
    @DatabaseField(columnName = "visibility_passcode_value")
    private String visibilityPasscodeValue;

    @Expose
    @SerializedName("choice_criteria")
    @DatabaseField(columnName = "choice_criteria")
    private String choiceCriteria;

    @Expose
    @SerializedName("tribes")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Integer> tribes;

    @Expose
    @SerializedName("event_type")
    @DatabaseField(columnName = "event_type")
    private String eventType;

    /**
     * Server ids of collectables; lockedCollectablesToAward matches them against the Collectable
     * server_id column.
     */
    @DatabaseField(columnName = "awarded_collectable_ids", dataType = DataType.SERIALIZABLE)
    @Expose
    @SerializedName("awarded_collectable_ids")
    private ArrayList<Integer> collectablesToAward;

    @Expose
    @SerializedName("visibility_type")
    @DatabaseField(columnName = "visibility_type")
    private String visibilityType;

    /**
     * Copies the eager collection into a new list, so edits to the result do not change the stored
     * collection. A group built by Gson gets null here, because foreignTasks is set only when
     * ORMLite loads the row.
     */
    public ArrayList<Task> getTasks() {
        if (foreignTasks == null) {
            return null;
        }

        return new ArrayList<Task>(foreignTasks);
    }

    public Integer getMapId() {
        return mapId;
    }

    public void setMapId(Integer mapId) {
        this.mapId = mapId;
    }

    /**
     * Returns the JSON-sourced list itself rather than a copy, so changes made through it show up
     * in maximumPointsCalculation.
     */
    public ArrayList<Task> getSerialisedTasks() {
        return tasks;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Integer> getMapIdArray() {
        return mapIdArray;
    }

    public void setMapIdArray(ArrayList<Integer> mapIdArray) {
        this.mapIdArray = mapIdArray;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public Boolean getChoiceOfQuestions() {
        return choiceOfQuestions;
    }

    public String getVisibilityPasscodeSupportingText() {
        return visibilityPasscodeSupportingText;
    }

    public void setVisibilityPasscodeSupportingText(String visibilityPasscodeSupportingText) {
        this.visibilityPasscodeSupportingText = visibilityPasscodeSupportingText;
    }

    public String getVisibilityPasscodeValue() {
        return visibilityPasscodeValue;
    }

    public void setVisibilityPasscodeValue(String visibilityPasscodeValue) {
        this.visibilityPasscodeValue = visibilityPasscodeValue;
    }

    public String getChoiceCriteria() {
        return choiceCriteria;
    }

    public Integer getVisibilityCriteriaMinutes() {
        return this.visibilityCriteriaMinutes;
    }

    public Integer getVisibilityCriteriaPoints() {
        return this.visibilityCriteriaPoints;
    }

    public Integer getVisibilityCriteriaTribePoints() {
        return this.visibilityCriteriaTribePoints;
    }

    public Boolean getVisibilityCriteriaManual() {
        return this.visibilityCriteriaManual;
    }

    public Integer getExpirationCriteriaMinutes() {
        return expirationCriteriaMinutes;
    }

    public void setExpirationCriteriaMinutes(Integer expirationCriteriaMinutes) {
        this.expirationCriteriaMinutes = expirationCriteriaMinutes;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isElected() {
        return elected;
    }

    public void setElected(boolean elected) {
        this.elected = elected;
    }

    public int getId() {
        return id;
    }

    public int getServerId() {
        return serverId;
    }

    public String getIrPackageFile() {
        return irPackageFile;
    }

    /**
     * True as soon as any one criterion is set. For example, points set to 0 alone still returns
     * true because only null means unset, while end-of-game counts only when it is true. The IR
     * and passcode fields play no part in this check.
     */
    public boolean isCriteriaUnlock() {
        // A null stored for the manual flag reads as false.
        if (Boolean.TRUE.equals(visibilityCriteriaManual) || this.visibilityCriteriaPoints != null
                || this.visibilityCriteriaTribePoints != null
                || visibilityCriteriaMinutes != null
                || (visibilityCriteriaEndOfGame != null && visibilityCriteriaEndOfGame)
                || visibilityCriteriaAfterNTaskGroups != null) {
            return true;
        }

        return false;
    }

    public String getEventType() {
        return eventType;
    }


    /**
     * String values compared with eventType, the "event_type" value read from JSON.
     */
    public static class EVENT_TYPE {
        public static final String DEFAULT = "Default";
        public static final String FINISH = "Finish";
        public static final String START = "Start";
    }

    /**
     * Works on the JSON-sourced tasks, so the list must be set (by Gson or setTasks) and
     * choiceOfQuestions must be non-null before this unboxes it. Without a choice it sums every
     * task; with one it keeps the single highest. For tasks worth 10, 20 and 5, that gives 35 or
     * 20. An empty list gives 0, and because the maximum starts at 0, tasks with only negative
     * values also give 0.
     */
    public Integer maximumPointsCalculation() {
        int maxPoints = 0;

        if (!choiceOfQuestions) {
            for (Task task : getSerialisedTasks()) {
                maxPoints += task.getSerialisedMaximumPoints();
            }
        } else {
            for (Task task : getSerialisedTasks()) {
                if (task.getSerialisedMaximumPoints() > maxPoints) {
                    maxPoints = task.getSerialisedMaximumPoints();
                }
            }
        }

        return maxPoints;
    }

    /**
     * Only sets the field; saving it to the maximum_points column is left to the caller.
     */
    public void setMaximumPoints(int points) {
        this.maximumPoints = points;
    }

    public int getMaximumPoints() {
        return maximumPoints;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getActivatedByGM() {
        return activatedByGM;
    }

    public void setActivatedByGM(Boolean activatedByGM) {
        this.activatedByGM = activatedByGM;
    }

    public Boolean getVisibilityCriteriaIR() {
        return visibilityCriteriaIR;
    }

    public void setVisibilityCriteriaIR(Boolean visibilityCriteriaIR) {
        this.visibilityCriteriaIR = visibilityCriteriaIR;
    }

    public Boolean getExcludeFromVisibilityCriteriaCounts() {
        return excludeFromVisibilityCriteriaCounts;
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

    public String getIrText() {
        return irText;
    }

    public void setIrText(String irText) {
        this.irText = irText;
    }

    public Asset getCustomPin() {
        return customPin;
    }

    public void setCustomPin(Asset customPin) {
        this.customPin = customPin;
    }

    public Asset getPasscodeAsset() {
        return passcodeAsset;
    }

    public void setPasscodeAsset(Asset passcodeAsset) {
        this.passcodeAsset = passcodeAsset;
    }

    public Boolean getComplete() {
        return complete;
    }

    public void setComplete(Boolean complete) {
        this.complete = complete;
    }

    /**
     * Unboxes the Integer, so a null criterion throws NullPointerException here; isCriteriaUnlock
     * only tells whether some criterion is set, not this one.
     */
    public int getVisibilityCriteriaAfterNTaskGroups() {
        return this.visibilityCriteriaAfterNTaskGroups;
    }

    public Boolean isVisibilityCriteriaEndOfGame() {
        return this.visibilityCriteriaEndOfGame;
    }

    public ArrayList<Integer> getTribes() {
        return tribes;
    }

    public String getVisibilityType() {
        return visibilityType;
    }

    public boolean isCollaborative() {
        return collaborative;
    }

    public void setCollaborative(boolean collaborative) {
        this.collaborative = collaborative;
    }

    /**
     * Copies the given list, so later changes to the caller's list have no effect here; a null
     * argument throws. The persisted foreignTasks collection is left unchanged.
     */
    public void setTasks(List<Task> tasks) {
        this.tasks = new ArrayList<Task>(tasks);
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSequenced() {
        return sequenced;
    }

    public void setSequenced(boolean sequenced) {
        this.sequenced = sequenced;
    }

    public boolean hasMultipleMaps() {
        return multipleMaps;
    }

    public void setMultipleMaps(boolean multipleMaps) {
        this.multipleMaps = multipleMaps;
    }

    public SequencedLocation getSequencedLocation() {
        return sequencedLocation;
    }

    public void setSequencedLocation(SequencedLocation sequencedLocation) {
        this.sequencedLocation = sequencedLocation;
    }

    public Boolean isInformational() {
        return informational;
    }

    public String getInformationalActionUrl() {
        return informationalActionUrl;
    }

    public String getInformationalDescriptionText() {
        return informationalDescriptionText;
    }

    public ArrayList<Asset> getInformationalImages() {
        return informationalImages;
    }

    public ArrayList<Integer> getCollectablesToAward() {
        return collectablesToAward;
    }

    public void setCollectablesToAward(ArrayList<Integer> collectablesToAward) {
        this.collectablesToAward = collectablesToAward;
    }

    public Prerequisite getPrerequisite() {
        return prerequisite;
    }

    public void setPrerequisite(Prerequisite prerequisite) {
        this.prerequisite = prerequisite;
    }

    /**
     * Gets the shared ORMLite helper for the context, then for each awarded id takes the first
     * Collectable whose server_id matches. The result keeps only those still locked, in the order
     * of the id list.
     */
    public ArrayList<Collectable> lockedCollectablesToAward(Context context) {
        ArrayList<Collectable> allLockedCollectables = new ArrayList<Collectable>();
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        // Null means nothing to award, and the method returns an empty list rather than null.
        if (getCollectablesToAward() != null) {
            for (int collectableId : getCollectablesToAward()) {
                Collectable matchingCollectable = null;
                // A query failure is printed and that id is skipped, so one bad lookup does not
                // stop the others.
                try {
                    matchingCollectable = databaseHelper.getCollectableDao().queryBuilder().where().eq("server_id", collectableId).queryForFirst();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // An id with no local row is skipped; an id listed twice is added twice if still
                // locked.
                if (matchingCollectable != null) {
                    if (!matchingCollectable.getUnlocked()) {
                        allLockedCollectables.add(matchingCollectable);
                    }
                }
            }
        }


        return allLockedCollectables;
    }

    /**
     * Needs foreignTasks loaded (getTasks returns null otherwise) and a non-null visibilityType.
     * The && order matters: the type is read only for an empty, locked group, so a group with
     * tasks never touches visibilityType.
     */
    public boolean isEmptyAndCollectablesUnlock() {
        return getTasks().size() == 0 && isLocked() && getVisibilityType().equals("Collectables");
    }

    /**
     * Always asks for the unlock responses to be created on the server as well.
     */
    public void unlockCollectables(Context context) {
        this.unlockCollectablesByCreatingResponses(true, context);
    }

    /**
     * Fetches GameManager once and shares it across every unlock. The list is built before the
     * loop, so unlocks done inside it do not change which collectables get visited.
     */
    private void unlockCollectablesByCreatingResponses(boolean createOnServer, Context context) {
        GameManager gmInstance = GameManager.getInstance(context);
        for (Collectable collectableToAward : lockedCollectablesToAward(context)) {
            collectableToAward.unlockByCreatingResponse(context, gmInstance, createOnServer);
        }
    }
}

/*
 * Holds one game task that is stored with ORMLite in the "tasks" table and filled from server JSON
 * by Gson. Steps exist in two forms: the Gson-filled steps list, which is never persisted, and an
 * eager foreign collection read back from the database in step_index order; each form has its own
 * getter and points total. Award collectable ids are stored in one serialized column, looked up by
 * server id to find the locked ones, and those are then unlocked through GameManager. The live
 * gameplay fields, together with RealtimeSessionManager, decide whether a task is host driven and
 * who the host is.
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

import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;

@DatabaseTable(tableName = "tasks")
public class Task {
    @SuppressWarnings("unused")

    public static class DIFFICULTY {
        public static String EASY = "easy";
        public static String MEDIUM = "medium";
        public static String HARD = "hard";
    }

    /**
     * Local row key generated by the database, separate from serverId, which the JSON "id" maps
     * to.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @SerializedName("id")
    @Expose
    @DatabaseField(columnName = "server_id")
    private int serverId;

    @DatabaseField(columnName = "task_group_id", foreign = true, foreignAutoRefresh = true)
    private TaskGroup taskGroup;

    @SerializedName("checkpoint_code")
    @Expose
    @DatabaseField(columnName = "checkpoint_code")
    private String code;

    @SerializedName("description")
    @Expose
    @DatabaseField
    private String description;

    @SerializedName("name")
    @Expose
    @DatabaseField
    private String name;

    @SerializedName("difficulty")
    @Expose
    @DatabaseField
    private String difficulty;

    /**
     * SERIALIZABLE keeps the whole list as Java-serialized bytes in one column, so it cannot be
     * queried by element.
     */
    @SerializedName("category_list")
    @Expose
    @DatabaseField(columnName = "category_list", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> categoryList;

    @DatabaseField
    int position;

    /**
     * Only Gson fills this list and it has no column, so a task read from the database has it null
     * unless it was set.
     */
    @SerializedName("steps")
    @Expose
    private ArrayList<Step> steps;

    /**
     * ORMLite fills this from Step rows that point back to this task, sorted by ascending
     * step_index; a task built only by Gson has it null.
     */
    @ForeignCollectionField(eager = true, orderColumnName = "step_index", orderAscending = true)
    private ForeignCollection<Step> foreignSteps;

    @SerializedName("awarded_collectable_ids")
    @Expose
    @DatabaseField(columnName = "awarded_collectable_ids", dataType = DataType.SERIALIZABLE)
    private ArrayList<Integer> collectablesToAward;


    /**
     * defaultValue covers rows without the column, while the initializer covers new objects that
     * the JSON leaves unset.
     */
    @SerializedName("shareable")
    @Expose
    @DatabaseField(columnName = "shareable", defaultValue = "0")
    private boolean shareable = false;

    @DatabaseField(columnName = "shared", defaultValue = "0")
    private boolean shared = false;

    @DatabaseField(columnName = "share_received", defaultValue = "0")
    private boolean shareReceived = false;

    @SerializedName("permanent")
    @Expose
    @DatabaseField(columnName = "permanent", defaultValue = "0")
    private boolean permanent = false;

    @SerializedName("live_gameplay")
    @Expose
    @DatabaseField(columnName = "live_gameplay", defaultValue = "0")
    private boolean liveGameplay = false;

    @SerializedName("live_gameplay_countdown")
    @Expose
    @DatabaseField(columnName = "live_gameplay_countdown", defaultValue = "0")
    private int liveGameplayCountdown = 0;

    @SerializedName("live_gameplay_player_type")
    @Expose
    @DatabaseField(columnName = "live_gameplay_player_type")
    private String liveGameplayPlayerType;

    @SerializedName("allow_player_answers")
    @Expose
    @DatabaseField(columnName = "allow_player_answers")
    private boolean allowPlayerAnswers = false;

    public ArrayList<Step> getSteps() {
        // Copies the foreign collection into a plain list that callers can index; it needs a task
        // read from the database, as a null collection makes the copy throw.
        return new ArrayList<>(foreignSteps);
    }
    public ArrayList<Step> getSerialisedSteps() {
        return steps;
    }

    public String getDescription() {
        return description;
    }
    public String getName() {
        return name;
    }
    public String getDifficulty() {return difficulty;}

    public String getCode() {
        return code;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    public int getServerId() {return serverId;}

    public ArrayList<String> getCategoryList() {return categoryList;}

    /**
     * Adds the first value of each step's points list and skips empty lists; for example, points
     * [10,5], [] and [3] give 10+0+3 = 13.
     */
    public int getMaximumPoints(){
        int total = 0;
        for(Step step: foreignSteps) {
            if (step.getPoints().isEmpty()) continue;
            total += step.getPoints().get(0);
        }
        return total;
    }

    /**
     * Same sum over the JSON steps, for a task that has not yet been read back from the database.
     */
    public int getSerialisedMaximumPoints(){
        int total = 0;
        for(Step step: getSerialisedSteps()) {
            if (step.getPoints().isEmpty()) continue;
            total += step.getPoints().get(0);
        }
        return total;
    }

    public void setPosition(int position) {
        this.position = position;
    }
    public int getPosition() {
        return position;
    }

    public int getId() {
        return id;
    }

    public boolean isShareable()
    {
        return shareable;
    }

    public void setShareable(boolean shareable)
    {
        this.shareable = shareable;
    }

    public boolean isShared()
    {
        return shared;
    }

    public void setShared(boolean shared)
    {
        this.shared = shared;
    }

    public boolean isShareReceived()
    {
        return shareReceived;
    }

    public void setShareReceived(boolean shareReceived)
    {
        this.shareReceived = shareReceived;
    }

    public boolean isPermanent()
    {
        return permanent;
    }

    public void setPermanent(boolean permanent){
        this.permanent = permanent;
    }

    public Boolean getLiveGameplay(){
        return liveGameplay;
    }


    /**
     * Unboxes into the primitive field, so passing null throws a NullPointerException.
     */
    public void setLiveGameplay(Boolean enabled) {
        this.liveGameplay = enabled;
    }

    public int getLiveGameplayCountdown(){
        return liveGameplayCountdown;
    }

    public void setLiveGameplayCountdown(int countdownDuration){
        this.liveGameplayCountdown = countdownDuration;
    }

    public String getLiveGameplayPlayerType(){
        return liveGameplayPlayerType;
    }

    public void setLiveGameplayPlayerType(String isHostDriven){
        this.liveGameplayPlayerType = isHostDriven;
    }

    public boolean isAllowPlayerAnswers() {
        return allowPlayerAnswers;
    }

    /**
     * An exact, case-sensitive match on "host"; the player type must be non-null here.
     */
    public boolean isHostDriven() {return liveGameplayPlayerType.equals("host");}

    //Without a current realtime task there is no host
    public boolean isHost(Player player, RealtimeSessionManager realtimeSessionManager) {
        if (realtimeSessionManager.getCurrentRealtimeTask() == null) {
            return false;
        }
        // A player without a server id is never the host.
        return player.getServerId() != null && player.getServerId().equals(realtimeSessionManager.getCurrentRealtimeTask().getHostPlayerID());
    }


    public ArrayList<Integer> getCollectablesToAward() {
        return collectablesToAward;
    }
    public void setCollectablesToAward(ArrayList<Integer> collectablesToAward){
        this.collectablesToAward = collectablesToAward;
    }

    /**
     * Returns the listed collectables that exist locally and are still locked; for example, ids
     * [4,7,9] with 4 unlocked, 7 absent and 9 locked give just [9].
     */
    public ArrayList<Collectable> lockedCollectablesToAward(Context context) {
        ArrayList<Collectable> lockedCollectables = new ArrayList<>();
        DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        if(getCollectablesToAward() == null) return lockedCollectables;
        for(Integer collectableId: getCollectablesToAward()){
            Collectable collectable = null;
            try {
                // queryForFirst gives null when no row has that server id, and the null check
                // below then skips that id.
                collectable = db.getCollectableDao().queryBuilder().where()
                        .eq("server_id", collectableId).queryForFirst();
            } catch (SQLException e) {
                // A failed query is only logged, and that id is treated as not found.
                e.printStackTrace();
            }
            if(collectable != null) {
                if(collectable.getUnlocked()) continue;
                lockedCollectables.add(collectable);
            }
        }
        return lockedCollectables;
    }

    //Always creates responses when unlocking.
    public void unlockCollectables(Context context){
        unlockCollectablesByCreatingResponses(true,context);
    }
    /**
     * Fetches the GameManager once and passes the createResponses flag on to each locked
     * collectable's unlock call; already unlocked ones are filtered out beforehand, so they are
     * not unlocked again.
     */
    private void unlockCollectablesByCreatingResponses(boolean createResponses, Context context) {
        GameManager gameManager = GameManager.getInstance(context);
        ArrayList<Collectable> lockedCollectables = this.lockedCollectablesToAward(context);
        for(Collectable collectable: lockedCollectables) {
            collectable.unlockByCreatingResponse(context, gameManager, createResponses);
        }
    }
}

/*
 * Models one collectable of a game as a row of the collectables table, filled from server JSON in
 * which "id" becomes serverId while the row's own id is generated locally. Related prerequisites
 * and task groups are found by loading every row of those tables and keeping those whose id lists
 * contain this serverId. Unlocking marks the collectable unlocked, switches off task groups that
 * exist only to award it, saves the row and, when the current game allows it, queues a response.
 */
package uk.co.ixbeza.app.data.db.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.data.network.models.Result;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.FirebaseUtils;

@DatabaseTable(tableName = "collectables")
public class Collectable implements Serializable {

    private static final long serialVersionUID = -8583456616360469688L;

    @DatabaseField(generatedId = true)
    private int id;

    @Expose
    @SerializedName("hint")
    @DatabaseField
    private String hint;

    @Expose
    @SerializedName("name")
    @DatabaseField
    private String name;

    @Expose
    @SerializedName("position")
    @DatabaseField
    private Integer position;

    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id", canBeNull = false)
    private int serverId;

    @Expose
    @SerializedName("unlocked_title")
    @DatabaseField(columnName = "unlocked_title")
    private String unlockedTitle;

    @Expose
    @SerializedName("unlocked_description")
    @DatabaseField(columnName = "unlocked_description")
    private String unlockedDescription;

    /**
     * foreignAutoRefresh makes ORMLite load the asset row whenever a collectable is read; the game
     * field below has no such flag, so only its id is filled in.
     */
    @Expose
    @SerializedName("unlocked_asset")
    @DatabaseField(columnName = "unlocked_asset", foreign = true, foreignAutoRefresh = true)
    private Asset unlockedAsset;

    @Expose
    @SerializedName("locked_asset")
    @DatabaseField(columnName = "locked_asset", foreign = true, foreignAutoRefresh = true)
    private Asset lockedAsset;

    @DatabaseField(columnName = "game_id", foreign = true)
    private Game game;

    /**
     * Column default is false; unlike the server fields above, this field carries no Gson
     * annotations.
     */
    @DatabaseField(defaultValue = "0")
    private boolean unlocked;

    public int getId() {
        return id;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public int getServerId() {
        return serverId;
    }

    public boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public String getUnlockedDescription() {
        return unlockedDescription;
    }

    public void setUnlockedDescription(String description) {
        this.unlockedDescription = description;
    }

    public String getUnlockedTitle() {
        return unlockedTitle;
    }

    public void setUnlockedTitle(String unlockedTitle) {
        this.unlockedTitle = unlockedTitle;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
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

    /**
     * Return a collectable by the serverId.
     *
     * @param context  Context
     * @param serverId Server Id
     * @return Collectable or null
     */
    public static Collectable getCollectableByServerId(Context context, int serverId) {
        // When several rows share a server id only the first is returned; a query failure is
        // logged and reported as null, the same as no match.
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            List<Collectable> results = databaseHelper.getCollectableDao().queryForEq("server_id", serverId);
            if (!results.isEmpty()) {
                return results.get(0);
            }
        } catch (SQLException e) {
            FirebaseUtils.crashLogMessage("Could not load collectable by server id: " + serverId);
        }
        return null;
    }

    private ArrayList<Prerequisite> getPrerequisites(Context context) {
        ArrayList<Prerequisite> prerequisites = new ArrayList<>();
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            // Filtering happens in memory over the whole table, so the cost grows with the number
            // of prerequisites; on a query failure the list built so far, possibly empty, is
            // returned.
            for (Prerequisite prerequisite : databaseHelper.getPrerequisitesDao().queryForAll()) {
                if (prerequisite.getCollectablesIds().contains(getServerId())) {
                    prerequisites.add(prerequisite);
                }
            }
        } catch (SQLException e) {
            FirebaseUtils.crashLogMessage("Could not load collectable by server id: " + serverId);
        }
        return prerequisites;
    }

    private ArrayList<TaskGroup> getTaskGroups(Context context) {
        ArrayList<TaskGroup> taskGroups = new ArrayList<>();
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            for (TaskGroup taskGroup : databaseHelper.getTaskGroupDataDao().queryForAll()) {

                // Matches on this collectable's server id, not its local row id.
                if (taskGroup.getCollectablesToAward().contains(getServerId())) {
                    taskGroups.add(taskGroup);
                }
            }
        } catch (SQLException e) {
            FirebaseUtils.crashLogMessage("Could not load collectable by server id: " + serverId);
        }
        return taskGroups;
    }

    private boolean singularUse(Context c) {
        ArrayList<Prerequisite> prerequisites = getPrerequisites(c);
        // True for exactly one linked prerequisite; zero or several give false.
        return prerequisites.size() == 1;
    }

    private boolean singularUseAndUsed(Context c) {
        if (singularUse(c)) {
            // Index 0 exists because singularUse has just found exactly one element; the
            // prerequisites are queried a second time, and the result is true when that one
            // prerequisite's task group is no longer locked.
            return!getPrerequisites(c).get(0).getTaskGroup().isLocked();
        }
        return false;
    }

    public void unlock(Context c) {
        // Uses the shared GameManager and always asks for a response to be queued.
        GameManager gameManager = GameManager.getInstance(c);

        unlockByCreatingResponse(c, gameManager, true);
    }

    public void unlockByCreatingResponse(Context c, GameManager gameManager, boolean shouldCreateResponse) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(c, DatabaseHelper.class);

        // Set on the object before the updates below, so each save writes unlocked as true.
        setUnlocked(true);

        ArrayList<TaskGroup> taskGroups = getTaskGroups(c);

        for (TaskGroup taskGroup : taskGroups) {
            // A group with no tasks whose only award is this collectable is switched off and
            // saved; groups that award more than one collectable keep their state.
            if (taskGroup.getTasks().isEmpty() && taskGroup.getCollectablesToAward().size() == 1) {
                taskGroup.setActive(false);
                try {
                    // A failed update is printed and skipped, and the loop goes on with the next
                    // group.
                    databaseHelper.getTaskGroupDataDao().update(taskGroup);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Both branches save this row; only this branch may also queue a response.
        if (shouldCreateResponse) {
            try {
                databaseHelper.getCollectableDao().update(this);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Needs a current game; a ClientResponse holding a fresh Result is queued only when
            // that game has sendAnswersEnabled.
            if(gameManager.getCurrentGame().sendAnswersEnabled) {
                ClientResponse clientResponse = new ClientResponse();
                Result result = new Result();
                clientResponse.setResult(result);
                gameManager.queueResponse(clientResponse);
            }
        } else {
            try {
                databaseHelper.getCollectableDao().update(this);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }
}

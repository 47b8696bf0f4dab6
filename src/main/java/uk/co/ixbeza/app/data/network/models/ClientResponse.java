/*
 * Request body for the game actions in RESTService. To the inherited id and auth token it adds a
 * player, an unlock target, a captain, a result and a share. Only fields marked Expose are written
 * and null ones are omitted, so a caller sets just the parts its action needs.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import uk.co.ixbeza.app.data.db.models.Player;

/**
 * Request body sent to the server
 * <p/>
 */
public class ClientResponse extends BaseResponse {

    public ClientResponse() {
    }

    @SerializedName("player")
    @Expose
    Player player = null;

    /**
     * Final and created with the object, so unlock is never null and is always written, as an
     * empty object {} when no task group id has been set.
     */
    @SerializedName("unlock")
    @Expose
    final Unlock unlock = new Unlock();

    /**
     * Written under the key tribe, holding a single key captain with the captain's server id.
     */
    @SerializedName("tribe")
    @Expose
    Captain captain;

    @SerializedName("created_at")
    @Expose
    String lastSuccessfulUpdate;

    @SerializedName("result")
    @Expose
    Result result = null;

    @SerializedName("share")
    @Expose
    Share share = null;

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setTaskGroupId(String taskGroupServerId) {
        unlock.setTaskGroupId(taskGroupServerId);
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Writes the inherited id, so it has the same effect as setId.
     */
    public void setGameId(Integer gameID) {
        this.id = gameID;
    }

    public Unlock getUnlock() {
        return unlock;
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public Captain getCaptain() {
        return captain;
    }

    public void setCaptain(Captain captain) {
        this.captain = captain;
    }

    public static class Unlock {

        @SerializedName("task_group_id")
        @Expose
        String taskGroupId;

        public String getTaskGroupId() {
            return taskGroupId;
        }

        public void setTaskGroupId(String taskGroupId) {
            this.taskGroupId = taskGroupId;
        }
    }

    /**
     * taskId is a primitive, so it is sent as 0 when never set. Both lists start empty and are
     * filled through their getters; a list left empty goes out as [].
     */
    public static class Share {

        public Share() {

        }

        @SerializedName("task_id")
        @Expose
        private int taskId;

        @SerializedName("tribes")
        @Expose
        private final ArrayList<Integer> tribes = new ArrayList<>();

        @SerializedName("game_users")
        @Expose
        private final ArrayList<Integer> gameUsers = new ArrayList<>();

        public int getTaskId() {
            return taskId;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public ArrayList<Integer> getTribes() {
            return tribes;
        }

        public ArrayList<Integer> getGameUsers() {
            return gameUsers;
        }
    }

    /**
     * serverId is a primitive int, so a captain with no id set is written with 0 rather than
     * having the key omitted.
     */
    public static class Captain {

        public Captain() {}

        @SerializedName("captain")
        @Expose
        int serverId;

        public int getServerId() {
            return serverId;
        }

        public void setServerId(int serverId) {
            this.serverId = serverId;
        }
    }
}

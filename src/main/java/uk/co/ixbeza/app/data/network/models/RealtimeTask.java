/*
 * Bundles a task with its host player id, a host timestamp, the participating players, and replay
 * and reassignment flags, all parsed by Gson. The accessors read and replace fields directly,
 * except getPlayers, which never returns null.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Task;

public class RealtimeTask{

    @Expose
    @SerializedName("task")
    private Task task;

    @Expose
    @SerializedName("host_player_id")
    private Integer hostPlayerID;

    /**
     * Gson turns this key into a Date using whatever date format the Gson instance is configured
     * with.
     */
    @Expose
    @SerializedName("host_player_date")
    private Date hostPlayerDate;

    @Expose
    @SerializedName("players")
    private ArrayList<Player> players;

    @Expose
    @SerializedName("replaying")
    private boolean replaying;

    @Expose
    @SerializedName("reassigned")
    private boolean reassigned;

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Integer getHostPlayerID() {
        return hostPlayerID;
    }

    public void setHostPlayerID(Integer hostPlayerID) {
        this.hostPlayerID = hostPlayerID;
    }

    public Date getHostPlayerDate() {
        return hostPlayerDate;
    }

    public void setHostPlayerDate(Date hostPlayerDate) {
        this.hostPlayerDate = hostPlayerDate;
    }

    public ArrayList<Player> getPlayers() {
        // Creates and stores an empty list when none was parsed or setPlayers(null) was called.
        // The caller therefore always gets a non-null list, and items it adds stay on this object.
        if (this.players == null) {
            this.players = new ArrayList<>();
        }
        return players;
    }

    public void setPlayers(ArrayList<Player> players) {
        this.players = players;
    }

    public boolean isReplaying() {
        return this.replaying;
    }

    public void setReplaying(boolean replaying){
        this.replaying = replaying;
    }

    public boolean isReassigned() {
        return reassigned;
    }

    public void setReassigned(boolean reassigned) {
        this.reassigned = reassigned;
    }
}

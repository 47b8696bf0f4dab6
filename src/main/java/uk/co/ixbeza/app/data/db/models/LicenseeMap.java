/*
 * Stores one licensee map in licensee_maps, tying a server id and name to an Asset and to its Game
 * through foreign columns, with an unlocked flag kept alongside. The server id also acts as a
 * marker, where zero selects the Google map case.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import uk.co.ixbeza.app.utils.CommonUtils;

@DatabaseTable(tableName = "licensee_maps")
public class LicenseeMap {
    /**
     * Local key from generatedId, while the JSON "id" goes to serverId, so local and server ids
     * are kept apart.
     */
    @DatabaseField(generatedId=true)
    private int id;

    @DatabaseField(columnName="server_id")
    @Expose
    @SerializedName("id")
    private Integer serverId;

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }

    @DatabaseField(columnName = "name")
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Only the asset's id is stored in this row; foreignAutoRefresh loads the full Asset when a
     * LicenseeMap is queried.
     */
    @DatabaseField(foreign=true, foreignAutoRefresh=true)
    @Expose
    @SerializedName("asset")
    private Asset map;

    @DatabaseField(columnName = "game_id", foreign = true, foreignAutoRefresh = true)
    private Game game;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Asset getMap() {
        return map;
    }

    public void setMap(Asset map) {
        this.map = map;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    @Override
    public String toString() {
        return CommonUtils.abbreviate(name, 22);
    }

    /**
     * Rows inserted without this column read back as false through the column default.
     */
    @DatabaseField(defaultValue = "0")
    private boolean unlocked;

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * serverId is unboxed for the comparison, so it must be set before this is called.
     */
    public boolean isGoogleMap() {
        return serverId == 0;
    }
}

/*
 * Maps a tribe belonging to a game between the server's JSON and the local tribes table. It keeps
 * the server id apart from the local generated id, and it turns the stored hex colour into an
 * Android colour int.
 */
package uk.co.ixbeza.app.data.db.models;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
 * A tribe belonging to a game
 */
@DatabaseTable(tableName = "tribes")
public class Tribe {

    @DatabaseField(generatedId = true)
    private int id;

    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    int serverId;

    @Expose
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    String name;

    @Expose
    @SerializedName("hex_colour")
    @DatabaseField(columnName = "hex_colour")
    String hexColour;

    @Expose
    @SerializedName("code")
    @DatabaseField(columnName = "code")
    String code;

    /**
     * Not read from the JSON, so setGame must be called before saving. Without foreignAutoRefresh,
     * the Game on a loaded tribe carries only its id.
     */
    @DatabaseField(foreign = true, columnName = "game_id")
    private Game game;

    public int getId() {
        return this.id;
    }

    public Game getGame() {
        return this.game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the hex colour, or white when none is set.
     */
    public String getHexColour() {
        // An empty string counts as unset, the same as null.
        if (hexColour != null && !hexColour.isEmpty()) {
            return hexColour;
        } else {
            return "#FFFFFF";
        }
    }

    public void setHexColour(String hexColour) {
        this.hexColour = hexColour;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Parses the result of getHexColour, so an unset colour gives white: 0xFFFFFFFF, which is -1
     * as an int. A malformed stored string makes Color.parseColor throw IllegalArgumentException.
     */
    public int hexToColor() {
        return Color.parseColor(getHexColour());
    }

}

/*
 * Describes one downloadable file by storage key and size, stored as a row of the assets table and
 * filled from JSON through the size and s3_key fields. The downloaded flag and the game id are
 * plain columns with no Gson annotations.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "assets")
public class Asset implements Serializable {
    private static final long serialVersionUID = 6265352093191513365L;

    /**
     * Local row id, generated by the database and separate from any server value.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @Expose
    @SerializedName("size")
    @DatabaseField
    private Integer size;

    @Expose
    @SerializedName("s3_key")
    @DatabaseField
    public String s3Key;

    @DatabaseField
    private boolean downloaded;

    @DatabaseField(columnName = "game_id")
    private Integer gameId;

    public String getS3Key() {
        return s3Key;
    }

    public void setS3Key(String s3Key) {
        this.s3Key = s3Key;
    }

    public Integer getSize() {
        // A missing size reads as 0, so callers adding up sizes need no null check.
        return (size == null) ? 0 : size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setGameId(Integer gameId) {
        this.gameId = gameId;
    }

    public Integer getGameId() {
        return gameId;
    }
}

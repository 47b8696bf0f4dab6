package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A message from the game's organisers, shown when the given number of minutes remain. Stored in
 * its own table and, serialised, inside the game row; the JSON keys match those of the
 * message_scheduled event.
 */
@DatabaseTable(tableName = "scheduled_messages")
public class ScheduledMessage implements Serializable {

    /**
     * Copies serialised into the game row only read back while this value is unchanged and the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The server's id is the row key, so the stream's updates and deletions find the stored row.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(id = true, columnName = "id")
    private int id;

    /**
     * The JSON key is "text" but the column is "message"; renaming one side alone breaks either
     * parsing the event or reading stored rows.
     */
    @Expose
    @SerializedName("text")
    @DatabaseField(columnName = "message")
    private String message;

    /**
     * Boxed, so a missing "minutes" key stays null instead of becoming 0.
     */
    @Expose
    @SerializedName("minutes")
    @DatabaseField(columnName = "minutes")
    private Integer minutes;

    /**
     * Boxed like minutes, so it is null when the key is absent.
     */
    @Expose
    @SerializedName("acknowledgement")
    @DatabaseField(columnName = "requires_acknowledgement")
    private Boolean requiresAcknowledgement;

    /**
     * 1 when the server has deleted the message.
     */
    @Expose
    @SerializedName("deleted")
    @DatabaseField(columnName = "deleted", defaultValue = "0")
    public int deleted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getMinutes() {
        return minutes;
    }

    public void setMinutes(Integer minutes) {
        this.minutes = minutes;
    }

    public void setRequiresAcknowledgement(Boolean requiresAcknowledgement) {
        this.requiresAcknowledgement = requiresAcknowledgement;
    }
}

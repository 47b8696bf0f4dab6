/*
 * Parses a stream reply holding a success flag, two stream time strings, and a Data object with
 * event and player lists. The class has only getters, so its values come from Gson, and any key
 * the server leaves out reads as null.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import uk.co.ixbeza.app.data.db.models.Player;

public class StreamResponse {
    @Expose
    @SerializedName("success")
    Boolean success;

    @Expose
    @SerializedName("stream_time")
    String streamTime;

    @Expose
    @SerializedName("stream_time_raw")
    String streamTimeRaw;

    @Expose
    @SerializedName("data")
    Data data;

    public Data getData() {
        return data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getStreamTime() {
        return streamTime;
    }

    public String getStreamTimeRaw() {
        return streamTimeRaw;
    }

    /**
     * The lists have no initializers, so getEvents and getPlayers return null when their keys are
     * absent.
     */
    public static class Data {

        @Expose
        @SerializedName("events")
        List<Event> events;

        @Expose
        @SerializedName("players")
        List<Player> players;

        public List<Event> getEvents() {
            return events;
        }

        public List<Player> getPlayers() {
            return players;
        }
    }
}

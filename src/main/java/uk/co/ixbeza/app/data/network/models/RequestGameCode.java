/*
 * Serializes to JSON with a game code, a tribe id and a language, each written as a JSON string.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestGameCode {
    @SerializedName("code")
    @Expose
    String code;

    /**
     * Typed String, so the id goes out quoted, even though GameResponse parses tribe_id as an int.
     */
    @SerializedName("tribe_id")
    @Expose
    String tribeID;

    @SerializedName("language")
    @Expose
    String language;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTribeID() {
        return tribeID;
    }

    public void setTribeID(String tribeID) {
        this.tribeID = tribeID;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}

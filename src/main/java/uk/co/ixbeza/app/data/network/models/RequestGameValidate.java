package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for checking the server's version of a game.
 */
public class RequestGameValidate {
    /**
     * This is the body's only field, sent under the JSON key "code".
     */
    @SerializedName("code")
    @Expose
    String code;

    public void setCode(String code) {
        this.code = code;
    }
}

/*
 * Base request body written by Gson, holding a game id, an auth token and an optional message;
 * ClientResponse extends it, and RESTService.sendMessage posts it as it is.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Send response to server as POST
 * <p/>
 */
public class BaseResponse {

    /**
     * Package-private so that ClientResponse.setGameId can write it directly.
     */
    @SerializedName("id")
    @Expose
    Integer id;

    @SerializedName("auth_token")
    @Expose
    String auth_token;

    /**
     * When left null, the message key is omitted from the JSON, because the Gson in RESTClient
     * does not serialize nulls.
     */
    @SerializedName("message")
    @Expose
    Message message;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * Message fields are wrappers, so each unset one is dropped from the body instead of being
     * sent as false or zero.
     */
    public static class Message {

        @SerializedName("managers")
        @Expose
        Boolean managers;

        @SerializedName("sent_game_user_id")
        @Expose
        String sentGameUserID;

        /**
         * recipients and tribes have setters only; a list set here is written as a JSON array of
         * integers, and an empty list as [].
         */
        @SerializedName("recipients")
        @Expose
        ArrayList<Integer> recipients;

        @SerializedName("tribes")
        @Expose
        ArrayList<Integer> tribes;

        @SerializedName("acknowledgement")
        @Expose
        Boolean acknowledgement;

        @SerializedName("text")
        @Expose
        String text;

        public Boolean getManagers() {
            return managers;
        }

        public void setManagers(Boolean managers) {
            this.managers = managers;
        }

        public String getSentGameUserID() {
            return sentGameUserID;
        }

        public void setSentGameUserID(String sentGameUserID) {
            this.sentGameUserID = sentGameUserID;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setRecipients(ArrayList<Integer> recipients) {
            this.recipients = recipients;
        }

        public void setTribes(ArrayList<Integer> tribes) {
            this.tribes = tribes;
        }

        public Boolean getAcknowledgement() {
            return acknowledgement;
        }

        public void setAcknowledgement(Boolean acknowledgement) {
            this.acknowledgement = acknowledgement;
        }
    }
}

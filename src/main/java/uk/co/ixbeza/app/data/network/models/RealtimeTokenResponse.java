/*
 * Holds token request fields returned by the server: client id, key name, timestamp, capability,
 * ttl, nonce and mac. Unlike the other models here, its JSON keys are camelCase, so each
 * @SerializedName matches its field name.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RealtimeTokenResponse {
    @Expose
    @SerializedName("clientId")
    String clientId;
    @Expose
    @SerializedName("keyName")
    String keyName;
    /**
     * Boxed Long, so timestamp and ttl read as null rather than 0 when their keys are missing.
     */
    @Expose
    @SerializedName("timestamp")
    Long timestamp;
    @Expose
    @SerializedName("capability")
    String capability;
    @Expose
    @SerializedName("ttl")
    Long ttl;
    @Expose
    @SerializedName("nonce")
    String nonce;
    @Expose
    @SerializedName("mac")
    String mac;

    /**
     * Gson uses this explicit no-arg constructor to create the object before it fills the fields.
     */
    public RealtimeTokenResponse() {}

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCapability() {
        return capability;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public Long getTtl() {
        return ttl;
    }

    public void setTtl(Long ttl) {
        this.ttl = ttl;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}

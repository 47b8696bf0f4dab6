/*
 * Request body for joining a game, mapped to snake_case keys for Gson. It carries a string id, a
 * device identifier, a nested Player object, a game user id, a starting task group, the app
 * version and device details. Gson writes the Player using that class's own field mappings.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import uk.co.ixbeza.app.data.db.models.Player;

public class RequestGameJoin {
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("device_identifier")
    @Expose
    private String deviceIdentifier;

    @SerializedName("player")
    @Expose
    private Player player;

    /**
     * Has a getter but no setter, so in this class it can only be filled by deserialization.
     * Otherwise it stays null, and default Gson output leaves null fields out.
     */
    @SerializedName("game_user_id")
    @Expose
    private String gameUserId;

    /**
     * The Java name says hotspot, but the JSON key is starting_task_group_id, the same key
     * GameResponse reads into startingTaskGroupId.
     */
    @SerializedName("starting_task_group_id")
    @Expose
    private String startingHotspotId;

    @SerializedName("android_app_version")
    @Expose
    private String androidAppVersion;

    @SerializedName("device_details")
    @Expose
    private String deviceDetails;


    public String getId() { return id; }

    public void setId(String res) { this.id = res; }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {

        this.player = player;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getStartingHotspotId() {
        return startingHotspotId;
    }

    public void setStartingHotspotId(String startingHotspotId) {
        this.startingHotspotId = startingHotspotId;
    }

    public String getAndroidAppVersion() {
        return this.androidAppVersion;
    }

    public void setAndroidAppVersion(String versionString) {
        this.androidAppVersion = versionString;
    }

    public String getDeviceDetails() {
        return deviceDetails;
    }

    public void setDeviceDetails(String deviceDetails) {
        this.deviceDetails = deviceDetails;
    }
}

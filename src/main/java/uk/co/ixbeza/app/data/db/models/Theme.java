/*
 * Maps a theme between the server's JSON and a local themes table. Gson fills the fields from the
 * snake_case keys, and ORMLite stores them as columns. Images, pins and sounds are held as foreign
 * Asset rows, and the whole Asset is fetched again each time a theme is read. Each sound also has
 * its own nullable on/off flag. Apart from the name, the values are set only by these two
 * libraries through reflection, and the class exposes them through plain getters.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
 * Theme model
 */
@DatabaseTable(tableName = "themes")
public class Theme {

    @Expose
    @SerializedName("name")
    @DatabaseField
    private String name;

    /**
     * The JSON key is id, but the value is the server's identifier. It is kept in server_id so
     * that it does not clash with the local generated id below.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    private int serverId;

    /**
     * Stored as the raw string from the server, in a column named updatedAt because no column name
     * is given. Nothing here parses it.
     */
    @Expose
    @SerializedName("updated_at")
    @DatabaseField
    private String updatedAt;

    /**
     * With no column name set, ORMLite stores only the Asset's id, in a logo_id column.
     * foreignAutoRefresh fetches the whole Asset each time a theme is loaded, and null means there
     * is no logo.
     */
    @Expose
    @SerializedName("logo")
    @DatabaseField(foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset logo;

    @Expose
    @SerializedName("primary_background")
    @DatabaseField(foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset primaryBackground;

    @Expose
    @SerializedName("secondary_background")
    @DatabaseField(foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset secondaryBackground;

    /**
     * Unlike the other backgrounds, this column name is set explicitly, but it keeps the same _id
     * suffix that ORMLite would add by default.
     */
    @Expose
    @SerializedName("secondary_alternative_background")
    @DatabaseField(columnName = "secondary_alternative_background_id", foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset secondaryAlternativeBackground;

    @Expose
    @SerializedName("scan_pin")
    @DatabaseField(foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset scanPin;

    /**
     * The explicit column names here and on infoPin drop the _id suffix that the other pins get,
     * so queries must use passcode_pin and info_pin.
     */
    @Expose
    @SerializedName("passcode_pin")
    @DatabaseField(columnName = "passcode_pin", foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset passcodePin;

    @Expose
    @SerializedName("info_pin")
    @DatabaseField(columnName = "info_pin", foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset infoPin;

    @Expose
    @SerializedName("start_pin")
    @DatabaseField(foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset startPin;

    @Expose
    @SerializedName("finish_pin")
    @DatabaseField(foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset finishPin;

    @Expose
    @SerializedName("locked_pin")
    @DatabaseField(foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset lockedPin;

    @Expose
    @SerializedName("unlocked_pin")
    @DatabaseField(foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset unlockedPin;

    /**
     * A boxed Boolean, so a key missing from the JSON stays null rather than false. Readers must
     * handle three states.
     */
    @Expose
    @SerializedName("sound_alert_enabled")
    @DatabaseField(columnName = "sound_alert_enabled")
    private Boolean alertSoundEnabled;

    @Expose
    @SerializedName("sound_complete_enabled")
    @DatabaseField(columnName = "sound_complete_enabled")
    private Boolean completeSoundEnabled;

    /**
     * The yay and boo keys and columns match the correct and incorrect sound fields. The same
     * pairing holds for the sound Asset fields below.
     */
    @Expose
    @SerializedName("sound_yay_enabled")
    @DatabaseField(columnName = "sound_yay_enabled")
    private Boolean correctSoundEnabled;

    @Expose
    @SerializedName("sound_countdown_enabled")
    @DatabaseField(columnName = "sound_countdown_enabled")
    private Boolean countdownSoundEnabled;

    @Expose
    @SerializedName("sound_ding_enabled")
    @DatabaseField(columnName = "sound_ding_enabled")
    private Boolean dingSoundEnabled;

    @Expose
    @SerializedName("sound_boo_enabled")
    @DatabaseField(columnName = "sound_boo_enabled")
    private Boolean incorrectSoundEnabled;

    @Expose
    @SerializedName("sound_unlock_enabled")
    @DatabaseField(columnName = "sound_unlock_enabled")
    private Boolean unlockSoundEnabled;

    @Expose
    @SerializedName("sound_whistle_enabled")
    @DatabaseField(columnName = "sound_whistle_enabled")
    private Boolean whistleSoundEnabled;

    /**
     * Each sound Asset pairs with the flag that has the same key prefix above. A flag and its
     * asset are stored separately, so an asset can be present while its flag is false or null.
     */
    @Expose
    @SerializedName("sound_alert")
    @DatabaseField(columnName = "sound_alert", foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset alertSound;

    @Expose
    @SerializedName("sound_complete")
    @DatabaseField(columnName = "sound_complete", foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset completeSound;

    @Expose
    @SerializedName("sound_yay")
    @DatabaseField(columnName = "sound_yay", foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset correctSound;

    @Expose
    @SerializedName("sound_countdown")
    @DatabaseField(columnName = "sound_countdown", foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset countdownSound;

    @Expose
    @SerializedName("sound_ding")
    @DatabaseField(columnName = "sound_ding", foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset dingSound;

    @Expose
    @SerializedName("sound_boo")
    @DatabaseField(columnName = "sound_boo", foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset incorrectSound;

    @Expose
    @SerializedName("sound_unlock")
    @DatabaseField(columnName = "sound_unlock", foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset unlockSound;

    @Expose
    @SerializedName("sound_whistle")
    @DatabaseField(columnName = "sound_whistle", foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private Asset whistleSound;

    /**
     * Kept as the server's string. Nothing here parses it or checks its format.
     */
    @Expose
    @SerializedName("primary_colour")
    @DatabaseField
    private String primaryColour;

    /**
     * Local primary key, assigned by ORMLite on insert. It is not exposed to Gson and has no
     * getter.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows it reads.
     */
    public Theme() {

    }

    /**
     * This is the only setter, so every other field changes only through Gson or ORMLite.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getServerId() {
        return serverId;
    }

    public Asset getPrimaryBackground() {
        return primaryBackground;
    }

    public Asset getSecondaryBackground() {
        return secondaryBackground;
    }

    public Asset getSecondaryAlternativeBackground() {
        return secondaryAlternativeBackground;
    }

    public String getPrimaryColour() {
        return primaryColour;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Asset getLogo() {
        return logo;
    }

    public Asset getStartPin() {
        return startPin;
    }

    public Asset getFinishPin() {
        return finishPin;
    }

    public Asset getLockedPin() {
        return lockedPin;
    }

    public Asset getPasscodePin() {
        return passcodePin;
    }

    public Asset getUnlockedPin() {
        return unlockedPin;
    }

    public Asset getScanPin() {
        return scanPin;
    }

    public Asset getInfoPin() {
        return infoPin;
    }

    /**
     * Returns the boxed value, so unboxing it directly throws a NullPointerException when the
     * server sent no flag.
     */
    public Boolean getAlertSoundEnabled() {
        return alertSoundEnabled;
    }

    public Boolean getCompleteSoundEnabled() {
        return completeSoundEnabled;
    }

    public Boolean getCorrectSoundEnabled() {
        return correctSoundEnabled;
    }

    public Boolean getCountdownSoundEnabled() {
        return countdownSoundEnabled;
    }

    public Boolean getDingSoundEnabled() {
        return dingSoundEnabled;
    }

    public Boolean getIncorrectSoundEnabled() {
        return incorrectSoundEnabled;
    }

    public Boolean getUnlockSoundEnabled() {
        return unlockSoundEnabled;
    }

    public Boolean getWhistleSoundEnabled() {
        return whistleSoundEnabled;
    }

    public Asset getAlertSound() {
        return alertSound;
    }

    public Asset getCompleteSound() {
        return completeSound;
    }

    public Asset getCorrectSound() {
        return correctSound;
    }

    public Asset getCountdownSound() {
        return countdownSound;
    }

    public Asset getDingSound() {
        return dingSound;
    }

    public Asset getIncorrectSound() {
        return incorrectSound;
    }

    public Asset getUnlockSound() {
        return unlockSound;
    }

    public Asset getWhistleSound() {
        return whistleSound;
    }
}

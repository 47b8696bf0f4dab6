/*
 * Holds one player or team record that is both a row in a local ORMLite table and an object Gson
 * maps from and to JSON, so it can be parsed from a server response and then saved, or read back
 * and sent. Fields with @DatabaseField are stored. Fields with only @Expose and @SerializedName,
 * such as pin, language, tribeId, startTime and the auth values, exist only in memory and JSON and
 * are null after loading from the database. Besides plain accessors, addPoints changes the score
 * in place, and hasValidLocation checks the text coordinates through the static isNumber parser.
 */
package uk.co.ixbeza.app.data.db.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Rows live in the teams table even though the class is Player, so queries and schema changes must
 * use that table name.
 */
@DatabaseTable(tableName = "teams")
public class Player {

    /**
     * Local auto-increment key that ORMLite assigns on insert; transient keeps Gson from reading
     * or writing it, and the server's own id goes to serverId instead.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private transient int id;

    @Expose
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String name;

    /**
     * The JSON key is points_total and the column is points, with a column default of 0.
     */
    @Expose
    @SerializedName("points_total")
    @DatabaseField(columnName = "points", defaultValue = "0")
    private int points;

    /**
     * Stored only; no JSON key maps to it.
     */
    @DatabaseField
    private boolean local;

    /**
     * Coordinates are kept as text, so hasValidLocation must parse them before they can be used as
     * numbers.
     */
    @Expose
    @SerializedName("latitude")
    @DatabaseField
    private String latitude;

    @Expose
    @SerializedName("longitude")
    @DatabaseField
    private String longitude;

    @Expose
    @SerializedName("location_updated_at")
    @DatabaseField
    private String lastLocatedAt;

    @Expose
    @SerializedName("access_token")
    @DatabaseField(columnName = "access_token")
    private String accessToken;

    @Expose
    @SerializedName("pin")
    private String pin;

    /**
     * Boxed so it can be null before the server has assigned an id; it lives in column server_id,
     * apart from the local id.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    private Integer serverId;

    @Expose
    @SerializedName("is_manager")
    @DatabaseField
    private boolean manager;

    @Expose
    @SerializedName("s3_key")
    @DatabaseField(columnName="s3_key")
    private String s3Key;

    /**
     * Stored only, with column default 0 (false); no JSON key maps to it.
     */
    @DatabaseField(columnName = "admin", defaultValue = "0")
    private boolean admin;

    /**
     * JSON only and never stored; boxed so an absent value stays null rather than 0.
     */
    @Expose
    @SerializedName("increment_points_by")
    private Integer incrementPointsBy;

    /**
     * Boxed Boolean, so null means no value was supplied.
     */
    @Expose
    @SerializedName("active")
    @DatabaseField(columnName = "active")
    Boolean active;

    /**
     * Stored only and not part of the JSON; the no-arg constructor sets it to false.
     */
    @DatabaseField(columnName="requires_redraw")
    boolean requiresRedraw;

    @Expose
    @SerializedName("rejoin_pin")
    @DatabaseField(columnName = "rejoin_pin")
    String rejoinPin;

    @Expose
    @SerializedName("realtime_auth_token_string")
    @DatabaseField(columnName = "realtime_auth_token_string")
    String realtimeAuthTokenString;

    @Expose
    @SerializedName("language")
    String language;

    /**
     * Foreign key in column tribe_id; foreignAutoRefresh makes ORMLite load the whole Tribe row
     * when this Player is queried. The tribeId string below is a separate JSON-only field, and
     * nothing here keeps the two in step.
     */
    @Expose
    @SerializedName("tribe")
    @DatabaseField(columnName="tribe_id",foreign = true, foreignAutoRefresh = true)
    Tribe tribe;

    @Expose
    @SerializedName("tribe_id")
    private String tribeId;

    @Expose
    @SerializedName("starting_task_group_id")
    private String startingTaskGroupId;

    @Expose
    @SerializedName("started_game_at")
    private String startTime;

    @Expose
    @SerializedName("captain")
    @DatabaseField(columnName="captain")
    boolean captain=false;

    @Expose
    @SerializedName("auth_token")
    private String authToken;

    @Expose
    @SerializedName("auth_identifier")
    private String authenticationIdentifier;

    @Expose
    @SerializedName("device_battery")
    @DatabaseField(columnName="device_battery")
    String deviceBattery;

    /**
     * No-arg constructor that ORMLite needs in order to build rows; it only sets the two flags to
     * false.
     */
    public Player() {
        requiresRedraw = false;
        captain=false;
    }
    /**
     * Copies every argument into its field, but leaves pin, language, tribe, startTime,
     * startingTaskGroupId, incrementPointsBy and the auth fields null. It always sets captain to
     * false, whatever the source had.
     */
    public Player(int id, String name, int points, boolean local, String latitude, String longitude, String lastLocatedAt, String accessToken, boolean manager, Integer serverId,String s3Key,boolean admin,Boolean active,boolean requiresRedraw, String rejoinPin, String realtimeAuthTokenString, String tribeId, String deviceBattery) {
        this.id = id;
        this.name = name;
        this.points = points;
        this.local = local;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lastLocatedAt = lastLocatedAt;
        this.accessToken = accessToken;
        this.manager = manager;
        this.serverId = serverId;
        this.s3Key=s3Key;
        this.admin=admin;
        this.active=active;
        this.requiresRedraw=requiresRedraw;
        this.rejoinPin=rejoinPin;
        this.realtimeAuthTokenString=realtimeAuthTokenString;
        this.tribeId=tribeId;
        this.deviceBattery = deviceBattery;
        this.captain=false;
    }

    public int getId() {
        return id;
    }

    public String getRejoinPin() {
        return rejoinPin;
    }

    public void setRejoinPin(String rejoinPin) {
        this.rejoinPin = rejoinPin;
    }

    public String getRealtimeAuthTokenString() {
        return realtimeAuthTokenString;
    }

    public void setRealtimeAuthTokenString(String realtimeAuthTokenString) {
        this.realtimeAuthTokenString = realtimeAuthTokenString;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLastLocatedAt() {
        return lastLocatedAt;
    }

    public void setLastLocatedAt(String lastLocatedAt) {
        this.lastLocatedAt = lastLocatedAt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public Integer getServerId() {
        return serverId;
    }

    /**
     * Takes a primitive int, so this setter cannot put serverId back to null.
     */
    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    /**
     * Adds to the total in memory only; a negative amount subtracts and int overflow wraps. The
     * row is not changed until the caller saves it.
     */
    public void addPoints(int amount) {
        this.points += amount;
    }

    public String getS3Key() {
        return s3Key;
    }

    public void setS3Key(String s3Key) {
        this.s3Key = s3Key;
    }

    public void setAdmin(boolean admin){
        this.admin=admin;
    }

    public boolean isAdmin(){
        return this.admin;
    }

    public void setIncrementPointsBy(Integer incrementPointsBy) {
        this.incrementPointsBy = incrementPointsBy;
    }


    public String getDeviceBattery() {
        return deviceBattery;
    }

    public void setDeviceBattery(String deviceBattery) {
        this.deviceBattery = deviceBattery;
    }

    public Integer getIncrementPointsBy() {
        return incrementPointsBy;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public boolean isRequiresRedraw() {
        return requiresRedraw;
    }

    public void setRequiresRedraw(boolean requiresRedraw) {
        this.requiresRedraw = requiresRedraw;
    }

    /**
     * Both coordinate strings must pass isNumber, so null or empty text fails. Example: latitude
     * "51.5" with longitude "-0.12" passes; longitude "abc" or null fails.
     */
    public boolean hasValidLocation(){
        return isNumber(this.longitude) && isNumber(this.latitude);
    }

    /**
     * Checks that the whole string is numeric text in Java literal style, with no trimming.
     * Example: "-12.5e3", "5L", "3." and "0x1F" pass; "+5", "1e", "1.5L" and " 1" fail.
     */
    public static boolean isNumber(String str)
    {
        if (TextUtils.isEmpty(str))
        {
            return false;
        }

        char[] data = str.toCharArray();
        int pos = 0;
        int len = data.length;
        boolean hasExp = false;
        boolean foundDigit = false;

        // deal with any possible sign up front
        int start = (data[pos] == '-') ? pos + 1 : pos;
        // Hex branch: an optional "-", a lowercase "0x", then one or more hex digits of either
        // case. "0X1F" with an uppercase X skips this branch and then fails in the main scan.
        if ((len > start + 1) && (data[start] == '0') && (data[start + 1] == 'x'))
        {
            int index = start + 2;

            if (index == len)
            {
                // str == "0x"
                return false;
            }

            for (int i = index; i < data.length; i++)
            {
                if ((data[i] < '0' || data[i] > '9') && (data[i] < 'a' || data[i] > 'f') && (data[i] < 'A' || data[i] > 'F'))
                {
                    return false;
                }
            }
            return true;
        }
        int skipCheckStart = start;
        int lastCharPos = len - 1;
        boolean hasDecPoint = false;
        boolean allowSigns = false;
        // Walks every character except the last, recording whether a digit, a decimal point and an
        // exponent have been seen. The checks after the loop judge the last character on its own.
        while (skipCheckStart < lastCharPos
                || (skipCheckStart < len && (allowSigns == true && !foundDigit)))
        {
            if (data[skipCheckStart] >= '0' && data[skipCheckStart] <= '9')
            {
                foundDigit = true;
                allowSigns = false;
            }
            else if (data[skipCheckStart] == '.')
            {
                // A second point, or a point after the exponent, fails: "1.2.3" and "1e2.5" are
                // rejected.
                if (hasDecPoint || hasExp)
                {
                    return false;
                }
                hasDecPoint = true;
            }
            else if ((data[skipCheckStart] == 'e') || (data[skipCheckStart] == 'E'))
            {
                // An exponent needs a digit before it and may appear only once, so "e5" and
                // "1e2e3" fail.
                if (hasExp)
                {
                    return false;
                }
                else if (!foundDigit)
                {
                    return false;
                }
                hasExp = true;
                // a sign may follow the exponent marker
                allowSigns = true;
            }
            else if ((data[skipCheckStart] == '+') || (data[skipCheckStart] == '-'))
            {
                // A sign is allowed only straight after the exponent marker, and it clears
                // foundDigit so that a digit must follow, as in "1e+5". The leading "-" was
                // skipped above, so a sign anywhere else, as in "1-2", fails.
                if (!allowSigns)
                {
                    return false;
                }
                allowSigns = false;
                foundDigit = false; // we need a digit after the E
            }
            else
            {
                return false;
            }
            skipCheckStart++;
        }
        if (skipCheckStart < data.length)
        {
            if ((data[skipCheckStart] >= '0') && (data[skipCheckStart] <= '9'))
            {
                // trailing digits are allowed
                return true;
            }
            else if ((data[skipCheckStart] == 'e') || (data[skipCheckStart] == 'E'))
            {
                // we ended with 'eE'
                return false;
            }
            else if (data[skipCheckStart] == '.')
            {
                // we ended with '.'
                if (hasDecPoint || hasExp)
                {
                    return false;
                }
                // A trailing point needs earlier digits and no earlier point or exponent: "7."
                // passes, while "." and "1.2." fail.
                return foundDigit;
            }
            // allow 'fFdD' one character trailers
            else if (!allowSigns && ((data[skipCheckStart] == 'd')
                    || (data[skipCheckStart] == 'D') || (data[skipCheckStart] == 'f')
                    || (data[skipCheckStart] == 'F')))
            {
                // Float and double suffixes need a digit before them: "2f" and "1.5D" pass, "f"
                // fails.
                return foundDigit;
            }
            else if ((data[skipCheckStart] == 'l') || (data[skipCheckStart] == 'L'))
            {
                // not allowed with long 'l|L'
                return foundDigit && !hasExp && !hasDecPoint;
            }
        }
        else
        {
            // Reached only for a lone "-", which has no digit and so fails.
            return !allowSigns && foundDigit;
        }
        // Any other last character, such as a space, another letter or a trailing sign as in
        // "1e+", fails.
        return false;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Tribe getTribe() {
        return tribe;
    }

    public void setTribe(Tribe tribe) {
        this.tribe = tribe;
    }

    public String getTribeId() {
        return tribeId;
    }

    public void setTribeId(String tribeId) {
        this.tribeId = tribeId;
    }

    public String getStartingTaskGroupId() {
        return startingTaskGroupId;
    }

    public void setStartingTaskGroupId(String startingTaskGroupId) {
        this.startingTaskGroupId = startingTaskGroupId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public boolean isCaptain() {
        return captain;
    }

    public void setCaptain(boolean captain) {
        this.captain = captain;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthenticationIdentifier() {
        return authenticationIdentifier;
    }

    public void setAuthenticationIdentifier(String authenticationIdentifier) {
        this.authenticationIdentifier = authenticationIdentifier;
    }
}

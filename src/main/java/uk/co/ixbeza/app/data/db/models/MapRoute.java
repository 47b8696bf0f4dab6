/*
 * Describes one map route, stored with its Game, KML asset and route locations, and decides from
 * the current game clock whether the route is active. isActive reads the game's start, finish and
 * play duration through GameManager, works out the whole minutes remaining, then applies the
 * route's optional window before the end and optional expiry, both measured in play minutes.
 */
package uk.co.ixbeza.app.data.db.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.CommonUtils;

@DatabaseTable(tableName = "map_route")
public class MapRoute implements Serializable {
    private static final long serialVersionUID = -747430310171109232L;
    @DatabaseField(generatedId=true)
    public int id;

    @DatabaseField(columnName="server_id", canBeNull = false)
    @Expose
    @SerializedName("id")
    private int serverId;

    @DatabaseField(columnName = "game_id", foreign = true, foreignAutoRefresh = true)
    private Game game;

    @DatabaseField(columnName="name")
    @Expose
    @SerializedName("name")
    public String name;

    @DatabaseField(columnName="reference_text")
    @Expose
    @SerializedName("reference_text")
    public String referenceText;

    /**
     * Null or non-positive means isActive never expires the route.
     */
    @DatabaseField(columnName="expiry")
    @Expose
    @SerializedName("expiry")
    public Integer expiryMinutes;

    /**
     * Null or non-positive leaves the route active from the start of play in isActive, subject
     * only to expiry.
     */
    @DatabaseField(columnName="minutes")
    @Expose
    @SerializedName("minutes")
    public Integer activeMinutesBeforeEnd;

    @DatabaseField(columnName="description_text")
    @Expose
    @SerializedName("description_text")
    public String descriptionText;

    @DatabaseField(columnName="colour")
    @Expose
    @SerializedName("colour")
    public String colour;

    /**
     * Kept as one serialized column, so each MapRouteLocation in the list, with its own route and
     * location objects, is written by Java serialization rather than through foreign keys.
     */
    @DatabaseField(columnName="map_route_locations", dataType= DataType.SERIALIZABLE)
    @Expose
    @SerializedName("map_route_locations")
    private ArrayList<MapRouteLocation> mapRouteLocations;

    public Asset getKmlAsset() {
        return kmlAsset;
    }

    public ArrayList<MapRouteLocation> getMapRouteLocations() {
        return mapRouteLocations;
    }

    @DatabaseField(columnName="kml_asset", foreign=true, foreignAutoRefresh=true)
    @Expose
    @SerializedName("kml_asset")
    private Asset kmlAsset;

    /**
     * String concatenation prints a null name or reference text as "null".
     */
    public String descriptiveName() {
        return name + " - " + referenceText;
    }

    public String getName() {
        return name;
    }

    public String getColour() {
        return colour;
    }

    public Integer getServerId() {
        return serverId;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    /**
     * Needs a current game with a parsable start, and a parsable finish in the default case or
     * when the start lies ahead, since those dates are dereferenced.
     */
    public boolean isActive(GameManager gameManager) {
        String gameStartStr = gameManager.getCurrentGame().getStart();
        String gameFinishStr = gameManager.getCurrentGame().getFinish();
        Date gameStart = CommonUtils.stringToDate(gameStartStr);
        Date gameFinish = CommonUtils.stringToDate(gameFinishStr);
        Date gameFinishCalc;
        long time_now = Calendar.getInstance().getTime().getTime();
        long timeTillGameFinishMillis = 0;

        // A rolling game ends one play duration after the game's own start string; the rolling
        // start time only picks this branch.
        if (TextUtils.isEmpty(gameManager.getRollingGameStartTime())) {
            // default case
            gameFinishCalc = gameFinish;
            timeTillGameFinishMillis = gameFinishCalc.getTime() - time_now;
        } else {
            // rolling game case:
            gameFinishCalc = new Date(gameStart.getTime() + TimeUnit.MINUTES.toMillis(gameManager.getCurrentGame().getGamePlayDurationMinutes()));
            timeTillGameFinishMillis = gameFinishCalc.getTime() - time_now;
        }

        long timeBetweenStartAndFinishMillis = 0;
        // Before the start, remaining time becomes the scheduled span, so played-so-far is
        // duration minus that span, zero when they match.
        if (gameStart.getTime() > time_now) {
            // if start is in the future, use the whole span between scheduled start and finish
            timeBetweenStartAndFinishMillis = gameFinish.getTime() - gameStart.getTime();
            timeTillGameFinishMillis = timeBetweenStartAndFinishMillis;
        }

        // Integer division truncates, so less than a minute left gives 0 and the route is
        // inactive.
        long time_left_minutes = timeTillGameFinishMillis / 60 / 1000;
        if (time_left_minutes <= 0) {
            return false;
        }
        long gameplayDurationMinutes = gameManager.getCurrentGame().getGamePlayDurationMinutes();
        long timePlayedSoFarInGamePlayMinutes = gameplayDurationMinutes - time_left_minutes;

        int endActiveTime = 0;
        if (activeMinutesBeforeEnd != null) {
            if (activeMinutesBeforeEnd > 0) {
                // activeMinutesBeforeEnd and expiry are both measured in game play time

                endActiveTime = (int) Math.floor(gameplayDurationMinutes - activeMinutesBeforeEnd);

                if (activeMinutesBeforeEnd < time_left_minutes) {
                    // not yet within the active window before the end
                    return false;
                }
            }
        }

        if (expiryMinutes != null) {
            if (expiryMinutes > 0) {
                // Continuing, 30 left means 90 played: expiry 10 gives 90 < 85, false, and expiry
                // 20 gives 90 < 95, true. Without a window endActiveTime stays 0, so expiry counts
                // from the start of play.
                if (timePlayedSoFarInGamePlayMinutes < endActiveTime + expiryMinutes) {
                    // route has not expired yet
                    return true;
                } else {
                    return false;
                }
            }
        }

        return true;
    }
}

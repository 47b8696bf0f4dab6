/*
 * Models an interstitial message with an optional asset and action link, stored in the
 * game_interstitial table and filled from server JSON. calculateActiveInterstitial loads every
 * undismissed interstitial, keeps those for which isActive returns true against the current game's
 * clock and picks one at random. isActive works out the whole minutes left in the game, turns
 * minutesFromEnd into a start minute and treats expiry as a window of minutes from that start.
 */
package uk.co.ixbeza.app.data.db.models;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.CommonUtils;

@DatabaseTable(tableName = "game_interstitial")
public class GameInterstitial implements Serializable {

    private static final long serialVersionUID = 1159288379898822228L;
    @DatabaseField(generatedId = true)
    public int id;
    @Expose
    @SerializedName("minutes")
    @DatabaseField(columnName = "minutes")
    public Integer minutesFromEnd;
    @Expose
    @SerializedName("content")
    @DatabaseField(columnName = "content")
    public String content;
    @Expose
    @SerializedName("action_url")
    @DatabaseField(columnName = "action_url")
    public String actionUrl;
    @Expose
    @SerializedName("expiry")
    @DatabaseField(columnName = "expiry")
    public Integer expiry;
    /**
     * Null until dismissed; only rows with no value here are candidates for display.
     */
    @Expose
    @SerializedName("dismissed_at")
    @DatabaseField(columnName = "dismissed_at")
    public Long dismissedAt;
    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id", canBeNull = false)
    private int serverId;
    @Expose
    @SerializedName("title")
    @DatabaseField(columnName = "title")
    public String title;
    @Expose
    @SerializedName("asset")
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Asset asset;

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getDismissedAt() {
        return dismissedAt;
    }

    public void setDismissedAt(Long dismissedAt) {
        this.dismissedAt = dismissedAt;
    }

    public Integer getExpiry() {
        return expiry;
    }

    public void setExpiry(Integer expiry) {
        this.expiry = expiry;
    }

    public Integer getMinutesFromEnd() {
        return minutesFromEnd;
    }

    public void setMinutesFromEnd(Integer minutesFromEnd) {
        this.minutesFromEnd = minutesFromEnd;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public static GameInterstitial calculateActiveInterstitial(Context context) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            // Dismissed rows are excluded by the query itself rather than in the loop.
            List<GameInterstitial> interstitials = databaseHelper.getGameInterstitialDao().queryBuilder().where().isNull("dismissed_at").query();
            List<GameInterstitial> validInterstitials = new ArrayList<>();
            for (GameInterstitial interstitial : interstitials) {
                if (interstitial.isActive(GameManager.getInstance(context))) {
                    validInterstitials.add(interstitial);
                }
            }
            if (validInterstitials.size() == 0) {
                return null;
            } else {
                // Each active interstitial has an equal chance; a query failure is logged and
                // treated the same as no interstitial.
                return validInterstitials.get(new Random().nextInt(validInterstitials.size()));
            }
        } catch (SQLException e) {
            Log.d("WG", e.getMessage());
        }
        return null;
    }

    public boolean isActive(GameManager gameManager) {
        String start = gameManager.getCurrentGame().getStart();
        String finish = gameManager.getCurrentGame().getFinish();
        Date startDate = CommonUtils.stringToDate(start);
        Date finishDate = CommonUtils.stringToDate(finish);
        Date currentDate = Calendar.getInstance().getTime();
        long timeLeft;

        // Without a rolling start the time left runs to the game's finish; with one it runs to the
        // start plus the play duration, so a 10:00 start with 120 minutes of play ends at 12:00.
        if (TextUtils.isEmpty(gameManager.getRollingGameStartTime())) {
            timeLeft = finishDate.getTime() - currentDate.getTime();
        } else {
            timeLeft = startDate.getTime() + (TimeUnit.MINUTES.toMillis((long) gameManager.getCurrentGame().getGamePlayDurationMinutes()) - currentDate.getTime());
        }

        long difference;
        // Before the start, the whole span from start to finish counts as time left, so an
        // interstitial placed near the end is not shown early.
        if (startDate.getTime() > currentDate.getTime()) {
            // game has not started yet, so the whole game length is left
            difference = finishDate.getTime() - startDate.getTime();
        } else {
            difference = timeLeft;
        }

        // Whole minutes left (ms / 60 / 1000), so 5,400,000 ms gives 90.
        long minutesLeft = difference / 60 / 1000;
        // At or past the end, nothing is active.
        if (minutesLeft <= 0) {
            return false;
        }

        // Play duration minus time left; 120 minutes of play with 25 left gives 95 elapsed.
        long minutesElapsed = gameManager.getCurrentGame().getGamePlayDurationMinutes() - minutesLeft;
        long startAfterMinute = 0;

        if (minutesFromEnd != null && minutesFromEnd > 0) {
            // Convert minutes from end into the minute of play the interstitial starts at
            startAfterMinute = (int) Math.floor((double) gameManager.getCurrentGame().getGamePlayDurationMinutes() - (double) minutesFromEnd);

            // Shown only once the time left has fallen to minutesFromEnd or below; with 30 set, 25
            // minutes left passes and 40 minutes left returns false.
            if (minutesFromEnd < minutesLeft) {
                return false;
            }
        }

        // A null or non-positive expiry keeps it active. Otherwise it stays active for expiry
        // minutes from its start minute: with start minute 90 and expiry 10, 95 elapsed is active
        // and 105 is not. Without minutesFromEnd the start minute is 0.
        return !(expiry != null && expiry > 0) || minutesElapsed < startAfterMinute + expiry;
    }

    public boolean hasTextContent() {
        // Both title and content must be non-null; true when either has at least one character.
        return getTitle().length() > 0 || getContent().length() > 0;
    }
}

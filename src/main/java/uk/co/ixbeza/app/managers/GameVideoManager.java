/*
 * Reads and updates GameVideo rows through the DatabaseHelper's DAO, fetching the helper from
 * OpenHelperManager on every call. Single-row methods match on the "server_id" column and take the
 * first row returned. The two threshold methods select unactivated rows whose criteria column
 * passes a comparison, set activated on each, write each row back one at a time, and pass the
 * server id of the last selected row to InGameEvents. Only SQLException is caught and logged;
 * callers then get null or no effect.
 */
package uk.co.ixbeza.app.managers;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.utils.InGameEvents;

/**
 * Methods building on those provided by {@link GameVideo} to get/set activation status
 */
public class GameVideoManager {
    private static final String TAG = "GameVideoManager";

    /**
     * queryForEq returns a list, and get(0) takes its first row. An id with no stored row throws
     * IndexOutOfBoundsException, which this catch does not handle.
     */
    public static GameVideo getGameVideoByServerId(Context context, int gameVideoId) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            return databaseHelper.getGameVideoDataDao().queryForEq("server_id", gameVideoId).get(0);
        } catch (SQLException e) {
            Log.e(TAG, "Unable to get the Game video by server id: " + gameVideoId, e);
            return null;
        }
    }

    /**
     * Loads the row, flips completed, and writes the whole row back; like the getter, it needs a
     * row with this server id.
     */
    public static void setGameVideoAsCompleted(Context context, int gameVideoId) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            GameVideo gameVideo = databaseHelper.getGameVideoDataDao().queryForEq("server_id", gameVideoId).get(0);
            gameVideo.setCompleted(true);
            databaseHelper.getGameVideoDataDao().update(gameVideo);
        } catch (SQLException e) {
            Log.e(TAG, "Unable to set completed on GameVideo server id: " + gameVideoId, e);
        }
    }

    /**
     * Same lookup-modify-update sequence as above, but sets the activated flag.
     */
    public static void setGameVideoAsActive(Context context, int gameVideoId) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            GameVideo gameVideo = databaseHelper.getGameVideoDataDao().queryForEq("server_id", gameVideoId).get(0);
            gameVideo.setActivated(true);
            databaseHelper.getGameVideoDataDao().update(gameVideo);
        } catch (SQLException e) {
            Log.e(TAG, "Unable to set completed on GameVideo server id: " + gameVideoId, e);
        }
    }

    public static ArrayList<GameVideo> getAllNonActiveGameVideos(Context context) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            // The cast requires the DAO's list to be an ArrayList; returns null when the query
            // fails.
            return (ArrayList<GameVideo>) databaseHelper.getGameVideoDataDao().queryForEq("activated", false);
        } catch (SQLException ex) {
            Log.e(TAG, "getAllGameVideos: failed to retrieve from database", ex);
            return null;
        }
    }

    public static void activateGameVideosForTimeThreshold(Context context, int timeGameStarted) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        // Does nothing if the helper's connection is closed.
        if (!databaseHelper.isOpen()) {
            return;
        }

        try {
            QueryBuilder<GameVideo, Integer> queryBuilder = databaseHelper.getGameVideoDataDao().queryBuilder();
            // Selects rows that are not activated, have a minutes criterion, and whose criterion
            // is at least timeGameStarted. For example, with timeGameStarted 30, criteria of 20,
            // 30 and 45 select the rows with 30 and 45.
            queryBuilder.where().eq("activated", false).and().isNotNull("visibility_criteria_minutes").
                    and().ge("visibility_criteria_minutes", timeGameStarted);
            List<GameVideo> gameVideosToActivate = queryBuilder.query();

            // Each row is updated in its own call with no surrounding transaction, so a failure
            // partway through leaves the earlier rows activated.
            for (GameVideo gameVideo : gameVideosToActivate) {
                gameVideo.setActivated(true);
                databaseHelper.getGameVideoDataDao().update(gameVideo);
            }

            // Add the last activated game video to in game events
            if (!gameVideosToActivate.isEmpty()) {
                // Only one id is reported per call: the last row in query order, and the query
                // sets no ordering.
                InGameEvents.addGameVideoId(gameVideosToActivate.get(gameVideosToActivate.size() - 1).getServerId());
            }
        } catch (SQLException ex) {
            // requireNonNull throws a NullPointerException if the SQLException has no message.
            Log.d(TAG, Objects.requireNonNull(ex.getMessage()));
        }
    }

    public static void activateGameVideosForNTaskGroups(Context context, int numTaskGroupsCompleted) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            // Query the database for gvs that have visibility criteria as NTaskGroups and meet activation criteria
            QueryBuilder<GameVideo, Integer> queryBuilder = databaseHelper.getGameVideoDataDao().queryBuilder();
            // Selects unactivated rows whose task group criterion is at most
            // numTaskGroupsCompleted. With 2 completed, criteria of 1, 2 and 3 activate the rows
            // with 1 and 2.
            queryBuilder.where().eq("activated", false).and().isNotNull("visibility_criteria_after_n_task_groups").
                    and().le("visibility_criteria_after_n_task_groups", numTaskGroupsCompleted);
            List<GameVideo> gameVideosToActivate = queryBuilder.query();

            for (GameVideo gameVideo : gameVideosToActivate) {
                gameVideo.setActivated(true);
                databaseHelper.getGameVideoDataDao().update(gameVideo);
            }

            // Add the last activated game video to in game events
            if (!gameVideosToActivate.isEmpty()) {
                // As in the time-based method, a batch reports only its last row's server id to
                // InGameEvents.
                InGameEvents.addGameVideoId(gameVideosToActivate.get(gameVideosToActivate.size() - 1).getServerId());
            }
        } catch (SQLException ex) {
            Log.d(TAG, Objects.requireNonNull(ex.getMessage()));
        }
    }
}

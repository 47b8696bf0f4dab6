/*
 * Looks up locally stored tribes through the ORMLite DatabaseHelper, by server id, by join code or
 * by local primary key, and sums the points of a tribe's players. Each method catches its errors,
 * logs them and returns null, or 0 for the score, instead of throwing, so callers must handle a
 * missing tribe. The score query relies on getTribeForServerId to turn a server id into the local
 * id that player rows store as tribe_id.
 */
package uk.co.ixbeza.app.managers;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.GenericRawResults;

import java.sql.SQLException;

import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.Tribe;

public class TribeManager {


    private static final String TAG = "TribeManager";

    /**
     * Get our tribe for a specific server id.
     * @param context Our current activity context.
     * @param apiTribeId The api's stored id to find the local.
     * @return FOUND tribe, NULL otherwise.
     */
    public static Tribe getTribeForServerId(Context context, int apiTribeId) {
        DatabaseHelper databaseHelper =
                OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            // The same query runs twice, once to test for a match and again to fetch it; if
            // several rows share a server id, the first one returned is used.
            if (!databaseHelper.getTribeDataDao().queryForEq("server_id", apiTribeId).isEmpty()) {
                return databaseHelper.getTribeDataDao().queryForEq("server_id", apiTribeId).get(0);
            }

        } catch (Exception e) {
            Log.e(TAG, "getTribeForServerId failed ", e);
        }

        return null;
    }

    /**
     * Gets our tribe for a specific code.
     * @param context Our current activity context.
     * @param tribeCode The code stored in the device.
     * @return FOUND tribe, NULL otherwise.
     */
    public static Tribe getTribeForCode(Context context, String tribeCode) {
        DatabaseHelper databaseHelper =
                OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            // Any exception here, including one from reading the current game, is caught below and
            // gives null.
            if (GameManager.getInstance(context).getCurrentGame().isJoinViaTribeCodeEnabled()) {
                if (!databaseHelper.getTribeDataDao().queryForEq("code", tribeCode).isEmpty()) {
                    return databaseHelper.getTribeDataDao().queryForEq("code", tribeCode).get(0);
                }
            } else {
                // With join by tribe code disabled, the code passed in is matched against
                // server_id instead of code.
                if (!databaseHelper.getTribeDataDao().queryForEq("server_id", tribeCode).isEmpty()) {
                    return databaseHelper.getTribeDataDao().queryForEq("server_id", tribeCode).get(0);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "getTribeForCode failed ", e);
        }

        return null;
    }

    public static int getScoreForTribeServerId(Context context, int apiTribeId) {
        DatabaseHelper databaseHelper =
                OpenHelperManager.getHelper(context, DatabaseHelper.class);

        String total = null;
        Tribe tribe = TribeManager.getTribeForServerId(context, apiTribeId);
        try {
            // An unknown tribe leaves total null, and so does SUM over a tribe with no players, so
            // both give 0.
            if (tribe != null) {
                GenericRawResults<String[]> queryResult = databaseHelper.getPlayerDataDao()
                        .queryRaw(String.format("SELECT SUM(points) FROM teams WHERE tribe_id = %d;", tribe.getId()));
                total = queryResult.getFirstResult()[0];
            }

            if (total != null)
            {
                // For example, two players with 10 and 25 points give the string "35", which
                // becomes 35.
                return Integer.valueOf(total);
            } else
            {
                return 0;
            }
        } catch (SQLException e) {
            Log.e(TAG, "getScoreForTribeServerId: Failed", e);
            return 0;
        }
    }



    public static Tribe getTribeForLocalId(Context context, int localTribeId) {
        DatabaseHelper databaseHelper =
                OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            return databaseHelper.getTribeDataDao().queryForId(localTribeId);
        } catch(SQLException e) {
            Log.e(TAG, "getTribeForLocalId failed: ", e);
            return null;
        }
    }

}

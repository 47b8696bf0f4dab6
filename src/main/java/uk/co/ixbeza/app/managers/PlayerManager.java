package uk.co.ixbeza.app.managers;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.userleap.UserLeap;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.ThreadManager;

/**
 * Static helpers over the local player rows (stored in the "teams" table, keyed by "server_id")
 * and the scores and tribe lookups built on them.
 */
public class PlayerManager {
    private static final String TAG = "PlayerManager";

    /**
     * Get an instance of the game manager. Just a tiny helper to make things slightly easier.
     * @param context
     * @return GameManager instance.
     */
    private static GameManager getGameManager(Context context) {
        return GameManager.getInstance(context);
    }

    /**
     * ORMLite helper database method to get our DatabaseHelpers.
     * @param context
     * @return DatabaseHelper Instance.
     */
    private static DatabaseHelper getDatabaseHelper(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    /**
     * Adds points to the a players current team. This method does write to the database, so shouldn't be
     * abused.
     * @param context Helper method for our database lookup.
     * @param points The amount of points we want to add
     */
    public static void addPointsToCurrentTeam(Context context, Integer points) {
        // Throws NullPointerException if there is no current player, since nothing here checks for
        // one.
        DatabaseHelper databaseHelper = getDatabaseHelper(context);

        //  Get our current player, don't verify is current team exists as it should always exist at this point.
        Player currentPlayer = getGameManager(context).getCurrentPlayer();

        //  We'll update our local records optimistically.
        currentPlayer.setPoints(currentPlayer.getPoints() + points);

        //  Try and update our team records with our new points, worst case-scenario, we lose what they'd earned.
        try {
            // A failed update is swallowed, but the attribute and threshold calls below still run
            // with the new in-memory total.
            databaseHelper.getPlayerDataDao().update(currentPlayer);
        } catch (SQLException ignored) {
        }

        // update our points attribute in userleap
        UserLeap.INSTANCE.setVisitorAttribute("points", currentPlayer.getPoints());

        // Runs after the points change so the thresholds are checked against the new total.
        TaskGroupManager.activateTaskGroupsForPointThreshold(context, currentPlayer);

        TaskGroupManager.activateSequencedLocationsForPointThreshold(context, currentPlayer.getPoints());
    }

    /**
     * Finds a team by its server id and adds the points to it.
     * @param context Context for our database lookups
     * @param points Amount of points we want to add
     * @param serverId the api's reference to a team
     */
    public static void addPointsToSpecificTeam(Context context, Integer points, Integer serverId) {
        DatabaseHelper databaseHelper = getDatabaseHelper(context);

        try {
            // getPlayerByServerId returns null for an unknown server id, in which case nothing is
            // added.
            Player player = PlayerManager.getPlayerByServerId(context, serverId);
            if (player == null) {
                return;
            }
            // Unlike addPointsToCurrentTeam, the current player and thresholds are left alone
            // here.
            player.addPoints(points);
            databaseHelper.getPlayerDataDao().update(player);
        } catch (SQLException ignored) {
        }
    }

    public static Player getPlayerByServerId(Context context, Integer serverId) {
        DatabaseHelper databaseHelper = getDatabaseHelper(context);

        try {
            // If several rows share a server id, only the first is used.
            List<Player> players = databaseHelper.getPlayerDataDao().queryForEq("server_id", serverId);
            if(!players.isEmpty()) {
                return players.get(0);
            }

        } catch (SQLException e) {
            Log.e(TAG, "Couldn't retrieve player: " + serverId + " " + e.getMessage());
        }

        // Null means either no match or a query failure; callers cannot tell which.
        return null;
    }

    /**
     * Takes a player object (and all associated properties and checks if that player (by server id) already exists
     * in the database. If the player already exists, the player is updated, if they don't exist, they are added.
     * @param context The context used for database access and file downloads.
     * @param apiPlayer The player object we wish to persist.
     */
    public static void updateOrCreatePlayer(Context context, Player apiPlayer) {
        DatabaseHelper databaseHelper = getDatabaseHelper(context);

        // Used only to spot when apiPlayer is the user, so that the cached model can be refreshed.
        Player currentPlayer = GameManager.getInstance(context).getCurrentPlayer();

        try {
            List<Player> existingPlayers = databaseHelper.getPlayerDataDao()
                    .queryForEq("server_id", apiPlayer.getServerId());

            // Matching is by server id, so apiPlayer's local id is never copied onto the existing
            // row.
            if (!existingPlayers.isEmpty()) {
                //  Get the first result.
                Player existingPlayer = existingPlayers.get(0);

                //  Update the persisting player with any info we've got.
                existingPlayer.setLongitude(apiPlayer.getLongitude());
                existingPlayer.setLatitude(apiPlayer.getLatitude());
                existingPlayer.setPoints(apiPlayer.getPoints());
                // A missing last-located time from the API is stored as null.
                existingPlayer.setLastLocatedAt(apiPlayer.getLastLocatedAt() != null ? apiPlayer.getLastLocatedAt().trim() : null);
                existingPlayer.setName(apiPlayer.getName());
                existingPlayer.setManager(apiPlayer.isManager());
                // The admin flag is set from isManager(), so admin always matches manager after a
                // sync.
                existingPlayer.setAdmin(apiPlayer.isManager());
                existingPlayer.setActive(apiPlayer.getActive());
                existingPlayer.setS3Key(apiPlayer.getS3Key());
                existingPlayer.setRejoinPin(apiPlayer.getRejoinPin());
                existingPlayer.setCaptain(apiPlayer.isCaptain());

//                check if player has a teamId to resolve
                if (apiPlayer.getTribeId() != null) {
                    // Throws NumberFormatException for a non-numeric id; 0 is read as no tribe,
                    // and the existing tribe is kept.
                    int tribeId = Integer.parseInt(apiPlayer.getTribeId());
                    if (tribeId != 0) {
                        existingPlayer.setTribe(TribeManager.getTribeForServerId(context, tribeId));
                    }
                }

//                check if the correct s3 icon is also saved on the device
                String relativePathToTribeImage = "game/" + existingPlayer.getS3Key();
                // The icon path is made from the S3 key under "game/", so a null key gives
                // "game/null".
                String resolvedPath = FileUtils.resolveAssetPath(context, relativePathToTribeImage);
                // When the path cannot be resolved, File("") never exists, so the download is
                // always scheduled.
                File f = new File(resolvedPath != null ? resolvedPath : "");

                if (!f.exists()) {
                    //                    sync the icon to the device
                    try {
                        // The download runs on the pool and is not awaited, so the file may still
                        // be missing when this method returns.
                        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //  Download our file, if needed, this will be noop if we've already got it.
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    FileUtils.downloadS3File(context, existingPlayer.getS3Key(), "game");
                                } catch (Exception e) {
                                    FirebaseUtils.crashLogMessage("Could not download player s3 file for player id: " + apiPlayer.getServerId());
                                }
                            }
                        });

                        // This updates apiPlayer, not existingPlayer, so whether it finds a row
                        // depends on apiPlayer's local id.
                        apiPlayer.setRequiresRedraw(true);
                        databaseHelper.getPlayerDataDao().update(apiPlayer);

                    } catch (Exception e) {
                        FirebaseUtils.crashLogMessage("Could not update the player data for player id: " + apiPlayer.getServerId());
                    }
                }

                //  And actually persist them to the database.
                databaseHelper.getPlayerDataDao().update(existingPlayer);

                //  Refresh the users player model.
                if (apiPlayer.getServerId().equals(currentPlayer.getServerId())) {
                    // Reloads the shared current-player object after the write, so later reads see
                    // the synced points.
                    databaseHelper.getPlayerDataDao().refresh(currentPlayer);
                }


                if (apiPlayer.getServerId().equals(currentPlayer.getServerId())) {
                    // Thresholds are checked only when the synced row is the current user.
                    TaskGroupManager.activateTaskGroupsForPointThreshold(context, apiPlayer);

                    TaskGroupManager.activateSequencedLocationsForPointThreshold(context, apiPlayer.getPoints());
                }

                // update our points attribute in userleap
                UserLeap.INSTANCE.setVisitorAttribute("points", currentPlayer.getPoints());
            } else {
//                need to populate the tribe and download the s3 icon

                if (apiPlayer.getS3Key() != null) {
                    // New players get their icon fetched in the background; as with the update
                    // path, the insert does not wait for it.
                    ThreadManager.getThreadPoolInstance().execute(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                //  Download our file, if needed, this will be noop if we've already got it.
                                FileUtils.downloadS3File(context, apiPlayer.getS3Key(), "game");
                            } catch (Exception e) {
                                FirebaseUtils.crashLogMessage("Could not download player s3 file for player id: " + apiPlayer.getServerId());
                            }
                        }

                    });

                    // The tribe is only linked when an S3 key exists; a new player with no key is
                    // stored without a tribe.
                    if (apiPlayer.getTribeId() != null) {
                        int tribeId = Integer.parseInt(apiPlayer.getTribeId());
                        if (tribeId != 0) {
                            apiPlayer.setTribe(TribeManager.getTribeForServerId(context, tribeId));
                        }
                    }
                }

//                create the player
                databaseHelper.getPlayerDataDao().create(apiPlayer);
            }

        } catch (SQLException e) {
            // requireNonNull throws if the exception has no message, so this log line can itself
            // crash.
            Log.e(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * A simple helper method that performs a raw query of the total point of the games
     * players.
     * @param context Our helpers database reference.
     * @return the sum of all the game players' points
     */
    public static int getGrandTotalPoints(Context context) {
        // The alias names the table, not the sum, so the result is only ever read by column
        // position.
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            GenericRawResults<String[]> queryResult = helper.getPlayerDataDao()
                    .queryRaw("SELECT SUM(points) FROM teams AS grand_total");
            String[] results = queryResult.getFirstResult();
            // SUM over an empty table gives SQL NULL, which is read as 0.
            return results[0] != null ? Integer.valueOf(results[0]) : 0;

        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * Returns the number of active players for the game
     * @param context Our helpers database reference.
     * @return number of active games players
     */
    public static int getActivePlayerCount(Context context) {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        long count;
        try {
            QueryBuilder<Player, Integer> builder = helper.getPlayerDataDao().queryBuilder();
            // Managers are never counted as players.
            builder.where().eq("active", true).and().eq("manager", false);
            count = builder.countOf();

        } catch (SQLException e) {
            Log.e(TAG, "Error getting active player count", e);
            return 0;
        }

        return (int)count;
    }

    /**
     * Returns the number of active players for a specified game tribe
     * @param context Our helpers database reference.
     * @param tribeId the game tribe we want to get the count for
     * @return number of active games players for the tribe specified
     */
    public static int getActivePlayerCountForTribe(Context context, int tribeId) {

        Tribe tribe = TribeManager.getTribeForServerId(context, tribeId);
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        long count;
        try {
            QueryBuilder<Player, Integer> builder = helper.getPlayerDataDao().queryBuilder();
            // If the tribe is not found, no filter is applied and every player row is counted.
            if (tribe != null) {
                builder.where().eq("active", true).and()
                        .eq("manager", false).and().eq("tribe_id", tribe.getId());
            }
            count = builder.countOf();

        } catch (SQLException e) {
            Log.e(TAG, "Error getting active player count for tribe server id: " + tribeId, e);
            return 0;
        }

        return (int)count;
    }

    /**
     * Returns the players for a specified game tribe
     * @param context Our helpers database reference.
     * @param tribeId the game tribe we want to get the players for
     * @return the players for the tribe specified
     */
    public static ArrayList<Player> getActivePlayersForTribe(Context context, int tribeId) {

        List<Player> activePlayers;
        Tribe tribe = TribeManager.getTribeForServerId(context, tribeId);
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            final GameManager gameManager = getGameManager(context);
            // Refreshed so the manager, admin and tribe checks below use stored values.
            final Player currentPlayer = getGameManager(context).getCurrentPlayer();
            //  Refresh the current player model.
            helper.getPlayerDataDao().refresh(currentPlayer);

        QueryBuilder<Player, Integer> builder = helper.getPlayerDataDao().queryBuilder();
        if (tribe != null) {
            builder.where().eq("active", true).and()
                    .eq("manager", false).and().eq("tribe_id", tribe.getId());
        }
        // When scores are hidden from normal players, the list is sorted by name only, so points
        // do not reveal the ranking.
        if (!gameManager.isShowGameUserScores() && !currentPlayer.isManager() && !currentPlayer.isAdmin()) {

            QueryBuilder<Player, Integer> orderByName;
            orderByName = builder
                    .orderBy("name", true);
            activePlayers = orderByName.query();

//            if not a captain in game, but is a player of team, then we need to remove user from list then add back to top

            ArrayList<Player> sortedTeams = new ArrayList<>(activePlayers);

            // A current player with no tribe is not moved to the top.
            if (currentPlayer.getTribe() != null && currentPlayer.getTribe().getServerId() == tribeId) {
//                sort so our team is at top of list

                for (Iterator<Player> iterator = sortedTeams.iterator(); iterator.hasNext(); ) {
                    Player player = iterator.next();
                    // intValue() compares numbers, not Integer objects, which == might treat as
                    // different.
                    if (player.getServerId().intValue() == currentPlayer.getServerId().intValue()) {
                        iterator.remove();
                        break;
                    }
                }

                // The refreshed current player is put first; if it was not in the results, for
                // example because it is inactive, it is still added.
                sortedTeams.add(0, currentPlayer);
            }

            return sortedTeams;
        }

            QueryBuilder<Player, Integer> sortedBuilder;
            // An unset or unknown sorting order falls back to points descending, with name
            // breaking ties.
            if (gameManager.getCurrentGame().getScoreboardSortingOrder() != null && gameManager.getCurrentGame().getScoreboardSortingOrder().equalsIgnoreCase("name")) {

                sortedBuilder = builder.orderBy("name", true);
            } else {
                sortedBuilder = builder
                        .orderBy("points", false)
                        .orderBy("name", true);
            }
            activePlayers = sortedBuilder.query();
            return new ArrayList<>(activePlayers);

        } catch (SQLException e) {
            Log.e(TAG, "Error getting active player count for tribe server id: " + tribeId, e);
            return new ArrayList<>();
        }

    }

    /**
     * Returns the captain for a specified game tribe
     * @param context Our helpers database reference.
     * @param tribeId the game tribe we want to get the players for
     * @return the captain for the tribe specified
     */
    public static Player getCaptainForTribe(Context context, int tribeId) {

        List<Player> activePlayers;

        Tribe tribe = TribeManager.getTribeForServerId(context, tribeId);
        if (tribe != null) {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            try {

                final Player currentPlayer = getGameManager(context).getCurrentPlayer();
                //  Refresh the current player model.
                helper.getPlayerDataDao().refresh(currentPlayer);

                QueryBuilder<Player, Integer> builder = helper.getPlayerDataDao().queryBuilder();

                builder.where().eq("active", true).and()
                        .eq("manager", false).and().eq("tribe_id", tribe.getId())
                        .and().eq("captain", true);

                activePlayers = builder.query();

                ArrayList<Player> captains = new ArrayList<>(activePlayers);

                if (!captains.isEmpty()) {
                    // When there are several captains, the last one returned by the query wins;
                    // the query has no orderBy, so that order is whatever the database gives.
                    return captains.get(captains.size() - 1);
                } else {
                    return null;
                }

            } catch (SQLException e) {
                Log.e(TAG, "Error getting active player count for tribe server id: " + tribeId, e);
                return null;
            }
        }
        return null;
    }
}

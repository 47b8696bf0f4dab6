/*
 * Fetches a game by its code from the REST service, stores the whole response in the local ORMLite
 * database, and then fetches every file that the stored records point to. downloadGameInformation
 * must run first. It either reuses a game already stored under that code, or it clears the listed
 * game tables and stores the response. In both cases it sets the game as the GameManager's current
 * game. downloadAssets then downloads assets, image answers and tutorial assets not yet marked
 * downloaded, plus AR and image-recognition files, and may ask for ARCore to be installed. The
 * static downloadEnabled flag is shared by these methods and by setDownloadEnabled, so a running
 * download can stop between files; progress is reported through FileUtils' download handler.
 */
package uk.co.ixbeza.app.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

import retrofit2.Call;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.Asset;
import uk.co.ixbeza.app.data.db.models.Collectable;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.GameInterstitial;
import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.data.db.models.ImageAnswer;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.Location;
import uk.co.ixbeza.app.data.db.models.MapRoute;
import uk.co.ixbeza.app.data.db.models.NotificationEntry;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Prerequisite;
import uk.co.ixbeza.app.data.db.models.ScheduledMessage;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.data.db.models.TutorialAsset;
import uk.co.ixbeza.app.data.db.models.TutorialObject;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.GameResponse;
import uk.co.ixbeza.app.data.network.models.RequestGameCode;
import uk.co.ixbeza.app.utils.ArCoreUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

/**
 * Every member is static, so the flags below hold their values across calls and activities for the
 * life of the process.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static final int ARCORE_INSTALL_REQUESTED = -2;
    /**
     * Passed negated to ArCoreApk.requestInstall as its user-requested argument. It is set true
     * once the install is requested from the app's dialog, and the Retry button in the decline
     * dialog sets it back to false.
     */
    private static boolean arCoreInstallRequested = false;
    /**
     * Set once ARCore reports the device incompatible, after which downloadAssets skips the ARCore
     * check; no method here sets it back to false.
     */
    private static boolean arCoreDeviceUnsupported = false;

    //Downloader and managers
    private static DatabaseHelper getDatabaseHelper(Context context) {
        // Each method fetches the database helper through ORMLite's OpenHelperManager instead of
        // keeping one in a field.
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }
    /**
     * Checked at the start of downloadAssets and before each file in downloadGameAssets; when
     * false, downloading stops after the current file.
     */
    private static boolean downloadEnabled = true;

    /**
     * Game download process.
     *
     * Loads the game with the given code from the database, or downloads it from the server
     * and stores it if it is not there yet.
     * @param context The context requesting the download
     * @throws IOException
     */
    public static Game downloadGameInformation(Context context, RESTService restService, String code, String tribeID) throws IOException {
        WGLog.i("Attempting to download game - Code: " + code + ", TribeID: " + (tribeID != null ? tribeID : "null") + ", Locale: " + Locale.getDefault().getLanguage(), LogCategory.GAME);

        DatabaseHelper databaseHelper = getDatabaseHelper(context);
        GameManager gameManager = GameManager.getInstance(context);
        StringTranslator translator = StringTranslator.getInstance(context);

        // Reset to true so that a flag cleared during an earlier download does not stop this one.
        downloadEnabled = true;

        //Models used in the method
        RequestGameCode gameCode = new RequestGameCode();

        gameCode.setCode(code);
        // The tribe is optional; with a null tribeID the request carries no tribe.
        if (tribeID != null) gameCode.setTribeID(tribeID);

        // Portuguese sends the full language tag, so pt-BR and pt-PT stay distinct; every other
        // locale sends only its language, e.g. a device set to en-GB sends "en".
        if(Locale.getDefault().getLanguage().equals("pt")) {
            gameCode.setLanguage(Locale.getDefault().toLanguageTag());
        }else {
            gameCode.setLanguage(Locale.getDefault().getLanguage());
        }

        Log.i(TAG, "Locale language =" + Locale.getDefault().getLanguage());
        try {
            // A game already stored under this code is reused as it is, with no network call; only
            // the first match is taken.
            List<Game> gameList = databaseHelper.getGameDataDao().queryBuilder().where().eq("code", code).query();
            if (!gameList.isEmpty()) {
                Game game = gameList.get(0);
                WGLog.i("Found existing game in database - GameID: " + game.getServerId() + ", Name: " + game.getName(), LogCategory.GAME);
                gameManager.setCurrentGame(game);
                translator.setTranslatedStrings(game);
            } else {
                WGLog.i("No existing game found in database, downloading from server", LogCategory.GAME);

                // GAME_LOADED is written false before any table is cleared and is set true only
                // after the try block's work completes. A thrown IOException or a caught
                // SQLException therefore leaves it false.
                SharedPreferences settings = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("GAME_LOADED", false);
                editor.apply();
                try {
                    // Only the tables listed here are emptied; asset, collectable, prerequisite
                    // and interstitial rows are not cleared by this block. A failed clear is only
                    // logged, and the download still goes ahead.
                    TableUtils.clearTable(databaseHelper.getConnectionSource(), NotificationEntry.class);
                    TableUtils.clearTable(databaseHelper.getConnectionSource(), Player.class);
                    TableUtils.clearTable(databaseHelper.getConnectionSource(), Step.class);
                    TableUtils.clearTable(databaseHelper.getConnectionSource(), Task.class);
                    TableUtils.clearTable(databaseHelper.getConnectionSource(), Location.class);
                    TableUtils.clearTable(databaseHelper.getConnectionSource(), TaskGroup.class);
                    TableUtils.clearTable(databaseHelper.getConnectionSource(), SequencedLocation.class);
                    TableUtils.clearTable(databaseHelper.getConnectionSource(), LicenseeMap.class);
                    TableUtils.clearTable(databaseHelper.getConnectionSource(), Game.class);
                    TableUtils.clearTable(databaseHelper.getConnectionSource(), Tribe.class);
                    TableUtils.clearTable(databaseHelper.getConnectionSource(), GameVideo.class);
                    TableUtils.clearTable(databaseHelper.getConnectionSource(), ImageAnswer.class);
                    TableUtils.clearTable(databaseHelper.getConnectionSource(), ScheduledMessage.class);
                    TableUtils.clearTable(databaseHelper.getConnectionSource(), TutorialObject.class);
                    TableUtils.clearTable(databaseHelper.getConnectionSource(), TutorialAsset.class);
                } catch (SQLException e) {
                    WGLog.e("Unable to clear original pre-loaded game prior to obtaining new one", LogCategory.DATABASE, e);
                }
                // execute() runs the request synchronously on the calling thread, so this method
                // must not be called from the Android main thread.
                Call<GameResponse> call = restService.downloadGame(gameCode);
                Game game = null;
                try {
                    // Retrofit's body() is null for a non-2xx response, so an HTTP error is
                    // handled by the null branch below rather than by the catch.
                    GameResponse gameResponse = call.execute().body();
                    if (gameResponse != null) {
                        game = gameResponse.getGame();
                        WGLog.i("Received game response from server - GameResponse null: false, Game null: " + (game == null), LogCategory.NETWORK);
                    } else {
                        WGLog.e("Received null GameResponse from server for code: " + code, LogCategory.NETWORK);
                    }
                } catch (IOException e) {
                    WGLog.e("Network error downloading game from server - Code: " + code, LogCategory.NETWORK, e);
                    // The finally block below still sends the end-of-progress message before this
                    // exception reaches the caller.
                    throw new IOException(e);
                }
                // A null response and a response with no game both end here. By this point the old
                // game tables are already cleared and GAME_LOADED is false.
                if (game == null) {
                    WGLog.e("Failed to download game: null game in game response - Code: " + code, LogCategory.NETWORK);
                    throw new IOException("Null game in game response - Code: " + code);
                }
                //Game data downloaded from the API

                WGLog.i("Successfully downloaded game from server - GameID: " + game.getServerId() + ", Name: " + game.getName() + ", TaskGroups: " + (game.getSerialisedTaskGroups() != null ? game.getSerialisedTaskGroups().size() : 0), LogCategory.GAME);

                // The game becomes current before it is stored, so if a SQLException is caught
                // below, the method still returns this unsaved or partly saved game.
                gameManager.setCurrentGame(game);

                if(gameManager.getCurrentGame().isGameInformationEnabled()){
                    gameManager.updateOrCreateGameInformation(game.getGameInformation());
                }

                //Create game in the database
                databaseHelper.getGameDataDao().create(game);
                //Create Collectables for the player
                if (game.getSerialisedCollectables() != null) {
                    for (Collectable collectable : game.getSerialisedCollectables()) {
                        if (collectable != null) {
                            // Each optional asset is stored before the collectable that refers to
                            // it, so the collectable's foreign reference points at an existing
                            // row.
                            Asset unlockedAsset = collectable.getUnlockedAsset();
                            if (unlockedAsset != null) {
                                databaseHelper.getAssetDataDao().create(unlockedAsset);
                                collectable.setUnlockedAsset(unlockedAsset);
                            }
                            Asset lockedAsset = collectable.getLockedAsset();
                            if (lockedAsset != null) {
                                databaseHelper.getAssetDataDao().create(lockedAsset);
                                collectable.setLockedAsset(lockedAsset);
                            }
                            collectable.setGame(game);
                            databaseHelper.getCollectableDao().create(collectable);
                        }
                    }
                }
                // Create the Prerequisites - these are Key files that must be collected to progress within certain TaskGroups
                for (TaskGroup taskGroup : game.getSerialisedTaskGroups()) {
                    Asset markerAsset = taskGroup.getCustomPin();
                    if (markerAsset != null) {
                        databaseHelper.getAssetDataDao().create(markerAsset);
                        taskGroup.setCustomPin(markerAsset);
                    }

                    Asset passcodeAsset = taskGroup.getPasscodeAsset();
                    if (passcodeAsset != null) {
                        databaseHelper.getAssetDataDao().create(passcodeAsset);
                        taskGroup.setPasscodeAsset(passcodeAsset);
                    }

                    // Lock rule: a group with a location is locked only if it has tasks. A group
                    // without a location is locked only if it is sequenced. For example, a located
                    // group with zero tasks starts unlocked.
                    Location location = taskGroup.getLocation();
                    if (location != null) {
                        databaseHelper.getLocationDataDao().create(location);
                        taskGroup.setLocation(location);
                        taskGroup.setLocked(!taskGroup.getSerialisedTasks().isEmpty());
                    } else {
                        taskGroup.setLocked(taskGroup.isSequenced());
                    }

                    Prerequisite prerequisite = taskGroup.getPrerequisite();
                    if (prerequisite != null) {
                        Asset unlockedAsset = prerequisite.getUnlockedAsset();
                        if (unlockedAsset != null) {
                            databaseHelper.getAssetDataDao().create(unlockedAsset);
                            prerequisite.setUnlockedAsset(unlockedAsset);
                        }
                        Asset lockedAsset = prerequisite.getLockedAsset();
                        if (lockedAsset != null) {
                            databaseHelper.getAssetDataDao().create(lockedAsset);
                            prerequisite.setLockedAsset(lockedAsset);
                        }
                        Asset incorrectAsset = prerequisite.getIncorrectAsset();
                        if (incorrectAsset != null) {
                            databaseHelper.getAssetDataDao().create(incorrectAsset);
                            prerequisite.setIncorrectAsset(incorrectAsset);
                        }
                        databaseHelper.getPrerequisitesDao().create(prerequisite);
                        taskGroup.setPrerequisite(prerequisite);
                    }

                    // && binds tighter than ||, so this fires when the IR flag is true or the
                    // visibility type is "Image Recognition". These three checks can only lock a
                    // group, so any one match overrides the location rule above.
                    if (taskGroup.getVisibilityCriteriaIR() != null && taskGroup.getVisibilityCriteriaIR() || taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Image Recognition")) {
                        taskGroup.setLocked(true);
                    }

                    if (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Passcode")) {
                        taskGroup.setLocked(true);
                    }

                    if (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Collectables")) {
                        taskGroup.setLocked(true);
                    }

                    // Groups that unlock by criteria start inactive. For example, criteria unlock
                    // with the IR flag true and neither a location nor a sequenced location is
                    // switched back to active by the check below.
                    taskGroup.setActive(!taskGroup.isCriteriaUnlock());

                    if (taskGroup.isCriteriaUnlock() && Boolean.TRUE.equals(taskGroup.getVisibilityCriteriaIR()) && taskGroup.getLocation() == null && taskGroup.getSequencedLocation() == null) {
                        taskGroup.setActive(true);
                    }

                    taskGroup.setGame(game);

                    // Save assets
                    databaseHelper.getAssetDataDao().create(taskGroup.getAsset());
                    databaseHelper.getAssetDataDao().create(taskGroup.getIrAsset());

                    //Create tasks for that task group
                    databaseHelper.getTaskGroupDataDao().create(taskGroup);

                    for (Task task : taskGroup.getSerialisedTasks()) {
                        // indexOf returns the first index at which an element equals the task.
                        // Three distinct tasks get positions 0, 1 and 2, but two tasks that
                        // compare equal would share one position.
                        task.setPosition(taskGroup.getSerialisedTasks().indexOf(task));
                        task.setTaskGroup(taskGroup);
                        databaseHelper.getTaskDataDao().create(task);

                        //Create steps for that task
                        for (Step step : task.getSerialisedSteps()) {
                            Asset asset = step.getAsset();
                            if (asset != null) {
                                databaseHelper.getAssetDataDao().create(asset);
                                step.setAsset(asset);
                            }
                            // The image answer list is rebuilt without null entries, and the step
                            // is given the list of stored answers. getPossibleImageAnswers must
                            // not return null.
                            ArrayList<ImageAnswer> imageAnswers = new ArrayList<>();
                            for (ImageAnswer imageAnswer : step.getPossibleImageAnswers()) {
                                if (imageAnswer != null) {
                                    databaseHelper.getImageAnswerDataDao().create(imageAnswer);
                                    imageAnswers.add(imageAnswer);
                                }
                            }
                            step.setPossibleImageAnswers(imageAnswers);
                            step.setTask(task);
                            databaseHelper.getStepDataDao().create(step);
                        }
                    }
                    taskGroup.setMaximumPoints(taskGroup.maximumPointsCalculation());
                    databaseHelper.getTaskGroupDataDao().update(taskGroup);
                }
                // As with the image answers, null scheduled messages are dropped and the filtered
                // list replaces the game's list.
                ArrayList<ScheduledMessage> scheduledMessages = new ArrayList<>();
                if (game.getScheduledMessages() != null) {
                    for (ScheduledMessage scheduledMessage : game.getScheduledMessages()) {
                        if (scheduledMessage != null) {
                            databaseHelper.getScheduledMessageDao().create(scheduledMessage);
                            scheduledMessages.add(scheduledMessage);
                        }
                    }
                }
                game.setScheduledMessages(scheduledMessages);

                //Tutorial
                ArrayList<TutorialAsset> tutorialAssets = new ArrayList<>();
                if (game.getTutorialObject() != null) {
                    // Each tutorial image is linked to its tutorial object before it is stored.
                    for (TutorialAsset asset : game.getTutorialObject().getSerialisedTutorialImages()) {
                        asset.setTutorialObject(game.getTutorialObject());
                        databaseHelper.getTutorialAssetDao().create(asset);
                    }
                    game.getTutorialObject().setSerialisedTutorialImages(tutorialAssets);
                }

                if (game.getSerialisedSequenceLocations() != null) {
                    for (SequencedLocation sequencedLocation : game.getSerialisedSequenceLocations()) {

                        Asset markerAsset = sequencedLocation.getCustomPin();
                        if (markerAsset != null) {
                            databaseHelper.getAssetDataDao().create(markerAsset);
                            sequencedLocation.setCustomPin(markerAsset);
                        }

                        // Lock rule for sequenced locations: locked when it has a location,
                        // unlocked otherwise, and always locked when image recognition applies.
                        // The Passcode and Collectables rules used for task groups are not applied
                        // here.
                        Location location = sequencedLocation.getLocation();
                        if (location != null) {
                            databaseHelper.getLocationDataDao().create(location);
                            sequencedLocation.setLocation(location);
                            sequencedLocation.setLocked(true);
                        } else {
                            sequencedLocation.setLocked(false);
                        }

                        if (sequencedLocation.getVisibilityCriteriaIR() != null && sequencedLocation.getVisibilityCriteriaIR() || sequencedLocation.getVisibilityType() != null && sequencedLocation.getVisibilityType().equals("Image Recognition")) {
                            sequencedLocation.setLocked(true);
                        }


                        sequencedLocation.setActive(!sequencedLocation.isCriteriaUnlock());

                        // The same active rule as for task groups, except that only the sequenced
                        // location's own location is checked.
                        if (sequencedLocation.isCriteriaUnlock() && Boolean.TRUE.equals(sequencedLocation.getVisibilityCriteriaIR()) && sequencedLocation.getLocation() == null) {
                            sequencedLocation.setActive(true);
                        }

                        sequencedLocation.setGame(game);

                        // Save assets
                        databaseHelper.getAssetDataDao().create(sequencedLocation.getAsset());
                        databaseHelper.getAssetDataDao().create(sequencedLocation.getIrAsset());

                        //Create the sequenced location
                        databaseHelper.getSequencedLocationDao().create(sequencedLocation);

                    }
                }

                // Licensee maps, tribes and game videos are also iterated without null checks, so
                // the response must contain each list.
                for (LicenseeMap map : game.getSerialisedLicenseeMaps()) {
                    Asset mapImage = map.getMap();
                    map.setGame(game);
                    map.setMap(mapImage);
                    // Only the map whose server id equals the game's default map starts unlocked;
                    // the rest keep whatever state they were parsed with.
                    if (map.getServerId().equals(game.getDefaultMap())) {
                        map.setUnlocked(true);
                    }
                    // The map image is stored with no null check, before the map row that refers
                    // to it.
                    databaseHelper.getAssetDataDao().create(mapImage);
                    databaseHelper.getLicenseeMapDataDao().create(map);
                }

                for (Tribe tribe : game.getSerialisedTribes()) {
                    tribe.setGame(game);
                    databaseHelper.getTribeDataDao().create(tribe);
                }

                for (GameVideo video : game.getSerialisedGameVideos()) {
                    databaseHelper.getAssetDataDao().create(video.getAsset());
                    databaseHelper.getGameVideoDataDao().create(video);
                }

                if (game.getGameInterstitials() != null) {
                    for (GameInterstitial gameInterstitial : game.getGameInterstitials()) {
                        databaseHelper.getAssetDataDao().create(gameInterstitial.getAsset());
                        databaseHelper.getGameInterstitialDao().create(gameInterstitial);
                    }
                }

                if (game.getRoutes() != null) {
                    for (MapRoute route : game.getRoutes()) {
                        databaseHelper.getAssetDataDao().create(route.getKmlAsset());
                    }
                }

                // When the game's map ids include 0, a LicenseeMap row with server id 0 is added
                // under a localized name, because the response carries no map for that id.
                if (game.getMapIds().contains(0)) {
                    LicenseeMap externalMap = new LicenseeMap();
                    externalMap.setServerId(0);
                    externalMap.setName(StringTranslator.getInstance(context).localizedStringForKey(R.string.external_map_name, "external_map_name", null));
                    databaseHelper.getLicenseeMapDataDao().create(externalMap);
                }
                // Translations are set only after every record is stored, in the same way as for a
                // cached game.
                translator.setTranslatedStrings(game);
            }
            // Both the cached and the freshly downloaded paths reach this point and mark the game
            // loaded.
            SharedPreferences settings = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("GAME_LOADED", true);
            editor.apply();
            //Refresh the current game from the database
            Game game = gameManager.getCurrentGame();
            if (game != null) {
                // Reloads the current game from its stored row, so the returned object reflects
                // the database rather than the parsed response.
                databaseHelper.getGameDataDao().refresh(game);
                WGLog.i("Game information loaded successfully - Code: " + code + ", GameID: " + game.getServerId(), LogCategory.GAME);
            } else {
                WGLog.e("Game information download completed but currentGame is null - Code: " + code, LogCategory.DATABASE);
            }
        } catch (SQLException e) {
            // The SQL error is only logged: the method still returns the current game, which may
            // be a partly stored download.
            WGLog.e("SQL error during game data download - Code: " + code, LogCategory.DATABASE, e);
        } finally {
            // Runs on every exit, including the IOExceptions thrown above, so a progress monitor
            // is always told to stop.
            Handler downloadHandler = FileUtils.getDownloadHandler();
            if (downloadHandler != null) {
                downloadHandler.sendEmptyMessage(0); // End monitoring progress
            }
        }
        return gameManager.getCurrentGame();
    }

    /**
     * Download all the files associated with the game assuming the game has been downloaded
     */
    public static void downloadAssets(Activity activity) {
        // Requires downloadGameInformation to have set a current game that exists in the database,
        // because the game is re-read by server id below.
        DatabaseHelper databaseHelper = getDatabaseHelper(activity);
        GameManager gameManager = GameManager.getInstance(activity);
        StringTranslator translator = StringTranslator.getInstance(activity);

        try {
            // When downloads are disabled, no file is fetched, but the game is still re-read and
            // is then quit below.
            if (downloadEnabled) {
                //Download the game assets
                int downloadResult = downloadGameAssets(activity);
                // Check for files containing AR assets
                List<Step> steps = databaseHelper.getStepDataDao().queryForEq("type", "ARChallengeStep");
                List<TaskGroup> irTaskGroups = databaseHelper.getTaskGroupDataDao().queryBuilder().where().eq("visibility_criteria_ir", true).or().eq("visibility_type", "Image Recognition").query();
                // ARCore is requested only when AR or IR content exists, the device is not already
                // known to be incompatible, and ArCoreUtils reports it unavailable. The request
                // can throw the two ARCore exceptions caught below.
                if ((!steps.isEmpty() || !irTaskGroups.isEmpty()) && !arCoreDeviceUnsupported && !ArCoreUtils.checkArCoreAvailability(activity)) {
                    DownloadManager.checkAndRequestArCore(activity);
                }
                // Download AR Steps
                if (downloadResult != -1 && !steps.isEmpty()) {
                    downloadResult = downloadArAssets(activity, steps);
                }
                //Download IR Task Group
                for (TaskGroup taskGroup : irTaskGroups) {
                    // downloadIrAssets copies the same zip whichever group it is given, so N
                    // image-recognition groups repeat that copy N times.
                    if (downloadResult != -1) {
                        downloadResult = downloadIrAssets(activity, taskGroup);
                    }
                }
                // This RuntimeException is not caught by any handler here, so it reaches the
                // caller before the game is re-read or translated.
                if (downloadResult == -1) {
                    // Stop trying to download assets if there was an error
                    RuntimeException e = new RuntimeException("Error downloading file from downloadAssets()");
                    WGLog.e("Error downloading a file after game information has been saved", LogCategory.FILE, e);
                    throw e;
                }
            }
            try {
                // get(0) needs the game row to exist; an empty result throws
                // IndexOutOfBoundsException, which is not caught here.
                gameManager.setCurrentGame(databaseHelper.getGameDataDao().queryForEq("server_id", gameManager.getCurrentGame().getServerId()).get(0));
            } catch (SQLException e1) {
                WGLog.e("Failed to retrieve new game from database", LogCategory.DATABASE, e1);
            }
            translator.setTranslatedStrings(gameManager.getCurrentGame());
            // After downloads are disabled, the refreshed game is quit rather than left running.
            if (!downloadEnabled) {
                gameManager.quitGame();
            }
        } catch (SQLException sqlException) {
            WGLog.e("SQL error during asset download", LogCategory.DATABASE, sqlException);
        } catch (UnavailableDeviceNotCompatibleException e) {
            WGLog.w("ARCore not supported on this device", LogCategory.APP, e);
            // On a device without ARCore support, the whole asset download is run again from the
            // start, without the ARCore check.
            arCoreDeviceUnsupported = true;
            // Because the flag was set just above, the second pass cannot reach
            // checkAndRequestArCore again. Files already marked downloaded are skipped by their
            // queries, so only the rest are fetched.
            downloadAssets(activity);
        } catch (UnavailableUserDeclinedInstallationException e) {
            WGLog.w("User declined ARCore installation", LogCategory.APP, e);

            // The dialog is built on the UI thread because downloadAssets can run on another
            // thread. Retry clears the request flag so the next requestInstall counts as
            // user-requested, then restarts the whole download. Cancel only logs, leaving the game
            // and its files as they are.
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                    .setTitle(StringTranslator.getInstance(activity).localizedStringForKey(R.string.ar_declined_title, "AR Features Required"))
                    .setMessage(StringTranslator.getInstance(activity).localizedStringForKey(R.string.ar_declined_message, "This game requires AR features. Would you like to install them now?"))
                    .setPositiveButton(StringTranslator.getInstance(activity).localizedStringForKey(R.string.button_retry, "Retry"), (dialog, which) -> {
                        arCoreInstallRequested = false;
                        downloadAssets(activity);
                    })
                    .setNegativeButton(StringTranslator.getInstance(activity).localizedStringForKey(R.string.button_cancel, "Cancel"), (dialog, which) -> {
                        WGLog.i("User declined ARCore installation after retry prompt", LogCategory.APP);
                    })
                    .setCancelable(false)
                    .show());
        }
    }

    /**
     * Request ARCore installation if it is not already getting installed within the app
     *
     * @param activity
     * @throws UnavailableDeviceNotCompatibleException
     * @throws UnavailableUserDeclinedInstallationException
     */
    private static void checkAndRequestArCore(Activity activity) throws UnavailableDeviceNotCompatibleException, UnavailableUserDeclinedInstallationException {
        // On the first call the flag is false, so the install counts as user-requested. Once the
        // app's dialog has requested the install, later calls pass false.
        ArCoreApk.InstallStatus installStatus = ArCoreApk.getInstance().requestInstall(activity, !arCoreInstallRequested);

        // Only the INSTALL_REQUESTED status shows the app's dialog. Any other status returns with
        // nothing more done, and the declined and incompatible cases arrive as thrown exceptions
        // instead.
        if (installStatus == ArCoreApk.InstallStatus.INSTALL_REQUESTED) {
            ArCoreUtils.showArCoreInstallDialog(activity, () -> {
                try {
                    // Failures inside this callback are logged only; they do not reach
                    // downloadAssets, and the flag stays false when requestInstall throws.
                    ArCoreApk.getInstance().requestInstall(activity, true);
                    arCoreInstallRequested = true;
                } catch (Exception e) {
                    WGLog.e("ARCore installation failed", LogCategory.APP, e);
                }
            });
        }
    }


    /**
     * Download IR files needed by the game
     *
     * @param context
     * @param irTaskGroup the IR task group
     * @return -1 if the download has failed and no local copy exists, otherwise 0
     */
    private static int downloadIrAssets(Context context, TaskGroup irTaskGroup) {
        // The bundled zip is copied into the "game" folder. If the copy fails, the game can still
        // go on, but only when the "game/wikitude-ir" cache entry already exists; otherwise -1 is
        // returned.
        try {
            //Copy wikitude-ir.zip file from assets
            FileUtils.migrateAssetFile(context, "wikitude-ir.zip", "game");
        } catch (Exception e) {
            File irWikitudeFile = FileUtils.sdCacheFile(context, "game" + File.separator + "wikitude-ir");
            if (!irWikitudeFile.exists()) {
                WGLog.e("Unable to download IR assets for task group", LogCategory.FILE, e);
                return -1;
            }
            WGLog.w("IR asset migration failed but file exists locally", LogCategory.FILE, e);
        }
        return 0;
    }

    /**
     * Download AR files needed by the game
     *
     * @param context
     * @param steps   the AR steps from Game
     * @return -1 if a download has failed and the files are not available locally, otherwise 0
     */
    private static int downloadArAssets(Context context, List<Step> steps) {
        // Steps are handled in order. The first step whose download fails without local copies
        // returns -1, so the later steps are not attempted.
        for (Step step : steps) {
            try {
                // Copy .zip
                FileUtils.migrateAssetFile(context, step.getArTypeFile(), "game");
                // Download preview png
                FileUtils.downloadS3File(context, step.getArPreviewFile(), "game");
                // Download asset zip
                FileUtils.downloadS3File(context, step.getArAssetFile(), "game");
                // Download .wtc
                if (!(step.getArWtcFile() == null || step.getArWtcFile().isEmpty())) {
                    FileUtils.downloadS3File(context, step.getArWtcFile(), "game");
                }
                // Download .dat
                if (!(step.getArDatFile() == null || step.getArDatFile().isEmpty())) {
                    FileUtils.downloadS3File(context, step.getArDatFile(), "game");
                }

            } catch (Exception e) { // Fall back to files already stored locally
                // getBaseName drops the folders and the extension, so a type file "ar/foo.zip" is
                // checked as "game/foo/assets". The other files are checked under their full names
                // inside "game".
                File arZipFile = FileUtils.sdCacheFile(context, "game" + File.separator + FilenameUtils.getBaseName(step.getArTypeFile()) + File.separator + "assets");
                File arPreviewFile = FileUtils.sdCacheFile(context, "game" + File.separator + step.getArPreviewFile());
                File arBinaryFile = FileUtils.sdCacheFile(context, "game" + File.separator + step.getArAssetFile());
                File arWtcFile = (step.getArWtcFile() == null || step.getArWtcFile().isEmpty()) ? null : FileUtils.sdCacheFile(context, "game" + File.separator + step.getArWtcFile());
                File arDatFile = (step.getArDatFile() == null || step.getArDatFile().isEmpty()) ? null : FileUtils.sdCacheFile(context, "game" + File.separator + step.getArDatFile());

                // Falling back needs all three base files and at least one of the .wtc or .dat
                // files. A step that has neither optional file therefore always returns -1 once
                // any of its downloads fails.
                boolean arBaseAssetsExist = arZipFile.exists() && arPreviewFile.exists() && arBinaryFile.exists();
                boolean irFilesExist = (arWtcFile != null && arWtcFile.exists()) || (arDatFile != null && arDatFile.exists());

                if (!(arBaseAssetsExist && irFilesExist)) {
                    WGLog.e("Unable to download AR assets for step", LogCategory.FILE, e);
                    return -1;
                }
                WGLog.w("AR asset download failed but files exist locally", LogCategory.FILE, e);
            }

        }
        return 0;
    }


    private static int downloadGameAssets(Context context) {
        DatabaseHelper databaseHelper = getDatabaseHelper(context);
        try {
            // The progress total counts only assets and tutorial assets; image answers are
            // downloaded below but are not part of it.
            int totalSize = remainingAssetsTotalSize(context);
            FileUtils.setTotalBytes(totalSize);
            // Only rows still marked not downloaded are fetched. Each row is marked and updated
            // right after its file arrives, so an interrupted run resumes with just the remaining
            // files.
            List<Asset> assets = databaseHelper.getAssetDataDao().queryForEq("downloaded", false);
            FileUtils.setCurrentlyDownloaded(0);
            for (Asset asset : assets) {
                Log.d("WG", "Asset Key" + asset.s3Key);
                if (downloadEnabled) {
                    try {
                        FileUtils.downloadS3File(context, asset.getS3Key(), "game");
                    } catch (Exception e) {
                        WGLog.e("Error downloading asset: " + asset.getS3Key(), LogCategory.FILE, e);
                        // A failed file returns -1 at once. The 100% progress message at the end
                        // is then not sent, and the failed row stays marked not downloaded.
                        return -1;
                    }
                    asset.setDownloaded(true);
                    databaseHelper.getAssetDataDao().update(asset);
                } else {
                    // A disabled download returns 0, the same value as success, but without
                    // sending the 100% message.
                    return 0;
                }
            }

            //Download Image Answers
            List<ImageAnswer> imageAnswers = databaseHelper.getImageAnswerDataDao().queryForEq("downloaded", false);
            for (ImageAnswer imageAnswer : imageAnswers) {
                if (downloadEnabled) {
                    try {
                        FileUtils.downloadS3File(context, imageAnswer.getS3Key(), "game");
                    } catch (Exception e) {
                        WGLog.e("Error downloading image answer: " + imageAnswer.getS3Key(), LogCategory.FILE, e);
                        return -1;
                    }
                    imageAnswer.setDownloaded(true);
                    databaseHelper.getImageAnswerDataDao().update(imageAnswer);
                } else {
                    return 0;
                }
            }

            List<TutorialAsset> tutorialAssets = databaseHelper.getTutorialAssetDao().queryForEq("downloaded", false);
            for (TutorialAsset tutorialAsset : tutorialAssets) {
                if (downloadEnabled) {
                    try {
                        FileUtils.downloadS3File(context, tutorialAsset.getS3Key(), "game");
                    } catch (Exception e) {
                        WGLog.e("Error downloading tutorial asset: " + tutorialAsset.getS3Key(), LogCategory.FILE, e);
                        return -1;
                    }
                    tutorialAsset.setDownloaded(true);
                    databaseHelper.getTutorialAssetDao().update(tutorialAsset);
                } else {
                    return 0;
                }
            }
        } catch (SQLException exception) {
            // A SQL error is logged, and the method still falls through to send 100% and return 0.
            WGLog.e("SQL error during game assets download", LogCategory.DATABASE, exception);
        }
        Handler downloadHandler = FileUtils.getDownloadHandler();
        if (downloadHandler != null) {
            // The message carries what=100 and obj=true.
            Message msg = downloadHandler.obtainMessage(100, true);
            downloadHandler.sendMessage(msg); // Set progress to 100%
        }
        return 0;
    }

    /**
     * Passing true deletes the current game's row and clears the current game before re-enabling
     * downloads; passing false only sets the flag. The true case needs a current game whose row
     * exists, because otherwise getCurrentGame() or get(0) throws.
     */
    public static void setDownloadEnabled(Context context, boolean enabler) {
        DatabaseHelper databaseHelper = getDatabaseHelper(context);
        GameManager gameManager = GameManager.getInstance(context);

        if (enabler) {
            //Delete the game
            try {
                Game game = databaseHelper.getGameDataDao().queryForEq("server_id", gameManager.getCurrentGame().getServerId()).get(0);
                databaseHelper.getGameDataDao().delete(game);
                gameManager.setCurrentGame(null);
            } catch (SQLException exception) {
                WGLog.e("Error deleting game with unfinished download", LogCategory.DATABASE, exception);
            }
        }
        downloadEnabled = enabler;
    }

    public static boolean shouldTriggerStorageWarningForGame(Context context) {
        long availableStorage = getAvailableSpaceInBytes();
        // The warning fires only when the remaining bytes exceed 101% of free space. For example,
        // with 1,000,000 bytes free the limit is 1,010,000: 1,005,000 remaining gives false and
        // 1,020,000 gives true.
        final double STORAGE_HEADROOM = 1.01;
        return remainingAssetsTotalSize(context) > availableStorage * STORAGE_HEADROOM;
    }

    public static long getAvailableSpaceInBytes(){
        final String primaryExternalStorage = Environment.getExternalStorageDirectory().getPath();
        final StatFs stat = new StatFs(primaryExternalStorage);
        // Free blocks multiplied by block size, done in long. For example, 250,000 blocks of 4,096
        // bytes gives 1,024,000,000 bytes.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Sums the sizes of assets and tutorial assets not yet downloaded; image answers are not
     * counted. The total is held in an int, so a sum above Integer.MAX_VALUE wraps to a negative
     * number. On a SQL error, the sum gathered so far is returned.
     */
    public static int remainingAssetsTotalSize(Context context) {
        DatabaseHelper databaseHelper = getDatabaseHelper(context);
        int totalBytes = 0;
        try {
            List<Asset> assets = databaseHelper.getAssetDataDao().queryForEq("downloaded", false);
            for (Asset asset : assets) {
                totalBytes += asset.getSize();
            }
            List<TutorialAsset> tutorialAssets = databaseHelper.getTutorialAssetDao().queryForEq("downloaded", false);
            for (TutorialAsset tutorialAsset : tutorialAssets) {
                totalBytes += tutorialAsset.getSize();
            }
        } catch (SQLException exception) {
            WGLog.e("Error calculating remaining assets total size", LogCategory.DATABASE, exception);
        }
        return totalBytes;
    }
}

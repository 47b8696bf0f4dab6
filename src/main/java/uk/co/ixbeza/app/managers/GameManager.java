/*
 * Holds one game session for the whole process and the steps that load, join, update and end it.
 * Session state (game, theme, player, map, route and display flags) lives in fields of one lazily
 * built instance, is stored through the ORMLite helper and is mirrored in the WG_PREFS
 * preferences, which resumeGame reads back after saveGameState wrote them. A session starts with
 * getTheme, then joinGameInBackground, which calls joinGame to send the join request and copy the
 * server's reply onto the current player. After that, processEvent applies server stream events to
 * the database, the preferences and InGameEvents, while queueResponse and queueFile feed the two
 * task queues. quitGame undoes the session and wipes stored files, preferences and queues; most
 * other methods dereference currentGame or currentPlayer, so they expect a loaded session.
 */
package uk.co.ixbeza.app.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.userleap.UserLeap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.Asset;
import uk.co.ixbeza.app.data.db.models.Collectable;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.MapRoute;
import uk.co.ixbeza.app.data.db.models.NotificationEntry;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.ScheduledMessage;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.db.models.Theme;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.data.network.GameNotFoundException;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.AuthResponse;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.data.network.models.Event;
import uk.co.ixbeza.app.data.network.models.GameResponse;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.data.network.models.RequestGameAuth;
import uk.co.ixbeza.app.data.network.models.RequestGameCode;
import uk.co.ixbeza.app.data.network.models.RequestGameJoin;
import uk.co.ixbeza.app.data.network.models.RequestGameValidate;
import uk.co.ixbeza.app.data.network.models.Result;
import uk.co.ixbeza.app.data.network.models.SignedUrl;
import uk.co.ixbeza.app.services.FileUploadTaskService;
import uk.co.ixbeza.app.services.ServerResponseTaskService;
import uk.co.ixbeza.app.services.queues.FileUploadTask;
import uk.co.ixbeza.app.services.queues.FileUploadTaskQueue;
import uk.co.ixbeza.app.services.queues.ServerResponseTask;
import uk.co.ixbeza.app.services.queues.ServerResponseTaskQueue;
import uk.co.ixbeza.app.utils.AmazonS3Uploader;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.SoundUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ValidateUpdate;
import uk.co.ixbeza.app.utils.constants.Extras;
import uk.co.ixbeza.app.utils.logging.GameContext;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;
import uk.co.ixbeza.app.utils.models.JoinGameException;
import uk.co.ixbeza.app.utils.models.MessageEvent;

/**
 * Callers reach this class through getInstance, so every screen and service shares the same
 * fields. Session fields start at the defaults below, and quitGame puts most of them back to those
 * same values. Keep those two places in step when adding a flag.
 */
public class GameManager {

    private final static String TAG = "GameManager";

    /**
     * Assigned only inside the synchronized getInstance. quitGame clears session fields but keeps
     * this object, so the sounds and queues built in the constructor outlive a quit.
     */
    private static GameManager instance;
    /**
     * Package-private so processEvent can reach it through getInstance(context).databaseHelper.
     * Most methods use this field directly rather than getHelper, so they rely on the constructor
     * having opened it.
     */
    DatabaseHelper databaseHelper = null;
    /**
     * Set from getApplicationContext in the constructor. A static singleton that held an Activity
     * here would keep that Activity in memory for the life of the process.
     */
    private Context context;

    /**
     * Null until setupPreloadedGame, resumeGame or setCurrentGame runs, and null again after
     * quitGame.
     */
    private Game currentGame = null;
    /**
     * Public and written directly by getTheme, setupPreloadedGame and resumeGame; saveGameState
     * reads its server id into THEME_ID.
     */
    public Theme currentTheme = null;

    /**
     * Becomes the joining player through setTeam. joinGame then writes the server token, server
     * id, tribe and rejoin pin onto this same object and saves it.
     */
    private Player currentPlayer = null;
    /**
     * Server id of the map on screen. joinGame sets it to the game's default map;
     * getAllLocationsForMap() returns null while it is null.
     */
    private Integer currentMap = null;
    /**
     * Stored as ROUTE_ID by saveGameState and setCurrentRoute and read back in resumeGame.
     */
    private MapRoute currentRoute = null;
    /**
     * Mirrors the LAST_STREAM_TIME preference written by setLastStreamResponse and restored by
     * resumeGame.
     */
    private String lastStreamResponse = null;
    /**
     * Holds a local row id (getId), not a server id. Set by the sequenced unlock, the "activated"
     * event and the "shared" event, which stores 0.
     */
    private Integer taskGroupToOpen = null;
    private SharedPreferences prefs;
    private RealtimeSessionManager realtimeSessionManager = null;
    /**
     * Kept in memory only and cleared by quitGame; nothing in this class stores it.
     */
    private Location previousBestLocation = null;
    /**
     * Reassigned by many methods. Each one takes a fresh editor from prefs.edit() before putting
     * values, so edits never carry over from one method to the next.
     */
    private SharedPreferences.Editor editor;
    private SoundUtils mSoundUtils;
    private boolean gameStarted = false;
    /**
     * Written only through setGameFinished and reset by quitGame.
     */
    private boolean gameFinished = false;
    /**
     * Restored from GAME_PAUSED in resumeGame and written by the "paused" event, which also stores
     * GAME_PAUSED.
     */
    private boolean gamePaused = false;
    /**
     * Controls the scoreboard order in getTribesForCurrentGameInScoreboardOrder. Restored from
     * SCOREBOARD_ALLOWED and changed by the "toggled" event and scheduledDisableScoreboard.
     */
    private boolean showGameUserScores = true;
    /**
     * Restored from SCOREBOARD_FOR_TRIBES_ALLOWED and changed by the "toggled" event.
     */
    private boolean showTribeScores = true;
    private final boolean gameTotaliser = true;
    /**
     * Restored from SKIP_HOTSPOTS_ALLOWED and changed by the "skip_hotspots" event, which also
     * writes it to the game row.
     */
    private boolean skipHotspotsAllowed = false;
    /**
     * Set by "submitted" events for managers when the event is not retro. It stays set until
     * setNeedsToPlayManagerSound or quitGame clears it.
     */
    private boolean needsToPlayManagerSound = false;
    /**
     * Set by "messaged" events, sendScheduledMessage and scheduledDisableScoreboard. It stays set
     * until setNeedsToPlayNotificationSound or quitGame clears it.
     */
    private boolean needsToPlayNotificationSound = false;
    /**
     * Restored from TEAM_PINS_ALLOWED. joinGame overwrites it with the game's team locations flag
     * after each join.
     */
    private boolean teamPinsAllowed = true;
    /**
     * Stays false until the first getUnlockedMaps call unlocks the starting maps. It then switches
     * both getUnlockedMapIDs and getUnlockedMaps to their second branch.
     */
    private boolean startingMapsUnlocked = false;
    /**
     * The client's messaging state. It can hold the server values ("all", "gm_only", "team_only")
     * or one of the derived values "team messaging removed" and "gm messaging removed". An empty
     * string makes getMessagingOption fall back to the game's own option.
     */
    private String mMessagingOption;
    /**
     * Set after a local setMessagingOption so that the next "updated_messaging" event is treated
     * as the echo of that change rather than a new one.
     */
    private boolean messagingOptSet = false;
    /**
     * Rolling-game start time. joinGameInBackground sends it with the join in preference to
     * playerStartTime; an empty string counts as unset.
     */
    private String rollingGameStartTime = "";
    private String playerStartTime = "";
    public boolean presentingUnlockModal = false;
    private final boolean downloadEnabled = true;

    /**
     * Starts true and quitGame sets it back to true; resumeGame sets it again for live games that
     * have an empty rejoin pin.
     */
    private boolean waitingForRejoinEvent = true;
    private boolean preserveCurrentMapForNextShowTasks = false;
    public boolean isScreenLoading = false;
    public boolean isGameOverShown = false;

    /**
     * Both queues are built once in the constructor with the Gson set up there, and quitGame
     * empties them.
     */
    private FileUploadTaskQueue fileUploadQueue;
    private ServerResponseTaskQueue serverResponseQueue;

    public boolean isWaitingForRejoinEvent() {
        return waitingForRejoinEvent;
    }

    public void setWaitingForRejoinEvent(boolean waitingForRejoinEvent) {
        this.waitingForRejoinEvent = waitingForRejoinEvent;
    }

    /*
    GameManager sets up the database helper, the sounds and the upload queues
     */
    private GameManager(Context context) throws IOException {

        // Only the application context is kept, whichever context the caller passed in.
        this.context = context.getApplicationContext();

        // Opens the database helper before anything else, because methods that use the
        // databaseHelper field directly assume it is already set.
        getHelper();

        //Build Gson object that is safe to serialise
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Any field called tribe or lastLocatedAt, in whatever class, is left out
                        // of the JSON this Gson reads and writes for both task queues.
                        return switch (f.getName()) {
                            case "tribe", "lastLocatedAt" -> true;
                            default -> false;
                        };
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        // No whole class is skipped; only the two field names above are excluded.
                        return false;
                    }
                })
                .setLenient()
                .create();

        // The ten bundled sounds registered below are the fallbacks the play methods use when the
        // theme has no custom asset for a sound.
        mSoundUtils = new SoundUtils();
        mSoundUtils.initSounds(context);
        mSoundUtils.addSound(R.raw.hotspot_unlock);
        mSoundUtils.addSound(R.raw.countdown);
        mSoundUtils.addSound(R.raw.ding);
        mSoundUtils.addSound(R.raw.pop);
        mSoundUtils.addSound(R.raw.ref_whistle);
        mSoundUtils.addSound(R.raw.whistle);
        mSoundUtils.addSound(R.raw.whistle_pop);
        mSoundUtils.addSound(R.raw.yay);
        mSoundUtils.addSound(R.raw.wrong_answer);
        mSoundUtils.addSound(R.raw.game_manager_alert);

        // The Gson built above is handed to both queue factories.
        fileUploadQueue = FileUploadTaskQueue.create(context, gson);
        serverResponseQueue = ServerResponseTaskQueue.create(context, gson);

        // quitGame nulls this field, but it stops the session through
        // RealtimeSessionManager.getInstance directly, not through this field.
        realtimeSessionManager = RealtimeSessionManager.getInstance(
                context);
    }

    /**
     * The first call builds the instance; later calls ignore the context argument. An IOException
     * from the constructor is rethrown unchecked, so a failed first call leaves instance null and
     * the next call tries again.
     */
    public static synchronized GameManager getInstance(Context context) {
        if (instance == null) {
            try {
                // Prefers the application context. The passed context is used only when it has no
                // application context.
                if (context.getApplicationContext() != null) {
                    instance = new GameManager(context.getApplicationContext());
                } else {
                    instance = new GameManager(context);
                }
            } catch (IOException e) {
                throw new RuntimeException("Error initializing data: ", e);
            }
        }
        // Runs on every call, not just the first. With http.keepAlive set to false,
        // HttpURLConnection stops reusing connections for the whole process.
        System.setProperty("http.keepAlive", "false");
        return instance;
    }

    /**
     * Returns the database helper instance, creating it if needed.
     */
    private DatabaseHelper getHelper() {
        // Asks OpenHelperManager for the shared helper again when there is none yet or when the
        // one held has been closed, so callers of getDatabaseHelper get an open helper.
        if (databaseHelper == null || !databaseHelper.isOpen()) {
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    public DatabaseHelper getDatabaseHelper() {
        return getHelper();
    }

    /**
     * POST game code and authentication identifier to request authentication
     *
     * @return AuthResponse, or null when there is no usable response
     */
    public AuthResponse requestAuthentication(RESTService restService, String gameCode, String authenticationIdentifier) {

        // Sends the game code and identifier without an authentication code. A reply with status
        // "authenticated" gets authenticated=true, "pending_verification" gets false, and any
        // other status is returned unchanged. Returns null when the reply has no body, no status,
        // or the call throws IOException.
        RequestGameAuth requestAuth = new RequestGameAuth();
        requestAuth.setGameCode(gameCode);
        requestAuth.setAuthenticationIdentifier(authenticationIdentifier);
        var authResponse = new AuthResponse();
        Call<AuthResponse> call = restService.requestAuthentication(requestAuth);
        // call.execute() blocks until the server answers. Android refuses network calls on the
        // main thread, so this method must run on a background thread.
        try {
            // synchronous request
            authResponse = call.execute().body();

            if (authResponse != null && authResponse.getStatus() != null) {
                if (authResponse.getStatus().equals("authenticated")) {
                    authResponse.setAuthenticated(true);
                    return authResponse;
                } else {
                    if (authResponse.getStatus().equals("pending_verification")) {
                        authResponse.setAuthenticated(false);
                    }
                    return authResponse;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts to the same requestAuthentication endpoint as the method above, with the code the user
     * entered added to the request. The status is mapped the same way: "authenticated" sets
     * authenticated true, "pending_verification" sets it false, and a missing body or status or an
     * IOException gives null.
     */
    public AuthResponse confirmAuthentication(RESTService restService, String gameCode, String authenticationIdentifier, String authenticationCode) {

        RequestGameAuth requestAuth = new RequestGameAuth();
        requestAuth.setGameCode(gameCode);
        requestAuth.setAuthenticationIdentifier(authenticationIdentifier);
        requestAuth.setAuthenticationCode(authenticationCode);
        var authResponse = new AuthResponse();

        Call<AuthResponse> call = restService.requestAuthentication(requestAuth);
        try {
            // synchronous request
            authResponse = call.execute().body();

            if (authResponse != null && authResponse.getStatus() != null) {
                if (authResponse.getStatus().equals("authenticated")) {
                    authResponse.setAuthenticated(true);
                    return authResponse;
                } else {
                    if (authResponse.getStatus().equals("pending_verification")) {
                        authResponse.setAuthenticated(false);
                    }
                    return authResponse;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the theme for a game code in the device language. On first sight it inserts the
     * theme's assets and then the theme row; if the row already exists it reuses it and its
     * download flags. Each asset not yet marked downloaded is then fetched into the "themes"
     * folder and marked. A 404 becomes GameNotFoundException, and other exceptions leave the
     * method.
     */
    public void getTheme(RESTService restService, String gameCode) throws Exception {
        var requestCode = new RequestGameCode();
        requestCode.setCode(gameCode);
        // Only the language part of the default locale is sent, for example "en" for an English
        // locale.
        var language = Locale.getDefault().getLanguage();
        requestCode.setLanguage(language);
        Log.i(TAG, "Locale language =" + language);
        GameResponse gameResponse = null;

        Call<GameResponse> call = restService.downloadTheme(requestCode);
        // Blocking call, so this method has to run off the main thread. An IOException from
        // execute is not caught here and leaves through the method's throws clause.
        try {
            // synchronous request
            gameResponse = call.execute().body();
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                throw new GameNotFoundException();
            } else {
                throw e;
            }
        }

        Theme savedTheme = null;
        if (gameResponse != null) {
            savedTheme = gameResponse.getTheme();
        }

        try {
            // Looks up an already stored theme by server id, so calling getTheme again for the
            // same game does not insert duplicate rows.
            List<Theme> themes = getHelper().getThemeDataDao().queryBuilder().where().eq("server_id", savedTheme.getServerId()).query();
            if (themes.isEmpty()) {
                // The asset rows are created before the theme row. ORMLite stores a foreign object
                // by its id, so each asset needs its generated id before the theme that refers to
                // it is written.
                databaseHelper.getAssetDataDao().create(savedTheme.getLogo());
                databaseHelper.getAssetDataDao().create(savedTheme.getPrimaryBackground());
                databaseHelper.getAssetDataDao().create(savedTheme.getSecondaryBackground());
                databaseHelper.getAssetDataDao().create(savedTheme.getSecondaryAlternativeBackground());
                databaseHelper.getAssetDataDao().create(savedTheme.getStartPin());
                databaseHelper.getAssetDataDao().create(savedTheme.getFinishPin());
                databaseHelper.getAssetDataDao().create(savedTheme.getLockedPin());
                databaseHelper.getAssetDataDao().create(savedTheme.getUnlockedPin());
                databaseHelper.getAssetDataDao().create(savedTheme.getScanPin());
                databaseHelper.getAssetDataDao().create(savedTheme.getInfoPin());
                databaseHelper.getAssetDataDao().create(savedTheme.getPasscodePin());
                databaseHelper.getAssetDataDao().create(savedTheme.getAlertSound());
                databaseHelper.getAssetDataDao().create(savedTheme.getCompleteSound());
                databaseHelper.getAssetDataDao().create(savedTheme.getCorrectSound());
                databaseHelper.getAssetDataDao().create(savedTheme.getCountdownSound());
                databaseHelper.getAssetDataDao().create(savedTheme.getDingSound());
                databaseHelper.getAssetDataDao().create(savedTheme.getIncorrectSound());
                databaseHelper.getAssetDataDao().create(savedTheme.getUnlockSound());
                databaseHelper.getAssetDataDao().create(savedTheme.getWhistleSound());
                databaseHelper.getThemeDataDao().create(savedTheme);
            } else {
                // Reuses the stored row so that assets already marked downloaded are skipped by
                // the checks below.
                savedTheme = themes.get(0);
            }
        } catch (SQLException e) {
            WGLog.e("Could not get an existing theme, SQLException", LogCategory.DATABASE, e);
        }

        //Now download theme assets
        try {
            // Each block follows the same order: download the file, set the flag, then update the
            // asset row. A file whose download throws is not marked and is tried again on the next
            // call. Assets already marked before the failure stay marked.
            if (savedTheme.getPrimaryBackground() != null && !savedTheme.getPrimaryBackground().isDownloaded()) {

                FileUtils.downloadS3File(context, savedTheme.getPrimaryBackground().getS3Key(), "themes");

                savedTheme.getPrimaryBackground().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getPrimaryBackground());

            }

            if (savedTheme.getLogo() != null && !savedTheme.getLogo().isDownloaded()) {

                FileUtils.downloadS3File(context, savedTheme.getLogo().getS3Key(), "themes");

                savedTheme.getLogo().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getLogo());


            }
            if (savedTheme.getSecondaryBackground() != null && !savedTheme.getSecondaryBackground().isDownloaded()) {

                FileUtils.downloadS3File(context, savedTheme.getSecondaryBackground().getS3Key(), "themes");

                savedTheme.getSecondaryBackground().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getSecondaryBackground());


            }

            if (savedTheme.getSecondaryAlternativeBackground() != null && !savedTheme.getSecondaryAlternativeBackground().isDownloaded()) {

                FileUtils.downloadS3File(context, savedTheme.getSecondaryAlternativeBackground().getS3Key(), "themes");

                savedTheme.getSecondaryAlternativeBackground().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getSecondaryAlternativeBackground());

            }

            if (savedTheme.getStartPin() != null && !savedTheme.getStartPin().isDownloaded()) {

                FileUtils.downloadS3File(context, savedTheme.getStartPin().getS3Key(), "themes");

                savedTheme.getStartPin().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getStartPin());

            }

            if (savedTheme.getFinishPin() != null && !savedTheme.getFinishPin().isDownloaded()) {

                FileUtils.downloadS3File(context, savedTheme.getFinishPin().getS3Key(), "themes");

                savedTheme.getFinishPin().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getFinishPin());

            }

            if (savedTheme.getLockedPin() != null && !savedTheme.getLockedPin().isDownloaded()) {

                FileUtils.downloadS3File(context, savedTheme.getLockedPin().getS3Key(), "themes");

                savedTheme.getLockedPin().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getLockedPin());

            }

            if (savedTheme.getUnlockedPin() != null && !savedTheme.getUnlockedPin().isDownloaded()) {

                FileUtils.downloadS3File(context, savedTheme.getUnlockedPin().getS3Key(), "themes");

                savedTheme.getUnlockedPin().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getUnlockedPin());

            }

            if (savedTheme.getScanPin() != null && !savedTheme.getScanPin().isDownloaded()) {

                FileUtils.downloadS3File(context, savedTheme.getScanPin().getS3Key(), "themes");

                savedTheme.getScanPin().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getScanPin());

            }
            if (savedTheme.getInfoPin() != null && !savedTheme.getInfoPin().isDownloaded()) {

                FileUtils.downloadS3File(context, savedTheme.getInfoPin().getS3Key(), "themes");

                savedTheme.getInfoPin().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getInfoPin());

            }

            if (savedTheme.getPasscodePin() != null && !savedTheme.getPasscodePin().isDownloaded()) {

                FileUtils.downloadS3File(context, savedTheme.getPasscodePin().getS3Key(), "themes");

                savedTheme.getPasscodePin().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getPasscodePin());

            }

            // Sound assets are fetched only when their enabled flag is set. The play methods check
            // the same flag before using a custom sound, so a disabled sound that was never
            // downloaded is never played.
            if (savedTheme.getAlertSound() != null && !savedTheme.getAlertSound().isDownloaded() && savedTheme.getAlertSoundEnabled()) {

                FileUtils.downloadS3File(context, savedTheme.getAlertSound().getS3Key(), "themes");

                savedTheme.getAlertSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getAlertSound());

            }

            if (savedTheme.getCompleteSound() != null && !savedTheme.getCompleteSound().isDownloaded() && savedTheme.getCompleteSoundEnabled()) {

                FileUtils.downloadS3File(context, savedTheme.getCompleteSound().getS3Key(), "themes");

                savedTheme.getCompleteSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getCompleteSound());

            }

            if (savedTheme.getCorrectSound() != null && !savedTheme.getCorrectSound().isDownloaded() && savedTheme.getCorrectSoundEnabled()) {

                FileUtils.downloadS3File(context, savedTheme.getCorrectSound().getS3Key(), "themes");

                savedTheme.getCorrectSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getCorrectSound());

            }

            if (savedTheme.getCountdownSound() != null && !savedTheme.getCountdownSound().isDownloaded() && savedTheme.getCountdownSoundEnabled()) {

                FileUtils.downloadS3File(context, savedTheme.getCountdownSound().getS3Key(), "themes");

                savedTheme.getCountdownSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getCountdownSound());

            }

            if (savedTheme.getDingSound() != null && !savedTheme.getDingSound().isDownloaded() && savedTheme.getDingSoundEnabled()) {

                FileUtils.downloadS3File(context, savedTheme.getDingSound().getS3Key(), "themes");

                savedTheme.getDingSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getDingSound());

            }

            if (savedTheme.getIncorrectSound() != null && !savedTheme.getIncorrectSound().isDownloaded() && savedTheme.getIncorrectSoundEnabled()) {

                FileUtils.downloadS3File(context, savedTheme.getIncorrectSound().getS3Key(), "themes");

                savedTheme.getIncorrectSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getIncorrectSound());

            }

            if (savedTheme.getUnlockSound() != null && !savedTheme.getUnlockSound().isDownloaded() && savedTheme.getUnlockSoundEnabled()) {

                FileUtils.downloadS3File(context, savedTheme.getUnlockSound().getS3Key(), "themes");

                savedTheme.getUnlockSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getUnlockSound());

            }

            if (savedTheme.getWhistleSound() != null && !savedTheme.getWhistleSound().isDownloaded() && savedTheme.getWhistleSoundEnabled()) {

                FileUtils.downloadS3File(context, savedTheme.getWhistleSound().getS3Key(), "themes");

                savedTheme.getWhistleSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(savedTheme.getWhistleSound());

            }


        } catch (SQLException e) {
            WGLog.e("Could not save theme files, SQLException", LogCategory.DATABASE, e);
        }

        // Set only after every download step, so an exception thrown by a download leaves
        // currentTheme holding its previous value.
        currentTheme = savedTheme;

    }

    /**
     * Returns null when no game is loaded or its version is 0. Otherwise it asks the validate
     * endpoint and returns the server's version and permit-skip flag in a ValidateUpdate.
     * Comparing that version with the local one is left to the caller. A missing reply or network
     * failure becomes GameNotFoundException.
     */
    public ValidateUpdate checkForGameChanges(RESTService restService, String gameCode) {

        if (getCurrentGame() == null) {
            WGLog.e("Cannot check for game changes - currentGame is null", LogCategory.GAME);
            return null;
        }

        long currentVersion = getCurrentGame().getVersion();
        WGLog.i("Checking for game changes - Code: " + gameCode + ", Current version: " + currentVersion, LogCategory.GAME);

        ValidateUpdate validateUpdate = null;
        // A version of 0 returns null at once, so no validate request is sent for such a game.
        if (currentVersion == 0L) {
            return validateUpdate;
        }

        var requestCode = new RequestGameValidate();
        requestCode.setCode(gameCode);
        GameResponse gameResponse = null;

        Call<GameResponse> call = restService.validateGame(requestCode);
        // An IOException is logged here and then reaches the null check below, which turns it into
        // GameNotFoundException like an empty reply.
        try {
            // synchronous request
            gameResponse = call.execute().body();
        } catch (IOException e) {
            Log.e("checkForUpdate() error", Objects.requireNonNull(e.getMessage()));
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                // when game is not found
                throw new GameNotFoundException();
            } else {
                throw e;

            }
        } catch (ResourceAccessException networkError) {
            throw new GameNotFoundException();
        }

        if (gameResponse == null) {
            throw new GameNotFoundException();
        }

        var update = new ValidateUpdate();

        update.setVersion(gameResponse.getVersion());
        update.setPermitSkip(gameResponse.isPermitSkip());

        return update;
    }

    /**
     * Loads the first stored game and first stored theme into memory. Player, route, preferences
     * and sound settings are not touched; resumeGame is the method that restores those.
     */
    public void setupPreloadedGame() {
        WGLog.i("Attempting to setup preloaded game", LogCategory.GAME);
        try {
            // Checks the row count first so that an empty database is reported to crash logging
            // instead of silently leaving currentGame null.
            if (databaseHelper.getGameDataDao().countOf() > 0) {
                // There should only be one game in the db
                currentGame = databaseHelper.getGameDataDao().queryBuilder().queryForFirst();

                currentTheme = databaseHelper.getThemeDataDao().queryBuilder().queryForFirst();

                if (currentGame != null) {
                    WGLog.i("Preloaded game found - GameID: " + currentGame.getServerId() + ", Name: " + currentGame.getName(), LogCategory.GAME);
                } else {
                    WGLog.e("Preloaded game query returned null despite countOf > 0", LogCategory.DATABASE);
                }

            } else {
                WGLog.e("Invalid setupPreloadedGame call - no games in database", LogCategory.DATABASE);
                FirebaseUtils.crashLogMessage("Invalid setupPreloadedGame call");
            }
        } catch (SQLException s) {
            WGLog.e("SQL error when setting up preloaded game", LogCategory.DATABASE, s);
            FirebaseUtils.crashLogMessage("Error when setting up preloaded game");
        } catch (SQLiteException q) {
            WGLog.e("SQLite error when setting up preloaded game", LogCategory.DATABASE, q);
            FirebaseUtils.crashLogMessage("Error when setting up preloaded game");
        }
    }

    /**
     * Restores a session from the ids saveGameState wrote: theme, game, player and route come from
     * the database, and the display flags come from WG_PREFS. It then applies the game's sound
     * setting and loads its translated strings. A SQLException is logged and leaves the fields
     * read so far in place.
     */
    public void resumeGame() {

        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        // A stored id of 0, the default when nothing was saved, matches no server_id row, so the
        // queries return null.
        int gameId = prefs.getInt("GAME_ID", 0);
        int themeId = prefs.getInt("THEME_ID", 0);
        WGLog.i("Attempting to resume game - Stored GameID: " + gameId + ", Stored ThemeID: " + themeId, LogCategory.GAME);
        StringTranslator st = StringTranslator.getInstance(context);

        try {
            currentTheme = databaseHelper.getThemeDataDao().queryBuilder().where().eq("server_id", themeId).queryForFirst();

            currentGame = databaseHelper.getGameDataDao().queryBuilder().where().eq("server_id", gameId).queryForFirst();

            if (currentGame != null) {
                WGLog.i("Game resumed successfully - GameID: " + currentGame.getServerId() + ", Name: " + currentGame.getName(), LogCategory.GAME);
            } else {
                WGLog.e("Resume game failed - game query returned null for GameID: " + gameId, LogCategory.DATABASE);
            }

            // TEAM_ID is 0 until a join has stored a server id. In that case the player row
            // flagged local is used instead, which is the player created on this device before
            // joining.
            if (prefs.getInt("TEAM_ID", 0) != 0) {
                currentPlayer = databaseHelper.getPlayerDataDao().queryBuilder().where().eq("server_id", prefs.getInt("TEAM_ID", 0)).queryForFirst();

            } else {
                currentPlayer = databaseHelper.getPlayerDataDao().queryBuilder().where().eq("local", true).queryForFirst();

            }

            // ROUTE_ID 0 matches no route, so currentRoute becomes null and requiresRouteSelection
            // can ask for one again.
            currentRoute = databaseHelper.getMapRouteDao().queryBuilder().where().eq("server_id", prefs.getInt("ROUTE_ID", 0)).queryForFirst();

            gamePaused = prefs.getBoolean("GAME_PAUSED", false);
            showGameUserScores = prefs.getBoolean("SCOREBOARD_ALLOWED", true);
            showTribeScores = prefs.getBoolean("SCOREBOARD_FOR_TRIBES_ALLOWED", true);
            skipHotspotsAllowed = prefs.getBoolean("SKIP_HOTSPOTS_ALLOWED", false);
            lastStreamResponse = prefs.getString("LAST_STREAM_TIME", null);
            teamPinsAllowed = prefs.getBoolean("TEAM_PINS_ALLOWED", true);
            mMessagingOption = prefs.getString("MESSAGING_OPTION", "");
            // A live game whose player has a rejoin pin that is present but empty sets the rejoin
            // wait flag.
            if (currentGame != null && currentGame.getLiveGameplay() && currentPlayer.getRejoinPin() != null && currentPlayer.getRejoinPin().isEmpty()) {
                setWaitingForRejoinEvent(true);
                Log.d("WG", "WAITINGFORREJOINEVENT = YES");
            }

            // Anything other than "active", including a missing game, turns sounds off.
            if (currentGame != null && currentGame.getSounds().equals("active")) {
                mSoundUtils.enableSounds();
            } else {
                mSoundUtils.disableSounds();
            }

            st.setTranslatedStrings(currentGame);

        } catch (SQLException noGame) {
            WGLog.e("Error loading game: " + noGame.getMessage(), LogCategory.GAME, noGame);
        }

    }


    /**
     * Writes the ids resumeGame reads back: THEME_ID, GAME_ID, ROUTE_ID and TEAM_ID, plus
     * GAME_IN_PROGRESS=true. A missing route or a player without a server id is stored as 0.
     * currentTheme and currentGame must both be set.
     */
    public void saveGameState() {

        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean("GAME_IN_PROGRESS", true);
        editor.putInt("THEME_ID", currentTheme.getServerId());
        editor.putInt("GAME_ID", currentGame.getServerId());
        if (currentRoute != null && currentRoute.getServerId() != null) {
            editor.putInt("ROUTE_ID", currentRoute.getServerId());
        } else {
            editor.putInt("ROUTE_ID", 0);
        }
        if (currentPlayer != null && currentPlayer.getServerId() != null) {
            editor.putInt("TEAM_ID", currentPlayer.getServerId());
        } else {
            editor.putInt("TEAM_ID", 0);
        }
        // commit() writes synchronously, so the state is on disk before the method returns.
        editor.commit();

    }

    /**
     * Used by the retry in joinGameInBackground, so a rescheduled attempt runs the whole join
     * again from the start.
     */
    private final Runnable joinRunnable = new Runnable() {

        @Override
        public void run() {
            joinGameInBackground();
        }

    };

    /**
     * Has two paths. A player without an access token builds a join request, uploads any team
     * photo, calls joinGame, saves state and starts both queue services. A player with a token
     * only restores crash keys, the push channel and the response service. JoinGameException is
     * passed up; other failures retry after 30 s for non-stream games or are rethrown for stream
     * games.
     */
    public void joinGameInBackground() {
        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();
        RequestGameJoin requestGameJoin = null;
        try {

            Player joiningPlayer = getCurrentPlayer();
            Game joiningGame = getCurrentGame();
            // A null game or player is only logged here. The dereferences a few lines down then
            // throw, and the outer catch chooses between retrying and rethrowing.
            if (joiningGame == null) {
                WGLog.e("Cannot join game in background - currentGame is null", LogCategory.GAME);
            }
            if (joiningPlayer == null) {
                WGLog.e("Cannot join game in background - currentPlayer is null", LogCategory.GAME);
            }
            
            GameContext.getInstance().setGameContext(joiningGame, joiningPlayer);
            GameContext.getInstance().logGameEvent("JOIN_GAME_BACKGROUND_START", "Starting background game join process");
            WGLog.i("Starting background game join - GameID: " + joiningGame.getServerId() + ", Player: " + joiningPlayer.getName(), LogCategory.GAME);

            // Build retrofit Client
            RESTService restService = RESTClient.getClient().create(RESTService.class);

            // A null or empty token marks a first join; a player with a token already has a server
            // identity and takes the else branch.
            if (joiningPlayer.getAccessToken() == null || joiningPlayer.getAccessToken().equals("")) {
                // TEAM_IMAGE_FILE holds the photo location chosen before joining. An empty string
                // parses to an empty Uri and skips the upload block below.
                Uri imageTeamUri = Uri.parse(context.getSharedPreferences("WG_PREFS", 0).getString("TEAM_IMAGE_FILE", ""));
                requestGameJoin = new RequestGameJoin();
                requestGameJoin.setId("" + getCurrentGame().getServerId());

                // Admins and managers join without a tribe, so no tribe id is sent for them.
                if (joiningPlayer.isAdmin() || joiningPlayer.isManager()) {
                    joiningPlayer.setTribe(null);
                }

                // With captains or tribe-code joining enabled the tribe's code is sent; otherwise
                // its server id. For example, a tribe with code 4021 and server id 9 sends "4021"
                // in the first case and "9" in the second.
                if (joiningPlayer.getTribe() != null) {
                    if (currentGame.isCaptainsEnabled() || currentGame.isJoinViaTribeCodeEnabled()) {
                        joiningPlayer.setTribeId(String.valueOf(joiningPlayer.getTribe().getCode()));
                    } else {
                        joiningPlayer.setTribeId(String.valueOf(joiningPlayer.getTribe().getServerId()));
                    }
                } else if (joiningPlayer.isCaptain()) {
                    // A captain with no tribe sends the literal "c" as its tribe id.
                    joiningPlayer.setTribeId("c");
                }

                //Set the start time of the player
                if (!TextUtils.isEmpty(rollingGameStartTime)) {
                    // A rolling start time takes priority over the player start time. When both
                    // are empty the player's start time is left as it was.
                    joiningPlayer.setStartTime(rollingGameStartTime);
                } else if (!TextUtils.isEmpty(playerStartTime)) {
                    joiningPlayer.setStartTime(playerStartTime);
                }

                String language = Locale.getDefault().getLanguage();
                joiningPlayer.setLanguage(language);
                Log.i(TAG, "Locale language =" + language);

                // The stored identifier and token are attached only when both are non-empty.
                if (!prefs.getString("AUTH_IDENTIFIER", "").equals("") && !prefs.getString("AUTH_TOKEN", "").equals("")) {
                    String authIdentifier = prefs.getString("AUTH_IDENTIFIER", "");
                    String authToken = prefs.getString("AUTH_TOKEN", "");
                    joiningPlayer.setAuthenticationIdentifier(authIdentifier);
                    joiningPlayer.setAuthToken(authToken);
                }

                requestGameJoin.setPlayer(joiningPlayer);

                // Sent only when PLAYER_UUID is stored. joinGame saves the server's device
                // identifier on the first successful join, so later joins from this device send it
                // back.
                if (!prefs.getString("PLAYER_UUID", "").equals("") || !TextUtils.isEmpty(prefs.getString("PLAYER_UUID", ""))) {
                    requestGameJoin.setDeviceIdentifier(prefs.getString("PLAYER_UUID", ""));
                }

                // Makes joiningPlayer the current player, so joinGame writes the server's reply
                // onto this same object.
                setTeam(joiningPlayer);

                List<TaskGroup> startList = new ArrayList<>();

                // Collects Start groups marked as elected. Exactly one is sent as the starting
                // hotspot; with none or several, no starting hotspot is sent. The id sent is the
                // local row id (getId).
                for (TaskGroup tg : getCurrentGame().getTaskGroups()) {
                    if (tg.getEventType().equals("Start") && tg.isElected()) {
                        startList.add(tg);
                    }
                }

                if (startList.size() == 1) {
                    requestGameJoin.setStartingHotspotId(String.valueOf(startList.get(0).getId()));
                    joiningPlayer.setStartingTaskGroupId(String.valueOf(startList.get(0).getId()));
                }

                // Photo upload: get a signed URL with prefix "player" and extension ".jpg", upload
                // the file, record the S3 key on the player, then copy the photo into the local
                // cache under game/<key>. Any failure in this block is logged and the join goes
                // ahead without the photo.
                if (!context.getSharedPreferences("WG_PREFS", 0).getString("TEAM_IMAGE_FILE", "").equals("")) {
                    var payload = new SignedUrl();
                    payload.setExtension(".jpg");
                    payload.setPrefix("player");
                    try {
                        Call<SignedUrl> signedUrl = restService.getSignedUrl(payload);
                        SignedUrl signedResult = signedUrl.execute().body();
                        Log.d(TAG, "uploading file: " + imageTeamUri.getPath());
                        if (signedResult != null) {
                            Log.d(TAG, "file destination: " + context.getString(R.string.aws_endpoint, signedResult.getBucket()) + signedResult.getKey());
                        }
                        WGLog.i("Got signed URL, uploading team photo to S3", LogCategory.FILE);
                        uploadFileAssetToS3(imageTeamUri, signedResult, null);

                        WGLog.i("Team photo uploaded to S3 successfully", LogCategory.FILE);
                        currentPlayer.setS3Key(signedResult.getKey());
                        
                        WGLog.d("Creating local cache directory for team photo. S3 key: " + signedResult.getKey(), LogCategory.FILE);
                        // Creates the folder part of the S3 key under "game" so the cache file
                        // below can be written; a key "player/abc.jpg" creates game/player.
                        FileUtils.createDirIfNotExist(context, "game" + File.separator + FilenameUtils.getFullPathNoEndSeparator(currentPlayer.getS3Key()));
                        // Copy file to cache
                        InputStream in = null;
                        FileOutputStream out = null;
                        try {
                            WGLog.d("Attempting to copy team photo to local cache. Source URI path: " + imageTeamUri.getPath(), LogCategory.FILE);
                            File destinationFile = FileUtils.sdCacheFile(context, "game" + File.separator + currentPlayer.getS3Key());
                            WGLog.d("Destination file path: " + destinationFile.getAbsolutePath(), LogCategory.FILE);

                            // Validate source file before attempting copy
                            File sourceFile = null;
                            if ("content".equals(imageTeamUri.getScheme())) {
                                WGLog.i("Using ContentResolver to open content:// URI", LogCategory.FILE);
                                in = context.getContentResolver().openInputStream(imageTeamUri);
                                if (in == null) {
                                    throw new FileNotFoundException("ContentResolver returned null InputStream for URI: " + imageTeamUri);
                                }
                            } else {
                                sourceFile = new File(imageTeamUri.getPath());
                                // A missing file is only logged here; the FileInputStream below
                                // then throws FileNotFoundException, which the first catch
                                // handles.
                                if (!sourceFile.exists()) {
                                    WGLog.e("CRITICAL: Team photo source file does not exist at path: " + imageTeamUri.getPath() + ". URI scheme: " + imageTeamUri.getScheme(), LogCategory.FILE);
                                } else {
                                    WGLog.d("Source file exists, size: " + sourceFile.length() + " bytes", LogCategory.FILE);
                                }
                                in = new FileInputStream(imageTeamUri.getPath());
                            }

                            out = new FileOutputStream(destinationFile);
                            long bytesCopied = IOUtils.copy(in, out);
                            WGLog.i("Team photo copied to local cache successfully: " + destinationFile.getPath() + " (" + bytesCopied + " bytes)", LogCategory.FILE);
                            // From here TEAM_IMAGE_FILE points at the cached copy, so later reads
                            // no longer depend on the original picker URI.
                            editor.putString("TEAM_IMAGE_FILE", destinationFile.getPath());
                            editor.commit();
                        } catch (FileNotFoundException notFound) {
                            WGLog.e("Could not find local team photo to copy. URI: " + imageTeamUri.toString() + ", Path: " + imageTeamUri.getPath() + ", Scheme: " + imageTeamUri.getScheme() + ". Error: " + notFound.getMessage(), LogCategory.FILE, notFound);
                        } catch (java.io.IOException ioExc) {
                            WGLog.e("Configuration error: Failed to copy local team photo. Error: " + ioExc.getMessage(), LogCategory.FILE, ioExc);
                        } finally {
                            // closeQuietly ignores null streams, so it also covers the case where
                            // opening failed.
                            IOUtils.closeQuietly(in);
                            IOUtils.closeQuietly(out);
                        }
                    } catch (Exception e) {
                        WGLog.e("Failed to upload team photo: " + e.getMessage(), LogCategory.FILE, e);
                    }
                }
                try {
                    // Order matters: joinGame sets the token and server id, saveGameState then
                    // stores those ids, and only then are the services started with their continue
                    // flags on. If joinGame throws, nothing is saved and no service is started.
                    joinGame(restService, requestGameJoin);
                    saveGameState();
                    getCurrentGame().shouldFetchStream();
                    ServerResponseTaskService.shouldContinue = true;
                    ServerResponseTaskService.enqueueWork(context, new Intent(context, ServerResponseTaskService.class));
                    FileUploadTaskService.shouldContinue = true;
                    FileUploadTaskService.enqueueWork(context, new Intent(context, FileUploadTaskService.class));
                } catch (RestClientException restClientException) {
                    Log.e(TAG, "Could not join game: " + restClientException.getMessage());
                    throw new RuntimeException(restClientException);
                }
            } else {
                // Already-joined path: no join request is sent. Only the server response service
                // is restarted here, not the file upload service. A notifications redraw is
                // broadcast to listeners.
                FirebaseCrashlytics.getInstance().setCustomKey("TEAM_ID", currentPlayer.getServerId().intValue());
                FirebaseCrashlytics.getInstance().setCustomKey("MANAGER", currentPlayer.isManager());
                FirebaseUtils.joinPushChannelForGame(currentGame.getServerId(), currentPlayer.getServerId());
                ServerResponseTaskService.shouldContinue = true;
                ServerResponseTaskService.enqueueWork(context, new Intent(context, ServerResponseTaskService.class));
                LocalBroadcastManager.getInstance(
                        context).sendBroadcast(new Intent("uk.co.ixbeza.app.NOTIFICATIONS_UPDATE").putExtra("REDRAW_CALLER", "" + TAG + " Creating from stream event"));
            }
        } catch (Exception e) {
            // JoinGameException carries the reason (duplicate, pin, too many teams) and is passed
            // up unchanged rather than retried.
            if (e instanceof JoinGameException) {
                throw (JoinGameException) e;
            }
            Game joiningGame = this.currentGame;
            // Mass Market game players should retry every 30 seconds and ignore errors
            if (joiningGame != null && !joiningGame.isStream()) {
                // Non-stream games run the whole join again after 30000 ms (30 s) on a new Timer
                // thread. That thread goes back through the token check, so a join that already
                // stored a token takes the short branch.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        joinRunnable.run();
                    }
                }, 30000);
                Log.d(TAG, "Re-scheduling join for Mass Market game player");
            } else {
                // Stream games are not retried; the failure goes up as an unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Sends the join request and interprets the reply. A missing body is decoded from the error
     * JSON into a JoinGameException reason, and a body with success false maps its error text to a
     * reason. On success the reply is copied onto currentPlayer, progress is restored and maps are
     * unlocked. Finally the messaging option and team pins are refreshed from the game.
     */
    private void joinGame(RESTService restService, RequestGameJoin requestGameJoin) {
        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Attaches a fixed app version label to the request.
        requestGameJoin.setAndroidAppVersion("wildgoose-4.5.0");
        // Device info is followed by " Starting Battery: " and the battery percentage, for example
        // "... Starting Battery: 80%".
        requestGameJoin.setDeviceDetails(CommonUtils.getDeviceInfo() + " Starting Battery: " + CommonUtils.getBatteryStatus(context) + "%");
        GameResponse gameResponse = new GameResponse();
        Response<GameResponse> response = null;
        // Blocking call; an IOException becomes an unchecked exception, which joinGameInBackground
        // treats like any other non-join failure.
        try {
            // synchronous request
            response = restService.joinGame(requestGameJoin).execute();
            gameResponse = response.body();
        } catch (IOException exception) {
            Log.e(TAG, "Error joining game" + exception);
            throw new RuntimeException(exception);
        }

        // Retrofit leaves body() null for a non-2xx reply and puts the payload in errorBody. A
        // missing errorBody, an unreadable one or malformed JSON is reported as InvalidUserPin.
        if (gameResponse == null) {
            //Now we need to find out why the gameResponse is null
            //Should be a JSON with error in it
            if (response.errorBody() == null) {
                throw new JoinGameException(JoinGameException.Reason.InvalidUserPin);
            }

            try {
                JSONObject errorJson;
                errorJson = new JSONObject(response.errorBody().string());
                String errorString = errorJson.getString("error");
                // The "error" field selects the reason: "Duplicate" gives Duplicate and "Invalid
                // pin" gives InvalidGMPin.
                if ("Duplicate".equals(errorString))
                    throw new JoinGameException(JoinGameException.Reason.Duplicate);
                else if ("Invalid pin".equals(errorString))
                    throw new JoinGameException(JoinGameException.Reason.InvalidGMPin);
            } catch (IOException e) {
                e.printStackTrace();
                throw new JoinGameException(JoinGameException.Reason.InvalidUserPin);

            } catch (JSONException e) {
                e.printStackTrace();
                throw new JoinGameException(JoinGameException.Reason.InvalidUserPin);
            }
        } else if (!gameResponse.isSuccess()) {
            // A 2xx reply can still refuse the join. "Too many teams" also carries the server's
            // team count into the exception.
            if ("Too many teams".equals(gameResponse.getError())) {
                throw new JoinGameException(JoinGameException.Reason.TooManyTeams, gameResponse.getTeamCount());
            } else if ("Duplicate".equals(gameResponse.getError())) {
                throw new JoinGameException(JoinGameException.Reason.Duplicate);
            } else if ("Invalid pin".equals(gameResponse.getError())) {
                throw new JoinGameException(JoinGameException.Reason.InvalidGMPin);
            }
        } else {
            if (currentPlayer != null) {
                // The server's manager flag sets both manager and admin on the player.
                currentPlayer.setAccessToken(gameResponse.getAuthToken());
                currentPlayer.setServerId(gameResponse.getGameUserId());
                currentPlayer.setManager(gameResponse.getManager());
                currentPlayer.setAdmin(gameResponse.getManager());
                currentPlayer.setRejoinPin(gameResponse.getRejoinPin());
                // The tribe is resolved from the tribe id in the reply.
                Tribe tribe = TribeManager.getTribeForServerId(context, gameResponse.getTribeId());
                currentPlayer.setTribe(tribe);
                // Saved at once: other threads refresh this shared object from the database (the
                // captain and tribe lookups) while the rest of the join runs.
                try {
                    // A SQLException is only logged; the join goes on with the in-memory values.
                    databaseHelper.getPlayerDataDao().update(currentPlayer);
                } catch (SQLException e) {
                    Log.e(TAG, "Couldn't save player");
                }
                // Stores the server's device identifier only the first time, so later joins from
                // this device send the same value back.
                if (prefs.getString("PLAYER_UUID", "").equals("") || TextUtils.isEmpty(prefs.getString("PLAYER_UUID", ""))) {
                    editor.putString(
                            "PLAYER_UUID",
                            gameResponse.getDeviceIdentifier());
                    editor.commit();
                }
                // A player without an S3 key, such as one who joined without a photo or is
                // rejoining, gets the server's photo downloaded into "game" along with its key and
                // name. Any failure is ignored and the join continues without the photo.
                if (TextUtils.isEmpty(currentPlayer.getS3Key())) {
                    try {
                        FileUtils.downloadS3File(context, gameResponse.getS3Key(), "game");
                        currentPlayer.setS3Key(gameResponse.getS3Key());
                        currentPlayer.setName(gameResponse.getName());
                        editor.putString(
                                "TEAM_IMAGE_FILE",
                                FileUtils.resolveAssetPath(context, "game/" + currentPlayer.getS3Key()));
                        editor.commit();
                    } catch (Exception ignored) {
                    }

                }

                // For rolling games if the server responds with a start time, set the start time
                if (currentGame.getGamePlayDurationMinutes() > 0 && (gameResponse.getStartedGameAt() != null)) {
                    // Only games with a play duration above 0 minutes and a server start time take
                    // this path. A 90-minute game gets that start time and a total duration of
                    // 5400 seconds.
                    setRollingGameStartTime(gameResponse.getStartedGameAt());
                }
                currentPlayer.setActive(true);
                FirebaseUtils.crashSetInt("TEAM_ID", currentPlayer.getServerId());

                try {
                    // Creates the player row when the players table is empty and updates it
                    // otherwise; the update above has already run against the same object.
                    List<Player> dupTeams = databaseHelper.getPlayerDataDao().queryForAll();
                    if (dupTeams.isEmpty()) {
                        databaseHelper.getPlayerDataDao().create(currentPlayer);
                    } else {
                        databaseHelper.getPlayerDataDao().update(currentPlayer);
                    }
                } catch (SQLException e) {
                    Log.e(TAG, "Couldn't save player");
                }
                // Announced once saved: receivers read the player back from the database.
                LocalBroadcastManager.getInstance(context).
                        sendBroadcast(new Intent("uk.co.ixbeza.app.LOCAL_PLAYER_JOINED"));

                FirebaseUtils.crashSetBool("MANAGER", currentPlayer.isManager());
                FirebaseUtils.joinPushChannelForGame(currentGame.getServerId(), currentPlayer.getServerId());
                // Survey setup runs only for games with an event start. It records the player's
                // server id, the booking type, the theme name, the tutorial flag and the core-site
                // booking flag.
                if (currentGame.getEventStart() != null) {
                    // Setup UserLeap
                    UserLeap.INSTANCE.configure(context, "USERLEAP_ENVIRONMENT_ID");
                    UserLeap.INSTANCE.setUserIdentifier(String.valueOf(currentPlayer.getServerId()));
                    UserLeap.INSTANCE.setVisitorAttribute("booking_type", "Booking Online");
                    // This is putting the theme Name into the Customer Profile
                    UserLeap.INSTANCE.setVisitorAttribute("branding_type", currentTheme.getName());
                    UserLeap.INSTANCE.setVisitorAttribute("tutorial_enabled", currentGame.shouldShowTutorial());
                    UserLeap.INSTANCE.setVisitorAttribute("core_site_booking", currentGame.isEventIsCoreSiteBooking());
                }
                // Sound state follows the game's setting again, since a join can come after a quit
                // that left sounds in a different state.
                if (currentGame != null && currentGame.getSounds().equals("active")) {
                    mSoundUtils.enableSounds();
                } else {
                    mSoundUtils.disableSounds();
                }

                // The session starts on the game's default map.
                currentMap = currentGame.getDefaultMap();

                try {
                    // The map with no server id is unlocked on every successful join.
                    LicenseeMap externalMap = databaseHelper.getLicenseeMapDataDao().queryBuilder().where().isNull("server_id").queryForFirst();
                    if (externalMap != null) {
                        externalMap.setUnlocked(true);
                        databaseHelper.getLicenseeMapDataDao().update(externalMap);

                    }
                } catch (SQLException e) {
                    Log.e(TAG, "Error finding external map Task groups and completing steps for Rejoin: " + e.getMessage(), e);

                }
                // Replays the progress carried in the join reply onto local task groups and steps.
                // A SQLException is logged and the join continues.
                try {
                    // unlock anything that the Player has rejoined with
                    TaskGroupManager.unlockTaskGroupsAndCompleteSteps(context, gameResponse);

                } catch (SQLException e) {
                    Log.e(TAG, "Error unlocking Task groups and completing steps for Rejoin: " + e.getMessage(), e);

                }

                // Managers get every task group unlocked and active and every map unlocked, so
                // they can see the whole game.
                if (currentPlayer.isManager()) {
                    try {
                        List<TaskGroup> allTaskGroups = databaseHelper.getTaskGroupDataDao().queryForAll();
                        for (TaskGroup tg : allTaskGroups) {
                            tg.setLocked(false);
                            tg.setActive(true);
                            databaseHelper.getTaskGroupDataDao().update(tg);
                        }

                        List<LicenseeMap> allMaps = databaseHelper.getLicenseeMapDataDao().queryForAll();
                        for (LicenseeMap licenseeMap : allMaps) {
                            licenseeMap.setUnlocked(true);
                            databaseHelper.getLicenseeMapDataDao().update(licenseeMap);
                        }
                    } catch (SQLException e) {
                        Log.e(TAG, "Error unlocking all task groups for manager: " + e.getMessage());
                    }
                }


            }
        }

        // Runs after whichever branch above finished. getMessagingOption returns mMessagingOption
        // when set, otherwise the game's option, otherwise "disabled".
        mMessagingOption = getMessagingOption();
        teamPinsAllowed = currentGame.isTeamLocationsEnabled();
    }

    /**
     * Ends the session. Flags go back to their field defaults, the push channel is left, the
     * realtime session stopped, WG_PREFS wiped except two codes, translations cleared, and game,
     * player and route dropped. The database is reset, the game and themes folders deleted from
     * internal storage and the external cache, and both task queues emptied.
     */
    public void quitGame() {
        gameStarted = false;
        gameFinished = false;
        InGameEvents.reset();
        gamePaused = false;
        GameContext.getInstance().clearGameContext();
        WGLog.i("Game quit - context cleared", LogCategory.GAME);
        waitingForRejoinEvent = true;
        showGameUserScores = true;
        showTribeScores = true;
        skipHotspotsAllowed = false;
        needsToPlayManagerSound = false;
        needsToPlayNotificationSound = false;
        teamPinsAllowed = true;
        startingMapsUnlocked = false;
        currentMap = null;
        previousBestLocation = null;
        rollingGameStartTime = "";
        playerStartTime = "";
        isScreenLoading = false;
        isGameOverShown = false;
        preserveCurrentMapForNextShowTasks = false;

        // Must run before currentGame and currentPlayer are nulled below, because leaving the
        // channel needs both server ids.
        if (currentGame != null && currentPlayer != null && currentPlayer.getServerId() != null) {
            FirebaseUtils.leavePushChannelForGame(currentGame.getServerId(), currentPlayer.getServerId());
        }

        // Stop, clear and push deactivation go through the singleton itself; the field is only
        // nulled afterwards.
        RealtimeSessionManager.getInstance(context).stop();

        RealtimeSessionManager.getInstance(context).clearTask();

        RealtimeSessionManager.getInstance(context).deactivatePush();

        UserLeap.INSTANCE.logout();

        if (realtimeSessionManager != null) {

            realtimeSessionManager = null;

        }

        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Both codes are read before the wipe and written back after it, so a pending deep link or
        // update code survives quitting. Everything else, including GAME_ID and TEAM_ID, is
        // removed, so resumeGame afterwards finds nothing to restore.
        String deeplink = prefs.getString("DEEPLINK_CODE", "");
        String updateCode = prefs.getString("UPDATE_CODE", "");
        editor.clear();
        editor.commit();
        editor.putString("DEEPLINK_CODE", deeplink);
        editor.putString("UPDATE_CODE", updateCode);
        // The three flags are written after the clear so the next launch sees no game in progress
        // and no game loaded, but does see that the app has been opened before.
        editor.putBoolean("GAME_IN_PROGRESS", false);
        editor.putBoolean("GAME_LOADED", false);
        editor.putBoolean("APP_OPENED_BEFORE", true);
        editor.commit();

        StringTranslator st = StringTranslator.getInstance(context);
        st.clearTranslatedStrings();


        lastStreamResponse = null;
        currentRoute = null;
        currentPlayer = null;
        WGLog.i("Clearing currentGame in quitGame()", LogCategory.GAME);
        currentGame = null;
        mMessagingOption = "";

        databaseHelper.reset();

        try {
            // Removes downloaded game files such as photos and game_information.html, and the
            // theme assets. commons-io returns without error when a folder does not exist.
            org.apache.commons.io.FileUtils.deleteDirectory(new File(context.getFilesDir(), "game"));
            org.apache.commons.io.FileUtils.deleteDirectory(new File(context.getFilesDir(), "themes"));
        } catch (IOException e) {
            WGLog.e("Unable to wipe files from internal storage", LogCategory.FILE, e);
        }

        try {
            // getExternalCacheDir returns null when shared storage is unavailable; that case skips
            // the external wipe.
            File externalFilesDir = context.getExternalCacheDir();

            if (externalFilesDir != null) {

                org.apache.commons.io.FileUtils.deleteDirectory(new File(externalFilesDir, "game"));
                org.apache.commons.io.FileUtils.deleteDirectory(new File(externalFilesDir, "themes"));

            }
        } catch (IOException e) {
            WGLog.e("Unable to wipe files from external cache", LogCategory.FILE, e);
        }

        // Both queues are emptied one entry at a time through size() and remove().
        while (getServerResponseQueue().size() > 0) {
            getServerResponseQueue().remove();
        }

        while (getFileUploadQueue().size() > 0) {
            getFileUploadQueue().remove();

        }
    }

    /**
     * Only logs and assigns; theme, player and preferences are left as they are.
     */
    public void setCurrentGame(Game game) {
        if (game == null) {
            WGLog.w("Setting currentGame to null", LogCategory.GAME);
        } else {
            WGLog.i("Setting currentGame - GameID: " + game.getServerId() + ", Name: " + game.getName() + ", Code: " + game.getCode(), LogCategory.GAME);
        }
        this.currentGame = game;
    }

    public Game getCurrentGame() {
        return currentGame;
    }

    public Theme getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Locations with no licensee map are the outdoor ones. Returns null on a SQLException.
     */
    public List<uk.co.ixbeza.app.data.db.models.Location> getAllOutdoorLocations() {

        try {
            return databaseHelper.getLocationDataDao().queryBuilder().where().isNull("licensee_map_id").query();
        } catch (SQLException ignored) {
        }

        return null;

    }

    /**
     * Uses the current map, so it returns null while currentMap is null.
     */
    public List<uk.co.ixbeza.app.data.db.models.Location> getAllLocationsForMap() {

        return getAllLocationsForMap(currentMap);

    }

    /**
     * A null map id returns null without a query. A SQLException is reported to crash logging and
     * also returns null. A map with no locations gives an empty list.
     */
    public List<uk.co.ixbeza.app.data.db.models.Location> getAllLocationsForMap(Integer idOfMap) {

        if (idOfMap != null) {

            try {
                return databaseHelper.getLocationDataDao().queryBuilder().where().eq("licensee_map_id", idOfMap).query();
            } catch (SQLException ignored) {
            }

            FirebaseUtils.crashLogMessage("Unable to get all locations for the map");

            return null;

        } else {
            return null;
        }
    }

    public Integer getCurrentMapServerId() {
        return currentMap;
    }

    public void setCurrentMap(Integer idOfNextMap) {
        currentMap = idOfNextMap;
    }

    public void setPreserveCurrentMapForNextShowTasks(boolean preserveCurrentMapForNextShowTasks) {
        this.preserveCurrentMapForNextShowTasks = preserveCurrentMapForNextShowTasks;
    }

    public boolean shouldPreserveCurrentMapForNextShowTasks() {
        return preserveCurrentMapForNextShowTasks;
    }


    /**
     * A server id with no map, or a query error, falls back to the game's first map; for example,
     * id 7 with no row returns getLicenseeMaps().get(0). Null comes back only when the game has no
     * maps; the log line is reached only after a SQLException in a game with no maps.
     */
    public LicenseeMap getLicenseeMapForServerId(Integer serverId) {
        try {
            List<LicenseeMap> allLicenseeMapsByServerId = databaseHelper.getLicenseeMapDataDao().queryForEq("server_id", serverId);
            if (allLicenseeMapsByServerId == null || allLicenseeMapsByServerId.isEmpty()) {
                // No map with this server_id, fall back to the first map in the game.
                if (!currentGame.getLicenseeMaps().isEmpty()) {
                    return currentGame.getLicenseeMaps().get(0);
                }
                return null;
            }
            return allLicenseeMapsByServerId.get(0);
        } catch (SQLException aSQLException) {
            if (!currentGame.getLicenseeMaps().isEmpty()) {
                return currentGame.getLicenseeMaps().get(0);
            }
        }
        Log.e(TAG, "Could not find map with provided ID: " + serverId);
        return null;
    }

    /**
     * Before the starting maps are unlocked, the result is 0 plus the game's map ids, minus
     * referenced maps, except that the default map is kept. Example: maps [3,5,8], referenced
     * [5,8], default 5 gives [0,3,5]. Afterwards the game's full map id list is returned, without
     * the leading 0.
     */
    public List<Integer> getUnlockedMapIDs() {
        var defaultMap = currentGame != null ? currentGame.getDefaultMap() : null;

        List<Integer> unlockedMapIDs = new ArrayList<>(List.of(0));
        if (!startingMapsUnlocked) {
            unlockedMapIDs.addAll(currentGame.getMapIds());
            List<Integer> referenceMaps = new ArrayList<>(currentGame.getReferencedMaps());
            if (!unlockedMapIDs.isEmpty()) {
                // remove(Object) with the boxed default id takes that map out of the exclusion
                // list, so the default map stays even when other maps refer to it.
                referenceMaps.remove(defaultMap);
            }
            unlockedMapIDs.removeAll(referenceMaps);
            return unlockedMapIDs;
        } else {
            return currentGame.getMapIds();
        }
    }

    /**
     * The first call unlocks and saves each listed map that exists, then sets
     * startingMapsUnlocked; ids with no row are skipped. Later calls only return the listed maps
     * already marked unlocked. A SQLException returns the maps collected so far and, on the first
     * pass, leaves the flag false.
     */
    public List<LicenseeMap> getUnlockedMaps(List<Integer> mapIds) {
        List<LicenseeMap> singleUnlockedMap = new ArrayList<>();
        try {
            if (!startingMapsUnlocked) {
                for (int mapId : mapIds) {
                    LicenseeMap map = databaseHelper.getLicenseeMapDataDao().queryBuilder()
                            .where()
                            .eq("server_id", mapId)
                            .queryForFirst();
                    if (map != null) {
                        map.setUnlocked(true);
                        databaseHelper.getLicenseeMapDataDao().update(map);
                        singleUnlockedMap.add(map);
                    }
                }
                startingMapsUnlocked = true;
                return singleUnlockedMap;
            } else {
                for (int mapId : mapIds) {
                    LicenseeMap map = databaseHelper.getLicenseeMapDataDao().queryBuilder()
                            .where()
                            .eq("server_id", mapId)
                            .and()
                            .eq("unlocked", true)
                            .queryForFirst();
                    if (map != null) {
                        singleUnlockedMap.add(map);
                    }
                }
            }
        } catch (SQLException ignored) {
        }

        return singleUnlockedMap;
    }

    /**
     * Counts unlocked map rows; a SQLException returns 0.
     */
    public int getUnlockedMapCount() {
        try {
            return (int) databaseHelper.getLicenseeMapDataDao().queryBuilder().where().eq("unlocked", true).countOf();
        } catch (SQLException ignored) {
        }

        return 0;
    }

    /**
     * Returns every stored map, or an empty list on a SQLException.
     */
    public List<LicenseeMap> getAllMaps() {
        List<LicenseeMap> allMaps = new ArrayList<>();
        try {
            allMaps = databaseHelper.getLicenseeMapDataDao().queryBuilder().query();
        } catch (SQLException ignored) {
        }
        return allMaps;
    }

    /**
     * A null id unlocks the map with no server id. Otherwise it unlocks the first map with that
     * id; an id with no row fails at get(0) and is only logged.
     */
    public void unlockMapByServerId(Integer idToUnlock) {
        try {
            LicenseeMap map;

            if (idToUnlock == null) {
                map = databaseHelper.getLicenseeMapDataDao().queryBuilder().where().isNull("server_id").queryForFirst();
            } else {
                map = databaseHelper.getLicenseeMapDataDao().queryForEq("server_id", idToUnlock).get(0);
            }

            map.setUnlocked(true);
            databaseHelper.getLicenseeMapDataDao().update(map);

        } catch (IndexOutOfBoundsException ioob) {
            Log.e(TAG, "Couldn't unlock map id: " + idToUnlock + " " + ioob.getMessage());
        } catch (SQLException e) {
            Log.e(TAG, "Couldn't unlock map id: " + idToUnlock + " " + e.getMessage());
        }
    }

    public void setTaskGroupToOpen(Integer idToOpen) {
        taskGroupToOpen = idToOpen;
    }

    public Integer getTaskGroupToOpen() {
        return taskGroupToOpen;
    }

    /**
     * Saves the group first so that a group just marked complete is included in the count. The
     * count skips groups excluded from visibility counts, and that number drives both the task
     * group and game video activation rules. For example, 3 complete groups with 1 excluded pass
     * 2.
     */
    public void updateTaskGroup(TaskGroup taskGroup) {
        try {
            databaseHelper.getTaskGroupDataDao().update(taskGroup);

            List<TaskGroup> completed = databaseHelper.getTaskGroupDataDao().queryForEq("complete", true);
            List<TaskGroup> completedWithoutExclusions = new ArrayList<>();

            for (TaskGroup tg : completed) {
                if (!tg.getExcludeFromVisibilityCriteriaCounts()) {
                    completedWithoutExclusions.add(tg);
                }
            }
            int nOfComplete = completedWithoutExclusions.size();
            TaskGroupManager.activateTaskGroupsForNTaskGroups(context, nOfComplete);
            GameVideoManager.activateGameVideosForNTaskGroups(context, nOfComplete);

        } catch (SQLException ignored) {
        }
    }

    /**
     * Returns null when no task has that server id or the query fails.
     */
    public Task getTaskByServerId(Integer idToGet) {
        try {
            return databaseHelper.getTaskDataDao().queryBuilder().where().eq("server_id", idToGet).queryForFirst();
        } catch (SQLException ignored) {
        }
        return null;
    }

    /**
     * Returns null when no step has that server id or the query fails.
     */
    public Step getStepByServerId(Integer idToGet) {
        try {
            return databaseHelper.getStepDataDao().queryBuilder().where().eq("server_id", idToGet).queryForFirst();
        } catch (SQLException ignored) {
        }
        return null;
    }

    /**
     * A SQLException is swallowed, so the in-memory step can differ from the stored row.
     */
    public void updateStep(Step stepToUpdate) {
        try {
            databaseHelper.getStepDataDao().update(stepToUpdate);
        } catch (SQLException ignored) {
        }
    }

    /**
     * Looks up by local row id, not server id. The broadcast tells notification listeners to
     * redraw and names this action in REDRAW_CALLER.
     */
    public void markNotificationAsFinished(int notificationId) {
        try {
            Log.d(TAG, "Marking: " + notificationId + " as marked");
            NotificationEntry notification = databaseHelper.getNotificationEntryDataDao().queryForId(notificationId);
            notification.setMarked(true);
            databaseHelper.getNotificationEntryDataDao().update(notification);
            LocalBroadcastManager.getInstance(
                    context).sendBroadcast(new Intent("uk.co.ixbeza.app.NOTIFICATIONS_UPDATE").putExtra("REDRAW_CALLER", "" + TAG + " Marking notification as finished"));
        } catch (SQLException e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }

    }

    /**
     * Removes only entries flagged local, such as the finish-time entry setGameFinishLocally
     * creates.
     */
    public void deleteLocalNotifications() {
        try {
            databaseHelper.getNotificationEntryDataDao().delete(databaseHelper.getNotificationEntryDataDao().queryForEq("local", true));
        } catch (SQLException sqle) {
            Log.e(TAG, "Deleting local notifications: " + sqle.getMessage());
        }
    }

    /**
     * Newest by local _id, which follows insertion order rather than event time.
     */
    public NotificationEntry getMostRecentNotification() {
        try {
            return databaseHelper.getNotificationEntryDataDao().queryBuilder().orderBy("_id", false).queryForFirst();
        } catch (SQLException ignored) {
        }
        return null;
    }

    /**
     * Marks the player active before createOrUpdate, which inserts or updates by the object's id.
     */
    public void createTeam(Player playerToCreate) {
        try {
            playerToCreate.setActive(true);

            databaseHelper.getPlayerDataDao().createOrUpdate(playerToCreate);
        } catch (SQLException ignored) {
        }
    }

    public void updateTeam(Player playerToUpdate) {
        try {
            databaseHelper.getPlayerDataDao().createOrUpdate(playerToUpdate);
        } catch (SQLException ignored) {
        }
    }

    /**
     * Replaces the session's player object; joinGame later writes the server's reply onto
     * whichever object is set here.
     */
    public void setTeam(Player currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    public Location getPreviousBestlocation() {
        return this.previousBestLocation;
    }

    public void setPreviousBestLocation(Location location) {
        this.previousBestLocation = location;
    }

    /**
     * Returns active players not flagged local, then removes the current player using Player's
     * equals.
     */
    public ArrayList<Player> getAllMappedPlayers() {
        ArrayList<Player> teams = new ArrayList<>();
        try {
            teams.addAll(databaseHelper.getPlayerDataDao().queryBuilder().where().eq("local", false).and().eq("active", true).query());
        } catch (SQLException e) {
            WGLog.e("Unable to get all mapped players", LogCategory.DATABASE, e);
        }

        teams.remove(currentPlayer);
        return teams;

    }

    /**
     * Same filter as getAllMappedPlayers but read with raw SQL from the teams table, column by
     * column, into the Player constructor. The current player is not removed, and only the
     * tribe_id string is read, not a loaded tribe object.
     */
    public ArrayList<Player> getAllMappedPlayersRaw() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * from teams WHERE local = 0 AND active = 1", null);
        ArrayList<Player> mappedPlayers = new ArrayList<>();

        while (c.moveToNext()) {
            int id = CommonUtils.getInteger(c, "_id");
            String name = CommonUtils.getString(c, "name");
            int points = CommonUtils.getInteger(c, "points");
            boolean local = CommonUtils.getBoolean(c, "local");
            String latitude = CommonUtils.getString(c, "latitude");
            String longitude = CommonUtils.getString(c, "longitude");
            String lastLocatedAt = CommonUtils.getString(c, "lastLocatedAt");

            String accessToken = CommonUtils.getString(c, "access_token");
            boolean isManager = CommonUtils.getBoolean(c, "manager");
            int serverId = CommonUtils.getInteger(c, "server_id");
            String s3Key = CommonUtils.getString(c, "s3_key");
            boolean isAdmin = CommonUtils.getBoolean(c, "admin");
            boolean active = CommonUtils.getBoolean(c, "active");
            boolean requiresRedraw = CommonUtils.getBoolean(c, "requires_redraw");
            String rejoinPin = CommonUtils.getString(c, "rejoin_pin");
            String realtimeAuthTokenString = CommonUtils.getString(c, "realtime_auth_token_string");
            String tribeId = CommonUtils.getString(c, "tribe_id");
            String deviceBattery = CommonUtils.getString(c, "device_battery");

            Player mappedPlayer = new Player(id, name, points, local, latitude, longitude, lastLocatedAt, accessToken, isManager, serverId, s3Key, isAdmin, active, requiresRedraw, rejoinPin, realtimeAuthTokenString, tribeId, deviceBattery);
            mappedPlayers.add(mappedPlayer);
        }
        c.close();

        return mappedPlayers;
    }

    /**
     * Returns players not flagged local and not active, minus the current player.
     */
    public ArrayList<Player> getInactivePlayers() {
        ArrayList<Player> teams = new ArrayList<>();
        try {
            teams.addAll(databaseHelper.getPlayerDataDao().queryBuilder().where().eq("local", false).and().eq("active", false).query());
        } catch (SQLException e) {
            WGLog.e("Unable to get inactive players", LogCategory.DATABASE, e);
        }

        teams.remove(currentPlayer);
        return teams;

    }

    /**
     * Groups without manual visibility count as activated for everyone. Manual ones need an
     * "activated" notification for this group whose user list contains "all" or the player's
     * server id as a string. For example, users ["12","15"] match player 15.
     */
    public boolean hasActivatedForPlayer(TaskGroup taskGroup, Player player) {
        if (Boolean.TRUE.equals(taskGroup.getVisibilityCriteriaManual())) {
            try {
                List<NotificationEntry> entries = databaseHelper.getNotificationEntryDataDao().queryBuilder().where().eq("verb", "activated").query();

                for (NotificationEntry entry : entries) {
                    if (entry.getTaskGroup() != null) {
                        if (taskGroup.getServerId() == entry.getTaskGroup().getServerId() && entry.getGameUsers() != null) {
                            // The "activated" event handler stores these ids as strings, which is
                            // why a string form of the server id is compared here.
                            if (entry.getGameUsers().contains("all")) {
                                return true;
                            } else if (entry.getGameUsers().contains(String.valueOf(player.getServerId()))) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * When user scores are shown, or the player is a manager, tribes are sorted by name if the
     * scoreboard order is "name" (any case), otherwise by score high to low with the name breaking
     * ties. Otherwise they are sorted by name and the player's own tribe is moved to the front.
     */
    public ArrayList<Tribe> getTribesForCurrentGameInScoreboardOrder() {
        ArrayList<Tribe> tribes = new ArrayList<>(getCurrentGame().getTribes());
        GameManager g = GameManager.getInstance(
                context);
        if (showGameUserScores || g.getCurrentPlayer().isManager()) {
            if (g.getCurrentGame().getScoreboardSortingOrder() != null && g.getCurrentGame().getScoreboardSortingOrder().equalsIgnoreCase("name")) {
                Collections.sort(tribes, new Comparator<Tribe>() {
                    @Override
                    public int compare(Tribe s1, Tribe s2) {
                        return s1.getName().compareTo(s2.getName());
                    }
                });
            } else {
                Collections.sort(tribes, new Comparator<Tribe>() {
                    @Override
                    public int compare(Tribe s1, Tribe s2) {
                        // Scores are looked up inside the comparator, so each comparison reads two
                        // tribe scores.
                        int score1 = TribeManager.getScoreForTribeServerId(
                                context, s1.getServerId());
                        int score2 = TribeManager.getScoreForTribeServerId(
                                context, s2.getServerId());

                        // score2 - score1 sorts high to low. Scores A=10, B=30, C=30 give B, C, A
                        // after the name tie-break.
                        int dif = score2 - score1;
                        if (dif != 0) {
                            return dif;
                        } else {
                            return s1.getName().compareTo(s2.getName());
                        }
                    }

                });
            }
        } else {
            Collections.sort(tribes, new Comparator<Tribe>() {
                @Override
                public int compare(Tribe s1, Tribe s2) {
                    return s1.getName().compareTo(s2.getName());
                }
            });
            // The matching entry is removed and the player's own Tribe object is put at index 0,
            // so it appears once, at the top.
            Tribe currentTribe = currentPlayer.getTribe();
            if (currentTribe != null) {
                Iterator<Tribe> iter = tribes.iterator();
                while (iter.hasNext()) {
                    Tribe tribe = iter.next();
                    if (currentTribe.getServerId() == tribe.getServerId()) {
                        iter.remove();
                        break;
                    }
                }
                tribes.add(0, currentTribe);
            }
        }
        return tribes;
    }


    public void setShowGameUserScores(boolean scoreboardForAllAllowed) {
        showGameUserScores = scoreboardForAllAllowed;
    }

    /**
     * Reads the game's stored flag, not the showGameUserScores field that events and
     * setShowGameUserScores change. It returns false when no game is loaded or the flag is unset.
     */
    public boolean isShowGameUserScores() {
        if (currentGame != null && currentGame.getScoreboardVisibilityForGameUsers() != null) {
            return currentGame.getScoreboardVisibilityForGameUsers();
        }
        return false;
    }

    public boolean isShowTribeScores() {
        // Reads the game's stored flag and needs a loaded game.
        return currentGame.getScoreboardVisibilityForTribes();
    }

    /**
     * Always stores the new option on the game row and broadcasts a messaging status update. A
     * local change (fromEvent false) also works out the client option, stores it in
     * MESSAGING_OPTION and sets messagingOptSet, so the server's confirming event is absorbed
     * rather than treated as new.
     */
    public void setMessagingOption(String messagingOption, boolean fromEvent) {
        currentGame.setMessagingOption(messagingOption);

        try {
            databaseHelper.getGameDataDao().update(currentGame);
        } catch (SQLException e) {
            Log.e(TAG, "setMessagingOption failed: ", e);
        }

        if (!fromEvent) {
            prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
            editor = prefs.edit();

            // Set messaging option for client
            String previousMO = mMessagingOption;
            // Narrowing from "all" keeps which side lost access: "gm_only" becomes "team messaging
            // removed" and "team_only" becomes "gm messaging removed"; any other change is stored
            // as given.
            mMessagingOption = messagingOption;
            if (previousMO.equals("all") && mMessagingOption.equals("gm_only")) {
                mMessagingOption = "team messaging removed";
            } else if (previousMO.equals("all") && messagingOption.equals("team_only")) {
                mMessagingOption = "gm messaging removed";
            }
            editor.putString("MESSAGING_OPTION", mMessagingOption);
            editor.commit();
            messagingOptSet = true;
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.MESSAGING_STATUS_UPDATE"));
    }

    public boolean isContactSupportAvailable() {
        if (currentGame != null && currentGame.getSupportContactNumber() != null) {
            // True only for a number that is present and not empty.
            return !currentGame.getSupportContactNumber().isEmpty() || !TextUtils.isEmpty(currentGame.getSupportContactNumber());
        }
        return false;
    }

    /**
     * Precedence: the client option when non-empty, then the game's own option, then "disabled"
     * when neither is set.
     */
    public String getMessagingOption() {
        if ((mMessagingOption != null && !mMessagingOption.isEmpty()) || !TextUtils.isEmpty(mMessagingOption)) {
            return mMessagingOption;
        } else {
            if (getCurrentGame() != null && getCurrentGame().getMessagingOption() != null) {
                return getCurrentGame().getMessagingOption();
            }
            return "disabled";
        }
    }

    public boolean isTeamMessagingEnabled() {
        // Team messaging is on for "all", "team_only" and "gm messaging removed"; a player left
        // with "team messaging removed" gets false here.
        return (getMessagingOption().equals("all") || getMessagingOption().equals("team_only") || getMessagingOption().equals("gm messaging removed"));
    }

    public boolean isGmMessagingEnabled() {
        // Game-manager messaging is on for "all", "gm_only" and "team messaging removed".
        return (getMessagingOption().equals("all") || getMessagingOption().equals("gm_only") || getMessagingOption().equals("team messaging removed"));
    }

    public void setGamePaused(boolean paused) {
        gamePaused = paused;
    }

    public boolean isGamePaused() {
        return gamePaused;
    }

    public boolean isGameStarted() {
        return gameStarted;
    }

    public void setGameStarted(boolean b) {
        gameStarted = b;
    }

    public String getRollingGameStartTime() {
        return rollingGameStartTime;
    }

    /**
     * Sets the game start and a total duration of the play minutes in seconds, then saves the
     * game. For example, 45 minutes gives 2700. currentGame must be set.
     */
    public void setRollingGameStartTime(String startTime) {
        rollingGameStartTime = startTime;

        currentGame.setStart(startTime);

        long totalDurationSeconds = TimeUnit.MINUTES.toSeconds(currentGame.getGamePlayDurationMinutes());
        currentGame.setTotalDuration(totalDurationSeconds);

        try {
            databaseHelper.getGameDataDao().update(currentGame);
        } catch (SQLException e) {
            Log.e(TAG, "setRollingGameStartTime failed: ", e);
        }

    }

    public void setPlayerStartTime(String startTime) {
        playerStartTime = startTime;
    }

    public boolean isGameFinished() {
        return gameFinished;
    }

    public void setGameFinished(boolean b) {
        gameFinished = b;
    }

    /**
     * Records a finish-time change made on this device. It builds a local "updated_finish" entry
     * with the current player as actor, stores the new finish on the game and broadcasts
     * FINISH_TIME_CHANGED. It then saves the entry with the localized success text and broadcasts
     * a notifications redraw.
     */
    public void setGameFinishLocally(String finishTime) {
        NotificationEntry entry = new NotificationEntry();

        // The actor is reloaded from the database by server id; a null result is logged and the
        // entry is still saved without an actor.
        entry.setActor(PlayerManager.getPlayerByServerId(
                context, currentPlayer.getServerId()));

        if (entry.getActor() == null) {
            Log.e(TAG, "ACTOR NULL, looking for: " + currentPlayer.getServerId());
        }
        entry.setVerb("updated_finish");
        // Timestamp pattern with milliseconds and a numeric zone offset, formatted with the
        // English locale so digits do not depend on the device language.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH).format(new Date(System.currentTimeMillis()));
        entry.setTime(now);
        entry.setLocal(true);

        currentGame.setFinish(finishTime);

        try {

            databaseHelper.getGameDataDao().update(currentGame);

            LocalBroadcastManager.getInstance(
                    context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.FINISH_TIME_CHANGED"));

        } catch (SQLException ignored) {
            Log.d(TAG, "Unable to change finish time");
        }

        CommonUtils.stringToDate(finishTime);
        StringTranslator st = StringTranslator.getInstance(
                context);
        entry.setMessage(st.localizedStringForKey(R.string.gm_action_finish_time_success, "gm_action_finish_time_success", null));
        try {
            databaseHelper.getNotificationEntryDataDao().create(entry);
            LocalBroadcastManager.getInstance(
                    context).sendBroadcast(new Intent("uk.co.ixbeza.app.NOTIFICATIONS_UPDATE").putExtra("REDRAW_CALLER", "" + TAG + " Creating from stream event"));
        } catch (SQLException ignored) {
            Log.d(TAG, "Error saving notification");
        }

    }

    /**
     * Overwrites game/game_information.html with the given HTML, creating the game folder first.
     * The "informed" event calls it, and getGameInformationFilePath returns the same file's path.
     */
    void updateOrCreateGameInformation(String gameInformation) {

        FileUtils.createDirIfNotExist(context, "game");
        try {
            File gameInformationFile = FileUtils.sdCacheFile(context, "game/game_information.html");
            FileUtils.writeStringToFile(gameInformationFile, gameInformation, (String) null);
        } catch (IOException e) {
            Log.e(TAG, "Error saving game_information", e);
        }

    }

    public String getGameInformationFilePath() {
        File sdCache = FileUtils.sdCacheFile(context, "game/game_information.html");
        return sdCache.getAbsolutePath();
    }

    /**
     * Stores the grand total flag on the game and broadcasts a leaderboard update, even when the
     * save fails.
     */
    public void setGrandTotalAllowed(boolean grandTotalAllowed) {
        currentGame.setGrandTotalEnabled(grandTotalAllowed);

        try {
            databaseHelper.getGameDataDao().update(currentGame);
        } catch (SQLException e) {
            Log.e(TAG, "setGrandTotalAllowed failed: ", e);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.LEADERBOARD_UPDATE"));

    }

    /**
     * Stores the flag on the game row only; the showGameUserScores field is left unchanged.
     */
    public void setScoreboardVisibilityForGameUsers(boolean visibility) {
        currentGame.setScoreboardVisibilityForGameUsers(visibility);

        try {
            databaseHelper.getGameDataDao().update(currentGame);
        } catch (SQLException e) {
            Log.e(TAG, "setScoreboardVisibilityForGameUsers failed: ", e);
        }

    }

    /**
     * Stores the flag on the game row only; the showTribeScores field is left unchanged.
     */
    public void setScoreboardVisibilityForTribes(boolean visibility) {
        currentGame.setScoreboardVisibilityForTribes(visibility);

        try {
            databaseHelper.getGameDataDao().update(currentGame);
        } catch (SQLException e) {
            Log.e(TAG, "setScoreboardVisibilityForTribes failed: ", e);
        }

    }

    public boolean isGrandTotal() {
        return currentGame.getGrandTotalEnabled();
    }

    /**
     * Flips between "active" and "inactive"; any other value is left as it is. The sound state
     * changes before the save, so a failed save leaves the two out of step.
     */
    public void toggleSounds() {
        if (currentGame.getSounds().equals("active")) {
            currentGame.setSounds("inactive");

            try {
                mSoundUtils.disableSounds();
                databaseHelper.getGameDataDao().update(currentGame);
            } catch (SQLException e) {
                Log.e(TAG, "setSounds failed: ", e);
            }
        } else if (currentGame.getSounds().equals("inactive")) {
            currentGame.setSounds("active");

            try {
                mSoundUtils.enableSounds();
                databaseHelper.getGameDataDao().update(currentGame);
            } catch (SQLException e) {
                Log.e(TAG, "setSounds failed: ", e);
            }
        }
    }

    /**
     * Expects one of the raw resource ids registered in the constructor.
     */
    public void playSound(int id) {
        mSoundUtils.playSound(id);
    }

    public void playCustomSound(Asset asset) {
        mSoundUtils.playCustomSound(asset);
    }

    /**
     * Each play method below works the same way: no theme or the enabled flag off means silence, a
     * theme asset means the custom sound, and otherwise the bundled fallback plays. Complete falls
     * back to pop, whistle to ref_whistle, notification to ding, manager to game_manager_alert,
     * unlock to hotspot_unlock, countdown to countdown, cheer to yay and boo to wrong_answer.
     */
    public void playCompleteSound() {
        if (getCurrentTheme() != null && getCurrentTheme().getCompleteSoundEnabled()) {
            if (getCurrentTheme().getCompleteSound() != null) {
                playCustomSound(getCurrentTheme().getCompleteSound());
            } else {
                playSound(R.raw.pop);
            }
        }
    }

    public void playWhistleSound() {
        // Gated on the theme's whistle flag; the fallback is the referee whistle.
        if (getCurrentTheme() != null && getCurrentTheme().getWhistleSoundEnabled()) {
            if (getCurrentTheme().getWhistleSound() != null) {
                playCustomSound(getCurrentTheme().getWhistleSound());
            } else {
                playSound(R.raw.ref_whistle);
            }
        }
    }

    public void playNotificationSound() {
        // Gated on the theme's ding flag.
        if (getCurrentTheme() != null && getCurrentTheme().getDingSoundEnabled()) {
            if (getCurrentTheme().getDingSound() != null) {
                playCustomSound(getCurrentTheme().getDingSound());
            } else {
                playSound(R.raw.ding);
            }
        }
    }

    public void playManagerNotificationSound() {
        // Gated on the theme's alert flag.
        if (getCurrentTheme() != null && getCurrentTheme().getAlertSoundEnabled()) {
            if (getCurrentTheme().getAlertSound() != null) {
                playCustomSound(getCurrentTheme().getAlertSound());
            } else {
                playSound(R.raw.game_manager_alert);
            }
        }
    }

    public void playUnlockSound() {
        // Gated on the theme's unlock flag; unlockNextSequencedTaskGroupAndLocation calls this.
        if (getCurrentTheme() != null && getCurrentTheme().getUnlockSoundEnabled()) {
            if (getCurrentTheme().getUnlockSound() != null) {
                playCustomSound(getCurrentTheme().getUnlockSound());
            } else {
                playSound(R.raw.hotspot_unlock);
            }
        }
    }

    public void playCountdownSound() {
        // Gated on the theme's countdown flag.
        if (getCurrentTheme() != null && getCurrentTheme().getCountdownSoundEnabled()) {
            if (getCurrentTheme().getCountdownSound() != null) {
                playCustomSound(getCurrentTheme().getCountdownSound());
            } else {
                playSound(R.raw.countdown);
            }
        }
    }

    public void playCheerSound() {
        // Gated on the theme's correct-answer flag.
        if (getCurrentTheme() != null && getCurrentTheme().getCorrectSoundEnabled()) {
            if (getCurrentTheme().getCorrectSound() != null) {
                playCustomSound(getCurrentTheme().getCorrectSound());
            } else {
                playSound(R.raw.yay);
            }
        }
    }

    public void playBooSound() {
        // Gated on the theme's incorrect-answer flag.
        if (getCurrentTheme() != null && getCurrentTheme().getIncorrectSoundEnabled()) {
            if (getCurrentTheme().getIncorrectSound() != null) {
                playCustomSound(getCurrentTheme().getIncorrectSound());
            } else {
                playSound(R.raw.wrong_answer);
            }
        }
    }

    public void stopTimerSound() {
        mSoundUtils.stopTimerSound();
    }

    public boolean doesNeedToPlayManagerSound() {
        return needsToPlayManagerSound;
    }

    public void setNeedsToPlayManagerSound(boolean needsToPlay) {
        needsToPlayManagerSound = needsToPlay;
    }

    public boolean doesNeedToPlayNotificationSound() {
        return needsToPlayNotificationSound;
    }

    public void setNeedsToPlayNotificationSound(boolean b) {
        needsToPlayNotificationSound = b;
    }

    /**
     * Clears the flag in memory first, so a failed save leaves the object and its row out of step.
     */
    public void clearPlayerPinRedrawFlag(Player player) {
        player.setRequiresRedraw(false);

        try {
            databaseHelper.getPlayerDataDao().update(player);
        } catch (SQLException ignored) {
            Log.e(TAG, "Error updating the player pin redraw flag");
        }
    }

    public boolean isTeamPinsAllowed() {
        return teamPinsAllowed;
    }

    /**
     * Updates the field, the game row and the TEAM_PINS_ALLOWED preference, then broadcasts the
     * stream-processed intent to listeners.
     */
    public void setTeamPinsAllowed(boolean allowed) {
        teamPinsAllowed = allowed;
        currentGame.setTeamLocationsEnabled(allowed);

        try {
            databaseHelper.getGameDataDao().update(currentGame);
        } catch (SQLException e) {
            Log.e(TAG, "setTeamPinsEnabled failed: ", e);
        }

        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean("TEAM_PINS_ALLOWED", allowed);
        editor.commit();

        LocalBroadcastManager.getInstance(
                context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));

    }

    /**
     * Finds the elected Start group with the lowest server id. With none elected, or for a
     * manager, any group of type "Start" counts; otherwise only that group matches, compared by
     * local id. A query error falls back to the type check.
     */
    public boolean isElectedStartHotspot(TaskGroup hotspot) {
        try {
            TaskGroup electedStart = databaseHelper.getTaskGroupDataDao().queryBuilder().orderBy("server_id", true).where().eq("event_type", "Start").and().eq("elected", true).queryForFirst();
            if (electedStart == null || currentPlayer.isManager()) {
                return hotspot.getEventType().equals("Start");
            }
            return electedStart.getId() == hotspot.getId();

        } catch (SQLException e) {
            e.printStackTrace();
            return hotspot.getEventType().equals("Start");
        }
    }

    /**
     * Mirrors isElectedStartHotspot for "Finish" groups.
     */
    public boolean isElectedFinishHotspot(TaskGroup hotspot) {
        try {
            TaskGroup electedFinish = databaseHelper.getTaskGroupDataDao().queryBuilder().orderBy("server_id", true).where().eq("event_type", "Finish").and().eq("elected", true).queryForFirst();
            if (electedFinish == null || currentPlayer.isManager()) {
                return hotspot.getEventType().equals("Finish");
            }
            return electedFinish.getId() == hotspot.getId();

        } catch (SQLException e) {
            e.printStackTrace();
            return hotspot.getEventType().equals("Finish");
        }
    }

    /**
     * True only for non-managers in a game that has an elected Start group; false on a query
     * error.
     */
    public boolean isStartingHotspotInGame() {
        try {
            TaskGroup electedStart = databaseHelper.getTaskGroupDataDao().queryBuilder().orderBy("server_id", true).where().eq("event_type", "Start").and().eq("elected", true).queryForFirst();
            return electedStart != null && !currentPlayer.isManager();

        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setSkipHotspotsAllowed(boolean allowed) {
        skipHotspotsAllowed = allowed;
    }

    public boolean isSkipHotspotsAllowed() {
        return skipHotspotsAllowed;
    }

    /**
     * Unlocks every sequenced group on the current map. It then marks deleted the sequenced
     * locations on that map that have no task group.
     */
    public void unlockAllSequencedTaskGroupsAndLocations() {
        try {
            List<TaskGroup> sequencedTaskGroups = TaskManager.getSequencedTaskGroupsForMap(context, getCurrentMapServerId());

            for (TaskGroup tg : sequencedTaskGroups) {
                tg.setLocked(false);
                databaseHelper.getTaskGroupDataDao().update(tg);
            }

            List<SequencedLocation> sequencedLocations = getSequencedLocationsForMap(context, getCurrentMapServerId());

            for (SequencedLocation sl : sequencedLocations) {
                if (sl.getTaskGroup() == null) {
                    sl.setDeleted(true);
                    databaseHelper.getSequencedLocationDao().update(sl);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error unlocking all task groups for manager: " + e.getMessage());
        }
    }

    /**
     * Unlocks the first group in the sequenced list for the current map, plays the unlock sound,
     * vibrates and saves the group. It then marks that group to open, queues its server id for the
     * server and broadcasts the unlock and update intents.
     */
    public void unlockNextSequencedTaskGroupAndLocation() {
        try {
            List<TaskGroup> sequencedTaskGroups = TaskManager.getSequencedTaskGroupsForMap(context, getCurrentMapServerId());
            TaskGroup toUnlock = sequencedTaskGroups.get(0);
            toUnlock.setLocked(false);
            GameManager.getInstance(
                    context).playUnlockSound();

            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                // Pattern in milliseconds: no delay, 200 on, 100 off, 200 on; -1 means it does not
                // repeat.
                vibrator.vibrate(new long[]{0, 200, 100, 200}, -1);
            }

            databaseHelper.getTaskGroupDataDao().update(toUnlock);

            GameManager.getInstance(
                    context).setTaskGroupToOpen(toUnlock.getId());


            // A list of one means this unlock was the last sequenced group. Locations with no task
            // group are then marked deleted.
            if (sequencedTaskGroups.size() == 1) {
                // When the last sequenced task group is unlocked, remove the locations without a task group
                List<SequencedLocation> sequencedLocations = GameManager.getSequencedLocationsForMap(context, getCurrentMapServerId());

                for (SequencedLocation sl : sequencedLocations) {
                    if (sl.getTaskGroup() == null) {
                        sl.setDeleted(true);
                        databaseHelper.getSequencedLocationDao().update(sl);
                    }
                }

            }

            ClientResponse clientResponse = new ClientResponse();
            clientResponse.setTaskGroupId("" + toUnlock.getServerId());

            GameManager.getInstance(
                    context).queueResponse(clientResponse);

            LocalBroadcastManager.getInstance(
                    context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UNLOCKED"));
            LocalBroadcastManager.getInstance(
                    context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));

        } catch (SQLException e) {
            Log.e(TAG, "Error unlocking sequenced task group for manager: " + e.getMessage());
        }
    }

    /**
     * A null or 0 map id selects locations with no map. Managers get every matching row; other
     * players only active, uncompleted ones. A SQLException or NullPointerException, such as no
     * current game or player, returns null.
     */
    public static List<SequencedLocation> getSequencedLocationsForMap(Context context, Integer mapId) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(
                context, DatabaseHelper.class);

        try {
            // The result is thrown away. With no current game this call throws, and the catch
            // below turns that into a null return.
            GameManager.getInstance(
                    context).getCurrentGame().getDefaultMap();

            // A null or 0 map id means the locations that have no map
            if (mapId == null || mapId == 0) {
                if (GameManager.getInstance(
                        context).getCurrentPlayer().isManager()) {
                    return databaseHelper.getSequencedLocationDao().queryBuilder().where().isNull("map_id").query();
                } else {

                    return databaseHelper.getSequencedLocationDao().queryBuilder().where().isNull("map_id").and().eq("active", true).and().eq("completed", false).query();
                }
            } else {
                if (GameManager.getInstance(
                        context).getCurrentPlayer().isManager()) {
                    return databaseHelper.getSequencedLocationDao().queryBuilder().where().eq("map_id", mapId).query();
                } else {

                    return databaseHelper.getSequencedLocationDao().queryBuilder().where().eq("map_id", mapId).and().eq("active", true).and().eq("completed", false).query();
                }
            }
        } catch (SQLException | NullPointerException ignored) {
        }

        return null;
    }

    /**
     * Returns the first sequenced location for the location id, or null when none exists or the
     * query fails.
     */
    public static SequencedLocation getSequenceLocationByLocationId(Context context, int locationId) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(
                context, DatabaseHelper.class);
        try {

            GameManager.getInstance(
                    context).getCurrentMapServerId();

            List<SequencedLocation> sequencedLocations = databaseHelper.getSequencedLocationDao().queryForEq("location_id", locationId);

            if (!sequencedLocations.isEmpty()) {
                return sequencedLocations.get(0);
            } else {
                return null;
            }

        } catch (SQLException e) {
            FirebaseUtils.crashLogMessage("Could not load sequenced location by location id: " + locationId);
        }

        return null;
    }

    public FileUploadTaskQueue getFileUploadQueue() {
        return fileUploadQueue;
    }

    public ServerResponseTaskQueue getServerResponseQueue() {
        return serverResponseQueue;
    }

    /**
     * Uploads an asset file to Amazon S3.
     * @param assetFilePath the local file path to upload
     * @param signedUrl the signed URL containing upload credentials
     * @param uploaderCallback optional callback for upload progress/completion
     * @throws Exception if upload fails
     */
    public void uploadAssetToS3(String assetFilePath, SignedUrl signedUrl, AmazonS3Uploader.UploaderCallbackInterface uploaderCallback) throws Exception {
        // Builds the S3 browser POST form: key, acl "public-read", policy, signature, access key
        // id, a Content-Type taken from the file path alone, and success_action_status "201" so S3
        // answers 201 Created. Failures are logged with the path and rethrown.
        WGLog.d("uploadAssetToS3 key=" + (signedUrl != null ? signedUrl.getKey() : "null") + " path=" + assetFilePath, LogCategory.FILE);
        Map<String, String> map = new HashMap<>();
        map.put("key", signedUrl.getKey());
        map.put("acl", "public-read");
        map.put("policy", signedUrl.getPolicy());
        map.put("signature", signedUrl.getSignature());
        map.put("AWSAccessKeyId", signedUrl.getAccess_key());
        String assetContentType = resolveContentType(assetFilePath, null);
        map.put("Content-Type", assetContentType);
        map.put("success_action_status", "201");
        try {
            File file_asset = new File(assetFilePath);
            AmazonS3Uploader.uploadFile(context.getString(
                    R.string.aws_endpoint, signedUrl.getBucket()), map, file_asset,
                    signedUrl.getKey(), assetContentType,
                    uploaderCallback);
        } catch (Exception e) {
            WGLog.w("Upload to S3 failed path=" + assetFilePath + " error=" + (e.getMessage() != null ? e.getMessage() : e.toString()), LogCategory.FILE);
            throw e;
        }
    }

    /**
     * Resolve the Content-Type for an S3 upload from the given mime type,
     * falling back to the file name extension.
     */
    static String resolveContentType(String filePathOrUri, String responseMimeType) {
        // Picks the upload type from the given mime type first, then from the path suffix, with
        // "video/mp4" as the final default. Examples: ("x", "image/jpg") gives "image/jpeg",
        // ("photo.PNG", "") gives "image/png" and ("clip.mov", null) gives "video/mp4".
        String lowerMime = responseMimeType != null ? responseMimeType.toLowerCase() : "";
        // Trust the response mime type for known types
        if ("image/jpeg".equals(lowerMime) || "image/jpg".equals(lowerMime)) {
            return "image/jpeg";
        }
        if ("image/png".equals(lowerMime)) {
            return "image/png";
        }
        if ("application/pdf".equals(lowerMime)) {
            return "application/pdf";
        }
        // Any video type is uploaded as video/mp4
        if (lowerMime.startsWith("video/")) {
            // Any video subtype, for example "video/quicktime", is uploaded as "video/mp4".
            return "video/mp4";
        }
        // Fall back to file name extension detection
        String lowerPath = filePathOrUri != null ? filePathOrUri.toLowerCase() : "";
        // The path is lower-cased first, so "IMG.JPG" matches here.
        if (lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lowerPath.endsWith(".png")) {
            return "image/png";
        }
        if (lowerPath.endsWith(".pdf")) {
            return "application/pdf";
        }
        // Default fallback for video
        return "video/mp4";
    }

    private void uploadFileAssetToS3(Uri uri, SignedUrl signedUrl, AmazonS3Uploader.UploaderCallbackInterface uploaderCallback) throws Exception {
        Log.d(TAG, signedUrl.getKey());
        Map<String, String> map = new HashMap<>();
        map.put("key", signedUrl.getKey());
        map.put("acl", "public-read");
        map.put("policy", signedUrl.getPolicy());
        map.put("signature", signedUrl.getSignature());
        map.put("AWSAccessKeyId", signedUrl.getAccess_key());
        String contentType = getMimeType(context, uri);
        String assetContentType = resolveContentType(uri.toString(), contentType);
        map.put("Content-Type", assetContentType);
        map.put("success_action_status", "201");
        InputStream in = null;
        boolean inputOwnedByUpload = false;
        try {
            long contentLength = 0;
            // A content URI is opened through the ContentResolver. Its size is read from a
            // separate query, and the cursor is closed by try-with-resources.
            if ("content".equals(uri.getScheme())) {
                ContentResolver contentResolver = context.getContentResolver();
                in = contentResolver.openInputStream(uri);
                if (in == null) {
                    throw new java.io.FileNotFoundException("ContentResolver returned null InputStream for URI: " + uri);
                }
                try (var cursor = contentResolver.query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        // getColumnIndex returns -1 when the provider has no SIZE column, which
                        // leaves the length at 0.
                        if (sizeIndex != -1) {
                            contentLength = cursor.getLong(sizeIndex);
                        }
                    }
                }
            } else {
                File sourceFile = new File(uri.getPath());
                // A missing file fails before any request is made.
                if (!sourceFile.exists()) {
                    throw new java.io.FileNotFoundException("Source file does not exist at path: " + uri.getPath());
                }
                contentLength = sourceFile.length();
                in = new FileInputStream(uri.getPath());
            }
            // After this point the stream belongs to postSocket. The finally block closes it only
            // when a failure happened before the hand-off, such as a throwing size query.
            inputOwnedByUpload = true;

            AmazonS3Uploader.postSocket(context.getString(R.string.aws_endpoint, signedUrl.getBucket()), map, in, contentLength,
                    signedUrl.getKey(), assetContentType, uploaderCallback);
        } catch (Exception e) {
            WGLog.w("Upload to S3 failed uri=" + uri + " error=" + (e.getMessage() != null ? e.getMessage() : e.toString()), LogCategory.FILE);
            throw e;
        } finally {
            if (in != null && !inputOwnedByUpload) {
                try {
                    in.close();
                } catch (java.io.IOException ioEx) {
                    WGLog.w("Failed to close input stream: " + ioEx.getMessage(), LogCategory.FILE);
                }
            }
        }
    }

    public void queueFile(File file, String filePath, Integer stepId, boolean shared,
            boolean autoScoring) {
        // Adds the task to the queue built in the constructor; quitGame empties that queue.
        fileUploadQueue.add(new FileUploadTask(file, filePath, stepId, shared, autoScoring));
    }

    /**
     * Queue a client response for the server when sending answers is enabled
     *
     * @param response ClientResponse
     */
    public void queueResponse(ClientResponse response) {
        // Only a loaded game with sending answers enabled accepts the response. It is then stamped
        // with the player's token and the game id and queued. Otherwise it is dropped with a
        // warning and not kept anywhere.
        if (currentGame != null && currentGame.isSendAnswersEnabled()) {
            response.setAuth_token(currentPlayer.getAccessToken());
            response.setGameId(currentGame.getServerId());
            serverResponseQueue.add(new ServerResponseTask(response));
            WGLog.d("Queued server response queueSize=" + serverResponseQueue.size(), LogCategory.NETWORK);
        } else {
            WGLog.w("Skipped queueResponse sendAnswersEnabled=" + (currentGame != null && currentGame.isSendAnswersEnabled()), LogCategory.NETWORK);
        }
    }


    /**
     * Stamps the token and game id, then sends exactly one request, chosen by the first part
     * present in this order: player (only with a points increment), message, game (paused, then
     * finish, then skip), scoreboard, result, task group, unlock for player, game video, grand
     * total, messaging options. With both a message and a scoreboard, only the message is sent.
     */
    public void performManagerAction(ManagerResponse response, RESTService restService) {
        response.setAuth_token(currentPlayer.getAccessToken());
        response.setId(currentGame.getServerId());
        try {
            if (response.getPlayer() != null) {
                if (response.getPlayer().getIncrementPointsBy() != null) {
                    restService.updatePlayerPoints(response).execute();
                }
            } else if (response.getMessage() != null) {
                restService.sendMessage(response).execute();
            } else if (response.getGame() != null) {
                if (response.getGame().getPaused() != null) {
                    restService.updatePauseTime(response).execute();
                } else if (response.getGame().getFinish() != null) {
                    restService.updateEndTime(response).execute();
                } else if (response.getGame().getSequencedHotspotsPermitSkip() != null) {
                    restService.updateSkipHotspots(response).execute();
                }

            } else if (response.getScoreboard() != null) {
                restService.updateScoreboard(response).execute();
            } else if (response.getResult() != null) {
                restService.updateResult(response).execute();
            } else if (response.getTaskGroup() != null) {
                restService.updateTaskGroup(response).execute();
            } else if (response.getUnlockForPlayer() != null) {
                restService.postUnlockForPlayer(response).execute();
            } else if (response.getGameVideo() != null) {
                restService.unlockGameVideo(response).execute();
            } else if (response.getGrandTotal() != null) {
                restService.updateTotaliserVisibility(response).execute();
            } else if (response.getMessagingOptions() != null) {
                restService.updateMessaging(response).execute();
            }
        } catch (IOException e) {
            Log.i(TAG, "PerformManagerAction failed with error: " + e.getMessage());
        }
    }

    public void performPlayerAction(ClientResponse response, RESTService restService) {
        // Sends a share when present, otherwise a captain update. With neither set, nothing is
        // sent and no error is raised. An IOException becomes ResourceAccessException; a non-2xx
        // reply becomes RestClientException with the code, for example "playerPerformAction
        // refused: 403".
        response.setAuth_token(currentPlayer.getAccessToken());
        response.setGameId(currentGame.getServerId());
            Response<?> reply = null;
            try {
                if (response.getShare() != null) {
                    reply = restService.share(response).execute();
                } else if (response.getCaptain() != null) {
                    reply = restService.updateCaptain(response).execute();
                }
            } catch (IOException e) {
                Log.e(TAG, "playerPerformAction error: " + e);
                throw new ResourceAccessException("playerPerformAction error: " + e, e);
            }
            if (reply != null && !reply.isSuccessful()) {
                throw new RestClientException("playerPerformAction refused: " + reply.code());
            }
    }

    public void sendScheduledMessage(ScheduledMessage message) {
        // Shows the message as if sent by the game manager, with acknowledgement required, and
        // flags the notification sound. It also stores a "messaged" entry stamped with the current
        // time. It does not go through processEvent, so there is no duplicate check.
        InGameEvents.setIsScheduledMessage(true);
        InGameEvents.setMessagePromptRequired(true);
        InGameEvents.addMessageEvent(new MessageEvent(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", null), message.getMessage(), Extras.FAKE_GAME_MASTER_USER_ID, true));
        NotificationEntry notificationEntry = new NotificationEntry();
        needsToPlayNotificationSound = true;
        notificationEntry.setVerb("messaged");
        notificationEntry.setTime(CommonUtils.dateToString(
                new Date()));
        notificationEntry.setMessage(message.getMessage());
        try {
            databaseHelper.getNotificationEntryDataDao().create(notificationEntry);
        } catch (SQLException ignored) {
            Log.d(TAG, "Error saving notification");
        }
    }

    public int getDisableScoreboardMinutes() {
        // Returns 0 when no game is loaded.
        if (currentGame == null) {
            return 0;
        }
        return currentGame.getDisableScoreboardMinutes();
    }

    /**
     * Hides player scores, stores SCOREBOARD_ALLOWED=false and raises the scoring prompt. It saves
     * a "messaged" entry with the localized hidden text and sets the notification sound flag.
     */
    public void scheduledDisableScoreboard() {
        NotificationEntry notificationEntry = new NotificationEntry();
        notificationEntry.setVerb("messaged");
        notificationEntry.setTime(CommonUtils.dateToString(new Date()));

        String scoreboardMessage;

        needsToPlayNotificationSound = true;

        showGameUserScores = false;
        InGameEvents.setScoringPromptRequired(true);

        SharedPreferences.Editor scoreboardEditor = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE).edit();

        scoreboardEditor.putBoolean("SCOREBOARD_ALLOWED", showGameUserScores);
        // apply() writes in the background, unlike the commit() calls used elsewhere here.
        scoreboardEditor.apply();

        if (showGameUserScores) {
            StringTranslator st = StringTranslator.getInstance(context);
            scoreboardMessage = st.localizedStringForKey(R.string.event_scoreboards_visible, "event_scoreboards_visible", (String) null);
            notificationEntry.setMessage(scoreboardMessage);
        } else {
            StringTranslator st = StringTranslator.getInstance(context);
            scoreboardMessage = st.localizedStringForKey(R.string.event_scoreboards_hidden, "event_scoreboards_hidden", (String) null);
            notificationEntry.setMessage(scoreboardMessage);
        }

        try {
            databaseHelper.getNotificationEntryDataDao().create(notificationEntry);
        } catch (SQLException ignored) {
            Log.d(TAG, "Error saving notification");
        }
    }

    public String getLastStreamResponse() {
        return lastStreamResponse;
    }

    /**
     * The preference is committed before the field changes, so resumeGame restores the same value.
     */
    public void setLastStreamResponse(String value) {
        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putString("LAST_STREAM_TIME", value);
        editor.commit();
        lastStreamResponse = value;
    }

    private boolean shouldUserSeeThisEvent(String verb) {
        // The only verbs whose entries are saved by processEvent.
        return verb.equals("messaged") || verb.equals("submitted") || verb.equals("activated");
    }

    /**
     * Applies one stream event. Events whose unique id already has a notification are skipped.
     * Otherwise an entry is built, the verb's case updates local state and collects preference
     * edits, those edits are committed once, and the entry is saved if the case asked for it and
     * the verb is in shouldUserSeeThisEvent.
     */
    public void processEvent(Event activity) {

        try {
            // The unique id check makes replayed events harmless. If the lookup fails it is only
            // logged and the event is still applied.
            List<NotificationEntry> existingEntries = databaseHelper.getNotificationEntryDataDao().queryForEq("serverUniqueId", activity.getActivityUniqueId());
            if (!existingEntries.isEmpty()) {
                Log.d(TAG, "Ignoring duplicate event " + activity.getActivityUniqueId());
                return;
            }
        } catch (SQLException e) {
            Log.d(TAG, "Error looking up notificationEntry with unique id " + activity.getActivityUniqueId());
        }

        NotificationEntry notificationEntry = new NotificationEntry();

        // The actor is looked up locally by server id and may be null when that player is not
        // stored; the entry is still built.
        notificationEntry.setActor(PlayerManager.getPlayerByServerId(this.context, activity.getActorId()));

        if (notificationEntry.getActor() == null) {
            Log.e(TAG, "ACTOR NULL, looking for: " + activity.getActorId());
        }
        notificationEntry.setVerb(activity.getVerb());
        notificationEntry.setTime(activity.getCreatedAt());
        notificationEntry.setServerUniqueId(activity.getActivityUniqueId());
        boolean shouldCreateNotification = false;


        // Cases add preference edits to this editor, and they are committed once after the switch.
        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();

        String verb = activity.getVerb();


        switch (verb) {
            // Marks the video active. A retro event also marks it completed; a live event queues
            // its id so it can be shown. No notification is saved.
            case "video_activated" -> {
                GameVideo gameVideo = activity.getParameters().getGameVideo();
                Log.d(TAG, "GameVideo activated: " + gameVideo);
                int videoServerId = activity.getParameters().getGameVideo().getServerId();
                GameVideoManager.setGameVideoAsActive(this.context, videoServerId);
                if (Boolean.TRUE.equals(activity.getRetro())) {
                    GameVideoManager.setGameVideoAsCompleted(this.context, videoServerId);
                } else {
                    InGameEvents.addGameVideoId(videoServerId);
                }
            }
            case "updated_gameplay_duration" -> {
                notificationEntry.setVerb("messaged");
                notificationEntry.setTime(CommonUtils.dateToString(
                        new Date()));
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
                // The new finish is the stored start plus the new duration. Start plus 90 minutes
                // gives a finish 90 minutes later and a total of 5400 seconds. The game row is
                // saved and FINISH_TIME_CHANGED is broadcast.
                long durationMillis = TimeUnit.MINUTES.toMillis(activity.getParameters().getGame().getGamePlayDurationMinutes());
                Date start = CommonUtils.stringToDate(currentGame.getStart());
                long endTime = start.getTime() + durationMillis;
                String endTimeString = dateFormat.format(new Date(endTime));
                currentGame.setGamePlayDurationMinutes(activity.getParameters().getGame().getGamePlayDurationMinutes());
                currentGame.setFinish(endTimeString);

                long totalDurationSeconds = TimeUnit.MINUTES.toSeconds(activity.getParameters().getGame().getGamePlayDurationMinutes());
                currentGame.setTotalDuration(totalDurationSeconds);

                try {
                    databaseHelper.getGameDataDao().update(currentGame);
                    LocalBroadcastManager.getInstance(
                            context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.FINISH_TIME_CHANGED"));
                } catch (SQLException e) {
                    Log.d(TAG, "Unable to update finish time");
                }
                StringTranslator st = StringTranslator.getInstance(
                        context);
                notificationEntry.setMessage(st.localizedStringForKey(R.string.gm_action_finish_time_success, "gm_action_finish_time_success", null));
                // Also queues an in-game message about the time change and raises the message
                // prompt.
                InGameEvents.addMessageEvent(new MessageEvent(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", null), StringTranslator.getInstance(context).localizedStringForKey(R.string.alert_game_time_updated, "alert_game_time_updated", null), activity.getActorId(), false));
                InGameEvents.setMessagePromptRequired(true);
                shouldCreateNotification = true;
            }
            case "updated_finish" -> {
                // Takes the new finish from the event and recomputes the total from finish minus
                // start. Two hours apart gives 7200 seconds.
                currentGame.setFinish(activity.getParameters().getGame().getFinish());

                Date start = CommonUtils.stringToDate(currentGame.getStart());
                Date end = CommonUtils.stringToDate(currentGame.getFinish());
                long diff = end.getTime() - start.getTime();

                long totalDurationSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                currentGame.setTotalDuration(totalDurationSeconds);

                try {
                    databaseHelper.getGameDataDao().update(currentGame);
                    LocalBroadcastManager.getInstance(
                            context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.FINISH_TIME_CHANGED"));
                } catch (SQLException ignored) {
                    Log.d(TAG, "Unable to change finish time");
                }
                StringTranslator st = StringTranslator.getInstance(
                        context);
                notificationEntry.setMessage(st.localizedStringForKey(R.string.gm_action_finish_time_success, "gm_action_finish_time_success", null));
                InGameEvents.addMessageEvent(new MessageEvent(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", null), StringTranslator.getInstance(context).localizedStringForKey(R.string.alert_game_time_updated, "alert_game_time_updated", null), activity.getActorId(), false));
                InGameEvents.setMessagePromptRequired(true);
                shouldCreateNotification = true;
            }
            case "informed" -> {
                StringTranslator st = StringTranslator.getInstance(context);
                String message = st.localizedStringForKey(R.string.event_game_info_updated, "event_game_info_updated", null);
                notificationEntry.setMessage(message);
                // The prompt is raised only for live events, but the information file is rewritten
                // for retro ones too.
                if (!activity.getRetro()) {
                    InGameEvents.addMessageEvent(new MessageEvent(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", null), message, activity.getActorId(), false));
                    InGameEvents.setMessagePromptRequired(true);

                }
                updateOrCreateGameInformation(activity.getParameters().getMessage().getText());
                shouldCreateNotification = true;
            }
            case "unlocked" -> {
                // The task group is looked up locally, and its name is put into the localized
                // message.
                notificationEntry.setTaskGroup(TaskGroupManager.getTaskGroupByServerId(this.context, activity.getParameters().getTaskGroup().getServerId()));
                StringTranslator st = StringTranslator.getInstance(this.context);
                String message = st.localizedStringForKey(R.string.activity_unlocked, "activity_unlocked", notificationEntry.getTaskGroup().getName());
                notificationEntry.setMessage(message);
                shouldCreateNotification = true;
            }
            // Activates a task group the manager opened. When the player has a tribe and the group
            // lists tribes, the player's tribe must be in that list. The group is saved as active
            // and activated by the manager, set to open and announced by broadcast. Its user list
            // is stored so hasActivatedForPlayer can match it later.
            case "activated" -> {
                try {
                    List<TaskGroup> taskGroups = databaseHelper.getTaskGroupDataDao().queryForEq("server_id", activity.getParameters().getTaskGroup().getServerId());
                    TaskGroup taskGroup = taskGroups.get(0);
                    Tribe myTribe = GameManager.getInstance(
                            context).getCurrentPlayer().getTribe();
                    boolean tribeLock = myTribe != null && taskGroup.getTribes() != null && !taskGroup.getTribes().isEmpty();
                    // break leaves the switch with no state change and no saved notification for a
                    // player of another tribe.
                    if (tribeLock && !taskGroup.getTribes().contains(myTribe.getServerId())) {
                        // ignored for different team
                        break;
                    }
                    taskGroup.setActive(true);
                    taskGroup.setActivatedByGM(true);
                    databaseHelper.getTaskGroupDataDao().update(taskGroup);
                    setTaskGroupToOpen(taskGroup.getId());

                    LocalBroadcastManager.getInstance(
                            context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));

                    // Admins get no message text and no prompts for activations.
                    if (!currentPlayer.isAdmin()) {
                        StringTranslator st = StringTranslator.getInstance(this.context);
                        String message = st.localizedStringForKey(R.string.alert_task_groups_unlocked, "alert_task_groups_unlocked", null);
                        notificationEntry.setMessage(message);
                    }
                    if (activity.getParameters().getGameUsers() != null && activity.getParameters().getGameUsers() instanceof ArrayList) {
                        ArrayList<Object> gameUsers = (ArrayList<Object>) activity.getParameters().getGameUsers();

                        String[] gameUserIds = new String[gameUsers.size()];
                        for (int i = 0; i < gameUsers.size(); i++) {
                            if (gameUsers.get(i) instanceof String) {
                                gameUserIds[i] = ((String) gameUsers.get(i));
                            } else {
                                // Gson reads untyped JSON numbers as Double, so 15.0 becomes "15";
                                // string entries such as "all" are kept as they are.
                                gameUserIds[i] = String.valueOf(((Double) gameUsers.get(i)).intValue());
                            }
                        }
                        List<String> tmpGameUsers = Arrays.asList(gameUserIds);
                        notificationEntry.setGameUsers(new ArrayList<>(tmpGameUsers));
                    }

                    notificationEntry.setTaskGroup(taskGroup);
                    shouldCreateNotification = true;

                    if (!currentPlayer.isAdmin()) {
                        // An unlocked group raises the unlocked prompt; a group that is still
                        // locked raises the activated prompt instead.
                        if (!taskGroup.isLocked()) {
                            InGameEvents.setTaskGroupsUnlockedPromptRequired(true);
                        } else {
                            InGameEvents.setTaskGroupsActivatedPromptRequired(true);
                        }
                    }
                } catch (SQLException e) {
                    Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                }
            }
            case "unlocked_for_player" -> {
                try {
                    List<TaskGroup> taskGroups = databaseHelper.getTaskGroupDataDao().queryForEq("server_id", activity.getParameters().getTaskGroup().getServerId());
                    TaskGroup taskGroup = taskGroups.get(0);
                    // Acts only on a group that is locked or inactive, and only when it has no
                    // tribe list or lists the player's tribe. The unlock is done by
                    // TaskGroupManager, and no notification is saved.
                    if (taskGroup != null && (taskGroup.isLocked() || !taskGroup.getActive())) {
                        Tribe myTribe = GameManager.getInstance(
                                context).getCurrentPlayer().getTribe();
                        boolean tribeLock = myTribe != null && taskGroup.getTribes() != null && !taskGroup.getTribes().isEmpty();
                        if (!tribeLock || taskGroup.getTribes().contains(myTribe.getServerId())) {
                            TaskGroupManager.unlockAndActivateTaskGroup(this.context, activity.getParameters().getTaskGroup().getServerId());
                        }
                    }
                } catch (SQLException e) {
                    Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                }
            }
            case "expired" -> {
                Tribe myTribe = GameManager.getInstance(
                        context).getCurrentPlayer().getTribe();
                Player actor = PlayerManager.getPlayerByServerId(this.context, activity.getActorId());
                // Returns straight away when the player or the actor has no tribe. That skips the
                // commit and any notification, but no preference edit has been made yet at this
                // point.
                if (myTribe == null || actor == null || actor.getTribe() == null) {
                    return;
                }
                // Only expire tasks for players of our own tribe
                if (actor.getTribe().getServerId() == myTribe.getServerId() && activity.getParameters().getTask() != null) {
                    // Completes every step of the expired task. UnlockStep steps unlock their map,
                    // collectables are unlocked, and each step is saved. Every step type except
                    // picture, video and upload steps also queues a result response.
                    Task task = getTaskByServerId(activity.getParameters().getTask().getId());
                    for (Step step : task.getSteps()) {
                        step.setCompleted(true);
                        if (step.getType().equals("UnlockStep")) {
                            unlockMapByServerId(step.getMapId());
                        }
                        step.unlockCollectables(context);
                        updateStep(step);

                        String stepType = step.getType();
                        switch (stepType) {
                            case "PictureChallengeStep":
                            case "VideoChallengeStep":
                            case "UploadStep":
                                break;
                            default:
                                ClientResponse response = new ClientResponse();
                                Result responseResult = new Result();
                                responseResult.setStepId(step.getServerId());
                                response.setResult(responseResult);
                                GameManager.getInstance(context).queueResponse(response);
                                break;
                        }
                    }
                    task.unlockCollectables(context);

                    TaskGroup taskGroup = task.getTaskGroup();

                    boolean isComplete = false;
                    // With choice of questions, one completed step in any task completes the
                    // group. Otherwise the last step of every task that has steps must be
                    // complete. Tasks [done, done] and [done, open] leave the group incomplete.
                    if (taskGroup.getChoiceOfQuestions()) {
                        // Check if any task under the taskGroup is complete
                        for (Task t : taskGroup.getTasks()) {
                            for (Step s : t.getSteps()) {
                                if (s.isCompleted()) {
                                    isComplete = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        // Only the last Step completing completes the TaskGroup
                        isComplete = true;
                        for (Task groupTask : taskGroup.getTasks()) {
                            if (!groupTask.getSteps().isEmpty() && !groupTask.getSteps().get(groupTask.getSteps().size() - 1).isCompleted()) {
                                isComplete = false;
                            }
                        }
                    }

                    // Completion goes through updateTaskGroup, so groups unlocked by the completed
                    // count are activated as well.
                    if (isComplete) {
                        taskGroup.setComplete(true);
                        taskGroup.unlockCollectables(context);
                        updateTaskGroup(taskGroup);
                    }

                    LocalBroadcastManager.getInstance(
                            context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                }
            }
            case "joined" -> {
                StringTranslator st = StringTranslator.getInstance(this.context);
                String message = st.localizedStringForKey(R.string.activity_joined, "activity_joined", null);
                notificationEntry.setMessage(message);
                notificationEntry.setGameName(activity.getParameters().getGame().getName());
                shouldCreateNotification = true;
            }
            case "messaged" -> {
                // A retro message does not set the sound flag.
                needsToPlayNotificationSound = !activity.getRetro();
                notificationEntry.setMessage(activity.getParameters().getMessage().getText());
                shouldCreateNotification = true;

                // Asks for acknowledgement only for live messages that require it and come from
                // someone else. The sender is named by player name, or by the localized
                // all-managers label when the sender is not stored.
                if (activity.getParameters().getMessage().getAcknowledgement() && !activity.getActorId().equals(currentPlayer.getServerId()) && !Boolean.TRUE.equals(activity.getRetro())) {
                    String actor;
                    if (PlayerManager.getPlayerByServerId(this.context, activity.getActorId()) != null) {
                        actor = PlayerManager.getPlayerByServerId(this.context, activity.getActorId()).getName();
                    } else {
                        actor = StringTranslator.getInstance(this.context).localizedStringForKey(R.string.team_all_managers, "team_all_managers", null);
                    }
                    InGameEvents.addMessageEvent(new MessageEvent(actor, notificationEntry.getMessage(), activity.getActorId(), true));
                    InGameEvents.setMessagePromptRequired(true);
                }
            }
            case "assigned" -> {
                Integer pointsReceived = activity.getParameters().getIncremented();
                // Positive points use the awarded text. Zero or negative use the removed text with
                // the absolute value, so -5 reads as 5 points removed.
                if (pointsReceived > 0) {
                    StringTranslator st = StringTranslator.getInstance(this.context);
                    String message = st.localizedStringForKey(R.string.awarded_points, "awarded_points", pointsReceived);
                    notificationEntry.setMessage(message);
                } else {
                    StringTranslator st = StringTranslator.getInstance(this.context);
                    String message = st.localizedStringForKey(R.string.removed_points, "removed_points", Math.abs(pointsReceived));
                    notificationEntry.setMessage(message);
                }
                shouldCreateNotification = true;
            }
            case "paused" -> {
                // Stores the paused state in GAME_PAUSED; only changes made by someone else raise
                // the paused or resumed prompt.
                gamePaused = activity.getParameters().getGame().isPaused();
                editor.putBoolean("GAME_PAUSED", gamePaused);
                if (!activity.getActorId().equals(currentPlayer.getServerId())) {
                    String text;
                    if(gamePaused) {
                        text = StringTranslator.getInstance(context).localizedStringForKey(R.string.event_game_paused, "event_game_paused", null);
                    } else {
                        text = StringTranslator.getInstance(context).localizedStringForKey(R.string.event_game_resumed, "event_game_resumed", null);
                    }
                    InGameEvents.addMessageEvent(new MessageEvent(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", null), text, activity.getActorId(), false));
                    InGameEvents.setMessagePromptRequired(true);
                }
                shouldCreateNotification = true;
            }
            case "completed" -> {

                // Feedback and presentation steps are skipped. Other completed steps record the
                // step, its shared flag and the points won in the entry.
                if (!activity.getParameters().getStep().getType().equals("FeedbackStep") && !activity.getParameters().getStep().getType().equals("PresentationStep")) {
                    notificationEntry.setStep(activity.getParameters().getStep());
                    notificationEntry.setStepShared(activity.getParameters().getStep().isShared());
                    notificationEntry.setPointsWon(activity.getParameters().getStep().getPointsWon());
                    StringTranslator st = StringTranslator.getInstance(this.context);
                    String message = st.localizedStringForKey(R.string.activity_completed, "activity_completed", notificationEntry.getPointsWon());
                    notificationEntry.setMessage(message);
                    shouldCreateNotification = true;
                }
            }
            case "shared" -> {
                int taskId = activity.getParameters().getTask().getId();
                Task taskFromDb = getTaskByServerId(taskId);

                // A task is received once only: its first step must be incomplete and the task
                // neither already received nor shared by this player. The task is marked received,
                // the sharer's name is queued and activation listeners are notified.
                if (!taskFromDb.getSteps().isEmpty() && !taskFromDb.getSteps().get(0).isCompleted() && !taskFromDb.isShareReceived() && !taskFromDb.isShared()) {
                    TaskManager.setTaskShareReceived(context, taskId);
                    setTaskGroupToOpen(0);
                    InGameEvents.addSharer(PlayerManager.getPlayerByServerId(this.context, activity.getActorId()).getName());
                    InGameEvents.setSharedTaskReceived(true);

                    LocalBroadcastManager.getInstance(
                            context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                }


            }
            case "submitted" -> {

                // The step is reloaded from the local database so its type can pick the message. A
                // step that is not stored fails at getType().
                notificationEntry.setStep(getStepByServerId(activity.getParameters().getStep().getServerId()));
                notificationEntry.setStepShared(activity.getParameters().getStep().isShared());
                notificationEntry.setS3Key(activity.getParameters().getStep().getS3Key());
                notificationEntry.setMarked(false);

                switch (notificationEntry.getStep().getType()) {
                    case "PictureChallengeStep" -> {
                        StringTranslator st = StringTranslator.getInstance(this.context);
                        String message = st.localizedStringForKey(R.string.event_submitted_photo_challenge, "event_submitted_photo_challenge", null);
                        notificationEntry.setMessage(message);
                    }
                    case "VideoChallengeStep" -> {
                        StringTranslator st = StringTranslator.getInstance(this.context);
                        String message = st.localizedStringForKey(R.string.event_submitted_video_challenge, "event_submitted_video_challenge", null);
                        notificationEntry.setMessage(message);
                    }
                    default -> {
                        StringTranslator st = StringTranslator.getInstance(this.context);
                        String message = st.localizedStringForKey(R.string.event_submitted_challenge, "event_submitted_challenge", null);
                        notificationEntry.setMessage(message);
                    }
                }
                // Only managers get the alert sound flag for submissions, and only for live
                // events.
                if (currentPlayer.isManager()) {
                    needsToPlayManagerSound = !activity.getRetro();
                }
                shouldCreateNotification = true;
            }
            case "rejoin_pin" -> {
                StringTranslator st = StringTranslator.getInstance(this.context);
                // The message text carries the rejoin pin, which goes into the localized rejoin
                // message.
                String rejoinPin = activity.getParameters().getMessage().getText();
                String message = st.localizedStringForKey(R.string.alert_rejoin_message, "alert_rejoin_message", rejoinPin);
                notificationEntry.setMessage(message);
                shouldCreateNotification = true;
            }
            case "updated_disable_scoreboard_minutes" -> {
                // Saves the new minutes on the game row; getDisableScoreboardMinutes reads them
                // back.
                int minutes = activity.getParameters().getGame().getScoreboardDisabledMinutes();
                currentGame.setDisableScoreboardMinutes(minutes);
                try {
                    GameManager.getInstance(
                            context).databaseHelper.getGameDataDao().update(currentGame);
                } catch (SQLException ignored) {
                    Log.d(TAG, "Unable to update disable scoreboard minutes");
                }
                shouldCreateNotification = true;
            }
            case "toggled" -> {
                String message;

                Event.Parameters.Scoreboard scoreboard = activity.getParameters().getScoreboard();
                Event.Parameters.ScoreboardVisibilityForTribes scoreboardForTribes = activity.getParameters().getScoreboardVisibilityForTribes();
                ManagerResponse.GrandTotal totaliser = activity.getParameters().getGrandTotal();

                // With both visibilities present, both fields and both preferences are set. The
                // message reads visible when both are shown, hidden when neither is, and changed
                // otherwise.
                if (scoreboard != null && scoreboardForTribes != null) {
                    showGameUserScores = activity.getParameters().getScoreboard().getVisibility();
                    showTribeScores = activity.getParameters().getScoreboardVisibilityForTribes().getVisibility();

                    InGameEvents.setScoringPromptRequired(true);
                    editor.putBoolean("SCOREBOARD_ALLOWED", showGameUserScores);
                    editor.putBoolean("SCOREBOARD_FOR_TRIBES_ALLOWED", showTribeScores);

                    if (showGameUserScores && showTribeScores) {
                        StringTranslator st = StringTranslator.getInstance(this.context);
                        message = st.localizedStringForKey(R.string.event_scoreboards_visible, "event_scoreboards_visible", null);
                        notificationEntry.setMessage(message);
                    } else if (!showGameUserScores && !showTribeScores) {
                        StringTranslator st = StringTranslator.getInstance(this.context);
                        message = st.localizedStringForKey(R.string.event_scoreboards_hidden, "event_scoreboards_hidden", null);
                        notificationEntry.setMessage(message);
                    } else {
                        StringTranslator st = StringTranslator.getInstance(this.context);
                        message = st.localizedStringForKey(R.string.event_scoreboards_changed, "event_scoreboards_changed", null);
                        notificationEntry.setMessage(message);
                    }

                } else if (scoreboard != null) {
                    // A player-scores-only event also saves the flag on the game row, which is
                    // what isShowGameUserScores reads.
                    showGameUserScores = activity.getParameters().getScoreboard().getVisibility();
                    InGameEvents.setScoringPromptRequired(true);
                    editor.putBoolean("SCOREBOARD_ALLOWED", showGameUserScores);
                    if (showGameUserScores) {
                        StringTranslator st = StringTranslator.getInstance(this.context);
                        message = st.localizedStringForKey(R.string.event_scoreboards_visible, "event_scoreboards_visible", null);
                        notificationEntry.setMessage(message);
                    } else {
                        StringTranslator st = StringTranslator.getInstance(this.context);
                        message = st.localizedStringForKey(R.string.event_scoreboards_hidden, "event_scoreboards_hidden", null);
                        notificationEntry.setMessage(message);
                    }

                    setScoreboardVisibilityForGameUsers(showGameUserScores);
                } else if (scoreboardForTribes != null) {
                    // A tribe-scores-only event also saves the flag on the game row, which is what
                    // isShowTribeScores reads.
                    showTribeScores = activity.getParameters().getScoreboardVisibilityForTribes().getVisibility();
                    InGameEvents.setScoringPromptRequired(true);
                    editor.putBoolean("SCOREBOARD_FOR_TRIBES_ALLOWED", showTribeScores);
                    if (showTribeScores) {
                        StringTranslator st = StringTranslator.getInstance(this.context);
                        message = st.localizedStringForKey(R.string.event_scoreboards_visible, "event_scoreboards_visible", null);
                        notificationEntry.setMessage(message);
                    } else {
                        StringTranslator st = StringTranslator.getInstance(this.context);
                        message = st.localizedStringForKey(R.string.event_scoreboards_hidden, "event_scoreboards_hidden", null);
                        notificationEntry.setMessage(message);
                    }

                    setScoreboardVisibilityForTribes(showTribeScores);
                } else if (totaliser != null) {
                    // Stores the grand total flag and broadcasts a leaderboard update.
                    setGrandTotalAllowed(totaliser.isVisibility());
                    InGameEvents.setGrandTotalPromptRequired(true);
                }
                shouldCreateNotification = true;

            }
            case "updated_messaging" -> {
                if (messagingOptSet) { // Temporarily ignore event that confirms messaging option was set
                    setMessagingOption(mMessagingOption, true);
                    messagingOptSet = false;
                } else {
                    // Derives the client option the same way as setMessagingOption. For example,
                    // previous "all" and new "team_only" give "gm messaging removed". The raw
                    // server value is then saved on the game with fromEvent true, so
                    // mMessagingOption is not overwritten there.
                    String previousMO = mMessagingOption;
                    String newMO = activity.getParameters().getGame().getMessagingOption();
                    // Set client messaging option
                    if (previousMO.equals("all") && newMO.equals("gm_only")) {
                        mMessagingOption = "team messaging removed";
                    } else if (previousMO.equals("all") && newMO.equals("team_only")) {
                        mMessagingOption = "gm messaging removed";
                    } else {
                        mMessagingOption = newMO;
                    }
                    setMessagingOption(newMO, true);
                }
                InGameEvents.setMessageOptionsUpdateRequired(true);
                // Stored whichever branch ran, so resumeGame restores the client form of the
                // option.
                editor.putString("MESSAGING_OPTION", mMessagingOption);
                shouldCreateNotification = true;
            }

            case "collectable_unlock", "unlocked_collectable_for_player" -> {
                // Both verbs unlock the collectable by server id; one that is already unlocked or
                // not stored is left alone.
                Integer serverId = activity.getParameters().getCollectable().getId();

                try {
                    Collectable collectable = databaseHelper.getCollectableDao().queryBuilder().where().eq("server_id", serverId).queryForFirst();
                    if (collectable != null && !collectable.getUnlocked()) {
                        collectable.unlockByCreatingResponse(context, GameManager.getInstance(context), false);
                    }
                } catch (SQLException ignored) {
                    Log.d(TAG, "Unable to unlock collectable");
                }
                shouldCreateNotification = true;
            }

            case "assigned_captain" -> {
                Player updatedPlayer = PlayerManager.getPlayerByServerId(this.context, activity.getParameters().getPlayer().getServerId());
                Tribe myTribe = GameManager.getInstance(
                        context).getCurrentPlayer().getTribe();
                // Only a captain change in the player's own tribe is applied. Each active
                // non-manager player of that tribe, selected by local tribe id, gets the captain
                // flag when they are the named player and loses it otherwise.
                if (myTribe != null && updatedPlayer != null && updatedPlayer.getTribe().getServerId() == myTribe.getServerId()) {
                    QueryBuilder<Player, ?> builder;
                    List<Player> players = new ArrayList<>();
                    DatabaseHelper dbHelper = OpenHelperManager.getHelper(this.context, DatabaseHelper.class);

                    try {
                        builder = dbHelper.getPlayerDataDao().queryBuilder();
                        builder.where()
                                .eq("active", true)
                                .and()
                                .eq("manager", false)
                                .and()
                                .eq("tribe_id", myTribe.getId());

                        players = new ArrayList<>(builder.query());

                        for (Player player : players) {
                            player.setCaptain(updatedPlayer.getServerId().equals(player.getServerId()));
                            dbHelper.getPlayerDataDao().update(player);
                        }
                    } catch (SQLException ex) {
                        Log.e(TAG, "Error updating captain: " + myTribe.getServerId(), ex);
                    }
                }

                // The prompt is raised even when the change belongs to another tribe.
                InGameEvents.setCaptainChangePromptRequired(true);
            }

            case "skip_hotspots" -> {
                Event.Parameters.Game skipHotspots = activity.getParameters().getGame();

                if (skipHotspots != null) {
                    // Updates the field, SKIP_HOTSPOTS_ALLOWED and the game row. The message says
                    // whether skipping was enabled or disabled.
                    skipHotspotsAllowed = skipHotspots.getSequencedHotspotsPermitSkip();
                    InGameEvents.setSkipHotspotsPromptRequired(true);
                    editor.putBoolean("SKIP_HOTSPOTS_ALLOWED", skipHotspotsAllowed);

                    currentGame.setSequencedHotspotsPermitSkip(skipHotspotsAllowed);

                    try {
                        databaseHelper.getGameDataDao().update(currentGame);
                    } catch (SQLException e) {
                        Log.e(TAG, "set Sequenced Hotspots failed: ", e);
                    }
                    if (skipHotspotsAllowed) {
                        StringTranslator st = StringTranslator.getInstance(this.context);
                        String message = st.localizedStringForKey(R.string.gm_action_enable_skip_hotspots_message, "gm_action_enable_skip_hotspots_message", null);
                        notificationEntry.setMessage(message);

                    } else {
                        StringTranslator st = StringTranslator.getInstance(this.context);
                        String message = st.localizedStringForKey(R.string.gm_action_disable_skip_hotspots_message, "gm_action_disable_skip_hotspots_message", null);
                        notificationEntry.setMessage(message);

                    }
                }
                shouldCreateNotification = true;
            }
            case "message_scheduled" -> {
                // Matches by message id within the game's scheduled messages. A match is updated
                // in place and saved, or deleted when its deleted marker is non-zero. An unknown
                // id creates a new scheduled message unless it is marked deleted.
                int messageId = activity.getParameters().getMessage().getId();
                boolean messageFound = false;
                for (ScheduledMessage scheduledMessage : currentGame.getScheduledMessages()) {
                    if (scheduledMessage.getId() == messageId) {
                        messageFound = true;
                        scheduledMessage.setMessage(activity.getParameters().getMessage().getText());
                        scheduledMessage.setMinutes(activity.getParameters().getMessage().getMinutes());
                        scheduledMessage.setRequiresAcknowledgement(activity.getParameters().getMessage().getAcknowledgement());

                        if (scheduledMessage.deleted == 0) {
                            try {
                                databaseHelper.getScheduledMessageDao().update(scheduledMessage);
                            } catch (SQLException ignored) {
                                Log.d(TAG, "Unable to update scheduled message");
                            }
                        } else {
                            try {
                                databaseHelper.getScheduledMessageDao().delete(scheduledMessage);
                            } catch (SQLException ignored) {
                                Log.d(TAG, "Unable to delete scheduled message");
                            }
                        }

                        break;
                    }
                }

                if (!messageFound) {
                    ScheduledMessage scheduledMessage = new ScheduledMessage();
                    scheduledMessage.setId(activity.getParameters().getMessage().getId());
                    scheduledMessage.setMessage(activity.getParameters().getMessage().getText());
                    scheduledMessage.setMinutes(activity.getParameters().getMessage().getMinutes());
                    scheduledMessage.setRequiresAcknowledgement(activity.getParameters().getMessage().getAcknowledgement());
                    if (scheduledMessage.deleted == 0) {
                        try {
                            databaseHelper.getScheduledMessageDao().createOrUpdate(scheduledMessage);
                        } catch (SQLException ignored) {
                            Log.d(TAG, "Unable to create scheduled message");
                        }
                    }
                }
                shouldCreateNotification = true;
            }
            default -> {
            }
        }

        // A single commit for every preference edit made in the cases above.
        editor.commit();

        // Events of every verb change local state above, but only "messaged", "submitted" and
        // "activated" events are stored as a notification entry.
        if (shouldCreateNotification && shouldUserSeeThisEvent(verb)) {
            // A failed save is only logged; the state changes made above remain.
            try {
                databaseHelper.getNotificationEntryDataDao().create(notificationEntry);
            } catch (SQLException ignored) {
                Log.d(TAG, "Error saving notification");
            }

        }

    }

    /**
     * Games without routes never need one; otherwise a selection is needed while no route is set.
     */
    public boolean requiresRouteSelection() {
        if (!getCurrentGame().isRoutesEnabled()) {
            return false;
        }

        return getCurrentRoute() == null;
    }

    /**
     * Clears the route when it reports itself no longer active. setCurrentRoute(null) then
     * broadcasts the change.
     */
    public void unsetCurrentRouteIfExpired() {
        if (getCurrentRoute() != null && !getCurrentRoute().isActive(this)) {
            setCurrentRoute(null);
        }
    }

    public MapRoute getCurrentRoute() {
        return currentRoute;
    }

    /**
     * Always broadcasts the change. A non-null route is stored as ROUTE_ID with apply(); a null
     * route leaves the old ROUTE_ID in place until saveGameState writes 0.
     */
    public void setCurrentRoute(MapRoute route) {
        currentRoute = route;

        LocalBroadcastManager.getInstance(
                context).sendBroadcast(new Intent("uk.co.ixbeza.app.DID_CHANGE_ROUTE"));

        if (route != null) {
            context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE).edit().putInt("ROUTE_ID", route.getServerId()).apply();
        }
    }

    /**
     * Tries the provider's type for content URIs, then Android's extension map, then a plain
     * suffix check on the path; it returns "" when nothing matches. Unlike resolveContentType, the
     * suffix check is case-sensitive, so "IMG.JPG" is not matched there.
     */
    private String getMimeType(Context context, Uri fileUri) {
        String mimeType = null;
        if (fileUri != null) {
            if ("content".equals(fileUri.getScheme())) {
                ContentResolver cr = context.getContentResolver();
                mimeType = cr.getType(fileUri);
            }
            if (mimeType == null) {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
                if (fileExtension != null) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
                }
            }
            if (mimeType == null) {
                // Fallback: try to determine from file name
                String path = fileUri.getPath();
                if (path != null) {
                    if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
                        mimeType = "image/jpeg";
                    } else if (path.endsWith(".png")) {
                        mimeType = "image/png";
                    } else if (path.endsWith(".pdf")) {
                        mimeType = "application/pdf";
                    } else if (path.endsWith(".mp4")) {
                        mimeType = "video/mp4";
                    }
                }
            }
        }
        return mimeType != null ? mimeType : "";
    }
}

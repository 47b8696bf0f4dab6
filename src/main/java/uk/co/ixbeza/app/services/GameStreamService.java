/*
 * Polls the game server for stream updates and applies them to local game state in a loop that
 * reschedules itself. Each run executes on the shared thread pool. If the current player has no
 * access token, the run first tries to join the game, then fetches either the full stream (when no
 * stream time is stored) or only the changes since the stored stream time. parseReponse writes
 * players through PlayerManager, hands time-ordered events to GameManager and stores the new
 * stream time, so the next run asks only for newer data. A main-looper handler queues the next
 * poll after 10 s during live gameplay or 30 s otherwise, until shouldContinue is cleared or a
 * join error ends the loop.
 */
package uk.co.ixbeza.app.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import androidx.core.app.MyServiceImpl;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import retrofit2.Response;

import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.Event;
import uk.co.ixbeza.app.data.network.models.StreamResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.utils.models.JoinGameException;

public class GameStreamService extends MyServiceImpl {

    private static final String TAG = GameStreamService.class.getSimpleName();

    /**
     * Identifies this service's work when it is passed to the base class's enqueueWork.
     */
    public static final int JOB_ID = 2000;

    /**
     * Milliseconds between polls; the finally block in getStream picks this value unless the
     * current game reports live gameplay.
     */
    private static final int GAME_UPDATE_INTERVAL = 30_000;
    private static final int LIVE_GAME_UPDATE_INTERVAL = 10_000;

    /**
     * Checked at the start of each run, in the finally block and in onDestroy; clearing it ends
     * the loop after the current run. It is volatile so a write from another thread is seen by the
     * pool thread.
     */
    public static volatile boolean shouldContinue = true;

    private RESTService restService;

    LocalBroadcastManager broadcaster;

    /**
     * Set on entry to a run and reset in its finally block, so two pool threads never poll at
     * once.
     */
    private Boolean processing = false;

    // One handler for every instance of the service, so that a poll queued again (each new game
    // screen queues the service) replaces the pending poll instead of starting a second loop.
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Fetched again in onStartCommand and onHandleWork, so each entry point holds the managers
     * before getStream reads them.
     */
    GameManager mGameManager;
    RealtimeSessionManager mRealtimeSessionManager;

    @Override
    public void onCreate() {
        super.onCreate();
        restService = RESTClient.getClient().create(RESTService.class);
        mGameManager = GameManager.getInstance(getApplicationContext());
        mRealtimeSessionManager = RealtimeSessionManager.getInstance(getApplicationContext());
        Log.i(TAG, "" + " onCreate() called, GameStreamService started");

        broadcaster = LocalBroadcastManager.getInstance(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        mGameManager = GameManager.getInstance(getApplicationContext());
        mRealtimeSessionManager = RealtimeSessionManager.getInstance(getApplicationContext());
        // Restores a game when none is loaded, because getStream reads
        // getCurrentGame().getServerId() for every request.
        if (mGameManager.getCurrentGame() == null)
            mGameManager.resumeGame();
        return super.onStartCommand(intent,flags,startid);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.i(TAG, "" + " onHandleWork() called");
        mGameManager = GameManager.getInstance(getApplicationContext());
        mRealtimeSessionManager = RealtimeSessionManager.getInstance(getApplicationContext());
        if (mGameManager.getCurrentGame() == null)
            mGameManager.resumeGame();

        getStream();
    }

    public static void enqueueWork(Context context, Intent work) {
        Log.i(TAG, "" + " enqueueWork() called");
        enqueueWork(context, GameStreamService.class, JOB_ID, work);
    }

    /**
     * Posted to the static handler to start the next poll; each service instance has its own
     * runnable, so removeCallbacks(runnable) clears only this instance's posts.
     */
    private final Runnable runnable = new Runnable() {
        public void run() {
            getStream();
        }
    };

    /**
     * Returns at once; all network and parsing work runs on a pool thread, away from the main
     * looper.
     */
    void getStream() {

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {

            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ThreadManager.setThreadId("getStream()");

                // A run that starts after shouldContinue was cleared drops any pending poll and
                // stops without touching the network.
                if(!shouldContinue){
                    handler.removeCallbacks(runnable);
                    stopSelf();
                    return;
                }
                // The cast truncates the battery value, so a reading of 87.6 is sent as "87%".
                String battery = (int)(CommonUtils.getBatteryStatus(getApplicationContext())) + "%";
                String deviceName = CommonUtils.getDeviceName(getContentResolver());
                // Used only to tag this run's log lines, so overlapping runs can be told apart.
                String requestId =  UUID.randomUUID().toString();

                // A second run that finds processing set returns here, before the try block, so it
                // neither reschedules nor resets the flag; the run in progress does both.
                synchronized (processing) {
                    if (processing) {
                        Log.d("Performance", requestId + " getStream called but already running: " + true);
                        return;
                    } else {
                        processing = true;
                    }
                }

                long time = System.currentTimeMillis();

                // Cleared when the stream must not be polled again after this run
                boolean reschedule = true;

                try {
                    Log.d("Performance", requestId + " Starting getStream Processing: " + processing);
                    // joinGameInBackground may throw JoinGameException, handled below; the token
                    // is read again afterwards because a successful join can set it.
                    if (mGameManager.getCurrentPlayer().getAccessToken() == null) {
                        Log.d("Performance", requestId + " Joining game");
                        mGameManager.joinGameInBackground();
                    }

                    // If the join left no token, no request is made, but the finally block still
                    // reschedules, so the join is retried on the next poll.
                    if (mGameManager.getCurrentPlayer().getAccessToken() != null) {
                        Response<StreamResponse> response;

                        // With no stored stream time the whole stream is fetched; later runs pass
                        // the stored time to getStreamSince.
                        if (mGameManager.getLastStreamResponse() == null) {
                            Log.d("Performance", requestId + " calling REST getStream");
                            response = restService.getStream(battery, deviceName,
                                    mGameManager.getCurrentGame().getServerId(), mGameManager.getCurrentPlayer().getAccessToken(),
                                    mGameManager.getCurrentPlayer().getServerId()).execute();

                            // A successful response with an empty body is not parsed, so the
                            // stored stream time stays the same and the next poll asks for the
                            // same range.
                            if (response.isSuccessful()) {
                                if(response.body() != null){
                                    parseReponse(response.body());
                                }
                            } else if (response.code() == 401) {
                                // On 401 the loop keeps polling; the broadcast only tells
                                // listeners that the token was rejected.
                                LocalBroadcastManager.getInstance(GameStreamService.this).sendBroadcast(new Intent("uk.co.ixbeza.app.UNAUTHORIZED"));
                                Log.i(TAG, "getStreamSinceError with error code: " + response.code());
                            } else {
                                Log.i(TAG, "getStreamSinceError with error code: " + response.code());
                            }

                            long now = System.currentTimeMillis();
                            Log.d("Performance", requestId + " called REST getStream cumulative: " + (now - time) + "ms");
                        } else {
                            Log.d("Performance", requestId + " calling REST getStreamSince " + mGameManager.getLastStreamResponse());
                            response = restService.getStreamSince(battery, deviceName,
                                    mGameManager.getCurrentGame().getServerId(), mGameManager.getCurrentPlayer().getAccessToken(),
                                    mGameManager.getCurrentPlayer().getServerId(), mGameManager.getLastStreamResponse()).execute();
                            // As with the full fetch, only a non-null body is parsed and advances
                            // the stored stream time.
                            if (response.isSuccessful()) {
                                if(response.body() != null){
                                    parseReponse(response.body());
                                }
                                Log.d("Performance", requestId + " called REST getStreamSince cumulative: " + (System.currentTimeMillis() - time) + "ms");
                            } else if (response.code() == 401) {
                                LocalBroadcastManager.getInstance(GameStreamService.this).sendBroadcast(new Intent("uk.co.ixbeza.app.UNAUTHORIZED"));
                                Log.i(TAG, "getStreamSinceError with error code: " + response.code());
                            } else {
                                Log.i(TAG, "getStreamSinceError with error code: " + response.code());
                            }
                        }

                        Log.d("Performance", requestId + " parsed., cumulative: " + (System.currentTimeMillis() - time) + "ms");
                    }
                } catch (JoinGameException joinGameError) {
                    // Each of the four listed reasons broadcasts its own action, clears reschedule
                    // and stops the service; any other reason falls out of the switch with
                    // reschedule still true, so polling goes on.
                    switch(joinGameError.getReason()) {
                        case Duplicate:
                            LocalBroadcastManager.getInstance(GameStreamService.this).sendBroadcast(new Intent("uk.co.ixbeza.app.MULTI_JOIN_DETECTED"));
                            reschedule = false;
                            stopSelf();
                            Log.d("Performance", requestId + " Multi join detected", joinGameError);
                            break;
                        case InvalidGMPin:
                            LocalBroadcastManager.getInstance(GameStreamService.this).sendBroadcast(new Intent("uk.co.ixbeza.app.REJOIN_GAME_INVALID_GM_PIN"));
                            Log.d("Performance", requestId + " Bad GM rejoin pin", joinGameError);
                            reschedule = false;
                            stopSelf();
                            break;
                        case InvalidUserPin:
                            LocalBroadcastManager.getInstance(GameStreamService.this).sendBroadcast(new Intent("uk.co.ixbeza.app.REJOIN_GAME_INVALID_USER_PIN"));
                            Log.d("Performance", requestId + " Bad user rejoin pin", joinGameError);
                            reschedule = false;
                            stopSelf();
                            break;
                        case TooManyTeams:
                            LocalBroadcastManager.getInstance(GameStreamService.this).sendBroadcast(new Intent("uk.co.ixbeza.app.JOIN_GAME_TOO_MANY_TEAMS"));
                            reschedule = false;
                            stopSelf();
                            Log.d("Performance", requestId + " Too many teams", joinGameError);
                            break;
                    }
                } catch (Exception error){
                    Log.d(TAG, "Stream error", error);
                    // A NullPointerException while no current player exists ends the loop; every
                    // other exception leaves reschedule set, so the next poll retries.
                    if(error instanceof NullPointerException && mGameManager.getCurrentPlayer() == null){
                        reschedule = false;
                    }
                }finally {
                    if(reschedule){
                        if(!shouldContinue){
                            handler.removeCallbacks(runnable);
                            stopSelf();
                        }else{
                            // Clears every pending message on the shared handler, including
                            // runnables of other instances, so one poll at most is pending.
                            handler.removeCallbacksAndMessages(null);
                            // The delay is 10000 ms only when a current game exists and reports
                            // live gameplay; a null game or a false flag gives 30000 ms.
                            handler.postDelayed(runnable, ((mGameManager.getCurrentGame() != null) ? mGameManager.getCurrentGame().getLiveGameplay() : false) ? LIVE_GAME_UPDATE_INTERVAL : GAME_UPDATE_INTERVAL);
                        }
                    }
                    // Reset in finally so that any outcome, including a thrown exception, lets the
                    // next run start.
                    processing = false;
                    // Sent after every run, failed or not, so listeners refresh notifications on
                    // each poll.
                    LocalBroadcastManager.getInstance(GameStreamService.this).sendBroadcast(new Intent("uk.co.ixbeza.app.NOTIFICATIONS_UPDATE").putExtra("REDRAW_CALLER", TAG + " Creating from stream event"));
                }

                Log.d("Performance", requestId + " getStream finished cumulative " + (System.currentTimeMillis() - time) + "ms Processing: " + processing);
            }
        });
    }

    /**
     * Runs on the pool thread inside getStream; any exception thrown here goes to getStream's
     * catch blocks.
     */
    void parseReponse(StreamResponse streamResponse) {
        final List<Player> players = streamResponse.getData().getPlayers();
        Log.d("Performance", "Parsing " + players.size() + " players");
        for (Player player : players) {
            PlayerManager.updateOrCreatePlayer(this, player);
        }
        final List<Event> events = streamResponse.getData().getEvents();
        Log.d("Performance", "Parsing " + events.size() + " events");
        // Orders events by createdAt, oldest first, with null entries placed first; for example,
        // events at 10:02 and 10:01 are processed as 10:01 then 10:02.
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event e1, Event e2) {
                if(e1 == null && e2 == null){
                    Log.d(TAG, "BOTH EVENTS NULL");
                    return 0;
                }else {
                    if(e1 == null) {
                        Log.d(TAG, "e1 EVENT NULL");
                        return -1;
                    }else {
                        if(e2 == null) {
                            Log.d(TAG, "e2 EVENT NULL");
                            return 1;
                        }else {
                            return CommonUtils.stringToDate(e1.getCreatedAt()).compareTo(CommonUtils.stringToDate(e2.getCreatedAt()));
                        }
                    }
                }
            }
        });
        // Null events sorted to the front are skipped before getVerb is read.
        for (Event event : events) {
            if (event == null) {
                continue;
            }
            Log.d("Performance", "Event " + event.getVerb() + " :: " + ((event.getParameters().getMessage() != null) ? event.getParameters().getMessage().getText() : "no message") + " time: " + event.getCreatedAt());
            // Events reach GameManager in creation order, so a later event is applied after the
            // earlier one it may depend on.
            mGameManager.processEvent(event);
        }
        // Plays at most one sound per batch, and the manager sound takes precedence; each flag is
        // cleared before it plays.
        if(!events.isEmpty()) {
            if (mGameManager.doesNeedToPlayManagerSound()) {
                mGameManager.setNeedsToPlayManagerSound(false);
                mGameManager.playManagerNotificationSound();
            } else if (mGameManager.doesNeedToPlayNotificationSound()) {
                mGameManager.setNeedsToPlayNotificationSound(false);
                mGameManager.playNotificationSound();
            }
        }
        mGameManager.deleteLocalNotifications();
        // Listeners are told of a stream update only when players or events arrived.
        if(!players.isEmpty() || !events.isEmpty()) {
            Intent localIntent = new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED");
            broadcaster.sendBroadcast(localIntent);
        }
        // When a rejoin is pending and the player now has a non-empty rejoin PIN, the realtime
        // session is joined once and the wait flag is cleared.
        if(mGameManager.isWaitingForRejoinEvent() && (mGameManager.getCurrentPlayer().getRejoinPin() != null && !mGameManager.getCurrentPlayer().getRejoinPin().isEmpty())){
            mRealtimeSessionManager.join(getApplicationContext(), mGameManager.getCurrentPlayer());
            mGameManager.setWaitingForRejoinEvent(false);
            Log.d("WG","WAITINGFORREJOINEVENT = NO");
        }
        // Stored last, so if an earlier step throws, the stream time is not advanced and the next
        // poll requests the same range again.
        mGameManager.setLastStreamResponse(streamResponse.getStreamTimeRaw());
    }

    @Override
    public void onDestroy () {
        // Pending polls are removed only when shouldContinue is cleared; otherwise the static
        // handler keeps the queued poll after this instance is destroyed.
        if(!shouldContinue){
            handler.removeCallbacks(runnable);
            stopSelf();
        }
    }
}

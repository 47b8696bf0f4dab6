/*
 * Keeps one process-wide Ably realtime connection for the current game and uses it to coordinate
 * live tasks among players. join gets tokens from the game's REST service, attaches to a tribe or
 * game channel, replays channel and presence history, enters presence and starts push activation.
 * Outgoing actions (join, step start, progress, answers, leave, host reassignment) are published
 * as named JSON messages. Incoming ones pass through processEvent, which skips already-handled ids
 * and updates the shared RealtimeTask, its player list and the session status. Each state change
 * is announced as a LocalBroadcastManager intent, a Handler timer expires a hosted session, and
 * stop or clearTask reset the shared state.
 */
package uk.co.ixbeza.app.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.realtime.ChannelEvent;
import io.ably.lib.realtime.ChannelStateListener;
import io.ably.lib.realtime.CompletionListener;
import io.ably.lib.realtime.ConnectionState;
import io.ably.lib.realtime.ConnectionStateListener;
import io.ably.lib.realtime.Presence;
import io.ably.lib.rest.Auth;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.BaseMessage;
import io.ably.lib.types.ClientOptions;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.Message;
import io.ably.lib.types.PaginatedResult;
import io.ably.lib.types.Param;
import io.ably.lib.types.PresenceMessage;
import io.ably.lib.util.IntentUtils;
import io.ably.lib.util.JsonUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.RealtimeResponse;
import uk.co.ixbeza.app.data.network.models.RealtimeTask;
import uk.co.ixbeza.app.data.network.models.RealtimeTokenResponse;
import uk.co.ixbeza.app.services.WGFirebaseMessagingService;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * Singleton whose fields are shared between Ably client callbacks, the Handler's thread and
 * outside callers; only getInstance and join are synchronized.
 */
public class RealtimeSessionManager {
    private static final String TAG = "RealtimeSessionManager";

    public static final String fRefreshLiveText = "refresh_live_text";
    public static final String fRefreshLiveView = "refresh_live_view";
    public static final String fRefreshSubmitButton = "refresh_submit_button";
    public static final String fProceedLiveView = "proceed_live_view";
    public static final String fUpdatePlayerList = "update_player_list";
    public static final String fUpdateLiveAnswerView = "update_live_answer_view";
    public static final String fHostLeft = "host_left";
    public static final String fLiveProgress = "live_progress";
    public static final String fProgressSubmitted = "progress_submitted";

    private final Context context;

    /**
     * Message names published on the channel and matched in processEvent; sender and receivers
     * must use the same strings.
     */
    private static final String kActionKeyStartedStep = "live_task_started";
    private static final String kActionKeyProgressedStep = "live_task_progressed";
    private static final String kActionKeyJoined = "live_task_joined";
    private static final String kActionKeyLeft = "live_task_left";
    private static final String kActionKeyAnsweredStep = "live_task_answered";
    private static final String kActionKeyHostReassigned = "live_task_host_reassigned";

    /**
     * Host expiry delay: 2 * 60 = 120 seconds, passed to postDelayed as 120 * 1000 = 120000
     * milliseconds.
     */
    private static final int kExpiryInSeconds = 2 * 60;

    private static RealtimeSessionManager instance;
    /**
     * Replaced by a new client on each join that gets past its guards; stop closes the client but
     * keeps the reference.
     */
    private AblyRealtime realtime = null;
    private Channel channel = null;
    /**
     * Follows the connected state seen by the connection listener; stop clears it by hand because
     * it removes that listener before closing.
     */
    private boolean connected = false;

    /**
     * True only while the attach handler replays history, so replayed events still update players
     * and host but do not publish leave messages or overwrite the last-response fields.
     */
    public boolean lookahead;

    public enum ConnectionStatus {
        Reconnecting,
        Connected,
        Disconnected
    }

    /**
     * Driven here as follows: Requested when the local player hosts, Joined once its join message
     * is published, Asked when another host's join arrives before this player joined, Expired when
     * the host timer fires or a step starts before joining, and None after clearTask, stop or the
     * host of a host-driven task leaving.
     */
    public enum TaskSession {
        TaskSessionNone,
        TaskSessionRequested,
        TaskSessionAsked,
        TaskSessionJoined,
        TaskSessionExpired,
    }

    private TaskSession sessionStatus = TaskSession.TaskSessionNone;
    private ConnectionStatus connectionStatus = ConnectionStatus.Disconnected;

    private RealtimeTask currentRealtimeTask = null;
    private Runnable liveTaskRunnable;
    /**
     * Ids of messages already handled; history replay and the live subscription can deliver the
     * same message, and this list turns the second delivery into a no-op.
     */
    private final ArrayList<String> parsedIds = new ArrayList<>();
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that first creates
     * the singleton, and the expiry runnable runs there.
     */
    private final Handler liveTaskHandler = new Handler();

    /**
     * Results of the latest live, not replayed, progress and host-reassign events, kept for
     * readers after the broadcast; clearTask and stop reset all three.
     */
    public RealtimeResponse lastProgressResponse = null;
    public Integer lastReassignResponsePlayerId = null;
    public Integer lastReassignResponseLiveTaskId = null;

    //region Singleton Code

    private RealtimeSessionManager(Context context) {
        // Holds the application context rather than the caller's, so the singleton does not keep
        // an activity alive.
        this.context = context.getApplicationContext();
    }

    private static GameManager getGameManager(Context context) {
        return GameManager.getInstance(context);
    }

    /**
     * Creates the instance lazily under the class lock; once it exists, the context passed by
     * later callers is ignored.
     */
    public static synchronized RealtimeSessionManager getInstance(Context context) {
        if (instance == null) {
            if (context.getApplicationContext() != null) {
                instance = new RealtimeSessionManager(context.getApplicationContext());
            } else {
                instance = new RealtimeSessionManager(context);
            }

        }
        // Runs on every call, not only the first, and turns off HTTP keep-alive for the whole JVM.
        System.setProperty("http.keepAlive", "false");
        return instance;
    }

    //endregion

    public RealtimeTask getCurrentRealtimeTask() {
        return currentRealtimeTask;
    }

    public boolean isConnected() {
        return connected;
    }

    public TaskSession getSessionStatus() {
        return sessionStatus;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    //region Connection Lifecycle

    public synchronized void join(final Context context, final Player player) {
        // Order matters: the live-gameplay and connection-state guards run before any receiver is
        // registered, the push receiver is registered before the attach handler can start
        // activation, and channel listeners are added before attach so the attached event is not
        // missed. The token callback is lazy; the Ably client calls it whenever it needs a token,
        // including renewals.
        final GameManager gameManager = getGameManager(context);
        String gameSlug = String.valueOf(gameManager.getCurrentGame().getServerId());

        // don't connect if live gameplay is disabled for the game
        if (!gameManager.getCurrentGame().getLiveGameplay()) return;
        // A second join, from any thread, while connecting, connected or reconnecting does
        // nothing, so listeners and receivers are not registered twice over a live connection.
        if (connected || (realtime != null && (realtime.connection.state == ConnectionState.connecting
                || realtime.connection.state == ConnectionState.connected
                || realtime.connection.state == ConnectionState.disconnected
                || realtime.connection.state == ConnectionState.suspended))) return;

        // register push receiver before enabling push
        LocalBroadcastManager.getInstance(context).registerReceiver(pushReceiver, new IntentFilter("io.ably.broadcast.PUSH_ACTIVATE"));
        // Both intent filters share one receiver; onReceive tells them apart by action.
        LocalBroadcastManager.getInstance(context).registerReceiver(pushReceiver, new IntentFilter(WGFirebaseMessagingService.PUSH_NOTIFICATION_ACTION));


        RESTService service = RESTClient.getClient().create(RESTService.class);
        final String playerToken = gameManager.getCurrentPlayer().getAccessToken();

        // Built once per join and only cloned inside the callback, so every token request uses the
        // game slug and player token captured here.
        final Call<RealtimeTokenResponse> call = service.requestRealtime(gameSlug, playerToken);

        // Create the default options, using a custom auth callback
        ClientOptions options = new ClientOptions();
        // Called by the Ably client, not here, and blocks on the HTTP request. An empty body or an
        // IOException returns null, so the client gets no token. Otherwise the server's signed
        // fields are copied one to one into a TokenRequest for Ably to exchange.
        options.authCallback = new Auth.TokenCallback() {
            @Override
            public Object getTokenRequest(Auth.TokenParams params) {
                try {
                    // a Retrofit call can only run once, so each token request uses a fresh copy
                    Response<RealtimeTokenResponse> response = call.clone().execute();
                    RealtimeTokenResponse token = response.body();
                    Auth.TokenRequest tokenRequest = new Auth.TokenRequest();
                    if (token == null) {
                        return null;
                    }
                    tokenRequest.clientId = token.getClientId();
                    tokenRequest.capability = token.getCapability();
                    tokenRequest.timestamp = token.getTimestamp();
                    tokenRequest.ttl = token.getTtl();
                    tokenRequest.keyName = token.getKeyName();
                    tokenRequest.nonce = token.getNonce();
                    tokenRequest.mac = token.getMac();
                    return tokenRequest;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };

        try {
            // Create the Realtime client
            realtime = new AblyRealtime(options);

            // Push activation and realtime.device(), used later by activatePush and deviceId, rely
            // on this Android context.
            realtime.setAndroidContext(context);

            // Maps Ably states to the three-value status: connected gives Connected, disconnected
            // and suspended (which Ably retries) give Reconnecting, and every other state,
            // including connecting, closed and failed, gives Disconnected. Each change sends a
            // CONNECTION_STATUS broadcast with no extras; receivers read the value through
            // getConnectionStatus.
            realtime.connection.on(new ConnectionStateListener() {
                @Override
                public void onConnectionStateChanged(ConnectionStateChange state) {
                    switch (state.current) {
                        case connected:
                            connected = true;
                            connectionStatus = ConnectionStatus.Connected;
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.CONNECTION_STATUS"));
                            break;
                        case disconnected:
                        case suspended:
                            connected = false;
                            connectionStatus = ConnectionStatus.Reconnecting;
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.CONNECTION_STATUS"));
                            break;
                        default:
                            connected = false;
                            connectionStatus = ConnectionStatus.Disconnected;
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.CONNECTION_STATUS"));
                            break;
                    }
                }
            });
        } catch (AblyException e) {
            e.printStackTrace();
        }

        String channelName;

        // The tribe id or game id is joined directly to the game version; for example tribe 12 and
        // version 3 give wg:tribe-123.
        if (player.getTribe() != null) {
            // Is a tribe game
            channelName = "wg:tribe-" + player.getTribe().getServerId() + gameManager.getCurrentGame().getVersion();
        } else {
            // Not a tribe game
            channelName = "wg:game-" + gameManager.getCurrentGame().getServerId() + gameManager.getCurrentGame().getVersion();
        }

        Log.d("WG", "CONNECTING TO CHANNEL: " + channelName);

        // Initiate a Realtime channel with the particular name
        this.channel = realtime.channels.get(channelName);
        // Removes message listeners already on this channel object, so only the one added next
        // feeds processEvent.
        this.channel.unsubscribe();
        try {
            this.channel.subscribe(new Channel.MessageListener() {
                @Override
                public void onMessage(Message message) {
                    Log.d("WG", "GOT MESSAGE ID FROM SUBSCRIBE: " + message.id);
                    processEvent(context, message);
                }
            });
            // Only absent and leave actions are handled; enter, update and present are ignored.
            // The clientId is passed on as is and parsed as a player server id in
            // processLeaveEvent.
            this.channel.presence.subscribe(new Presence.PresenceListener() {
                public void onPresenceMessage(PresenceMessage message) {
                    switch(message.action){
                        case absent:
                        case leave:
                            Log.d("WG", "leave event: "+message.clientId);
                            processLeaveEvent(context, message.clientId);
                    }
                }
            });

            // Runs on every attached event, re-attaches after a reconnect included. It replays the
            // first page of channel and presence history in timestamp order through the same
            // handlers as live traffic, with lookahead set so nothing is echoed back. Messages
            // that also arrive live are skipped by the parsedIds check; presence leaves have no
            // such check. Only after replay does this client enter presence and start push
            // activation.
            this.channel.on(ChannelEvent.attached, new ChannelStateListener() {
                @Override
                public void onChannelStateChanged(ChannelStateChange channelState) {
                    Log.d("WG", "CHANNEL STATE CHANGED: "+ channelState.current);
                    try {
                        // untilAttach limits history to what was published before this attach, so
                        // replay ends where the live subscription begins; limit caps each of the
                        // two queries at 500 items.
                        Param[] params = {new Param("untilAttach", "true"), new Param("limit", "500")};
                        PaginatedResult<Message> history = channel.history(params);
                        lookahead = true;

                        // Messages and presence entries go into one BaseMessage list so
                        // MessageComparator can interleave them by timestamp.
                        ArrayList<BaseMessage> combinedMessages = new ArrayList<>(Arrays.asList((Message[]) history.items()));
                        combinedMessages.addAll(Arrays.asList(channel.presence.history(params).items()));
                        Collections.sort(combinedMessages, new MessageComparator());

                        for (BaseMessage item : combinedMessages) {
                            if (item instanceof PresenceMessage) {
                                PresenceMessage presence = (PresenceMessage) item;
                                switch(presence.action){
                                    case absent:
                                    case leave:
                                        Log.d("WG", "leave event: "+presence.clientId);
                                        processLeaveEvent(context, presence.clientId);
                                }

                            } else {
                                Message event = (Message) item;
                                processEvent(context, event);
                            }
                        }

                        lookahead = false;

                        // Entering with no data and no listener announces this client to the
                        // others; stop sends the matching leave.
                        channel.presence.enter(null, null);

                        // The activation result arrives later as a PUSH_ACTIVATE broadcast to
                        // pushReceiver, which then calls subscribePush.
                        activatePush();
                    } catch (AblyException e) {
                        e.printStackTrace();
                    }
                }
            });

            this.channel.attach();

        } catch (AblyException e) {
            e.printStackTrace();
        }
    }

    /**
     * subscribeClientAsync registers push for this client id on the current channel. It needs a
     * successful activation, so it is only called from pushReceiver after a PUSH_ACTIVATE
     * broadcast without error. The outcome is only logged.
     */
    private void subscribePush() {
        channel.push.subscribeClientAsync(new CompletionListener() {

            @Override
            public void onSuccess() {
                Log.d("WG", "Subscribed to push for the channel");
            }

            @Override
            public void onError(ErrorInfo reason) {
                Log.d("WG", "Error subscribing to push channel " + reason.message);
                Log.d("WG", "Visit link for more details: " + reason.href);
            }
        });
    }

    /**
     * Removes the message and presence listeners, leaves presence, then removes all channel
     * listeners. The connection listener is removed before close, so it never reports the closed
     * state; connected and connectionStatus are therefore set here by hand. Ably steps are skipped
     * if join never created a channel or client. The live task state is then reset as in
     * clearTask, apart from the host fields on the task object, and both status broadcasts are
     * sent.
     */
    public void stop() {
        if (this.channel != null) {
            this.channel.unsubscribe();
            this.channel.presence.unsubscribe();
            try {
                this.channel.presence.leave(null);
            } catch (AblyException e) {
                e.printStackTrace();
            }

            this.channel.off();
        }
        if (this.realtime != null) {
            this.realtime.connection.off();
            this.realtime.close();
            connected = false;
        }

        liveTaskHandler.removeCallbacks(liveTaskRunnable);
        liveTaskRunnable = null;
        lastProgressResponse = null;
        lastReassignResponsePlayerId = null;
        lastReassignResponseLiveTaskId = null;
        currentRealtimeTask = null;
        sessionStatus = TaskSession.TaskSessionNone;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
        connectionStatus = ConnectionStatus.Disconnected;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.CONNECTION_STATUS"));
    }

    //endregion

    //region Live Commentary

    public void clearTimer() {
        // Cancels any pending host expiry; with a null runnable, as after an earlier clear,
        // removeCallbacks does nothing.
        liveTaskHandler.removeCallbacks(liveTaskRunnable);
        liveTaskRunnable = null;
    }

    /**
     * Resets the host fields on the task object itself before dropping the reference, so any other
     * holder of the same RealtimeTask also sees no host and no reassignment. It then cancels the
     * timer, clears the saved responses, sets None and sends both status broadcasts, though
     * connectionStatus itself is unchanged.
     */
    public void clearTask() {
        if ( currentRealtimeTask != null ) {
        currentRealtimeTask.setHostPlayerID(null);
        currentRealtimeTask.setHostPlayerDate(null);
        currentRealtimeTask.setReassigned(false);
        }
        liveTaskHandler.removeCallbacks(liveTaskRunnable);
        liveTaskRunnable = null;
        lastProgressResponse = null;
        lastReassignResponsePlayerId = null;
        lastReassignResponseLiveTaskId = null;
        currentRealtimeTask = null;
            sessionStatus = TaskSession.TaskSessionNone;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.CONNECTION_STATUS"));
    }

    /**
     * Joins the current live task or starts one. With no host recorded, the local player becomes
     * host, stamped with the current time. A local host, new or existing, also gets the 120 second
     * expiry timer and status Requested. The join message is published, plus a push notification
     * message for a new session. Only if publishing throws nothing does the task become current,
     * the status turn Joined and the local player get added.
     */
    public void startOrJoinLiveTask(Task task) {
        // Any earlier expiry timer is cancelled first, so at most one is pending.
        liveTaskHandler.removeCallbacks(liveTaskRunnable);
        liveTaskRunnable = null;
        Player currentPlayer = getGameManager(context).getCurrentPlayer();

        RealtimeTask realtimeTask;
        if (currentRealtimeTask != null) {
            realtimeTask = currentRealtimeTask;
        } else {
            realtimeTask = new RealtimeTask();
        }
        realtimeTask.setTask(task);
        boolean startingLiveTask = false;

        if (realtimeTask.getHostPlayerID() == null) {
            realtimeTask.setHostPlayerID(currentPlayer.getServerId());
            realtimeTask.setHostPlayerDate(new Date());
            startingLiveTask = true;
        }

        if (realtimeTask.getHostPlayerID().equals(currentPlayer.getServerId())) {
            final RealtimeTask finalRealtimeTask = realtimeTask;
            // On expiry the status becomes Expired and leaveTask publishes a leave and removes the
            // local player. If that player was the last one, leaveTask's clearTask then sets None
            // and broadcasts again. EXPIRED_EVENT still carries the task id, read from the task
            // captured here.
            liveTaskRunnable = new Runnable() {
                @Override
                public void run() {
                    sessionStatus = TaskSession.TaskSessionExpired;
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
                    leaveTask(context, finalRealtimeTask.getTask());
                    Intent expiryIntent = new Intent();
                    expiryIntent.putExtra("liveTaskId", finalRealtimeTask.getTask().getServerId());
                    expiryIntent.setAction("uk.co.ixbeza.app.EXPIRED_EVENT");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(expiryIntent);
                }
            };
            liveTaskHandler.postDelayed(liveTaskRunnable, kExpiryInSeconds * 1000);

            sessionStatus = TaskSession.TaskSessionRequested;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
        }

        try {
            // start_time is whole seconds since the epoch; processJoinEvent multiplies it back to
            // milliseconds. Two hosts starting within the same second therefore get equal times,
            // and since a strictly later time is needed to take over, the one received first stays
            // host.
            JsonUtils.JsonUtilsObject dict = JsonUtils.object()
                    .add("id", task.getServerId())
                    .add("start_time", System.currentTimeMillis() / 1000)
                    .add("is_host", realtimeTask.getHostPlayerID().equals(currentPlayer.getServerId()))
                    .add("game_user", JsonUtils.object()
                            .add("id", currentPlayer.getServerId())
                            .add("name", currentPlayer.getName())
                    );
            channel.publish(kActionKeyJoined, dict.toJson());

            // This message carries only extras, whose push.notification title and body Ably turns
            // into a notification for push-subscribed devices. Only the player who started the
            // session sends it.
            if (startingLiveTask) {
                JsonUtils.JsonUtilsObject pushObject = JsonUtils.object()
                        .add("push", JsonUtils.object()
                                .add("notification", JsonUtils.object()
                                        .add("title", StringTranslator.getInstance(context).localizedStringForKey(R.string.live_prepare_header, "live_prepare_header", null))
                                        .add("body", StringTranslator.getInstance(context).localizedStringForKey(R.string.start_live_task_message, "start_live_task_message", null))
                                )
                        );

                Message message = new Message();
                message.name = "Push";
                message.extras = pushObject.toJson();
                channel.publish(message);
            }

            currentRealtimeTask = realtimeTask;
            sessionStatus = TaskSession.TaskSessionJoined;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
            // processEvent skips join messages whose clientId is the local player's id, so the
            // local player is added here; uniqueAddPlayer keeps it from appearing twice.
            uniqueAddPlayer(currentPlayer, currentRealtimeTask);

            Intent intent = new Intent();
            intent.setAction("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT");
            intent.putExtra("liveTaskId", currentRealtimeTask.getTask().getServerId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        } catch (AblyException e) {
            // On failure the task is not made current, and a host keeps status Requested and its
            // pending expiry.
            e.printStackTrace();
        }
    }

    /**
     * Picks one player at random from the current list, possibly the local one, and announces it
     * as host. Nothing changes locally here; the state moves when the host-reassigned message
     * comes back through processEvent, which lets that name through even from the local client. It
     * needs a current task with at least one player, since Random.nextInt rejects a bound of zero,
     * and it does nothing once the task is marked reassigned.
     */
    public void reassignHost(Context context, Step step) {
        if (!currentRealtimeTask.isReassigned()) {
            int range = currentRealtimeTask.getPlayers().size();
            Random generator = new Random();
            int randomId = generator.nextInt(range);
            Player player = currentRealtimeTask.getPlayers().get(randomId);
            JsonUtils.JsonUtilsObject dict = JsonUtils.object()
                    .add("id", step.getTask().getServerId())
                    .add("is_host", true)
                    .add("game_user", JsonUtils.object()
                            .add("id", player.getServerId())
                            .add("name", player.getName()
                            ));


            try {
                channel.publish(kActionKeyHostReassigned, dict.toJson());
            } catch (AblyException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each receiver handles a step start in processEvent, this client included through its filter
     * exception for started events: a player who holds a task but has not reached Joined then
     * leaves it and becomes Expired.
     */
    public void stepStarted(Context context, Step step) {
        Player currentPlayer = getGameManager(context).getCurrentPlayer();

        JsonUtils.JsonUtilsObject dict = JsonUtils.object()
                .add("id", step.getServerId())
                .add("game_user", JsonUtils.object()
                        .add("id", currentPlayer.getServerId())
                        .add("name", currentPlayer.getName())
                );

        try {
            channel.publish(kActionKeyStartedStep, dict.toJson());
        } catch (AblyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receivers read force_progression with safeGetAsBoolean, which accepts either a JSON boolean
     * or 1 and 0.
     */
    public void progressStep(Context context, Step step, boolean forceProgression) {
        Player currentPlayer = getGameManager(context).getCurrentPlayer();

        JsonUtils.JsonUtilsObject dict = JsonUtils.object()
                .add("id", step.getServerId())
                .add("force_progression", forceProgression)
                .add("game_user", JsonUtils.object()
                        .add("id", currentPlayer.getServerId())
                        .add("name", currentPlayer.getName())
                );

        try {
            channel.publish(kActionKeyProgressedStep, dict.toJson());
        } catch (AblyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both answer arrays are filled from getSubmittedAnswers, so they carry the same strings, and
     * both stay empty when that list is null. has_another_attempt is true only when
     * getRemainingAttempts is above zero; one remaining attempt publishes true and zero publishes
     * false.
     */
    public void answerStep(Context context, Step step, boolean correct, boolean skipped) {
        Player currentPlayer = getGameManager(context).getCurrentPlayer();

        JsonArray answersArray = new JsonArray();

        if (step.getSubmittedAnswers() != null) {
            for (String answer : step.getSubmittedAnswers()) {
                answersArray.add(answer);
            }
        }

        JsonArray prettyAnswersArray = new JsonArray();

        if (step.getSubmittedAnswers() != null) {
            for (String answer : step.getSubmittedAnswers()) {
                prettyAnswersArray.add(answer);
            }
        }

        JsonUtils.JsonUtilsObject dict = JsonUtils.object()
                .add("id", step.getServerId())
                .add("answers", answersArray)
                .add("pretty_answers", prettyAnswersArray)
                .add("attempts", step.getAttemptsMade())
                .add("correct", correct)
                .add("skipped", skipped)
                .add("has_another_attempt", step.getRemainingAttempts() > 0)
                .add("game_user", JsonUtils.object()
                        .add("id", currentPlayer.getServerId())
                        .add("name", currentPlayer.getName())
                );

        try {
            channel.publish(kActionKeyAnsweredStep, dict.toJson());
        } catch (AblyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes a leave unless history is being replayed, then removes the local player from the
     * current task by server id, during replay as well. If that empties the list, clearTask resets
     * the session; with no current task only the publish happens.
     */
    public void leaveTask(Context context, Task task) {
        Player player = getGameManager(context).getCurrentPlayer();
        if (!lookahead) {
            JsonUtils.JsonUtilsObject dict = JsonUtils.object()
                    .add("id", task.getServerId())
                    .add("game_user", JsonUtils.object()
                            .add("id", player.getServerId())
                            .add("name", player.getName())
                    );
            try {
                channel.publish(kActionKeyLeft, dict.toJson());
            } catch (AblyException e) {
                e.printStackTrace();
            }
        }
        int indexToDelete;
        if (currentRealtimeTask != null) {
            Player playerToDelete=null;
            indexToDelete = -1;

            for (int i = 0; i < currentRealtimeTask.getPlayers().size(); i++) {
                Player thePlayer = currentRealtimeTask.getPlayers().get(i);
                if (thePlayer.getServerId().equals(player.getServerId())) {
                    playerToDelete = thePlayer;
                    indexToDelete = i;
                    break;
                }
            }
            Log.d("WG", "current count: "+currentRealtimeTask.getPlayers().size());
            if ( playerToDelete != null ) {
                Log.d("WG", "removing player: "+playerToDelete.getName());
            }
            // indexToDelete is an int, so remove(int) deletes by position; -1 means the local
            // player was not listed.
            if (indexToDelete != -1) {
                currentRealtimeTask.getPlayers().remove(indexToDelete);
            }
            Log.d("WG", "new count: "+currentRealtimeTask.getPlayers().size());
            if ( currentRealtimeTask.getPlayers().isEmpty() ) {
                clearTask();
            }

        }
    }

    /**
     * Handles an event only if it came from another client id, or if it is a host-reassigned or
     * started event, which are handled even from the local client; the two literals equal
     * kActionKeyHostReassigned and kActionKeyStartedStep. The event name then selects a single
     * branch.
     */
    private void processEvent(Context context, Message event) {
        Log.d("WG", "checking event: "+event.name+" from "+event.clientId);
        if (!String.valueOf(getGameManager(context).getCurrentPlayer().getServerId()).equals(event.clientId) || event.name.equals("live_task_host_reassigned") || event.name.equals("live_task_started")) {
            boolean process = false;
            // The first delivery records the id and is processed; a later delivery of the same id,
            // live or replayed, is ignored.
            if (!parsedIds.contains(event.id)) {
                parsedIds.add(event.id);
                process = true;
            }
            if (process) {
                Log.d("WG", "processing event: "+event.name+" from "+event.clientId);
                Log.d("WG", "processing event data: "+event.data);
                // Non-null only for join and host-reassign events, so the last two branches run
                // just for those names, after the others.
                final Object joinData = event.name.equals(kActionKeyJoined) ? event.data : null;
                final Object hostReassignData = event.name.equals(kActionKeyHostReassigned) ? event.data : null;

                // A step start from anyone ends the session of a player who holds a task but never
                // reached Joined, such as one still Asked.
                if (event.name.equals(kActionKeyStartedStep)) {
                    if ( currentRealtimeTask != null) {
                        if ( currentRealtimeTask.getTask() != null) {
                            if ( sessionStatus != TaskSession.TaskSessionJoined ) {
                                leaveTask(context, currentRealtimeTask.getTask());
                                sessionStatus = TaskSession.TaskSessionExpired;
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
                            }
                        }
                    }
                }

                // Progress is broadcast during replay too, but only live events overwrite
                // lastProgressResponse. A missing field throws inside the try and leaves the
                // response incomplete; it is broadcast only if player and step ids were read. For
                // example, data with id 7 and no force_progression sets player and step, throws at
                // force_progression and is still broadcast.
                if (event.name.equals(kActionKeyProgressedStep)) {
                    RealtimeResponse realtimeResponse = new RealtimeResponse();

                    JsonObject data = (JsonObject) event.data;
                    try {
                        realtimeResponse.setPlayerId(findOrCreatePlayerWithData(event).getServerId());
                        realtimeResponse.setStepId(data.get("id").getAsInt());
                        realtimeResponse.setForceProgression(safeGetAsBoolean(data.get("force_progression")));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    if (realtimeResponse.getPlayerId() != null && realtimeResponse.getStepId() != null) {
                        if (!lookahead) {
                            lastProgressResponse = realtimeResponse;
                        }
                        Intent intent = new Intent();
                        intent.setAction("uk.co.ixbeza.app.RECEIVED_PROGRESS_EVENT");
                        intent.putExtra("response", realtimeResponse);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }

                // Fields are read in order, so a missing attempts value stops parsing there: the
                // answer lists are kept, while correct, skipped and has_another_attempt stay
                // unset. The response is still broadcast because player and step ids were read
                // first. skipped is the only field read only when present.
                if (event.name.equals(kActionKeyAnsweredStep)) {
                    RealtimeResponse realtimeResponse = new RealtimeResponse();

                    JsonObject data = (JsonObject) event.data;
                    try {
                        realtimeResponse.setPlayerId(findOrCreatePlayerWithData(event).getServerId());
                        realtimeResponse.setStepId(data.get("id").getAsInt());
                        ArrayList<String> answers = new ArrayList<>();
                        JsonArray answersArray = data.getAsJsonArray(("answers"));
                        if (answersArray != null) {
                            for (int i = 0; i < answersArray.size(); i++) {
                                answers.add(answersArray.get(i).getAsString());
                            }
                        }
                        realtimeResponse.setAnswers(answers);
                        ArrayList<String> prettyAnswers = new ArrayList<>();
                        JsonArray prettyAnswersArray = data.getAsJsonArray(("pretty_answers"));

                        if (prettyAnswersArray != null) {
                            for (int i = 0; i < prettyAnswersArray.size(); i++) {
                                prettyAnswers.add(prettyAnswersArray.get(i).getAsString());
                            }
                        }

                        realtimeResponse.setPrettyAnswers(prettyAnswers);
                        realtimeResponse.setAttempts(data.get("attempts").getAsInt());
                        realtimeResponse.setCorrect(safeGetAsBoolean(data.get("correct")));
                        if (data.get("skipped") != null) {
                            realtimeResponse.setSkipped(safeGetAsBoolean(data.get("skipped")));
                        }
                        realtimeResponse.setHasAnotherAttempt(safeGetAsBoolean(data.get("has_another_attempt")));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    if (realtimeResponse.getPlayerId() != null && realtimeResponse.getStepId() != null) {
                        Intent intent = new Intent();
                        intent.setAction("uk.co.ixbeza.app.RECEIVED_RESPONSE_EVENT");
                        intent.putExtra("response", realtimeResponse);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }

                // Leave messages are matched by the sender's clientId, not by the payload, just as
                // presence leaves are.
                if (event.name.equals(kActionKeyLeft)) {
                    processLeaveEvent(context, event.clientId);
                }

                if (joinData != null) {
                    processJoinEvent(context, event);
                }

                if (hostReassignData != null) {
                    processHostReassign(context, event);
                }
            }
        }
    }

    /**
     * Applies a join only for a task id found locally through TaskManager; unknown ids are
     * dropped. A host join takes the host slot when there is no current task, no recorded host
     * time, or its start time is strictly later; start_time 1500 seconds becomes 1,500,000
     * milliseconds. Taking over cancels the local expiry timer. A newly added player triggers
     * RECEIVED_JOIN_EVENT, and a host join moves a player not yet Joined to Asked.
     */
    private void processJoinEvent(Context context, Message event) {
        JsonObject data = (JsonObject) event.data;

        Integer taskId = null;
        try {
            taskId = data.get("id").getAsInt();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Task task = null;
        if (taskId != null) {
            task = TaskManager.getTaskForServerId(context, taskId);
        }
        if (task != null) {
            RealtimeTask realtimeTask;
            if (currentRealtimeTask == null) {
                realtimeTask = new RealtimeTask();
            } else {
                realtimeTask = currentRealtimeTask;
            }

            Player player = findOrCreatePlayerWithData(event);
            if (player == null && realtimeTask.getTask() != null) {
                Intent intent = new Intent();
                intent.setAction("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT_FOR_UNKNOWN_PLAYER");
                intent.putExtra("liveTaskId", realtimeTask.getTask().getServerId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                return;
            }

            boolean isHost = safeGetAsBoolean(data.get("is_host"));

            if (isHost) {
                Date hostStartTime = new Date((long) (data.get("start_time").getAsDouble()*1000));

                if (currentRealtimeTask == null || currentRealtimeTask.getHostPlayerDate() == null || hostStartTime.after(currentRealtimeTask.getHostPlayerDate())) {
                    // The host id comes from the sender's clientId parsed as an integer, not from
                    // game_user in the payload.
                    realtimeTask.setHostPlayerID(Integer.parseInt(event.clientId));
                    clearTimer();
                    realtimeTask.setHostPlayerDate(hostStartTime);
                }
            }

            realtimeTask.setTask(task);

            if (uniqueAddPlayer(player, realtimeTask)) {
                Intent intent = new Intent();
                intent.setAction("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT");
                intent.putExtra("liveTaskId", realtimeTask.getTask().getServerId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            // The task becomes current even if the player was already listed, so the first join
            // seen from anyone creates the session locally.
            currentRealtimeTask = realtimeTask;

            if (isHost) {
                if (sessionStatus != TaskSession.TaskSessionJoined) {
                    sessionStatus = TaskSession.TaskSessionAsked;
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
                }
            }
        }
    }

    /**
     * Applies only the first reassignment: once the flag is set, later ones are ignored until
     * clearTask or the host's leave resets it. The new host id is read from game_user.id rather
     * than from clientId. Live events also record the player and task ids for later readers. A
     * failing read inside the try skips the broadcast and the assignment, though an existing task
     * already has its flag set.
     */
    private void processHostReassign(Context context, Message event) {
        JsonObject data = (JsonObject) event.data;
        Integer taskId = null;
        try {
            taskId = data.get("id").getAsInt();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Task task = null;
        if (taskId != null) {
            task = TaskManager.getTaskForServerId(context, taskId);
        }

        if (task != null) {
            if (currentRealtimeTask == null || !currentRealtimeTask.isReassigned()) {
                RealtimeTask realtimeTask;
                if (currentRealtimeTask == null) {
                    realtimeTask = new RealtimeTask();
                } else {
                    realtimeTask = currentRealtimeTask;
                }

                realtimeTask.setReassigned(true);

                Player player = findOrCreatePlayerWithData(event);

                try {
                    if (player != null) {
                        if (safeGetAsBoolean(data.get("is_host"))) {
                            realtimeTask.setHostPlayerID(data.getAsJsonObject("game_user").get("id").getAsInt());
                        }
                    }

                    realtimeTask.setTask(task);
                    if (player != null) {
                        if (!lookahead) {
                            lastReassignResponsePlayerId = player.getServerId();
                            lastReassignResponseLiveTaskId = realtimeTask.getTask().getServerId();
                        }
                        Intent intent = new Intent();
                        intent.setAction("uk.co.ixbeza.app.RECEIVED_HOST_REASSIGN_EVENT");
                        intent.putExtra("playerId", player.getServerId());
                        intent.putExtra("liveTaskId", realtimeTask.getTask().getServerId());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }

                    currentRealtimeTask = realtimeTask;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The clientId is parsed as an Integer and matched against player server ids. Removing a
     * player sends RECEIVED_JOIN_EVENT, used here as a player-list-changed signal. If the removed
     * player was host, the host fields and reassigned flag are cleared; for a host-driven task the
     * whole session drops to None. A list left empty, for example after the last of two players
     * leaves, triggers clearTask.
     */
    private void processLeaveEvent(Context context, String clientId) {
            if ( currentRealtimeTask != null) {
                Log.d("WG", "PLAYER COUNT: "+currentRealtimeTask.getPlayers().size());
                Integer indexToRemove = null;
                Player playerToRemove = null;
                int i = 0;
                for (Player player : currentRealtimeTask.getPlayers()) {
                    if (player.getServerId().equals(Integer.valueOf(clientId))) {
                        playerToRemove = player;
                        indexToRemove = i;
                        break;
                    }
                    i++;
                }
                Log.d("WG", "current count: "+currentRealtimeTask.getPlayers().size());
                if ( playerToRemove != null ) {
                    Log.d("WG", "removing player: "+playerToRemove.getName());
                }
                if (indexToRemove != null) {
                    // intValue() makes this remove by position; passing the Integer would call
                    // remove(Object) and match no Player.
                    currentRealtimeTask.getPlayers().remove(indexToRemove.intValue());
                    Log.d("WG", "removed player: "+playerToRemove.getName());
                    Intent intent = new Intent();
                    intent.setAction("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT");
                    intent.putExtra("liveTaskId", currentRealtimeTask.getTask().getServerId());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    if (currentRealtimeTask.getHostPlayerID() != null && currentRealtimeTask.getHostPlayerID().equals(playerToRemove.getServerId())) {
                        // Captured first because the host-driven branch may null
                        // currentRealtimeTask before HOST_LEFT_EVENT is built.
                        Task task = currentRealtimeTask.getTask();
                        currentRealtimeTask.setHostPlayerID(null);
                        currentRealtimeTask.setHostPlayerDate(null);
                        currentRealtimeTask.setReassigned(false);

                        if (currentRealtimeTask.getTask().isHostDriven()) {
                            currentRealtimeTask = null;
                            sessionStatus = TaskSession.TaskSessionNone;
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
                        }

                        Intent hostLeftIntent = new Intent();
                        hostLeftIntent.setAction("uk.co.ixbeza.app.HOST_LEFT_EVENT");
                        hostLeftIntent.putExtra("liveTaskId", task.getServerId());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(hostLeftIntent);
                    }
                }
            }

        // Runs even when nobody was removed, so a task whose list is already empty is cleared here
        // too.
        if (currentRealtimeTask != null && currentRealtimeTask.getPlayers() != null) {
            Log.d("WG", "new count: " + currentRealtimeTask.getPlayers().size());
            if (currentRealtimeTask.getPlayers().isEmpty()) {
                clearTask();
            }
        }
    }

    /**
     * Matches by server id rather than object identity, since the same player can come from the
     * database or from a new findOrCreatePlayerWithData result. Returns true when the player was
     * absent, also when realtimeTask is null and nothing is added; callers send a join broadcast
     * on true.
     */
    private boolean uniqueAddPlayer(Player player, RealtimeTask realtimeTask) {
        Player playerInArray = null;
        if ( realtimeTask != null) {
            for (Player playerInList : realtimeTask.getPlayers()) {
                if (playerInList.getServerId().equals(player.getServerId())) {
                    playerInArray = playerInList;
                    break;
                }
            }
        }

        if (playerInArray == null) {
            if ( realtimeTask != null) {
            realtimeTask.getPlayers().add(player);
            }
            return true;
        }
        return false;
    }

    /**
     * Accepts number and boolean encodings. getAsInt on a JSON true parses the text true, which
     * throws NumberFormatException and falls back to getAsBoolean. Numbers give true only for 1,
     * so 0 and 2 give false. A missing element (null) throws NullPointerException, which
     * propagates to the caller.
     */
    private boolean safeGetAsBoolean(final JsonElement element) {
        try {
            return element.getAsInt() == 1 ? true : false;
        } catch (NumberFormatException e) {
            return element.getAsBoolean();
        }
    }

    /**
     * Looks up the payload's game_user id in the local database, or creates and stores a non-local
     * Player with that id and name. If storing throws SQLException, the unsaved player is still
     * returned. A payload without game_user throws NullPointerException instead.
     */
    private Player findOrCreatePlayerWithData(Message event) {
        JsonObject data = (JsonObject) event.data;
        Player player = PlayerManager.getPlayerByServerId(context, data.getAsJsonObject("game_user").get("id").getAsInt());

        if (player == null) {
            try {
                player = new Player();
                player.setServerId(data.getAsJsonObject("game_user").get("id").getAsInt());
                player.setName(data.getAsJsonObject("game_user").get("name").getAsString());
                player.setLocal(false);
                OpenHelperManager.getHelper(context, DatabaseHelper.class).getPlayerDataDao().create(player);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return player;
    }

    /**
     * Throws AblyException if the device registration cannot be read; its only use is the log line
     * in pushReceiver.
     */
    private String deviceId() throws AblyException {
            return realtime.device().id;
    }

    /**
     * Starts Ably push activation and returns at once; the outcome comes later as the
     * PUSH_ACTIVATE broadcast handled by pushReceiver. Does nothing before the first join, when
     * realtime is still null.
     */
    private void activatePush() {
        try {
            if (realtime == null) return;
            realtime.push.activate();
        } catch (AblyException e) {
            Log.d("WG", "AblyException activating push: " + e.getMessage());
        }
    }

    /**
     * Package-private counterpart of activatePush; it also does nothing while realtime is null,
     * and errors are only logged.
     */
    void deactivatePush() {
        try {
            Log.d("WG","Deactivating Push on device");
            if (realtime == null) return;
            realtime.push.deactivate();
        } catch (AblyException e) {
            Log.d("WG", "AblyException deactivating push: " + e.getMessage());
        }
    }

    /**
     * Registered in join for both actions. A successful activation, with no ErrorInfo in the
     * intent, leads to subscribePush; an error only logs and returns. Incoming push notifications
     * are only logged.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("io.ably.broadcast.PUSH_ACTIVATE".equalsIgnoreCase(intent.getAction())) {
                ErrorInfo err = IntentUtils.getErrorInfo(intent);
                if (err != null) {
                    Log.d("WG", "Error activating push service: " + err);
                    return;
                }
                try {
                    Log.d("WG", "Device is now registered for push with deviceId " + deviceId());
                    subscribePush();
                } catch (AblyException e) {
                    Log.d("WG", "AblyException getting deviceId: " + e);
                }
            } else if (WGFirebaseMessagingService.PUSH_NOTIFICATION_ACTION.equalsIgnoreCase(intent.getAction())) {
                Log.d("WG", "Received Push message");
            }
        }
    };

    /**
     * Orders the merged history oldest first by message timestamp, so joins, answers and presence
     * leaves replay in the order they happened; Long.compare avoids the overflow an int-cast
     * subtraction could cause.
     */
    private static class MessageComparator implements Comparator<BaseMessage> {

        @Override
        public int compare(BaseMessage o1, BaseMessage o2) {
            return Long.compare(o1.timestamp, o2.timestamp);
        }
    }
    //endregion
}

/*
 * Plays live tasks end to end: the app joins LIVE1 as a Red player, and a second realtime client
 * on the team channel acts as the teammate. Every test begins with joinLiveGame, which leaves
 * screen on the main menu and opens the teammate client. teammateSays publishes events as that
 * teammate, and published reads what the app sent back out of the channel history. Each step that
 * can change the UI reassigns screen through AppHost.follow, so screen keeps pointing at the
 * activity on top. pass advances the main looper's clock to run countdowns and timeouts.
 */
package uk.co.ixbeza.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.realtime.ChannelBus;
import io.ably.lib.types.ClientOptions;
import io.ably.lib.types.Message;
import io.ably.lib.types.Param;
import io.ably.lib.types.PresenceMessage;
import stubserver.GameServer;
import stubserver.GameState;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.services.WGFirebaseMessagingService;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.steps.TaskActivity;

/**
 * Live play in the sample game LIVE1, joined as a player of team Red; the team's other player,
 * Red Rovers (201), is played through the realtime channel bus.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayTest {

    /**
     * The team channel the app uses; the teammate client attaches to it, and push subscriptions
     * are checked on it.
     */
    private static final String CHANNEL = "wg:tribe-11";
    /**
     * Client id of this device's player; published and the presence check keep only messages with
     * it.
     */
    private static final String ME = "301";
    /**
     * The teammate's game user in single-quoted JSON, which teammateSays turns into double quotes
     * before parsing.
     */
    private static final String ROVERS = "{'id': 201, 'name': 'Red Rovers'}";

    /**
     * The activity on top, reassigned after each step that can move to another screen.
     */
    private Activity screen;
    private AblyRealtime teammateClient;
    private Channel teammate;

    @Test
    public void joiningConnectsToTheTeamChannelAndOpensLiveTasks() throws Exception {
        joinLiveGame();

        // The first realtime token request must carry id=102 in its query, the same game id the
        // push test sends.
        GameServer.Recorded token = AppHost.server().requests("/api/v1/realtime_tokens").get(0);
        assertTrue(token.query(), token.query().contains("id=102"));
        // Presence history is scanned for an enter by this player, so a later leave does not hide
        // that it joined.
        boolean present = false;
        for (PresenceMessage m : teammate.presence.history(null).items()) {
            present |= m.action == PresenceMessage.Action.enter && ME.equals(m.clientId);
        }
        assertTrue(present);

        openQuizTask("Numeric question");
        assertTrue(screen instanceof TaskActivity);
        assertTrue(texts().contains("Get ready to play together"));
    }

    @Test
    public void theHostStartsTheTaskOnceTheTeammateJoins() throws Exception {
        joinLiveGame();
        openQuizTask("Numeric question");

        // Alone in the waiting room: a count of 1, this player listed as Team, and the start
        // button disabled.
        assertTrue(texts().containsAll(List.of("1", "player", "Team")));
        assertFalse(screen.findViewById(R.id.btnOkay).isEnabled());
        // Opening the task alone announces this player as host of task 22 and publishes exactly
        // one Push event.
        JsonObject joined = published("live_task_joined").get(0);
        assertEquals(22, joined.get("id").getAsInt());
        assertTrue(joined.get("is_host").getAsBoolean());
        assertEquals(1, published("Push").size());

        // The teammate joins as a guest, and the host starts a four-second countdown and publishes
        // live_task_started once.
        teammateSays("live_task_joined", "{'id': 22, 'start_time': 1, 'is_host': false, 'game_user': " + ROVERS + "}");
        assertTrue(texts().contains("Starting in 4 seconds"));
        assertEquals(1, published("live_task_started").size());

        // Five seconds covers the countdown; the question then shows with 0 of 2 answers in.
        pass(Duration.ofSeconds(5));
        assertTrue(texts().toString(), texts().containsAll(List.of("How many ducks on the pond? (two digits)", "Submit (0/2)")));
    }

    @Test
    public void answersAreSharedAndShownOnTheResultScreen() throws Exception {
        joinLiveGame();
        openQuizTask("Numeric question");
        teammateSays("live_task_joined", "{'id': 22, 'start_time': 1, 'is_host': false, 'game_user': " + ROVERS + "}");
        pass(Duration.ofSeconds(5));

        // The two-digit answer takes one field per digit; the first two visible EditTexts get 4
        // and 2.
        List<EditText> fields = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText("4");
        fields.get(1).setText("2");
        tap("Submit (0/2)");
        // This player's own answer lifts the count to 1/2 and is published as a string array
        // marked correct.
        assertTrue(texts().contains("Submit (1/2)"));
        JsonObject answered = published("live_task_answered").get(0);
        assertEquals("[\"4\",\"2\"]", answered.get("answers").toString());
        assertTrue(answered.get("correct").getAsBoolean());

        // The teammate answers 4 and 3, marked wrong; the app shows who submitted, and
        // live_task_progressed then moves to the result screen.
        teammateSays("live_task_answered", "{'id': 221, 'answers': ['4', '3'], 'pretty_answers': ['4', '3'], 'attempts': 1,"
                + " 'correct': false, 'skipped': false, 'has_another_attempt': false, 'game_user': " + ROVERS + "}");
        assertTrue(texts().containsAll(List.of("Red Rovers", "just submitted an answer!")));
        teammateSays("live_task_progressed", "{'id': 221, 'force_progression': false, 'game_user': " + ROVERS + "}");
        assertTrue(texts().toString(), texts().contains("Correct!"));

        // One visible response tile per player; the second is the teammate's, and tapping it shows
        // their wrong answer.
        List<RealtimeResponseView> tiles = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), RealtimeResponseView.class, tiles);
        assertEquals(2, tiles.size());
        tiles.get(1).performClick();
        AppHost.follow(screen, 100);
        assertTrue(texts().toString(), texts().containsAll(List.of("Red Rovers", "Incorrect answered \"4\" and\"3\"")));
    }

    @Test
    public void aTeammateHostsThisPlayerJoinsFromTheBannerAndIsMadeHost() throws Exception {
        joinLiveGame();
        ((MainMenuActivity) screen).onShowTasks();
        teammateSays("live_task_joined", "{'id': 23, 'start_time': 1, 'is_host': true, 'game_user': " + ROVERS + "}");
        assertTrue(texts().contains("A live task is starting. Join now?"));

        tap("Join");
        assertTrue(texts().toString(), texts().containsAll(List.of("This task is led by a host", "2", "players", "Red Rovers", "Team")));
        // Joining someone else's task sends is_host false; tapping Ready then publishes one
        // live_task_progressed.
        assertFalse(published("live_task_joined").get(0).get("is_host").getAsBoolean());
        tap("Ready");
        assertEquals(1, published("live_task_progressed").size());

        teammateSays("live_task_progressed", "{'id': 231, 'force_progression': false, 'game_user': " + ROVERS + "}");
        // After moving on, the teammate hands the host role to game user 301, this player, which
        // restarts the countdown with a host notice.
        teammateSays("live_task_host_reassigned", "{'id': 23, 'is_host': true, 'game_user': {'id': 301, 'name': 'Team'}}");
        assertTrue(texts().toString(), texts().contains("You are the host\n\nStarting in 4 seconds"));
        pass(Duration.ofSeconds(5));
        assertTrue(texts().toString(), texts().containsAll(List.of("You are the host", "What colour is the boathouse?")));
    }

    @Test
    public void whenTheHostLeavesTheWaitingRoomThisPlayerTakesOver() throws Exception {
        joinLiveGame();
        // The teammate enters presence first, so closing its client later takes it out of presence
        // while this player waits.
        teammate.presence.enter(null, null);
        teammateSays("live_task_joined", "{'id': 23, 'start_time': 1, 'is_host': true, 'game_user': " + ROVERS + "}");
        ((MainMenuActivity) screen).onShowTasks();
        tap("Join");
        assertTrue(texts().contains("Red Rovers"));

        teammateClient.close();
        // With the host gone this player is alone and takes over: its newest live_task_joined
        // claims host.
        screen = AppHost.follow(screen, 300);
        assertTrue(texts().toString(), texts().containsAll(List.of("1", "player", "Team")));
        assertFalse(texts().contains("Red Rovers"));
        List<JsonObject> joins = published("live_task_joined");
        assertTrue(joins.get(joins.size() - 1).get("is_host").getAsBoolean());
    }

    @Test
    public void aTeammateLeavingTheWaitingRoomTakesThemOffTheList() throws Exception {
        // An extra Red player, Red Robins (203), added to LIVE1's state before this device joins.
        GameState.Player robins = new GameState.Player();
        robins.id = 203;
        robins.name = "Red Robins";
        robins.tribeId = 1;
        robins.s3Key = "players/red.png";
        robins.locatedAt = robins.startedAt = "2026-12-14T09:00:00Z";
        joinLiveGame(robins);
        openQuizTask("Numeric question");
        teammateSays("live_task_joined", "{'id': 22, 'start_time': 1, 'is_host': false, 'game_user': " + ROVERS + "}");
        assertTrue(texts().toString(), texts().containsAll(List.of("2", "players", "Red Rovers")));
        assertTrue(screen.findViewById(R.id.btnOkay).isEnabled());

        // live_task_left takes the teammate off the list, the count drops back to 1 and the start
        // button is disabled again.
        teammateSays("live_task_left", "{'id': 22, 'game_user': " + ROVERS + "}");
        assertFalse(texts().contains("Red Rovers"));
        assertTrue(texts().containsAll(List.of("1", "player")));
        assertFalse(screen.findViewById(R.id.btnOkay).isEnabled());
    }

    @Test
    public void aSessionNobodyJoinsExpiresAfterTwoMinutes() throws Exception {
        joinLiveGame();
        openQuizTask("Numeric question");

        // Keeps the task activity, because screen moves to the main menu once the session ends.
        Activity task = screen;
        // At 119 seconds the task is still open; the 120th second ends it, clears the session and
        // publishes live_task_left for task 22.
        pass(Duration.ofSeconds(119));
        assertFalse(task.isFinishing());
        pass(Duration.ofSeconds(1));
        assertTrue(task.isFinishing());
        assertTrue(screen instanceof MainMenuActivity);
        assertEquals(RealtimeSessionManager.TaskSession.TaskSessionNone, RealtimeSessionManager.getInstance(screen).getSessionStatus());
        assertEquals(22, published("live_task_left").get(0).get("id").getAsInt());
    }

    @Test
    public void aDroppedConnectionShowsInTheTaskAndMissedEventsArriveOnReconnect() throws Exception {
        joinLiveGame();
        openQuizTask("Numeric question");

        // With the network down the task shows the connection warning, and the teammate's join is
        // not delivered yet.
        AblyRealtime.setNetworkUp(false);
        screen = AppHost.follow(screen, 100);
        assertTrue(texts().containsAll(List.of("Poor connection", "Turn on mobile data or Wi-Fi")));
        teammateSays("live_task_joined", "{'id': 22, 'start_time': 1, 'is_host': false, 'game_user': " + ROVERS + "}");
        assertFalse(texts().contains("Red Rovers"));

        // Once the network is back the missed join arrives and starts the countdown.
        AblyRealtime.setNetworkUp(true);
        screen = AppHost.follow(screen, 300);
        assertFalse(texts().contains("Poor connection"));
        assertTrue(texts().toString(), texts().contains("Starting in 4 seconds"));
    }

    @Test
    public void pushReachesTheAppThroughTheChannelSubscriptionAndTheMessagingService() throws Exception {
        joinLiveGame();
        // The app's client id is registered for push on the team channel.
        assertTrue(ChannelBus.pushSubscribers(CHANNEL).contains(ME));

        List<Intent> received = new ArrayList<>();
        // Collects the local broadcasts the messaging service sends for each push it handles.
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(WGFirebaseMessagingService.PUSH_NOTIFICATION_ACTION));
        // A notification message as the service receives it: gcm.notification keys for title and
        // body plus a game data field.
        Intent message = new Intent().putExtra("gcm.notification.title", "Live task")
                .putExtra("gcm.notification.body", "Start the live task now?").putExtra("game", "102");
        // Runs the service on that intent, then idles the main looper so the broadcast is
        // delivered.
        Robolectric.buildService(WGFirebaseMessagingService.class, message).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one broadcast, with title, body and game carried into plain extras.
        assertEquals(1, received.size());
        assertEquals("Live task", received.get(0).getStringExtra("title"));
        assertEquals("Start the live task now?", received.get(0).getStringExtra("body"));
        assertEquals("102", received.get(0).getStringExtra("game"));
    }

    /** Joins LIVE1 from launch as a player of Red, through the tutorial, until the realtime channel is up. */
    private void joinLiveGame(GameState.Player... otherPlayers) throws Exception {
        // A new LIVE1 is loaded from the stubs/server data with the extra players added, and it
        // replaces the server's game, so each test starts from the same state.
        GameState.Game live = new GameState(Path.of("stubs/server")).games.get("LIVE1");
        live.players.addAll(List.of(otherPlayers));
        AppHost.server().state().games.put("LIVE1", live);
        // The device plays the game's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        screen = AppHost.launch();
        ((TextView) screen.findViewById(R.id.gameCodeEditText)).setText("LIVE1");
        screen.findViewById(R.id.btnNext).performClick();
        tap("Red");
        tap("I'm a player");
        tap("Join game");
        // The tutorial is reached once a doneButton exists; this waits up to 20 seconds.
        assertTrue(AppHost.waitFor(() -> (screen = AppHost.follow(screen, 100)).findViewById(R.id.doneButton) != null, 20000));
        screen.findViewById(R.id.doneButton).performClick();
        // The realtime channel comes up as the main menu opens; the team's players come with the first stream.
        assertTrue(AppHost.waitFor(() -> RealtimeSessionManager.getInstance(screen = AppHost.follow(screen, 100)).isConnected()
                && GameManager.getInstance(screen).getLastStreamResponse() != null, 20000));
        // The teammate's own client, id 201 as Red Rovers; the tests publish, read history and use
        // presence through it.
        ClientOptions options = new ClientOptions();
        options.clientId = "201";
        teammateClient = new AblyRealtime(options);
        teammate = teammateClient.channels.get(CHANNEL);
    }

    /**
     * Main menu to task list, then the Quiz trail group, then the named task.
     */
    private void openQuizTask(String name) {
        ((MainMenuActivity) screen).onShowTasks();
        tap("Quiz trail");
        tap(name);
    }

    /**
     * Waits up to 20 seconds for the text on the top screen, taps it, then follows the app for 300
     * ms to the screen the tap leads to.
     */
    private void tap(String text) {
        assertTrue(text, AppHost.waitFor(() -> AppHost.texts(screen = AppHost.follow(screen, 100)).contains(text), 20000));
        assertTrue(text, AppHost.tap(screen, text));
        screen = AppHost.follow(screen, 300);
    }

    private List<String> texts() {
        return AppHost.texts(screen);
    }

    /** Red Rovers publishes on the team channel. */
    private void teammateSays(String name, String json) {
        // Every single quote becomes a double quote, so the JSON must not hold apostrophes in its
        // strings; publishing with client id 201 makes the message come from the teammate.
        ChannelBus.publish(CHANNEL, name, JsonParser.parseString(json.replace('\'', '"')), "201");
        screen = AppHost.follow(screen, 300);
    }

    /** What this player published on the team channel under that name, oldest first. */
    private List<JsonObject> published(String name) throws Exception {
        // Reads the channel history oldest first and keeps messages of that name from this player;
        // one with no data counts as an empty object.
        List<JsonObject> found = new ArrayList<>();
        for (Message m : teammate.history(new Param[]{new Param("direction", "forwards")}).items()) {
            if (name.equals(m.name) && ME.equals(m.clientId)) {
                found.add(m.data == null ? new JsonObject() : JsonParser.parseString(String.valueOf(m.data)).getAsJsonObject());
            }
        }
        return found;
    }

    /**
     * Advances the main looper's clock so timers due in that time run, then follows to the top
     * screen.
     */
    private void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        screen = AppHost.follow(screen, 300);
    }

    /**
     * Depth-first walk in layout order; only each view's own visibility is checked, so a visible
     * child of a hidden group is still collected.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }
}

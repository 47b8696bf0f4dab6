/*
 * Robolectric tests of RealtimeSessionManager on game LIVE1. Each test launches the app, joins as
 * a team Red player whose client id on the channel is 301, then plays the teammate by publishing
 * on the team channel through ChannelBus as client 201 and checks the session status, the current
 * realtime task and what this player published back. launchLiveGame must run before joinLiveGame,
 * and the screen field is reassigned after each step so it always points at the activity in front.
 */
package uk.co.ixbeza.app.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
import stubserver.GameState;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.managers.RealtimeSessionManager.TaskSession;

/**
 * The realtime session rules, on the LIVE1 team channel of a player of team Red; the team's other
 * player, Red Rovers (201), is played through the channel bus.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeSessionManagerTest {

    /**
     * Every event in these tests goes over this channel, and published() reads its history to see
     * what this player sent.
     */
    private static final String CHANNEL = "wg:tribe-11";
    /**
     * Written with single quotes for readability; teammateSays turns them into double quotes
     * before parsing.
     */
    private static final String ROVERS = "{'id': 201, 'name': 'Red Rovers'}";

    private Activity screen;
    private RealtimeSessionManager session;
    private Channel teammate;

    @Test
    public void historyFromBeforeTheAttachIsAppliedInTimeOrder() throws Exception {
        launchLiveGame();
        // Before this player is on the channel, Red Rovers comes and goes, then hosts task 22.
        AblyRealtime rovers = client("201");
        rovers.channels.get(CHANNEL).presence.enter(null, null);
        // Runs queued main-thread work so the presence enter is handled before the client closes.
        shadowOf(Looper.getMainLooper()).idle();
        rovers.close();
        // Published before this player joins, so the app can only learn of it from the channel's
        // history once it attaches.
        teammateSays("live_task_joined", "{'id': 22, 'start_time': 1, 'is_host': true, 'game_user': " + ROVERS + "}");

        joinLiveGame();
        // The join from history leaves this player being asked to join, with the teammate as host
        // and first player.
        assertEquals(TaskSession.TaskSessionAsked, session.getSessionStatus());
        assertEquals(Integer.valueOf(201), session.getCurrentRealtimeTask().getHostPlayerID());
        assertEquals("Red Rovers", session.getCurrentRealtimeTask().getPlayers().get(0).getName());
    }

    @Test
    public void eventsAlreadyHandledAreDroppedWhenTheChannelIsReplayedAgain() throws Exception {
        launchLiveGame();
        joinLiveGame();
        teammateSays("live_task_joined", "{'id': 22, 'start_time': 1, 'is_host': true, 'game_user': " + ROVERS + "}");
        assertEquals(TaskSession.TaskSessionAsked, session.getSessionStatus());

        // The stuck-task exit: the task is cleared and the session reconnects, replaying history.
        Player player = GameManager.getInstance(screen).getCurrentPlayer();
        // Clear, stop, then join is the reconnect sequence under test; after it the channel's
        // history is replayed, and the join with start time 1 must not ask this player again.
        session.clearTask();
        session.stop();
        session.join(screen, player);
        assertTrue(AppHost.waitFor(() -> session.isConnected(), 20000));
        screen = AppHost.follow(screen, 300);
        // The replayed start-time-1 join is dropped as already handled, so the session stays at
        // None with no task.
        assertEquals(TaskSession.TaskSessionNone, session.getSessionStatus());
        assertNull(session.getCurrentRealtimeTask());

        // The same task with a new start time 2 counts as a new event, so the player is asked
        // again.
        teammateSays("live_task_joined", "{'id': 22, 'start_time': 2, 'is_host': true, 'game_user': " + ROVERS + "}");
        assertEquals(TaskSession.TaskSessionAsked, session.getSessionStatus());
    }

    @Test
    public void aJoinedPlayerIsNotAskedAgainAndTheLaterHostStartWins() throws Exception {
        launchLiveGame();
        joinLiveGame();
        // This player starts task 22 itself and becomes host under its own id 301.
        session.startOrJoinLiveTask(TaskManager.getTaskForServerId(screen, 22));
        assertEquals(TaskSession.TaskSessionJoined, session.getSessionStatus());
        assertEquals(Integer.valueOf(301), session.getCurrentRealtimeTask().getHostPlayerID());

        // Sixty seconds after now, later than this player's own start, so the test expects the
        // teammate to take over as host while this player stays joined.
        long later = System.currentTimeMillis() / 1000 + 60;
        teammateSays("live_task_joined", "{'id': 22, 'start_time': " + later + ", 'is_host': true, 'game_user': " + ROVERS + "}");
        assertEquals(TaskSession.TaskSessionJoined, session.getSessionStatus());
        assertEquals(Integer.valueOf(201), session.getCurrentRealtimeTask().getHostPlayerID());

        // An earlier start from player 202 does not displace host 201, but 202 is still added,
        // bringing the player list to 3.
        teammateSays("live_task_joined", "{'id': 22, 'start_time': 1, 'is_host': true, 'game_user': {'id': 202, 'name': 'Blue Jays'}}");
        assertEquals(Integer.valueOf(201), session.getCurrentRealtimeTask().getHostPlayerID());
        assertEquals(3, session.getCurrentRealtimeTask().getPlayers().size());
    }

    @Test
    public void aStepStartedBeforeThisPlayerJoinedExpiresTheSession() throws Exception {
        launchLiveGame();
        joinLiveGame();
        teammateSays("live_task_joined", "{'id': 22, 'start_time': 1, 'is_host': true, 'game_user': " + ROVERS + "}");

        // The teammate starts step 221 while this player has only been asked; the session must
        // expire and this player must publish exactly one live_task_left.
        teammateSays("live_task_started", "{'id': 221, 'game_user': " + ROVERS + "}");
        assertEquals(TaskSession.TaskSessionExpired, session.getSessionStatus());
        assertEquals(1, published("live_task_left").size());
    }

    @Test
    public void theHostLeavingEndsAHostLedSessionButNotAnAllPlayerOne() throws Exception {
        launchLiveGame();
        joinLiveGame();
        // Task 23 is expected to end when its host leaves: status back to None and no current
        // task.
        teammateSays("live_task_joined", "{'id': 23, 'start_time': 1, 'is_host': true, 'game_user': " + ROVERS + "}");
        session.startOrJoinLiveTask(TaskManager.getTaskForServerId(screen, 23));
        teammateSays("live_task_left", "{'id': 23, 'game_user': " + ROVERS + "}");
        assertEquals(TaskSession.TaskSessionNone, session.getSessionStatus());
        assertNull(session.getCurrentRealtimeTask());

        // Task 22 is expected to carry on when the host leaves: this player stays joined, the host
        // id is cleared and one player remains.
        teammateSays("live_task_joined", "{'id': 22, 'start_time': 2, 'is_host': true, 'game_user': " + ROVERS + "}");
        session.startOrJoinLiveTask(TaskManager.getTaskForServerId(screen, 22));
        teammateSays("live_task_left", "{'id': 22, 'game_user': " + ROVERS + "}");
        assertEquals(TaskSession.TaskSessionJoined, session.getSessionStatus());
        assertNull(session.getCurrentRealtimeTask().getHostPlayerID());
        assertEquals(1, session.getCurrentRealtimeTask().getPlayers().size());
    }

    @Test
    public void onlyAHostWhoseSessionNobodyTookOverExpires() throws Exception {
        launchLiveGame();
        joinLiveGame();
        session.startOrJoinLiveTask(TaskManager.getTaskForServerId(screen, 22));
        // This player hosts task 22, then the teammate's later start makes the teammate host.
        long later = System.currentTimeMillis() / 1000 + 60;
        teammateSays("live_task_joined", "{'id': 22, 'start_time': " + later + ", 'is_host': true, 'game_user': " + ROVERS + "}");

        // Lets three minutes of scheduled main-thread work run; since another player took over as
        // host, this player's session must neither expire nor publish live_task_left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        screen = AppHost.follow(screen, 300);
        assertEquals(TaskSession.TaskSessionJoined, session.getSessionStatus());
        assertTrue(published("live_task_left").isEmpty());
    }

    /** Launches the app with a fresh LIVE1 on the stand-in server. */
    private void launchLiveGame() throws Exception {
        // Puts a fresh LIVE1, read from the stubs/server files, into the running server's state,
        // replacing whatever earlier tests changed.
        AppHost.server().state().games.put("LIVE1", new GameState(Path.of("stubs/server")).games.get("LIVE1"));
        screen = AppHost.launch();
        // The teammate's channel is opened here so published() can read the history through it.
        teammate = client("201").channels.get(CHANNEL);
    }

    /** Joins LIVE1 as a player of Red, through the tutorial, until the realtime channel is up. */
    private void joinLiveGame() {
        ((TextView) screen.findViewById(R.id.gameCodeEditText)).setText("LIVE1");
        screen.findViewById(R.id.btnNext).performClick();
        // Taps team, role and join in turn, waiting up to 20 seconds for each label; screen is
        // reassigned inside the lambda so the wait follows new activities.
        for (String text : new String[]{"Red", "I'm a player", "Join game"}) {
            assertTrue(text, AppHost.waitFor(() -> AppHost.texts(screen = AppHost.follow(screen, 100)).contains(text), 20000));
            AppHost.tap(screen, text);
        }
        assertTrue(AppHost.waitFor(() -> (screen = AppHost.follow(screen, 100)).findViewById(R.id.doneButton) != null, 20000));
        screen.findViewById(R.id.doneButton).performClick();
        // The realtime channel comes up as the main menu opens; the team's players come with the first stream.
        assertTrue(AppHost.waitFor(() -> RealtimeSessionManager.getInstance(screen = AppHost.follow(screen, 100)).isConnected()
                && GameManager.getInstance(screen).getLastStreamResponse() != null, 20000));
        // Lets the main menu settle before the session is taken.
        screen = AppHost.follow(screen, 300);
        // The tests keep using this instance throughout, including after its own stop and join
        // calls.
        session = RealtimeSessionManager.getInstance(screen);
    }

    /**
     * The client id is what the channel records as the sender, which published() filters on.
     */
    private static AblyRealtime client(String clientId) throws Exception {
        ClientOptions options = new ClientOptions();
        options.clientId = clientId;
        return new AblyRealtime(options);
    }

    /** Red Rovers publishes on the team channel. */
    private void teammateSays(String name, String json) {
        // The quote swap makes the test JSON valid; the message goes out as client 201, and
        // following the screen for 300 ms gives the app time to handle it.
        ChannelBus.publish(CHANNEL, name, JsonParser.parseString(json.replace('\'', '"')), "201");
        screen = AppHost.follow(screen, 300);
    }

    /** The messages this player published on the team channel under that name. */
    private List<Message> published(String name) throws Exception {
        List<Message> found = new ArrayList<>();
        // Reads the whole history oldest first through the teammate's channel and keeps the
        // messages with this name sent by client 301, this test's player.
        for (Message m : teammate.history(new Param[]{new Param("direction", "forwards")}).items()) {
            if (name.equals(m.name) && "301".equals(m.clientId)) found.add(m);
        }
        return found;
    }
}

package uk.co.ixbeza.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import stubserver.GameServer;
import stubserver.GameState;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.managers.GameManager;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void enteringTheGameJoinsInTheBackgroundPollsTheStreamAndShowsItsEvents() {
        MainMenuActivity activity = InGame.enter("DEMO1");
        awaitFirstPoll();

        GameServer.Recorded stream = AppHost.server().requests("/api/v1/games/stream").get(0);
        assertEquals(1, AppHost.server().requests("/api/v1/games/join").size());
        List<GameState.Player> players = AppHost.server().state().game("DEMO1").players;
        GameState.Player me = players.get(players.size() - 1);
        assertTrue(stream.query().contains("auth_token=" + me.token));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(List.of("game_101", "user_" + me.id)));
        String clock = ((TextView) activity.findViewById(R.id.timer)).getText().toString();
        assertTrue(clock, clock.matches("01:5\\d:\\d\\d"));
        assertEquals(View.GONE, activity.findViewById(R.id.gameStatus).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.logo)).getDrawable());

        sendMessage("Meet at the bandstand");
        InGame.elapse(Duration.ofSeconds(30));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(activity).contains("Meet at the bandstand"), 10000));
        assertEquals(2, AppHost.server().requests("/api/v1/games/stream").size());
    }

    @Test
    public void relaunchingWithAGameInProgressGoesStraightBackIn() {
        InGame.enter("DEMO1");
        awaitFirstPoll();
        // The server keeps its state over the relaunch; only what comes after counts.
        AppHost.server().clearRequests();

        Activity relaunched = AppHost.launch();

        assertTrue(relaunched instanceof MainMenuActivity);
        assertTrue(AppHost.waitFor(() -> !AppHost.server().requests("/api/v1/games/stream").isEmpty(), 15000));
        assertTrue(AppHost.server().requests("/api/v1/games/join").isEmpty());
    }

    /** A game master's message that the teams must acknowledge, from the server's stream. */
    private static void sendMessage(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("id", 1000 + text.length());
        message.addProperty("text", text);
        message.addProperty("acknowledgement", true);
        JsonObject parameters = new JsonObject();
        parameters.add("message", message);
        AppHost.server().state().game("DEMO1").addEvent("messaged", 900, parameters, null, true);
    }

    /** Waits until the first stream response has been applied. */
    private static void awaitFirstPoll() {
        assertTrue(AppHost.waitFor(() -> GameManager.getInstance(AppHost.app()).getLastStreamResponse() != null, 15000));
    }
}

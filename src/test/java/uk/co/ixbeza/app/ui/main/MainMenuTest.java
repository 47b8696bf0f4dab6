/*
 * Covers the in-game shell a player reaches through InGame.enter: the background join and stream
 * polling, relaunch, the outdoor map, location unlocks, battery warnings, the game clock,
 * coachmarks and content updates. Tests change DEMO1's state on the server before or after
 * entering, then wait on screen texts, recorded requests or GameManager's state. The helpers at
 * the end play the start-line welcome task, get the map, queue a game master message on the stream
 * and wait for the first stream response.
 */
package uk.co.ixbeza.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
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

        // me is the last player in DEMO1's list, the one this join appended, and the first stream
        // poll must carry its token.
        GameServer.Recorded stream = AppHost.server().requests("/api/v1/games/stream").get(0);
        assertEquals(1, AppHost.server().requests("/api/v1/games/join").size());
        List<GameState.Player> players = AppHost.server().state().game("DEMO1").players;
        GameState.Player me = players.get(players.size() - 1);
        assertTrue(stream.query().contains("auth_token=" + me.token));
        // Messaging topics for the game and for this player's id must both be subscribed.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(List.of("game_101", "user_" + me.id)));
        String clock = ((TextView) activity.findViewById(R.id.timer)).getText().toString();
        // The clock must read between 01:50:00 and 01:59:59.
        assertTrue(clock, clock.matches("01:5\\d:\\d\\d"));
        assertEquals(View.GONE, activity.findViewById(R.id.gameStatus).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.logo)).getDrawable());

        // The message is queued on the server; letting 30 seconds of clock pass brings the second
        // stream poll, which delivers it.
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

        // With the game saved, a second launch opens the main menu directly and polls again
        // without a new join.
        Activity relaunched = AppHost.launch();

        assertTrue(relaunched instanceof MainMenuActivity);
        assertTrue(AppHost.waitFor(() -> !AppHost.server().requests("/api/v1/games/stream").isEmpty(), 15000));
        assertTrue(AppHost.server().requests("/api/v1/games/join").isEmpty());
    }

    @Test
    public void theOutdoorMapShowsAPinForEachTaskGroupPlacedOnIt() {
        MainMenuActivity activity = InGame.enter("DEMO1");
        // Switches the map mode toggle and picks Map from what it offers.
        activity.findViewById(R.id.mapCycleToggle).performClick();
        AppHost.follow(activity, 200);
        assertTrue(AppHost.tap(activity, "Map"));
        AppHost.follow(activity, 500);

        List<String> pins = new ArrayList<>();
        // Only markers tagged with an Integer count as task group pins; each is listed as title
        // and latitude.
        for (Marker marker : googleMap(activity).getMarkers()) {
            if (marker.getTag() instanceof Integer) pins.add(marker.getTitle() + " " + marker.getPosition().latitude);
        }
        assertEquals(List.of("Lakeside 51.5014"), pins);
    }

    @Test
    public void walkingToAPlaceOnTheMapUnlocksItsTasks() {
        MainMenuActivity activity = InGame.enter("DEMO1");
        // Lakeside's coordinates; setting them as the device location must unlock task group 14.
        android.location.Location lakeside = new android.location.Location("gps");
        lakeside.setLatitude(51.5014);
        lakeside.setLongitude(-0.1228);

        LocationServices.setLocation(lakeside);

        assertTrue(AppHost.waitFor(() -> AppHost.texts(activity).containsAll(List.of("New tasks are available", "Show tasks")), 10000));
        assertTrue(AppHost.waitFor(() -> AppHost.server().requests("/api/v1/games/unlock").stream()
                .anyMatch(r -> r.body().contains("\"task_group_id\":\"14\"")), 10000));
    }

    @Test
    public void aLowBatteryOffersToTransferTheGameToAnotherDevice() {
        MainMenuActivity activity = InGame.enter("DEMO1");

        // At 15% the app prompts for a transfer and saves BATTERY_LEVEL_LOW.
        AppHost.setBattery(15);

        assertTrue(AppHost.waitFor(() -> AppHost.texts(activity).contains("Battery low. Transfer the game to another device?"), 10000));
        assertTrue(AppHost.app().getSharedPreferences("WG_PREFS", 0).getBoolean("BATTERY_LEVEL_LOW", false));
        assertTrue(AppHost.tap(activity, "Transfer"));
        assertTrue(AppHost.follow(activity, 500) instanceof LowBattTransferActivity);
    }

    @Test
    public void whenTheTimeRunsOutTheGameFinishes() {
        // The finish is four minutes from now in whole seconds, so five minutes of clock run past
        // it.
        AppHost.server().state().game("DEMO1").json.addProperty("finish",
                java.time.Instant.now().plusSeconds(240).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        MainMenuActivity activity = InGame.enter("DEMO1");

        InGame.elapse(Duration.ofMinutes(5));

        Activity finished = InGame.until(activity, a -> a instanceof GameFinishedActivity);
        assertTrue(AppHost.texts(finished).contains("Thanks for playing!"));
        // The clock on the main menu, still behind the finished screen, stops at zero.
        assertEquals("00:00:00", ((TextView) activity.findViewById(R.id.timer)).getText().toString());
    }

    @Test
    public void firstEntryShowsTheCoachmarksAndHoldsTheCardsUntilTheyEnd() {
        // With coachmark on, the first entry opens the walkthrough, which holds back the message
        // card until it ends.
        AppHost.server().state().game("DEMO1").json.addProperty("coachmark", true);
        MainMenuActivity activity = InGame.enter("DEMO1");
        assertTrue(AppHost.waitFor(() -> AppHost.texts(activity).contains("Open the menu"), 10000));
        awaitFirstPoll();
        sendMessage("Meet at the bandstand");
        InGame.elapse(Duration.ofSeconds(30));
        // The second poll has delivered the message, yet it stays hidden while the coachmarks are
        // up.
        assertTrue(AppHost.waitFor(() -> AppHost.server().requests("/api/v1/games/stream").size() > 1, 10000));
        AppHost.follow(activity, 500);
        assertFalse(AppHost.texts(activity).contains("Meet at the bandstand"));

        // Next moves to the clock's coachmark and Finish ends the walkthrough, after which the
        // held message shows.
        assertTrue(AppHost.tap(activity, "Next"));
        InGame.frames(activity);
        assertTrue(AppHost.texts(activity).contains("Time left in the game"));
        assertTrue(AppHost.tap(activity, "Finish"));
        InGame.frames(activity);

        assertFalse(AppHost.texts(activity).contains("Time left in the game"));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(activity).contains("Meet at the bandstand"), 5000));
    }

    @Test
    public void aNewerVersionOfTheGameIsTakenByJoiningItAgain() {
        InGame.enter("DEMO1");
        awaitFirstPoll();
        // DEMO1 goes to version 2 after the join; me is the player this device joined as.
        GameState.Game demo = AppHost.server().state().game("DEMO1");
        demo.json.addProperty("version", 2);
        GameState.Player me = demo.players.get(demo.players.size() - 1);
        AppHost.server().clearRequests();

        // The check runs as the game comes back on screen, here at the next start of the app.
        Activity activity = AppHost.launch();
        assertTrue(AppHost.waitFor(() -> AppHost.texts(activity).contains("New game content is available."), 10000));
        // Update starts a rejoin, which the test walks through the join screen and the tutorial.
        assertTrue(AppHost.tap(activity, "Update"));

        Activity join = InGame.until(activity, a -> AppHost.texts(a).contains("Join game") && a.findViewById(R.id.btnJoinGame).isEnabled());
        AppHost.tap(join, "Join game");
        Activity tutorial = InGame.until(join, a -> a.findViewById(R.id.doneButton) != null);
        tutorial.findViewById(R.id.doneButton).performClick();
        InGame.until(tutorial, a -> a instanceof MainMenuActivity);
        awaitFirstPoll();
        assertEquals(2, GameManager.getInstance(AppHost.app()).getCurrentGame().getVersion());
        // The same team is back in, by its rejoin pin.
        assertEquals(1, AppHost.server().requests("/api/v1/games/join").size());
        // No player was added: the list's last entry is still me, and the app's current player has
        // its id.
        assertEquals(me, demo.players.get(demo.players.size() - 1));
        assertEquals(Integer.valueOf(me.id), GameManager.getInstance(AppHost.app()).getCurrentPlayer().getServerId());
    }

    @Test
    public void anUpdateThatMayBeSkippedKeepsTheGameAsItIs() {
        InGame.enter("DEMO1");
        awaitFirstPoll();
        // permit_skip lets the player tap Skip: the same screen stays, the game stays at version 1
        // and no UPDATE_CODE is saved.
        AppHost.server().state().game("DEMO1").json.addProperty("version", 2);
        AppHost.server().state().game("DEMO1").json.addProperty("permit_skip", true);

        Activity activity = AppHost.launch();
        assertTrue(AppHost.waitFor(() -> AppHost.texts(activity).contains("New game content is available."), 10000));
        assertTrue(AppHost.tap(activity, "Skip"));

        assertTrue(AppHost.follow(activity, 1000) == activity && !activity.isFinishing());
        assertEquals(1, GameManager.getInstance(AppHost.app()).getCurrentGame().getVersion());
        assertEquals("", AppHost.app().getSharedPreferences("WG_PREFS", 0).getString("UPDATE_CODE", ""));
    }

    @Test
    public void anAlertRaisedAsATaskEndsReachesTheCards() {
        // Finishing one group brings the museum door's group into play.
        AppHost.server().state().game("DEMO1").group(5).addProperty("visibility_criteria_after_n_task_groups", 1);
        MainMenuActivity activity = InGame.enter("DEMO1");

        playTheWelcomeTask(activity);

        assertTrue(AppHost.waitFor(() -> AppHost.texts(activity).contains("New task groups unlocked"), 5000));
    }

    @Test
    public void aCriticalBatteryForcesTheTransferOnceATaskEnds() {
        // With forced rejoin on and the battery at 9%, the prompt after the task has no Later
        // option.
        AppHost.server().state().game("DEMO1").json.addProperty("force_rejoin_on_low_battery", true);
        MainMenuActivity activity = InGame.enter("DEMO1");
        AppHost.setBattery(9);

        playTheWelcomeTask(activity);

        assertTrue(AppHost.waitFor(() -> AppHost.texts(activity).containsAll(List.of("Battery critically low", "Transfer game")), 5000));
        assertTrue(AppHost.tap(activity, "Transfer game"));
        Activity transfer = InGame.until(activity, a -> a instanceof LowBattTransferActivity);
        assertFalse(AppHost.texts(transfer).contains("Later"));
    }

    /** From the task list: the start line's two-page welcome, read to the end. */
    private static void playTheWelcomeTask(MainMenuActivity activity) {
        InGame.openDrawer(activity);
        assertTrue(InGame.tapDrawerRow(activity, "Tasks"));
        // The group row may take a moment to appear, so the tap is retried for up to 10 seconds.
        assertTrue(AppHost.waitFor(() -> AppHost.tap(activity, "Start line"), 10000));
        AppHost.follow(activity, 200);
        assertTrue(AppHost.tap(activity, "Welcome"));
        Activity task = InGame.until(activity, a -> AppHost.texts(a).contains("Next"));
        AppHost.tap(task, "Next");
        task = InGame.until(task, a -> AppHost.texts(a).contains("Done"));
        AppHost.tap(task, "Done");
        // Ends once the same main menu instance is on top again.
        InGame.until(task, a -> a == activity);
    }

    private static GoogleMap googleMap(MainMenuActivity activity) {
        // getMapAsync hands the map over by callback, so a one-element array carries it out of the
        // lambda; the follow gives the callback time to run, and null is returned if it has not.
        GoogleMap[] map = new GoogleMap[1];
        for (Fragment child : activity.getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT").getChildFragmentManager().getFragments()) {
            if (child instanceof SupportMapFragment) ((SupportMapFragment) child).getMapAsync(m -> map[0] = m);
        }
        AppHost.follow(activity, 100);
        return map[0];
    }

    /** A game master's message that the teams must acknowledge, from the server's stream. */
    private static void sendMessage(String text) {
        JsonObject message = new JsonObject();
        // The id is 1000 plus the text's length, so texts of different lengths get different ids.
        message.addProperty("id", 1000 + text.length());
        message.addProperty("text", text);
        message.addProperty("acknowledgement", true);
        JsonObject parameters = new JsonObject();
        parameters.add("message", message);
        AppHost.server().state().game("DEMO1").addEvent("messaged", 900, parameters, null, true);
    }

    /** Waits until the first stream response has been applied. */
    private static void awaitFirstPoll() {
        // Waits up to 15 seconds.
        assertTrue(AppHost.waitFor(() -> GameManager.getInstance(AppHost.app()).getLastStreamResponse() != null, 15000));
    }
}

/*
 * Drives the app's join flow end to end under Robolectric. Each test launches the code screen
 * through AppHost, enters a game code by typing, scanning or a link, then waits for the join or
 * login screen. From there it picks a team or role, waits for the game's files, and pages through
 * the tutorial into the main menu. Some tests change a game's JSON or limits on the server state
 * before the code is entered, so the app loads that setup. Results are checked against the last
 * recorded join request, the app's shared preferences and the server's GameState. Helpers poll
 * with AppHost.follow and waitFor, so looper-driven screen changes and background downloads have
 * time to land.
 */
package uk.co.ixbeza.app.ui.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.GameServer;
import stubserver.GameState;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.pre_step.VideoPopupActivity;

/** Joining a game from the code screen to the game's main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class JoinGameTest {

    @Test
    public void typedCodeJoinsTheChosenTeamThroughTheTutorialIntoTheGame() throws Exception {
        // The code does not start with USERS, so enterCode waits for the join screen rather than
        // the login screen.
        Activity join = enterCode(AppHost.launch(), "DEMO1");
        assertTrue(AppHost.texts(join).containsAll(List.of("Red", "Blue", "Green")));
        tap(join, "Red");
        tap(join, "I'm a player");
        nameTeam(join, "Otters");

        Activity tutorial = until(tapJoin(join), TutorialActivity.class);
        // Continue is not offered on the first tutorial page. Setting the pager to its last item
        // (count minus one) and following for 100 ms makes it appear.
        assertFalse(AppHost.texts(tutorial).contains("Continue"));
        ViewPager pager = tutorial.findViewById(R.id.tutorialPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHost.follow(tutorial, 100);
        tap(tutorial, "Continue");
        assertTrue(until(tutorial, MainMenuActivity.class) instanceof MainMenuActivity);

        // joinRequest parses only the most recent join body, so it reflects the last tap of Join
        // game.
        JsonObject player = joinRequest().getAsJsonObject("player");
        assertEquals("Otters", player.get("name").getAsString());
        // The request carries the team as the string "4821", while the server-side player read
        // below is checked for tribeId 1.
        assertEquals("4821", player.get("tribe_id").getAsString());
        assertFalse(player.get("captain").getAsBoolean());
        // The flag is written after navigation, so it is polled for up to 10 seconds rather than
        // read once.
        assertTrue(AppHost.waitFor(() -> prefs().getBoolean("GAME_IN_PROGRESS", false), 10000));
        GameState.Player joined = serverPlayer("DEMO1", "Otters");
        assertEquals(1, joined.tribeId);
        assertNotNull(joined.token);
    }

    @Test
    public void unknownCodeShowsTheGameNotFoundAlert() {
        Activity access = AppHost.launch();
        typeCode(access, "NOPE");
        assertTrue(waitForText(access, "Game not found"));
        // After following for 300 ms the current activity is still the code screen, so the alert
        // does not navigate away.
        assertTrue(AppHost.follow(access, 300) instanceof AccessActivity);
    }

    @Test
    public void playerOfALoginGameLogsInBeforeJoining() throws Exception {
        // The USERS prefix makes enterCode wait for LoginActivity instead of JoinActivity.
        Activity login = enterCode(AppHost.launch(), "USERS1");
        assertTrue(login instanceof LoginActivity);

        typeInto(login, R.id.gameCodeEditText, "nobody");
        login.findViewById(R.id.btnNext).performClick();
        assertTrue(waitForText(login, "Setup unsuccessful"));
        // The alert is dismissed before the second attempt so its button does not hide the Next
        // tap.
        tap(login, "OK");

        typeInto(login, R.id.gameCodeEditText, "player1");
        login.findViewById(R.id.btnNext).performClick();
        Activity join = until(login, JoinActivity.class);
        tap(join, "Blue");
        tap(join, "I'm a player");
        finishTutorial(tapJoin(join));

        JsonObject player = joinRequest().getAsJsonObject("player");
        assertEquals("player1", player.get("auth_identifier").getAsString());
        assertEquals("auth-501", player.get("auth_token").getAsString());
        // TEAM_ID defaults to 0, so the poll only succeeds once 501 has been stored.
        assertTrue(AppHost.waitFor(() -> prefs().getInt("TEAM_ID", 0) == 501, 10000));
    }

    @Test
    public void teamCodeEntryJoinsTheTeamWithThatCode() {
        Activity access = AppHost.launch();
        // The change is made before the code is entered, so the game config the app loads has team
        // selection turned off.
        game("DEMO1").json.addProperty("tribe_selection_enabled", false);
        Activity join = enterCode(access, "DEMO1");

        // "0000" matches no team, so after 300 ms the captain option is still showing. "7356" is
        // expected to select Blue and enable Join game.
        typeInto(join, R.id.txt_pin_entry, "0000");
        AppHost.follow(join, 300);
        assertTrue(AppHost.texts(join).contains("Become captain"));
        typeInto(join, R.id.txt_pin_entry, "7356");
        assertTrue(waitForText(join, "Join game"));
        assertTrue(AppHost.texts(join).contains("Blue"));
    }

    @Test
    public void captainJoinsWithoutATeamAndTheServerGivesOne() throws Exception {
        Activity access = AppHost.launch();
        game("DEMO1").json.addProperty("tribe_selection_enabled", false);
        Activity join = enterCode(access, "DEMO1");
        tap(join, "Become captain");
        tap(join, "Confirm");
        nameTeam(join, "Captains");
        finishTutorial(tapJoin(join));

        JsonObject player = joinRequest().getAsJsonObject("player");
        // With no team chosen, the captain's request sends "c" as the team. The server is then
        // expected to record a positive tribeId.
        assertEquals("c", player.get("tribe_id").getAsString());
        assertTrue(player.get("captain").getAsBoolean());
        GameState.Player joined = serverPlayer("DEMO1", "Captains");
        assertTrue(joined.captain);
        assertTrue(joined.tribeId > 0);
    }

    @Test
    public void refusedJoinsShowTheirAlertsInTheGame() {
        // A team name already taken.
        Activity game = joinRefused(AppHost.launch(), "DEMO1", "Red Rovers", "You have already joined this game");
        // A full session.
        game("DEMO1").maxTeams = 2;
        // The cap of 2 is set after the first refusal. exitGame returns the code screen, which
        // becomes the starting activity for the next join.
        game = joinRefused(exitGame(game), "DEMO1", "Otters", "Too many teams");
        // A rejoin PIN the server does not know.
        joinRefused(exitGame(game), "9999@DEMO1", null, "Incorrect PIN");
    }

    @Test
    public void downloadWaitsForStorageAndThenFetchesTheGamesFiles() {
        Activity access = AppHost.launch();
        // ShadowStatFs reports 1 block with 0 free and 0 available, so external storage looks
        // full.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1, 0, 0);
        Activity join = enterCode(access, "DEMO1");
        assertTrue(waitForText(join, "Storage is full"));
        tap(join, "OK");
        tap(join, "Red");
        tap(join, "I'm a player");
        // While storage is full, nothing under the tutorial path may be requested.
        assertTrue(AppHost.server().requests("/content-cdn.example/tutorial/").isEmpty());

        // Reports 1048576 blocks with 524288 free and available, which leaves room for the
        // download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Every text the label shows is collected, so the 100% step can be checked even after the
        // label has moved on to Game loaded.
        List<String> progress = new java.util.ArrayList<>();
        ((TextView) join.findViewById(R.id.downloadingText)).addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(android.text.Editable s) { progress.add(s.toString()); }
        });
        tap(join, "Download");
        assertTrue(waitForText(join, "Game loaded"));
        assertTrue(progress.toString(), progress.contains("Loading game… 100%"));
        assertTrue(new File(join.getFilesDir(), "game/tutorial/2.png").exists());
        assertTrue(new File(join.getFilesDir(), "game/maps/museum.png").exists());
    }

    @Test
    public void arGameUnpacksItsArAndImageRecognitionPacks() {
        // No Download tap here. The AR game's packs are expected to unpack into the files
        // directory on their own.
        Activity join = enterCode(AppHost.launch(), "AR1");
        tap(join, "Red");
        tap(join, "I'm a player");
        assertTrue(waitForText(join, "Game loaded"));
        assertTrue(new File(join.getFilesDir(), "game/ar-presentation/assets/overlay.png").exists());
        assertTrue(new File(join.getFilesDir(), "game/wikitude-ir/index.html").exists());
        assertTrue(new File(join.getFilesDir(), "game/ar/target.wtc").exists());
    }

    @Test
    public void videoTutorialPlaysBeforeTheGame() {
        Activity access = AppHost.launch();
        // The tutorial object is edited before the code is entered, so the app sees a Video
        // tutorial with its key.
        JsonObject tutorial = game("DEMO1").json.getAsJsonObject("tutorial_object");
        tutorial.addProperty("tutorial_type", "Video");
        tutorial.add("video", JsonParser.parseString("{\"s3_key\":\"videos/clip.mp4\"}"));
        Activity join = enterCode(access, "DEMO1");
        tap(join, "Red");
        tap(join, "I'm a player");

        Activity video = until(tapJoin(join), VideoPopupActivity.class);
        VideoView view = video.findViewById(R.id.videoView);
        assertTrue(AppHost.waitFor(() -> shadowOf(view).getVideoPath() != null, 10000));
        // The key "videos/clip.mp4" is expected under the app's game directory.
        assertTrue(shadowOf(view).getVideoPath().endsWith("game/videos/clip.mp4"));
        // The video plays to its end.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(until(video, MainMenuActivity.class) instanceof MainMenuActivity);
    }

    @Test
    public void scannedQrCodeJoinsItsGameAndTeam() {
        Activity access = AppHost.launch();
        tap(access, "Scan QR code");
        // The Scan button starts ScannerActivity for a result. The test builds that activity from
        // the same intent and feeds its result back by hand.
        Intent scan = shadowOf(access).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());

        ScannerActivity scanner = org.robolectric.Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        // The scanned text combines the game code and a team code, which is expected to select
        // Blue.
        scanner.returnResult("DEMO1/7356");
        shadowOf(access).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Activity join = until(access, JoinActivity.class);
        assertTrue(waitForText(join, "Game loaded"));
        assertTrue(AppHost.texts(join).contains("Blue"));
    }

    @Test
    public void rejoinCodeTakesBackTheTeamOnThisDevice() throws Exception {
        // The code has the form PIN@GAME/TEAM: rejoin PIN 2011, game DEMO1, team code 4821.
        Activity join = enterCode(AppHost.launch(), "2011@DEMO1/4821");
        assertTrue(AppHost.texts(join).contains("Red"));
        finishTutorial(tapJoin(join));

        JsonObject player = joinRequest().getAsJsonObject("player");
        assertEquals("2011", player.get("rejoin_pin").getAsString());
        assertTrue(AppHost.waitFor(() -> prefs().getInt("TEAM_ID", 0) == 201, 10000));
        // After the rejoin the game is expected to hold three players, with team 201 holding a
        // token.
        assertEquals(3, game("DEMO1").players.size());
        assertNotNull(game("DEMO1").player(201).token);
    }

    @Test
    public void deepLinkWithACodeFillsAndSubmitsIt() {
        // The link's session reopens the code screen over the task (clearing it), which goes on
        // to the loaded game's join screen.
        Activity join = until(AppHost.launch(Uri.parse("https://join.example/open?code=DEMO1")), JoinActivity.class);
        assertTrue(waitForText(join, "Green"));
        assertTrue(AppHost.texts(join).containsAll(List.of("Red", "Blue", "Green")));
        // After a further second of following, download_scheme must still have been requested
        // exactly once.
        join = AppHost.follow(join, 1000);
        assertEquals(1, AppHost.server().requests("/api/v1/games/download_scheme").size());
        tap(join, "Red");
        tap(join, "I'm a player");
        assertTrue(finishTutorial(tapJoin(join)) instanceof MainMenuActivity);
        assertEquals(1, AppHost.server().requests("/api/v1/games/join").size());
        // The first code screen and the join screen above it were finished by the reopening.
        assertEquals(1, ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.STOPPED)
                .stream().filter(AccessActivity.class::isInstance).count());
    }

    @Test
    public void downloadedGameContinuesToTheJoinScreenOnANewLaunch() {
        // The first launch only has to reach the join screen and start the download. Requests are
        // then cleared, so only the second launch's requests are counted.
        assertTrue(waitForText(enterCode(AppHost.launch(), "DEMO1"), "Red"));
        assertTrue(AppHost.waitFor(() -> !AppHost.server().requests("/api/v1/games/download").isEmpty(), 20000));
        AppHost.server().clearRequests();

        // With the game already downloaded, a new launch moves past the code screen to the join
        // screen.
        Activity join = until(AppHost.launch(), JoinActivity.class);
        assertTrue(AppHost.texts(join).containsAll(List.of("Red", "Blue", "Green")));
        tap(join, "Red");
        tap(join, "I'm a player");
        assertTrue(waitForText(join, "Game loaded"));
        // The files come from the earlier download, so this launch sends no download request.
        assertTrue(AppHost.server().requests("/api/v1/games/download").isEmpty());
    }

    /**
     * Only the USERS prefix chooses the login screen. Every other form, including PIN@CODE and
     * CODE/TEAM, waits for the join screen.
     */
    static Activity enterCode(Activity access, String code) {
        typeCode(access, code);
        return until(access, code.startsWith("USERS") ? LoginActivity.class : JoinActivity.class);
    }

    static void typeCode(Activity access, String code) {
        typeInto(access, R.id.gameCodeEditText, code);
        access.findViewById(R.id.btnNext).performClick();
    }

    /**
     * setText fires the field's TextWatchers just as typing does, so the screen reacts to the new
     * text.
     */
    private static void typeInto(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, String text) {
        // Fails with the missing text in the message. Idling the main looper afterwards runs the
        // click handler and any posted work before the next step.
        assertTrue("nothing shows " + text, AppHost.tap(activity, text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The name dialog's field is found by searching the view AppHost.screen returns, not the
     * activity's own layout.
     */
    private static void nameTeam(Activity join, String name) {
        tap(join, "Enter your team name");
        field(AppHost.screen(join)).setText(name);
        tap(join, "OK");
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if there is none.
     * For a view that is not a ViewGroup, the loop condition fails at once.
     */
    static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Runs a join that the server refuses, then waits on the game screen for the alert text. That
     * screen is returned so a caller can chain the next attempt.
     */
    private static Activity joinRefused(Activity access, String code, String team, String alert) {
        Activity join = enterCode(access, code);
        if (team != null) {
            tap(join, "Red");
            tap(join, "I'm a player");
            nameTeam(join, team);
        }
        Activity game = finishTutorial(tapJoin(join));
        assertTrue(alert, waitForText(game, alert));
        return game;
    }

    /** Closes the alert, which leaves the game. */
    private static Activity exitGame(Activity game) {
        // The exit button is looked up in the view AppHost.screen returns for the game.
        AppHost.screen(game).findViewById(R.id.exit_error_alert_dialog).performClick();
        return until(game, AccessActivity.class);
    }

    /** Taps Join game once the game's files are in. */
    private static Activity tapJoin(Activity join) {
        // Fails the test if Game loaded does not appear within 15 seconds.
        assertTrue(waitForText(join, "Game loaded"));
        tap(join, "Join game");
        return join;
    }

    /** Pages to the end of the tutorial and continues into the game. */
    private static Activity finishTutorial(Activity from) {
        // Waits for the tutorial and returns what until reached. If the menu never appears, the
        // activity returned is not a MainMenuActivity.
        Activity tutorial = until(from, TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.tutorialPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHost.follow(tutorial, 100);
        tap(tutorial, "Continue");
        return until(tutorial, MainMenuActivity.class);
    }

    /**
     * Steps 100 ms at a time against a 20-second wall clock. On timeout it returns the last
     * activity instead of failing, so callers assert the type themselves.
     */
    static Activity until(Activity current, Class<? extends Activity> type) {
        long end = System.currentTimeMillis() + 20000;
        while (!type.isInstance(current) && System.currentTimeMillis() < end) {
            current = AppHost.follow(current, 100);
        }
        return current;
    }

    static boolean waitForText(Activity activity, String text) {
        // Polls the visible texts for up to 15 seconds and returns false if the text never
        // appears.
        return AppHost.waitFor(() -> AppHost.texts(activity).contains(text), 15000);
    }

    private static JsonObject joinRequest() {
        assertTrue(AppHost.waitFor(() -> !AppHost.server().requests("/api/v1/games/join").isEmpty(), 15000));
        List<GameServer.Recorded> joins = AppHost.server().requests("/api/v1/games/join");
        // The last recorded join request is parsed. An earlier join in the same test would be
        // ignored.
        return JsonParser.parseString(joins.get(joins.size() - 1).body()).getAsJsonObject();
    }

    private static GameState.Game game(String code) {
        return AppHost.server().state().game(code);
    }

    private static GameState.Player serverPlayer(String code, String name) {
        for (GameState.Player player : game(code).players) {
            if (name.equals(player.name)) return player;
        }
        // Thrown as an AssertionError, so a missing team fails the test like any other assertion.
        throw new AssertionError("No team " + name);
    }

    private static SharedPreferences prefs() {
        // The preferences file WG_PREFS is read in private mode through the application context.
        return AppHost.app().getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
    }
}

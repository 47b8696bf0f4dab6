/*
 * Robolectric end-to-end tests of the game master screens on game DEMO1, against the GameServer
 * that AppHost.server() returns. Each test launches the app, joins with manager PIN 1357 or as a
 * Red player, drives the screens through AppHost, and checks three things: the JSON the app sent
 * to /api/v1/games/ endpoints, the toasts and texts it shows, and the server's GameState
 * afterwards. Some tests change demo().json before joining to vary the game's settings. The
 * helpers cover navigation (openJoin, enterGame, until, drawer), reading lists (managerRows,
 * teams), stream polling that advances the main looper 31 seconds at a time, and raw HTTP calls
 * that act as another device.
 */
package uk.co.ixbeza.app.ui.gm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.GameServer;
import stubserver.GameState;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.PlayerTribeAdapter;
import uk.co.ixbeza.app.adapters.SettingsAdapter;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.ui.join.JoinActivity;
import uk.co.ixbeza.app.ui.join.TutorialActivity;
import uk.co.ixbeza.app.ui.main.GameFinishedActivity;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.GMAdjustPointsActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.GMAdjustTimeActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.GMMarkChallengeActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.GMUnlockGameVideoActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.PhoneGMTeamControlsActivity;
import uk.co.ixbeza.app.ui.pre_step.GMActivateTaskGroupActivity;
import uk.co.ixbeza.app.ui.pre_step.VideoPopupActivity;

/**
 * The game master's jobs, from launch: joining DEMO1 with the manager PIN, then the manager
 * screens against the stand-in server; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GameMasterTest {

    /**
     * Prefix of every game endpoint; recorded requests are looked up on the server by this prefix
     * plus the endpoint name.
     */
    private static final String API = "/api/v1/games/";

    // Jobs

    @Test
    public void leaderboardTeamControlsUnlockActivateAdjustPointsAndMessage() throws Exception {
        Activity main = joinAsManager();
        drawer(main, "Scoreboard");
        AppHost.tap(main, "Red");
        AppHost.follow(main, 200);
        AppHost.tap(main, "Red Rovers");
        Activity team = until(main, PhoneGMTeamControlsActivity.class);
        // Red Rovers starts on 120 points, and the screen shows its rejoin PIN 2011.
        assertTrue(AppHost.texts(team).containsAll(List.of("Red Rovers", "120", "Rejoin PIN: 2011")));

        rowButton(team, "Museum tour", R.id.unlockTaskGroup);
        // Unlocking sends the row's task group, 3, and the team's id, 201.
        assertEquals(json("{\"task_group_id\":3,\"game_user_id\":201}"), body("unlock_for_player").get("unlock_for_player"));
        toast("Task group updated");
        rowButton(team, "Quiz trail", R.id.activateTaskGroup);
        // Activating sends the group with this team as the only recipient and its tribe, 1.
        assertEquals(json("{\"id\":2,\"name\":\"Quiz trail\",\"recipients\":[201],\"tribes\":[1]}"), body("task_group").get("task_group"));
        toast("Task Group activated");

        ((ViewPager) team.findViewById(R.id.pager)).setCurrentItem(1);
        ((EditText) team.findViewById(R.id.etPoints)).setText("15");
        AppHost.tap(team, "Submit");
        // The typed 15 is sent as increment_points_by.
        assertEquals(15, body("player_points").getAsJsonObject("player").get("increment_points_by").getAsInt());
        toast("Points updated");
        ((EditText) team.findViewById(R.id.editMessage)).setText("Well done, Red");
        AppHost.tap(team, "Send");
        assertEquals(json("{\"recipients\":[201],\"acknowledgement\":false,\"text\":\"Well done, Red\"}"), body("message").get("message"));
        toast("Message sent");

        team.finish();
        assertEquals(main, AppHost.follow(team, 300));
        // Back on the scoreboard, 135 is 120 plus the 15 added.
        assertTrue(AppHost.texts(main).containsAll(List.of("Red Rovers", "135", "215 points")));
        GameState.Game game = demo();
        assertEquals(135, game.player(201).points);
        // The server now counts task groups 2 and 3 as unlocked for the team.
        assertTrue(game.player(201).unlocked.containsAll(List.of(2, 3)));
    }

    @Test
    public void managerSettingsSendEachGameWideActionAfterConfirmation() throws Exception {
        Activity main = joinAsManager();
        drawer(main, "Manager settings");
        // With DEMO1's default settings there are exactly these eight rows, in this order.
        assertEquals(List.of("Pause the game?", "Hide scores", "Adjust finish time", "Score tasks", "Activate game video",
                "Hide totaliser", "Disable team messaging", "Disable manager messaging"), managerRows(main));

        action(main, "Pause the game?", "Pause game");
        assertEquals(json("{\"paused\":true}"), body("pause_time").get("game"));
        toast("The game is now paused");
        action(main, "Hide scores", "Hide");
        assertEquals(json("{\"visibility\":false}"), body("scoreboard").get("scoreboard"));
        action(main, "Hide totaliser", "OK");
        assertEquals(json("{\"visibility\":false}"), body("grand_total").get("grand_total"));
        action(main, "Disable team messaging", "Disable messaging");
        assertEquals(json("{\"toggle_gm_messaging\":true,\"toggle_team_messaging\":false}"), body("update_messaging").get("messaging_options"));
        // Clears recorded requests so the next body("update_messaging") returns the second
        // toggle's request and not the first.
        AppHost.server().clearRequests();
        action(main, "Disable manager messaging", "Disable messaging");
        // The second request keeps team messaging off from the first toggle and also turns manager
        // messaging off.
        assertEquals(json("{\"toggle_gm_messaging\":false,\"toggle_team_messaging\":false}"), body("update_messaging").get("messaging_options"));
        List<String> toggled = List.of("Resume the game?", "Show scores", "Adjust finish time", "Score tasks", "Activate game video",
                "Show totaliser", "Enable team messaging", "Enable manager messaging");
        // Each toggled row now offers the opposite action; finish time, score tasks and game video
        // keep their labels.
        assertEquals(toggled, managerRows(main));

        GameState.Game game = demo();
        assertTrue(game.paused);
        // With both kinds of messaging off, the server stores "disabled".
        assertEquals("disabled", game.json.get("messaging_option").getAsString());
        // The stream then brings the game's events back: the status bar shows the pause and the
        // echoed messaging change leaves the rows as they are.
        pollStream(main, () -> AppHost.texts(main).contains("Game paused"));
        // The echoed messaging event must not flip the rows back.
        assertEquals(toggled, managerRows(main));
    }

    @Test
    public void adjustFinishTimeSendsItAndTheClockFollows() throws Exception {
        Activity main = joinAsManager();
        drawer(main, "Manager settings");
        AppHost.tap(main, "Adjust finish time");
        Activity adjust = until(main, GMAdjustTimeActivity.class);
        assertTrue(((TextView) adjust.findViewById(R.id.textView)).getText().toString().startsWith("Change finish time (now "));

        // Five minutes in the past must be rejected on the device: a toast and no end_time
        // request.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -5);
        pick(adjust, past);
        AppHost.tap(adjust, "Continue");
        assertEquals("That finish time is not valid", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.server().requests(API + "end_time").isEmpty());

        Calendar later = Calendar.getInstance();
        // The pickers set only hour and minute, so the finish lands about 61 to 62 minutes away;
        // the check below accepts 01:0x, or 00:59 if time has run on.
        later.add(Calendar.MINUTE, 62);
        pick(adjust, later);
        AppHost.tap(adjust, "Continue");
        String finish = body("end_time").getAsJsonObject("game").get("finish").getAsString();
        assertTrue(AppHost.waitFor(adjust::isFinishing, 10000));
        assertTrue(AppHost.waitFor(() -> timer(main).startsWith("01:0") || timer(main).startsWith("00:59"), 10000));
        // The server stores exactly the finish string the app sent.
        assertEquals(finish, demo().json.get("finish").getAsString());
    }

    @Test
    public void activateGameVideoSendsItAndTheStreamPlaysIt() throws Exception {
        Activity main = joinAsManager();
        drawer(main, "Manager settings");
        AppHost.tap(main, "Activate game video");
        Activity videos = until(main, GMUnlockGameVideoActivity.class);
        assertTrue(AppHost.texts(videos).contains("Halfway news"));
        // Tapping the first video's icon sends its id, 1.
        videos.findViewById(R.id.icon).performClick();
        assertEquals(json("{\"id\":1}"), body("game_video").get("game_video"));
        assertTrue(AppHost.waitFor(videos::isFinishing, 10000));

        // The array lets the lambda record the activity it found, so it can be checked after the
        // poll.
        Activity[] shown = {main};
        pollStream(main, () -> (shown[0] = AppHost.follow(main, 100)) instanceof VideoPopupActivity);
        assertTrue(AppHost.texts(shown[0]).contains("Halfway news"));
    }

    @Test
    public void activateManualTaskGroupForChosenTeamsThenForAll() throws Exception {
        Activity main = joinAsManager();
        Activity activate = openActivation(main);
        // By default the list shows the three tribes.
        assertEquals(List.of("Red", "Blue", "Green"), rowNames(activate));
        AppHost.tap(activate, "Activate");
        // Activating with nothing chosen sends no request.
        assertTrue(AppHost.server().requests(API + "task_group").isEmpty());

        ((TextView) activate.findViewById(R.id.individualTeams)).performClick();
        AppHost.follow(activate, 100);
        // In team mode, choosing only Blue Jays sends recipient 202 and no tribes.
        AppHost.tap(activate, "Blue Jays");
        AppHost.tap(activate, "Activate");
        assertEquals(json("{\"id\":10,\"name\":\"Bonus round\",\"recipients\":[202],\"tribes\":[]}"), body("task_group").get("task_group"));
        assertTrue(AppHost.waitFor(activate::isFinishing, 10000));
        pollStream(main, () -> activatedFor(202));

        activate = openActivation(main);
        ((TextView) activate.findViewById(R.id.individualTeams)).performClick();
        // A team the group is already active for is greyed out.
        assertEquals(List.of("Blue Jays"), disabledRows(activate));
        AppHost.server().clearRequests();
        AppHost.tap(activate, "All teams");
        AppHost.tap(activate, "Activate");
        // All teams sends empty recipient and tribe lists.
        assertEquals(json("{\"id\":10,\"name\":\"Bonus round\",\"recipients\":[],\"tribes\":[]}"), body("task_group").get("task_group"));
        pollStream(main, () -> activatedFor(201));

        activate = openActivation(main);
        ((TextView) activate.findViewById(R.id.individualTeams)).performClick();
        // After the all-teams activation, both listed teams are greyed out.
        assertEquals(List.of("Red Rovers", "Blue Jays"), disabledRows(activate));
    }

    @Test
    public void scoreTasksMarksASubmittedPhoto() throws Exception {
        Activity main = joinAsManager();
        // Another device rejoins as Red Rovers with PIN 2011 to get an auth token for submitting.
        String token = JsonParser.parseString(post("join", "{\"id\":\"101\",\"player\":{\"rejoin_pin\":\"2011\"}}"))
                .getAsJsonObject().get("auth_token").getAsString();
        // That device submits a zero-point photo result for step 411, which is left for the
        // manager to mark.
        post("result", "{\"auth_token\":\"" + token + "\",\"result\":{\"step_id\":411,\"points\":0,\"s3_key\":\"photos/red-team.jpg\"}}");
        drawer(main, "Manager settings");
        // The Score tasks count shows 0 until a stream poll brings in the submission and it
        // becomes 1.
        assertTrue(AppHost.texts(main).containsAll(List.of("Score tasks", "0")));
        pollStream(main, () -> AppHost.texts(main).containsAll(List.of("Score tasks", "1")));
        AppHost.tap(main, "Score tasks");
        AppHost.follow(main, 500);
        AppHost.tap(main, "submitted a photo");
        Activity mark = until(main, GMMarkChallengeActivity.class);
        // The first four texts are the team, the task name, its instructions and the maximum of 20
        // points.
        assertEquals(List.of("Red Rovers", "Team photo", "Take a photo of your team by the fountain.", "[Max points: 20]"),
                AppHost.texts(mark).subList(0, 4));
        // Waits until the photo has loaded into the ImageView that is the container's first child.
        assertTrue(AppHost.waitFor(() -> drawable(mark.findViewById(R.id.flChallengeMediaContainer)), 10000));

        ((EditText) mark.findViewById(R.id.etPoints)).setText("25");
        AppHost.tap(mark, "Continue");
        // 25 is over the maximum of 20, so it is rejected on the device.
        assertEquals("That number of points is too large", ShadowToast.getTextOfLatestToast());
        ((EditText) mark.findViewById(R.id.etPoints)).setText("18");
        AppHost.tap(mark, "Continue");
        // 18 is sent once, with the step and team ids.
        assertEquals(json("{\"points\":18,\"step_id\":411,\"game_user_id\":201}"), body("update_result").get("result"));
        assertEquals(1, AppHost.server().requests(API + "update_result").size());
        assertTrue(AppHost.waitFor(mark::isFinishing, 10000));
        assertEquals(main, AppHost.follow(mark, 300));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(main).contains("No messages yet"), 10000));
        // 120 plus the 18 awarded gives 138 on the server.
        assertEquals(138, demo().player(201).points);
    }

    @Test
    public void leaderboardEditIconOpensThePointsScreenInAGameWithoutTribes() throws Exception {
        // An empty tribes array makes the scoreboard list teams directly, each with an edit icon.
        demo().json.add("tribes", new JsonArray());
        Activity main = joinAsManager();
        drawer(main, "Scoreboard");
        rowButton(main, "Red Rovers", R.id.edit_points_iv);
        Activity points = until(main, GMAdjustPointsActivity.class);
        assertEquals("Red Rovers", ((TextView) points.findViewById(R.id.txtTeamName)).getText().toString());
        ((EditText) points.findViewById(R.id.etPoints)).setText("7");
        AppHost.tap(points, "Add");
        AppHost.tap(points, "Continue");
        // With Add tapped before Continue, the typed 7 is sent as -7, so the scoreboard and server
        // both show 120 minus 7, which is 113.
        assertEquals(-7, body("player_points").getAsJsonObject("player").get("increment_points_by").getAsInt());
        assertTrue(AppHost.waitFor(points::isFinishing, 10000));
        assertEquals(main, AppHost.follow(points, 300));
        assertTrue(AppHost.texts(main).containsAll(List.of("Red Rovers", "113")));
        assertEquals(113, demo().player(201).points);
    }

    // Rules

    @Test
    public void managerRowsFollowTheGameSettings() throws Exception {
        // The settings are changed on the server before joining, so the app takes them in with the
        // game.
        JsonObject game = demo().json;
        game.addProperty("gameplay_duration_minutes", 90);
        game.addProperty("disable_scoreboard_minutes", 15);
        game.addProperty("sequenced_hotspots_enabled", true);
        game.addProperty("game_manager_videos", false);
        game.addProperty("messaging_option", "gm_only");
        game.add("tribes", new JsonArray());
        Activity main = joinAsManager();
        drawer(main, "Manager settings");
        // These settings leave four rows: pause, scores, finish time, video and totaliser are
        // gone, a skip row appears, and messaging shows manager-only.
        assertEquals(List.of("Score tasks", "Enable skip", "Enable team messaging", "Disable manager messaging"), managerRows(main));

        action(main, "Enable skip", "OK");
        // Enabling skip sends permit_skip true, and the row turns to Disable skip once the app
        // catches up.
        assertEquals(json("{\"sequenced_hotspots_permit_skip\":true}"), body("skip_hotspots").get("game"));
        assertTrue(AppHost.waitFor(() -> managerRows(main).contains("Disable skip"), 10000));
    }

    @Test
    public void aPlayersClockFollowsTheFinishAManagerSets() throws Exception {
        Activity main = joinAsPlayer();
        // A player's clock starts just under two hours, at 01:5x.
        assertTrue(timer(main), timer(main).startsWith("01:5"));
        // A manager on another device joins with PIN 1357 to get a token for the end_time calls
        // below.
        String token = JsonParser.parseString(post("join", "{\"id\":\"101\",\"player\":{\"pin\":\"1357\",\"is_manager\":true}}"))
                .getAsJsonObject().get("auth_token").getAsString();

        // A finish 45 minutes ahead shows as 00:4x on the player's clock after a stream poll.
        put("end_time", token, "{\"game\":{\"finish\":\"" + iso(45) + "\"}}");
        pollStream(main, () -> timer(main).startsWith("00:4"));

        // A finish one minute in the past sends the player to the finished screen at the next
        // poll.
        put("end_time", token, "{\"game\":{\"finish\":\"" + iso(-1) + "\"}}");
        Activity[] shown = {main};
        pollStream(main, () -> (shown[0] = AppHost.follow(main, 100)) instanceof GameFinishedActivity);
        assertTrue(AppHost.texts(shown[0]).contains("Thanks for playing!"));
    }

    // Steps

    private static Activity joinAsManager() {
        Activity join = openJoin();
        // The menu item opens a PIN dialog, and the first EditText in its window takes 1357.
        shadowOf(join).clickMenuItem(R.id.action_enter_pin);
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("1357");
        AppHost.tap(join, "OK");
        AppHost.follow(join, 100);
        return enterGame(join);
    }

    private static Activity joinAsPlayer() {
        Activity join = openJoin();
        // A player picks team Red and then the player role.
        AppHost.tap(join, "Red");
        AppHost.follow(join, 100);
        AppHost.tap(join, "I'm a player");
        AppHost.follow(join, 100);
        return enterGame(join);
    }

    private static Activity openJoin() {
        Activity access = AppHost.launch();
        ((EditText) access.findViewById(R.id.gameCodeEditText)).setText("DEMO1");
        // After DEMO1 is typed as the game code, Next leads to the join screen.
        access.findViewById(R.id.btnNext).performClick();
        Activity join = until(access, JoinActivity.class);
        // The join button being enabled shows that the game's details have loaded.
        assertTrue(AppHost.waitFor(() -> join.findViewById(R.id.btnJoinGame).isEnabled(), 20000));
        return join;
    }

    private static Activity enterGame(Activity join) {
        AppHost.tap(join, "Join game");
        Activity tutorial = until(join, TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.tutorialPager);
        // Jumps to the last tutorial page, which is where Continue is.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHost.follow(tutorial, 100);
        AppHost.tap(tutorial, "Continue");
        Activity main = until(tutorial, MainMenuActivity.class);
        // Returns only after the main menu has made its first stream request, so game data is
        // arriving.
        assertTrue(AppHost.waitFor(() -> !AppHost.server().requests(API + "stream").isEmpty(), 20000));
        return AppHost.follow(main, 500);
    }

    /** Follows the app until it shows an activity of the type. */
    private static Activity until(Activity current, Class<? extends Activity> type) {
        // Follows the app every 200 ms for up to 30 seconds; the failure message names the
        // activity it got stuck on.
        long end = System.currentTimeMillis() + 30000;
        while (!type.isInstance(current) && System.currentTimeMillis() < end) current = AppHost.follow(current, 200);
        assertTrue("expected " + type.getSimpleName() + ", on " + current.getClass().getSimpleName(), type.isInstance(current));
        return current;
    }

    /** Opens the drawer, scrolls its list to the row and taps it. */
    private static void drawer(Activity main, String item) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ListView list = main.findViewById(R.id.nav_drawer_list);
        int position = 0;
        // Titles come from fresh adapter views and not on-screen children, so rows that are
        // scrolled out of view are found too.
        while (!item.equals(((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString())) {
            position++;
        }
        // Scrolls the row into view, so its child index is position minus the first visible
        // position.
        list.setSelection(position);
        AppHost.follow(main, 100);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        // Closed without animation so the screen under the drawer is in front at once.
        drawer.closeDrawer(GravityCompat.START, false);
        AppHost.follow(main, 300);
    }

    /** The labels of the manager settings rows, as the list binds them. */
    private static List<String> managerRows(Activity main) {
        RecyclerView list = main.findViewById(R.id.gm_actions_list);
        SettingsAdapter adapter = (SettingsAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binds each position into a new holder instead of reading visible rows, so every row
            // is read whatever the scroll.
            SettingsAdapter.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(holder.name.getText().toString());
        }
        return rows;
    }

    /** Taps a manager settings row, then the confirming button of its dialog. */
    private static void action(Activity main, String row, String confirm) {
        RecyclerView list = main.findViewById(R.id.gm_actions_list);
        // Scrolls first so the row is laid out before it is tapped by its text.
        list.scrollToPosition(managerRows(main).indexOf(row));
        AppHost.follow(main, 100);
        // tap returns false when the text is not on screen, and the assertion then names the row.
        assertTrue(row, AppHost.tap(main, row));
        AppHost.follow(main, 100);
        assertTrue(confirm, AppHost.tap(main, confirm));
        AppHost.follow(main, 100);
    }

    /** Taps the button of the list row that shows the text. */
    private static void rowButton(Activity activity, String text, int button) {
        // Takes the first TextView showing the text, then climbs its parents until one holds the
        // button, so the button must be in the same row.
        View view = find(AppHost.screen(activity), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        while (view.findViewById(button) == null) view = (View) view.getParent();
        view.findViewById(button).performClick();
    }

    private static Activity openActivation(Activity main) {
        drawer(main, "Tasks");
        ExpandableListView list = main.findViewById(R.id.lvTasks);
        // Scrolls to the end so the Bonus round group, server id 10, is laid out.
        list.setSelection(list.getCount() - 1);
        AppHost.follow(main, 200);
        // The visibility button on that group opens the activation screen.
        rowButton(main, "Bonus round", R.id.imgVisibility);
        Activity activate = until(main, GMActivateTaskGroupActivity.class);
        AppHost.follow(activate, 100);
        return activate;
    }

    /** Whether the manager's app has taken in the activation of the bonus round for the team. */
    private static boolean activatedFor(int team) {
        // Reads the manager's local data through the managers, by task group server id 10 and the
        // team's server id.
        return GameManager.getInstance(AppHost.app()).hasActivatedForPlayer(
                TaskGroupManager.getTaskGroupByServerId(AppHost.app(), 10), PlayerManager.getPlayerByServerId(AppHost.app(), team));
    }

    private static List<String> rowNames(Activity activate) {
        return teams(activate, false);
    }

    private static List<String> disabledRows(Activity activate) {
        return teams(activate, true);
    }

    /** The names of the team or tribe rows, all of them or only those greyed out. */
    private static List<String> teams(Activity activate, boolean disabledOnly) {
        AppHost.follow(activate, 100);
        List<String> names = new ArrayList<>();
        ListView list = activate.findViewById(R.id.middle);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are PlayerTribeAdapter.Team items in both tribe mode and team mode.
            PlayerTribeAdapter.Team team = (PlayerTribeAdapter.Team) list.getItemAtPosition(i);
            if (!disabledOnly || team.isDisabled()) names.add(team.name);
        }
        return names;
    }

    /**
     * Calendar months are zero-based, as DatePicker.updateDate expects, so the month is passed
     * through unchanged.
     */
    private static void pick(Activity adjust, Calendar time) {
        ((DatePicker) adjust.findViewById(R.id.datePicker)).updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        TimePicker clock = adjust.findViewById(R.id.timePicker);
        clock.setHour(time.get(Calendar.HOUR_OF_DAY));
        clock.setMinute(time.get(Calendar.MINUTE));
    }

    private static String timer(Activity main) {
        return ((TextView) main.findViewById(R.id.timer)).getText().toString();
    }

    /** Time passes, the app polls the game stream, until the condition holds. */
    private static void pollStream(Activity main, java.util.function.BooleanSupplier condition) {
        // Polls before the loop, kept only for the failure message.
        int polls = AppHost.server().requests(API + "stream").size();
        boolean met = false;
        for (int i = 0; i < 3 && !met; i++) {
            // Each round advances the main looper 31 seconds so the app's stream poll comes due,
            // then waits up to 10 seconds of real time; three rounds at most.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            met = AppHost.waitFor(condition, 10000);
        }
        assertTrue("polls " + polls + " -> " + AppHost.server().requests(API + "stream").size() + " " + AppHost.texts(main), met);
        AppHost.follow(main, 300);
    }

    private static void toast(String text) {
        assertTrue(text, AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    private static boolean drawable(ViewGroup container) {
        // True once the container's first child, an ImageView, has a drawable.
        return container.getChildCount() > 0 && ((android.widget.ImageView) container.getChildAt(0)).getDrawable() != null;
    }

    private static GameState.Game demo() {
        return AppHost.server().state().game("DEMO1");
    }

    /** The JSON body of the app's last request to the endpoint. */
    private static JsonObject body(String endpoint) throws InterruptedException {
        // Waits up to 10 seconds for a request to the path; null fails with the endpoint's name.
        GameServer.Recorded request = AppHost.server().awaitRequest(API + endpoint, 10000);
        assertNotNull(endpoint, request);
        return JsonParser.parseString(request.body()).getAsJsonObject();
    }

    /**
     * Gson compares objects' members as a map, so key order in the expected text need not match
     * the app's.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * UTC at second precision in the form the server's finish field uses; the 60_000L keeps the
     * product in long.
     */
    private static String iso(int minutesFromNow) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.ENGLISH);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date(System.currentTimeMillis() + minutesFromNow * 60_000L));
    }

    /** Another device's request to the server. */
    private static String post(String endpoint, String body) throws Exception {
        // Calls the server directly over java.net.http, acting as another device.
        return send(HttpRequest.newBuilder(URI.create(AppHost.server().baseUrl() + API + endpoint))
                .POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    private static String put(String endpoint, String token, String body) throws Exception {
        // The auth token goes as a query parameter.
        return send(HttpRequest.newBuilder(URI.create(AppHost.server().baseUrl() + API + endpoint + "?auth_token=" + token))
                .PUT(HttpRequest.BodyPublishers.ofString(body)));
    }

    private static String send(HttpRequest.Builder request) throws Exception {
        // Every request is sent as JSON, and the response body is returned as a string.
        return HttpClient.newHttpClient().send(request.header("Content-Type", "application/json").build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    private static EditText editText(View root) {
        return (EditText) find(root, v -> v instanceof EditText);
    }

    /**
     * Depth-first search that returns the first view matching the predicate, or null.
     */
    private static View find(View view, java.util.function.Predicate<View> match) {
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }
}

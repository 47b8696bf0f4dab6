/*
 * Drives the join flow from the game-code screen and checks how a typed code is split and sent.
 * Each test launches the app, enters a code through the JoinGameTest helpers, then checks the JSON
 * body the server recorded for the download or join request against the texts on screen. The
 * manager PIN test goes on through the tutorial to the main menu and then reads the player that
 * the join created in the server's state. Server state is read or changed through AppHost.server()
 * before or between steps.
 */
package uk.co.ixbeza.app.ui.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.ixbeza.app.ui.join.JoinGameTest.enterCode;
import static uk.co.ixbeza.app.ui.join.JoinGameTest.field;
import static uk.co.ixbeza.app.ui.join.JoinGameTest.tap;
import static uk.co.ixbeza.app.ui.join.JoinGameTest.typeCode;
import static uk.co.ixbeza.app.ui.join.JoinGameTest.until;
import static uk.co.ixbeza.app.ui.join.JoinGameTest.waitForText;

import android.app.Activity;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.GameServer;
import stubserver.GameState;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;

/** The rules a join rests on: the pin@code/team code, the team check and the manager PIN. */
@RunWith(RobolectricTestRunner.class)
public class JoinRulesTest {

    @Test
    public void codeIsSplitIntoPinGameAndTeamAndAFailedCodesPartsAreNotKept() {
        Activity access = AppHost.launch();
        // The part before @ is the PIN, NOPE is the game and 4821 the team; only the game part
        // reaches the download_scheme body.
        typeCode(access, "2011@NOPE/4821");
        assertTrue(waitForText(access, "Game not found"));
        // The body holds only the game code and the language, so neither the PIN nor the team is
        // sent.
        assertEquals("{\"code\":\"NOPE\",\"language\":\"en\"}", lastBody("/api/v1/games/download_scheme"));
        // Dismisses the not-found dialog so the code can be typed again.
        tap(access, "OK");

        // If the failed code's PIN or team were kept, this join would differ: the download body
        // would carry a tribe_id and the group picker would not show.
        typeCode(access, "DEMO1");
        Activity join = until(access, JoinActivity.class);
        // A new team: not a rejoin of team 2011, and no team taken from the code.
        assertTrue(waitForText(join, "Green"));
        assertTrue(AppHost.texts(join).contains("Pick a group"));
        // lastBody takes the newest download request, which is the one for DEMO1.
        assertEquals("{\"code\":\"DEMO1\",\"language\":\"en\"}", lastBody("/api/v1/games/download"));
    }

    @Test
    public void teamInTheCodeMustBeOneOfTheGamesTeamCodes() {
        // The /2 part goes out as tribe_id, yet the group picker still shows, so a team that is
        // not one of the game's team codes is not taken.
        Activity join = enterCode(AppHost.launch(), "DEMO1/2");
        assertEquals("{\"code\":\"DEMO1\",\"tribe_id\":\"2\",\"language\":\"en\"}", lastBody("/api/v1/games/download"));
        assertTrue(waitForText(join, "Pick a group"));
    }

    @Test
    public void teamInTheCodeIsATeamIdWhenTheGameHasNoTeamCodes() {
        Activity access = AppHost.launch();
        // With join by team code off, the same /2 is read as a team id: the game loads on team
        // Blue with no picker.
        AppHost.server().state().game("DEMO1").json.addProperty("join_via_tribe_code_enabled", false);
        Activity join = enterCode(access, "DEMO1/2");
        assertTrue(waitForText(join, "Game loaded"));
        assertTrue(AppHost.texts(join).contains("Blue"));
        assertFalse(AppHost.texts(join).contains("Pick a group"));
    }

    @Test
    public void onlyTheGamesManagerPinJoinsAsGamesMasterWithoutATeam() {
        Activity join = enterCode(AppHost.launch(), "DEMO1");
        // A wrong PIN gives a toast and leaves the player on the group picker.
        managerPin(join, "1111");
        assertEquals("PIN incorrect", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(join).contains("Pick a group"));

        managerPin(join, "1357");
        assertEquals("PIN correct", ShadowToast.getTextOfLatestToast());
        assertTrue(waitForText(join, "Game loaded"));
        tap(join, "Join game");
        Activity tutorial = until(join, TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.tutorialPager);
        // Pages to the last tutorial page and lets the change settle before Continue is tapped.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHost.follow(tutorial, 100);
        tap(tutorial, "Continue");
        assertTrue(until(tutorial, MainMenuActivity.class) instanceof MainMenuActivity);

        // The join request goes out after the main menu opens, so this polls for it for up to 15
        // seconds.
        assertTrue(AppHost.waitFor(() -> !AppHost.server().requests("/api/v1/games/join").isEmpty(), 15000));
        JsonObject player = JsonParser.parseString(lastBody("/api/v1/games/join")).getAsJsonObject().getAsJsonObject("player");
        assertEquals("1357", player.get("pin").getAsString());
        assertFalse(player.has("tribe_id"));
        assertEquals("Game manager", player.get("name").getAsString());
        // Index 3 is where this test expects the new manager in DEMO1's player list; its tribeId
        // of 0 matches the join body having no tribe_id.
        GameState.Player manager = AppHost.server().state().game("DEMO1").players.get(3);
        assertTrue(manager.manager);
        assertEquals(0, manager.tribeId);
    }

    /**
     * Opens the enter-PIN menu item and idles the main looper so the dialog shows before its field
     * is filled and confirmed.
     */
    private static void managerPin(Activity join, String pin) {
        shadowOf(join).clickMenuItem(R.id.action_enter_pin);
        shadowOf(Looper.getMainLooper()).idle();
        field(AppHost.screen(join)).setText(pin);
        tap(join, "OK");
    }

    /**
     * Body of the newest request recorded for that path; with none recorded, get(-1) throws.
     */
    private static String lastBody(String path) {
        List<GameServer.Recorded> requests = AppHost.server().requests(path);
        return requests.get(requests.size() - 1).body();
    }
}

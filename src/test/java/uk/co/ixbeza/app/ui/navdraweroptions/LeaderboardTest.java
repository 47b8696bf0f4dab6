/*
 * Checks the scoreboard from the drawer as the game's settings change it. Team games list teams in
 * tribeScores. Games without teams, set up with an empty tribes array and only the "Join game"
 * tap, list players in lvLeaderboard. Visibility flags, set before joining or toggled by an event
 * during the game, decide whether points show and how rows are ordered. Each test reads the rows
 * through the rows helper as "name points" strings.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.constants.NavBarTag;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    @Test
    public void teamGameRanksTheTeamsByThePointsTheServerGives() {
        MainMenuActivity menu = InGame.join(game -> game.setPoints(202, 300));

        // Blue's 300 ranks it above Red's 120.
        assertEquals(List.of("Blue 300", "Red 120"), rows(menu, R.id.tribeScores));
    }

    @Test
    public void gameWithoutTeamsRanksEachPlayerByPoints() {
        MainMenuActivity menu = InGame.join(game -> {
            game.json.add("tribes", new JsonArray());
            game.setPoints(202, 300);
        }, "Join game");

        assertEquals(List.of("Blue Jays 300", "Red Rovers 120", "Team 0"), rows(menu, R.id.lvLeaderboard));
    }

    @Test
    public void hiddenScoresListTheOwnEntryFirstThenTheOthersByNameWithoutPoints() {
        MainMenuActivity menu = InGame.join(game -> {
            game.json.add("tribes", new JsonArray());
            game.json.addProperty("scoreboard_visibility_for_game_users", false);
            game.setPoints(202, 300);
        }, "Join game");

        // With points hidden, the own entry comes first and the others follow by name, each
        // showing ??? for points.
        assertEquals(List.of("Team 0", "Blue Jays ???", "Red Rovers ???"), rows(menu, R.id.lvLeaderboard));
    }

    @Test
    public void hiddenTeamScoresShowOnlyTheOwnTeamsTotal() {
        MainMenuActivity menu = InGame.join(game -> {
            game.json.addProperty("scoreboard_visibility_for_tribes", false);
            game.json.addProperty("scoreboard_visibility_for_game_users", false);
        });

        // Compared as sets, because only which rows show is checked here, not their order.
        assertEquals(Set.of("Red 120", "Blue ???"), Set.copyOf(rows(menu, R.id.tribeScores)));
    }

    @Test
    public void scoresHiddenByTheGameMasterDuringTheGameStopTheRanking() {
        MainMenuActivity menu = InGame.join(game -> game.setPoints(202, 300));
        // The next poll delivers this event, which hides the scoreboard.
        InGame.demo().addEvent("toggled", 900, JsonParser.parseString("{\"scoreboard\":{\"visibility\":false}}").getAsJsonObject(), null, true);
        InGame.nextPoll(menu);

        // Once the scoreboard is hidden during the game, Red stays above Blue although Blue has
        // more points.
        assertEquals(List.of("Red 120", "Blue 300"), rows(menu, R.id.tribeScores));
    }

    /** The scoreboard's rows as "name points", from the drawer. */
    private static List<String> rows(MainMenuActivity menu, int listId) {
        InGame.openDrawerItem(menu, "Scoreboard");
        LeaderboardFragment board = InGame.shown(menu, NavBarTag.TAG_SCOREBOARD);
        InGame.settle(menu);
        ViewGroup list = board.requireView().findViewById(listId);
        List<String> rows = new ArrayList<>();
        // Only the list's laid-out children are read, so rows scrolled out of view would be
        // missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Team rows and player rows use different view ids for name and points, chosen by
            // which list is read.
            TextView name = row.findViewById(listId == R.id.tribeScores ? R.id.name : R.id.txtTeamName);
            TextView points = row.findViewById(listId == R.id.tribeScores ? R.id.points : R.id.txtScore);
            rows.add(name.getText() + " " + points.getText());
        }
        return rows;
    }
}

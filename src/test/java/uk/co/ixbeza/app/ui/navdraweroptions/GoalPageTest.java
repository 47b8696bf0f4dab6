/*
 * Checks the Donations page reached from the drawer. With the sample game's goal page, the screen
 * shows the server's labels and figures, a pie chart of progress, the page's images and a link
 * that opens outside the app. With goal_page_status removed from the game, it shows an empty
 * message, and Back returns to the map.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.ui.custom.PieChartView;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.constants.NavBarTag;

@RunWith(RobolectricTestRunner.class)
public class GoalPageTest {

    @Test
    public void theGoalPageShowsTheServersFiguresAndItsLink() {
        MainMenuActivity menu = InGame.join();
        InGame.openDrawerItem(menu, "Donations");
        DonationsFragment page = InGame.shown(menu, NavBarTag.TAG_DONATIONS);
        // The figures come from the goal_page request, so the screen is checked only after that
        // request is recorded and the looper has settled.
        assertTrue(AppHost.waitFor(() -> !InGame.server().requests("/api/v1/goal_page").isEmpty(), 10000));
        InGame.settle(menu);

        assertTrue(AppHost.texts(menu).containsAll(List.of("Raised so far", "What it pays for", "Total", "of our target",
                "Trees", "10 new oaks", "Benches", "4 by the lake", "Give now")));
        // 420 of a 1000 target.
        assertArrayEquals(new float[]{42, 58}, ((PieChartView) page.requireView().findViewById(R.id.pieChart)).getDataPoints(), 0.01f);
        assertTrue(AppHost.waitFor(() -> !InGame.server().requests("/cdn.example/images/poster.png").isEmpty()
                && !InGame.server().requests("/cdn.example/collectables/key.png").isEmpty(), 10000));
        assertTrue(AppHost.tap(menu, "Give now"));
        // Give now starts an ACTION_VIEW intent for the page's link, read from the application's
        // queue of started activities.
        Intent link = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.app-host.example/give", link.getDataString());
    }

    @Test
    public void withoutAGoalPageTheScreenSaysSoAndGoesBackToTheMap() {
        MainMenuActivity menu = InGame.join(game -> game.json.remove("goal_page_status"));
        InGame.openDrawerItem(menu, "Donations");
        assertTrue(AppHost.waitFor(() -> AppHost.texts(menu).contains("No data yet"), 10000));

        assertTrue(AppHost.tap(menu, "Back"));
        InGame.settle(menu);
        assertNull(menu.getSupportFragmentManager().findFragmentByTag(NavBarTag.TAG_DONATIONS));
        // Back removes the empty page's fragment rather than hiding it, and the map fragment is
        // visible again.
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag(NavBarTag.TAG_MAP_FRAGMENT).isVisible());
    }
}

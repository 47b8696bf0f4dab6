/*
 * Checks the photo wall from the drawer. The wall lists tasks in pages of five, and each task row
 * lists photos in pages of six. Scrolling either list to its end asks the server for the next
 * page, and scrollToEnd counts requests to TASK_PAGES to check exactly how many photo pages were
 * fetched. The second test clears the game's photos and expects an empty message and a return to
 * the map.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.constants.NavBarTag;

@RunWith(RobolectricTestRunner.class)
public class PhotoWallTest {

    /**
     * Requests to this path are counted over the whole test, so each count below includes the
     * earlier requests.
     */
    private static final String TASK_PAGES = "/api/v1/photo_wall/41";

    @Test
    public void theWallShowsTheTeamPhotosPageByPageAndOpensOne() {
        // Six tasks with photos, the team photo's last: a page holds five tasks. Eight photos for
        // the team photo: a page holds six.
        MainMenuActivity menu = InGame.join(game -> {
            for (int step : new int[]{211, 221, 231, 241, 251}) game.addPhoto(201, step, "photos/red-team.jpg", false);
            for (int i = 0; i < 6; i++) game.addPhoto(202, 411, "photos/blue-team.jpg", false);
        });
        InGame.openDrawerItem(menu, "Photo wall");
        PhotoWallFragment wall = InGame.shown(menu, NavBarTag.TAG_PHOTO_WALL);
        RecyclerView tasks = wall.requireView().findViewById(R.id.tasksRv);
        // The wall's first page holds five of the six tasks with photos.
        assertTrue(AppHost.waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 5, 10000));
        InGame.settle(menu);
        assertTrue(AppHost.texts(menu).contains("Task: Team photo"));
        assertEquals(1, ((RecyclerView) wall.requireView().findViewById(R.id.featuredRv)).getAdapter().getItemCount());
        RecyclerView row = tasks.getChildAt(0).findViewById(R.id.responsesRv);
        assertEquals(6, row.getAdapter().getItemCount());

        // Scrolling the row to its end fetches its next page; an empty page ends the paging.
        scrollToEnd(menu, row, 1);
        // The first fetch asks for page 2, which brings the remaining photos: six plus two is
        // eight.
        assertTrue(InGame.server().requests(TASK_PAGES).get(0).query().startsWith("page=2"));
        assertEquals(8, row.getAdapter().getItemCount());
        scrollToEnd(menu, row, 2);
        // Page 3 came back empty, so this further scroll asks for nothing and the request count
        // stays at two.
        scrollToEnd(menu, row, 2);
        assertEquals(8, row.getAdapter().getItemCount());

        row.scrollToPosition(0);
        InGame.settle(menu);
        // Tapping the row's first photo opens that response, naming the team and the task and
        // loading its image.
        row.getChildAt(0).performClick();
        InGame.settle(menu);
        assertTrue(AppHost.texts(menu).containsAll(List.of("By Blue Jays", "Task: Team photo")));
        assertTrue(AppHost.waitFor(() -> !InGame.server().requests("/cdn.app-host.example/photos/blue-team.jpg").isEmpty(), 10000));
        assertTrue(AppHost.tap(menu, "Close"));
        InGame.settle(menu);
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("TAG_RESPONSE_SELECTION"));

        // Scrolling to the last task fetches the wall's next page of tasks.
        tasks.scrollBy(0, 100000);
        // The sixth task arrives with the wall's second page.
        assertTrue(AppHost.waitFor(() -> tasks.getAdapter().getItemCount() == 6, 10000));
    }

    @Test
    public void anEmptyWallSaysSoAndGoesBackToTheMap() {
        MainMenuActivity menu = InGame.join(game -> game.photos.clear());
        InGame.openDrawerItem(menu, "Photo wall");
        assertTrue(AppHost.waitFor(() -> AppHost.texts(menu).contains("No photos yet"), 10000));

        assertTrue(AppHost.tap(menu, "Back"));
        InGame.settle(menu);
        assertNull(menu.getSupportFragmentManager().findFragmentByTag(NavBarTag.TAG_PHOTO_WALL));
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag(NavBarTag.TAG_MAP_FRAGMENT).isVisible());
    }

    /** Swipes the row to its last photo, then lets the page it asks for (if any) arrive. */
    private static void scrollToEnd(MainMenuActivity menu, RecyclerView row, int pagesAsked) {
        // Stepping back first makes the long swipe actually move the row even when the row already
        // sits at its end, so the row's scroll handling runs again.
        row.scrollBy(-300, 0);
        row.scrollBy(100000, 0);
        assertTrue(AppHost.waitFor(() -> InGame.server().requests(TASK_PAGES).size() >= pagesAsked, 10000));
        InGame.settle(menu);
        // The test waits for at least the expected count, then checks it exactly after settling,
        // which catches any extra page request.
        assertEquals(pagesAsked, InGame.server().requests(TASK_PAGES).size());
    }
}

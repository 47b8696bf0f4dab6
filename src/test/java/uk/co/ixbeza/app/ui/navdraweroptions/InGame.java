package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.function.Consumer;
import java.util.function.Predicate;

import stubserver.GameServer;
import stubserver.GameState;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;

/** Steps the drawer tests share: joining the sample game from the launcher and using the drawer. */
final class InGame {

    /**
     * Holds only static steps.
     */
    private InGame() {
    }

    static GameServer server() {
        return AppHost.server();
    }

    /**
     * DEMO1 is the code the join steps type; changes made here reach the app on joining or on a
     * later poll.
     */
    static GameState.Game demo() {
        return server().state().game("DEMO1");
    }

    /**
     * From the launcher: types the sample game's code, picks the Red team as a player, leaves the
     * tutorial, and returns the main menu once the server has registered the player and its
     * stream has been read.
     */
    static MainMenuActivity join() {
        return join(game -> { });
    }

    static MainMenuActivity join(Consumer<GameState.Game> setup) {
        // Default taps for a team game: the Red team, then the player role, then join.
        return join(setup, "Red", "I'm a player", "Join game");
    }

    /**
     * Joins the sample game as the server has it after the setup (the launch starts the server
     * afresh), with the taps given: for a game without teams just "Join game".
     */
    static MainMenuActivity join(Consumer<GameState.Game> setup, String... taps) {
        // The setup runs after the launch, since the launch starts the server afresh and would
        // drop earlier changes.
        Activity a = AppHost.launch();
        setup.accept(demo());
        ((TextView) a.findViewById(R.id.gameCodeEditText)).setText("DEMO1");
        a.findViewById(R.id.btnNext).performClick();
        // Each tap waits for its text; the activity may change between taps, so the latest one is
        // used.
        for (String text : taps) {
            // The join button answers once the game is downloaded.
            a = until(a, x -> AppHost.texts(x).contains(text)
                    && (x.findViewById(R.id.btnJoinGame) == null || x.findViewById(R.id.btnJoinGame).isEnabled()), 60000);
            assertTrue(text, AppHost.tap(a, text));
        }
        // The tutorial's done button ends the join and leads to the main menu.
        a = until(a, x -> x.findViewById(R.id.doneButton) != null, 20000);
        a.findViewById(R.id.doneButton).performClick();
        MainMenuActivity menu = (MainMenuActivity) until(a, x -> x instanceof MainMenuActivity, 20000);
        GameManager gm = GameManager.getInstance(menu);
        // Both the token and a read stream response are needed before tests can check what the
        // stream brings.
        boolean registered = AppHost.waitFor(() -> gm.getCurrentPlayer().getAccessToken() != null
                && gm.getLastStreamResponse() != null, 30000);
        assertTrue("registered", registered);
        settle(menu);
        return menu;
    }

    /** Follows the app until the condition holds on the activity it shows. */
    static Activity until(Activity current, Predicate<Activity> condition, long millis) {
        // The deadline is in real time; the condition is tested on whichever activity is on top
        // after each step.
        long end = System.currentTimeMillis() + millis;
        while (!condition.test(current)) {
            if (System.currentTimeMillis() > end) {
                // The texts on screen go into the failure to show where the app stopped.
                throw new AssertionError("Timed out on " + current.getClass().getSimpleName() + ": " + AppHost.texts(current));
            }
            current = AppHost.follow(current, 100);
        }
        return current;
    }

    /**
     * Lets a moment pass on the device: animations end, posted and delayed work runs. Returns the
     * activity then on top.
     */
    static Activity settle(Activity activity) {
        Activity top = AppHost.follow(activity, 100);
        // Moving the main looper's clock by 500 ms runs delayed work that a short follow leaves
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return AppHost.follow(top, 50);
    }

    /**
     * Lets the stream's polling interval pass, so the app reads what the server has new; returns
     * the activity then on top.
     */
    static Activity nextPoll(Activity activity) {
        // Counted first, so only a poll made after this point counts.
        int before = server().requests("/api/v1/games/stream").size();
        // The last poll may still be under way when the interval is let pass, and schedules the
        // next one only when it ends.
        boolean polled = false;
        // Up to five rounds, each moving the main looper's clock by 31 s and allowing 2 s of real
        // time for the request.
        for (int i = 0; i < 5 && !polled; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            polled = AppHost.waitFor(() -> server().requests("/api/v1/games/stream").size() > before, 2000);
        }
        assertTrue("polled", polled);
        // The response is read after the request arrives.
        return settle(AppHost.follow(activity, 1000));
    }

    /**
     * Opens the drawer, scrolls its list to the row with the title and taps it; returns the
     * activity then on top.
     */
    static Activity openDrawerItem(MainMenuActivity menu, String title) {
        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Opened without animation and then laid out, so the list has rows to search.
        AppHost.follow(menu, 50);
        ListView list = menu.findViewById(R.id.nav_drawer_list);
        // The list has views only for the rows on screen, so it is moved row by row and its
        // children searched each time.
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            AppHost.follow(menu, 50);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView row = list.getChildAt(c).findViewById(R.id.title);
                if (title.contentEquals(row.getText())) {
                    // Child c sits at the first visible position plus c; the click needs that
                    // adapter position and its id.
                    int position = list.getFirstVisiblePosition() + c;
                    list.performItemClick(list.getChildAt(c), position, list.getItemIdAtPosition(position));
                    return settle(menu);
                }
            }
        }
        throw new AssertionError("No drawer row " + title);
    }

    /** The fragment shown under the tag, once its view is there. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentActivity activity, String tag) {
        // The fragment exists before its view does; both are awaited so callers can use
        // requireView.
        assertTrue(tag, AppHost.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        }, 10000));
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}

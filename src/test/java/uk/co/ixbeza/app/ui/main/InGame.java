package uk.co.ixbeza.app.ui.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.Predicate;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.utils.CommonUtils;

/** Steps the in-game tests share: joining a sample game as a player and using the shell. */
final class InGame {

    private InGame() {
    }

    /**
     * Launches the app, joins the game as team Red, closes the tutorial and allows the location:
     * the in-game shell.
     */
    static MainMenuActivity enter(String gameCode) {
        // Each call starts the app from its launcher, so this also serves tests that relaunch a
        // game already in progress.
        Activity activity = AppHost.launch();
        ((TextView) activity.findViewById(R.id.gameCodeEditText)).setText(gameCode);
        activity.findViewById(R.id.btnNext).performClick();
        // The team is picked before the role, and each tap waits for its label, because the next
        // screen is only there once the previous tap has been handled.
        for (String text : new String[]{"Red", "I'm a player"}) {
            activity = until(activity, a -> AppHost.texts(a).contains(text));
            AppHost.tap(activity, text);
        }
        // The join button answers once the game is downloaded.
        activity = until(activity, a -> AppHost.texts(a).contains("Join game") && a.findViewById(R.id.btnJoinGame).isEnabled());
        AppHost.tap(activity, "Join game");
        // The tutorial screen is recognised by its done button, not by any text it shows.
        activity = until(activity, a -> a.findViewById(R.id.doneButton) != null);
        activity.findViewById(R.id.doneButton).performClick();
        MainMenuActivity menu = (MainMenuActivity) until(activity, a -> a instanceof MainMenuActivity);
        // The map asks for the device's location, and the player allows it.
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        // Null when no permission was asked for, and then there is nothing to answer.
        if (request != null) {
            shadowOf(menu.getApplication()).grantPermissions(request.requestedPermissions);
            // The shadow app is granted the permissions first so later permission checks agree.
            // The new int[] is all zeros, which is PERMISSION_GRANTED, so every permission reads
            // as granted.
            menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
        return menu;
    }

    /** Follows the app until the screen on top meets the condition. */
    static Activity until(Activity activity, Predicate<Activity> condition) {
        // A 60 s wall-clock limit, stepped 100 ms at a time through AppHost.follow, which may hand
        // back a different activity on top.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.test(activity) && System.currentTimeMillis() < end) {
            activity = AppHost.follow(activity, 100);
        }
        // The condition is tested once more, so a pass on the last step still counts; the message
        // shows the screen and its texts to explain a timeout.
        assertTrue("timed out on " + activity.getClass().getSimpleName() + " " + AppHost.texts(activity), condition.test(activity));
        return activity;
    }

    /** Lets the device's clock run on: timers and delayed work due in that time run. */
    static void elapse(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The device drawing frames for half a second, which runs the view animations. */
    static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, which the decor view has before
        // layout, so each side is at least 1 pixel.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        // 30 frames of 16 ms is 480 ms, about half a second.
        for (int i = 0; i < 30; i++) {
            elapse(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Taps the toolbar's menu icon and waits for the drawer to slide open. */
    static void openDrawer(Activity activity) {
        CommonUtils.getToolbarNavigationIcon(activity.findViewById(R.id.toolbar)).performClick();
        frames(activity);
    }

    /** Taps the open drawer's row with this title, scrolling down to it; false without one. */
    static boolean tapDrawerRow(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.nav_drawer_list);
        // The first pass looks at the rows on screen; the second looks again after scrolling to
        // the end.
        for (int attempt = 0; attempt < 2; attempt++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView text = row.findViewById(R.id.title);
                if (text != null && title.contentEquals(text.getText())) {
                    // The child index is not the adapter position once the list has scrolled, so
                    // the position comes from the row view.
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    frames(activity);
                    return true;
                }
            }
            list.setSelection(list.getCount() - 1);
            frames(activity);
        }
        return false;
    }
}

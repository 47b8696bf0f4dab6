package uk.co.ixbeza.app.ui.steps;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.join.TutorialActivity;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;

/** The player's steps shared by the task tests: join a game, open the task list, start a task. */
final class Play {

    private Play() {
    }

    /** Joins the game as a player of team Red, through the join screens, and returns the main menu. */
    static MainMenuActivity join(String code) {
        Activity a = AppHost.launch();
        ((TextView) a.findViewById(R.id.gameCodeEditText)).setText(code);
        a.findViewById(R.id.btnNext).performClick();
        a = until(a, uk.co.ixbeza.app.ui.join.JoinActivity.class);
        // Each label gets up to 20 s to appear, as the join screens load from the server. The app
        // is followed after each tap, since a tap may open a new screen.
        for (String text : new String[]{"Red", "I'm a player", "Join game"}) {
            // The lambda needs an effectively final copy of the current activity.
            Activity current = a;
            assertTrue(text, AppHost.waitFor(() -> AppHost.tap(current, text), 20000));
            a = AppHost.follow(a, 300);
        }
        a = until(a, TutorialActivity.class);
        a.findViewById(R.id.doneButton).performClick();
        MainMenuActivity main = (MainMenuActivity) until(a, MainMenuActivity.class);
        // The map asks for the device's location: the player allows it.
        if (org.robolectric.Shadows.shadowOf(main).getLastRequestedPermission() != null) allow(main);
        // The game stream's first poll registers the player with the server.
        assertTrue("joined", AppHost.waitFor(() -> GameManager.getInstance(main).getCurrentPlayer().getAccessToken() != null, 20000));
        return main;
    }

    /** Follows the app until the given screen is on top. */
    static Activity until(Activity a, Class<? extends Activity> type) {
        // The 20 s deadline uses wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!type.isInstance(a) && System.currentTimeMillis() < end) {
            // A device without AR services: the player skips installing them.
            if (a.getClass().getName().startsWith("com.google.ar.core.") && !AppHost.tap(a, "Skip")) a.onBackPressed();
            a = AppHost.follow(a, 200);
        }
        // On failure the message names the screen reached and its texts.
        assertTrue("expected " + type.getSimpleName() + " but " + a.getClass().getSimpleName() + " " + AppHost.texts(a),
                type.isInstance(a));
        return a;
    }

    /** Opens the task list from the menu and taps the task in its group, scrolling to it. */
    static Activity startTask(MainMenuActivity main, String group, String task) {
        openGroup(main, group);
        ExpandableListView list = main.findViewById(R.id.lvTasks);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (!group.equals(((TaskGroup) adapter.getGroup(g)).getName())) continue;
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // A group that shows one row for its tasks (pick a question, launch scanner) is scrolled to that row.
                if (c > 0 && !task.equals(((Task) adapter.getChild(g, c)).getName())) continue;
                list.setSelectedChild(g, c, true);
                // waitFor with a condition that is never true just waits 100 ms for the list to
                // lay out.
                AppHost.waitFor(() -> false, 100);
            }
        }
        // The task is tapped by its text once its row has a view on screen.
        assertTrue(task, AppHost.tap(main, task));
        return AppHost.follow(main, 300);
    }

    /** Opens the task list from the menu and taps the group's header (expands it or opens its gate). */
    static void openGroup(MainMenuActivity main, String group) {
        if (main.findViewById(R.id.lvTasks) == null || !main.findViewById(R.id.lvTasks).isShown()) {
            main.onShowTasks();
        }
        assertTrue("task list", AppHost.waitFor(() -> {
            ExpandableListView list = main.findViewById(R.id.lvTasks);
            return list != null && list.getExpandableListAdapter() != null;
        }, 10000));
        ExpandableListView list = main.findViewById(R.id.lvTasks);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (group.equals(((TaskGroup) adapter.getGroup(g)).getName())) {
                // An expanded group is left alone, because tapping its header again would collapse
                // it.
                if (list.isGroupExpanded(g)) return;
                // The header is scrolled into view so there is a view to tap.
                list.setSelectedGroup(g);
                AppHost.waitFor(() -> false, 100);
            }
        }
        // The group names are gathered only for the failure message.
        List<String> names = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) names.add(((TaskGroup) adapter.getGroup(g)).getName());
        assertTrue(group + " not in " + names, AppHost.tap(main, group));
        AppHost.waitFor(() -> false, 100);
    }

    /** Types into the visible answer boxes, in order. */
    static void type(Activity a, String... texts) {
        List<EditText> boxes = new ArrayList<>();
        collectBoxes(AppHost.screen(a), boxes);
        // More texts than visible boxes throws IndexOutOfBoundsException. Fewer texts leave the
        // later boxes untouched.
        for (int i = 0; i < texts.length; i++) boxes.get(i).setText(texts[i]);
    }

    private static void collectBoxes(View view, List<EditText> boxes) {
        // An invisible or gone view is skipped with all its children. Boxes are collected
        // depth-first, in layout order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) boxes.add((EditText) view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectBoxes(group.getChildAt(i), boxes);
        }
    }

    /** Taps the text once it shows, then follows the app. */
    static Activity tap(Activity a, String text) {
        // The text gets 5 s to appear before the test fails.
        assertTrue(text + " not on " + AppHost.texts(a), AppHost.waitFor(() -> AppHost.tap(a, text), 5000));
        return AppHost.follow(a, 300);
    }

    /** The player allows what the app last asked permission for, in the system's dialog. */
    static Activity allow(Activity a) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = org.robolectric.Shadows.shadowOf(a).getLastRequestedPermission();
        // The shadow application also holds the grant, so later permission checks pass.
        org.robolectric.Shadows.shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every requested permission
        // is reported granted.
        int[] granted = new int[request.requestedPermissions.length];
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        return AppHost.follow(a, 300);
    }

    /**
     * The camera app: writes a picture (or a few bytes of video) where the app asked and returns
     * RESULT_OK to the app.
     */
    static void camera(Activity a, String action) throws java.io.IOException {
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        do {
            started = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
        } while (started != null && !action.equals(started.intent.getAction()));
        assertTrue(action + " not started", started != null);
        // The camera writes to the EXTRA_OUTPUT URI the app supplied.
        android.net.Uri output = started.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = a.getContentResolver().openOutputStream(output)) {
            if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
                // The camera returns a 64×48 JPEG filled with green.
                android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
                picture.eraseColor(android.graphics.Color.GREEN);
                picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            }
        }
        // The result's data is the same URI that was written.
        org.robolectric.Shadows.shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new android.content.Intent().setData(output));
        AppHost.follow(a, 300);
    }

    /** The system's share sheet: the player picks an app, and the app hears which one. */
    static void pickShareTarget(Activity a) throws android.content.IntentSender.SendIntentException {
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        do {
            started = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
        } while (started != null && !android.content.Intent.ACTION_CHOOSER.equals(started.intent.getAction()));
        assertTrue("no share sheet", started != null);
        // The app learns the chosen target through the IntentSender in the chooser intent. Sending
        // it with EXTRA_CHOSEN_COMPONENT plays the system's part.
        android.content.IntentSender chosen = started.intent.getParcelableExtra(android.content.Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
        chosen.sendIntent(a, 0, new android.content.Intent().putExtra(android.content.Intent.EXTRA_CHOSEN_COMPONENT,
                new android.content.ComponentName("com.example.photos", "com.example.photos.Share")), null, null);
        AppHost.follow(a, 300);
    }

    /** Taps the image map at a point of its image, as a finger would. */
    static void tapMap(MainMenuActivity main, int x, int y) {
        com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView map = main.findViewById(R.id.custom_map);
        // The image map loads its tiles when the screen draws it.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(Math.max(1, map.getWidth()), Math.max(1, map.getHeight()),
                android.graphics.Bitmap.Config.ARGB_8888);
        assertTrue("map not ready", AppHost.waitFor(() -> {
            // The map is drawn off-screen on every poll so its tiles get loaded.
            map.draw(new android.graphics.Canvas(frame));
            return map.isShown() && map.isReady();
        }, 15000));
        // x and y are image pixels, converted to view coordinates.
        android.graphics.PointF at = map.sourceToViewCoord(x, y);
        long now = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        // Up comes 50 ms after down at the same point, making a tap rather than a drag.
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, at.x, at.y, 0));
        // 400 ms of looper time let the delayed tap handling run.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        AppHost.follow(main, 300);
    }

    /** Taps a choice (radio button, check box) that has no click listener of its own. */
    static void choose(Activity a, String text) {
        // No assertion is made here: a missing choice does not fail at this point.
        AppHost.tap(a, text);
        AppHost.follow(a, 200);
    }

    static boolean shows(Activity a, String text) {
        return AppHost.waitFor(() -> AppHost.texts(a).contains(text), 5000);
    }

    /** The result the server got for the step, waiting for it; null when none came. */
    static com.google.gson.JsonObject result(int stepId) {
        com.google.gson.JsonObject[] found = new com.google.gson.JsonObject[1];
        AppHost.waitFor(() -> {
            for (stubserver.GameServer.Recorded r : AppHost.server().requests("/api/v1/games/result")) {
                // Requests without a "result" object are skipped.
                com.google.gson.JsonObject result = com.google.gson.JsonParser.parseString(r.body()).getAsJsonObject().getAsJsonObject("result");
                // Every poll rescans all requests, so a later matching result replaces an earlier
                // one.
                if (result != null && result.has("step_id") && result.get("step_id").getAsInt() == stepId) found[0] = result;
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    /** Whether the server got a request to the path whose body holds the text, waiting for it. */
    static boolean posted(String path, String text) {
        return AppHost.waitFor(() -> AppHost.server().requests(path).stream().anyMatch(r -> r.body().contains(text)), 10000);
    }
}

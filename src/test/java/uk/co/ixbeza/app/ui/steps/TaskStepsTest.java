/*
 * Robolectric tests that join a demo game ("DEMO1" or "AR1") through Play and start a task by its
 * group and task names. Each test drives the screens by tapping texts, typing, sending key events
 * or calling activity callbacks directly. It then checks which activity is on top, what the stub
 * server recorded as posted bodies or per-task results, and which toasts appeared. Two scanner
 * tests stand in for the image or AR engine by calling onTargetRecognised themselves.
 */
package uk.co.ixbeza.app.ui.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.ui.custom.PieChartView;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.pre_step.ChooseTaskActivity;
import uk.co.ixbeza.app.ui.pre_step.PasscodeActivity;
import uk.co.ixbeza.app.ui.pre_step.ShareTaskActivity;
import uk.co.ixbeza.app.ui.pre_step.UnlockIRActivity;
import uk.co.ixbeza.app.ui.pre_step.VuforiaActivity;

/** The gates before a task, and the presentation, media, web, unlock and AR steps. */
@RunWith(RobolectricTestRunner.class)
public class TaskStepsTest {

    @Test
    public void choosingTheHardTaskOfAGroupPlaysItAndTheGroupCannotBeChosenAgain() {
        MainMenuActivity main = Play.join("DEMO1");
        // A group offering a choice opens ChooseTaskActivity first rather than a task.
        Activity choose = Play.until(Play.startTask(main, "Pick one", "Pick a question"), ChooseTaskActivity.class);

        // The chosen option is worth 20 points, and the answer typed next is the correct one.
        Activity task = Play.until(Play.tap(choose, "Science category for 20 points"), TaskActivity.class);
        Play.type(task, "Au");
        Play.tap(task, "Submit");
        assertTrue(Play.shows(task, "Correct!"));
        Play.tap(task, "Done");

        // The server's result for task 731 records the 20 points of the chosen option.
        assertEquals(20, Play.result(731).get("points").getAsInt());
        Play.until(AppHost.follow(task, 300), MainMenuActivity.class);
        // Reopening the group leaves the main menu on top and shows a toast instead of the
        // chooser.
        assertTrue(Play.until(Play.startTask(main, "Pick one", "Pick a question"), MainMenuActivity.class) == main);
        assertEquals("Already completed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasscodeIsClearedAndTheRightOneUnlocksItsGroup() {
        MainMenuActivity main = Play.join("DEMO1");
        Play.openGroup(main, "Secret garden");
        Activity gate = Play.until(AppHost.follow(main, 300), PasscodeActivity.class);

        // One letter is typed per box; the wrong word must empty the boxes and keep the gate open.
        Play.type(gate, "r", "o", "s", "y");
        assertTrue(AppHost.follow(gate, 300) == gate && !AppHost.texts(gate).contains("r"));
        Play.type(gate, "r", "o", "s", "e");
        assertTrue(Play.until(AppHost.follow(gate, 300), MainMenuActivity.class) == main);

        // The unlock request carries the group id as a JSON string, "6".
        assertTrue(Play.posted("/api/v1/games/unlock", "\"task_group_id\":\"6\""));
        // After unlocking, the group's task opens straight to TaskActivity with no gate.
        assertTrue(Play.until(Play.startTask(main, "Secret garden", "Garden riddle"), TaskActivity.class) != null);
    }

    @Test
    public void deleteInAnEmptyPasscodeBoxClearsOnlyTheBoxBefore() {
        MainMenuActivity main = Play.join("DEMO1");
        Play.openGroup(main, "Secret garden");
        Activity gate = Play.until(AppHost.follow(main, 300), PasscodeActivity.class);

        // After two letters, the focused box is the empty third one.
        Play.type(gate, "r", "o");
        // The keyboard's Delete goes down and up on the box that has the focus.
        gate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        gate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

        // Delete in the empty box clears the box before it (index 1) and leaves the first letter
        // in box 0.
        ViewGroup boxes = gate.findViewById(R.id.edit_text_container);
        assertEquals("", ((EditText) boxes.getChildAt(1)).getText().toString());
        assertEquals("r", ((EditText) boxes.getChildAt(0)).getText().toString());
    }

    @Test
    public void scanningTheImageUnlocksItsGroupAndBackingOutDoesNot() {
        MainMenuActivity main = Play.join("AR1");
        Play.startTask(main, "Find the plaque", "Launch scanner");
        // Tapping Scan on the main screen opens the image gate, which shows the group's scan
        // instructions.
        Activity gate = Play.until(Play.tap(main, "Scan"), UnlockIRActivity.class);
        assertTrue(Play.shows(gate, "Scan the plaque"));

        Activity scanner = Play.until(Play.allow(Play.tap(gate, "Launch scanner")), VuforiaActivity.class);
        // Backing out of the scanner leaves the group locked.
        scanner.onBackPressed();
        assertTrue(Play.until(AppHost.follow(scanner, 300), UnlockIRActivity.class) == gate);
        // Backing out must not send any unlock request.
        assertTrue(AppHost.server().requests("/api/v1/games/unlock").isEmpty());
        scanner = Play.until(Play.tap(gate, "Launch scanner"), VuforiaActivity.class);
        // The image-target engine recognises the plaque.
        ((VuforiaActivity) scanner).onTargetRecognised();

        assertTrue(Play.until(AppHost.follow(scanner, 300), MainMenuActivity.class) == main);
        // Recognition posts the unlock for group "13" and returns to the main menu.
        assertTrue(Play.posted("/api/v1/games/unlock", "\"task_group_id\":\"13\""));
    }

    @Test
    public void aShareableTaskIsPreviewedThenSharedWithAnotherTribe() {
        MainMenuActivity main = Play.join("DEMO1");
        // The task is previewed with its question before the player continues to sharing.
        Activity preview = Play.startTask(main, "Share it", "Shared riddle");
        assertTrue(Play.shows(preview, "What has keys but no locks?"));

        Activity share = Play.until(Play.tap(preview, "Continue"), ShareTaskActivity.class);
        // The first Share tap is the screen's button, which opens the confirmation dialog; the
        // second is the dialog's positive button, which sends the request.
        Play.tap(share, "Blue");
        Play.tap(share, "Share");
        Play.tap(share, "Share");

        // Blue's tribe id, 2, is the only entry in the posted tribes list.
        assertTrue(Play.posted("/api/v1/games/share", "\"tribes\":[2]"));
        assertTrue(Play.until(AppHost.follow(share, 300), MainMenuActivity.class) == main);
    }

    @Test
    public void aShareTheServerDoesNotTakeIsReportedAndTheScreenStays() {
        MainMenuActivity main = Play.join("DEMO1");
        Activity share = Play.until(Play.tap(Play.startTask(main, "Share it", "Shared riddle"), "Continue"), ShareTaskActivity.class);
        // The stub server is taken down before sharing, so the request fails.
        AppHost.server().setDown(true);
        Play.tap(share, "Blue");
        Play.tap(share, "Share");
        Play.tap(share, "Share");

        // The failure toast is posted from ShareTaskActivity's background thread through
        // runOnUiThread, so the test polls for it.
        assertTrue(AppHost.waitFor(() -> "Could not share task".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // On failure the share screen is not finished.
        assertFalse(share.isFinishing());
    }

    @Test
    public void presentationStepsShowTextPictureAudioAndVideo() {
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Museum tour", "Exhibits");
        assertTrue(Play.shows(task, "The old poster."));

        // Tapping the picture opens the content viewer, whose dialog is backed out of to return to
        // the task.
        task.findViewById(R.id.imgQuesitonImage).performClick();
        Activity viewer = Play.until(AppHost.follow(task, 300), ContentViewerActivity.class);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
        task = Play.until(AppHost.follow(viewer, 300), TaskActivity.class);
        Play.tap(task, "Next");

        assertTrue(Play.shows(task, "Listen to the guide."));
        task.findViewById(R.id.btnPlayAudio).performClick();
        // The chart's two data points are the played and remaining time, which sum to the 3000 ms
        // recording within 1 ms.
        PieChartView chart = task.findViewById(R.id.chart);
        // Played and remaining time of the three-second recording.
        assertEquals(3000f, chart.getDataPoints()[0] + chart.getDataPoints()[1], 1f);
        Play.tap(task, "Next");

        assertTrue(Play.shows(task, "Watch the film."));
        task.findViewById(R.id.btnPlayVideo).performClick();
        Activity player = Play.until(AppHost.follow(task, 300), VideoPlayerActivity.class);
        // The player is handed a path in VIDEO_FILE that points to an existing file.
        assertTrue(new java.io.File(player.getIntent().getStringExtra("VIDEO_FILE")).isFile());
        // A result for task 312 exists once the video step has been reached.
        assertNotNull(Play.result(312));
    }

    @Test
    public void finishingTheWebGameScoresItsPointsAndMovesOn() throws ReflectiveOperationException {
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Challenges", "Web game");
        android.webkit.WebView page = task.findViewById(R.id.webView);
        // Waits up to five seconds for the page to load.
        assertTrue(AppHost.waitFor(() -> "https://www.app-host.example/web/challenge.html".equals(page.getUrl()), 5000));

        // The game's page reports the finished game through the app's bridge.
        Object bridge = shadowOf(page).getJavascriptInterface("messageHandler");
        // setAccessible lets the reflective call succeed even when the bridge's class is not
        // public.
        java.lang.reflect.Method complete = bridge.getClass().getMethod("completeTask", int.class);
        complete.setAccessible(true);
        // The page reports 30 points through the bridge; the server's result for task 451 must
        // show the same 30.
        complete.invoke(bridge, 30);
        Play.tap(task, "OK");

        assertTrue(Play.until(AppHost.follow(task, 300), MainMenuActivity.class) == main);
        assertEquals(30, Play.result(451).get("points").getAsInt());
    }

    @Test
    public void theUnlockStepOpensTheMuseumMap() {
        MainMenuActivity main = Play.join("DEMO1");
        // The player taps the museum door's pin on the park map, which unlocks it.
        Play.tapMap(main, 120, 80);
        // The task opened after unlocking through the map pin shows its unlock message.
        Activity task = Play.startTask(main, "Museum door", "Open the museum");
        assertTrue(Play.shows(task, "The museum map is now open."));

        task.findViewById(R.id.btnOpenMap).performClick();

        assertTrue(Play.until(AppHost.follow(task, 300), MainMenuActivity.class) == main);
        assertNotNull(Play.result(511));
        // Opening the map makes map 12 the current map.
        assertEquals(Integer.valueOf(12), uk.co.ixbeza.app.managers.GameManager.getInstance(main).getCurrentMapServerId());
    }

    @Test
    public void anArStepIsScannedThenContinues() {
        MainMenuActivity main = Play.join("AR1");
        Activity task = Play.startTask(main, "Statue in 3D", "AR statue");
        assertTrue(Play.shows(task, "Point your camera at the statue."));

        task.findViewById(R.id.launch_scanner).performClick();
        // The scanner activity is reached from the task screen after Play.allow.
        Activity scanner = Play.until(Play.allow(task), VuforiaActivity.class);
        // The AR engine finds the statue.
        ((VuforiaActivity) scanner).onTargetRecognised();
        // After recognition the task screen returns, and Done completes the step.
        Play.tap(Play.until(AppHost.follow(scanner, 300), TaskActivity.class), "Done");

        // Task 1211 has a recorded result.
        assertNotNull(Play.result(1211));
    }

    @Test
    public void anArStepOnADeviceWithoutArLetsThePlayerContinue() {
        MainMenuActivity main = Play.join("AR1");
        Activity task = Play.startTask(main, "Statue in 3D", "AR statue");
        // Google Play Services for AR is not on this phone.
        shadowOf(main.getPackageManager()).removePackage("com.google.ar.core");

        // Without ARCore, launching shows a message instead of opening the scanner, and Continue
        // then Done still records task 1211's result.
        task.findViewById(R.id.launch_scanner).performClick();
        assertTrue(Play.shows(task, "This device does not support AR."));
        Play.tap(task, "Continue");
        Play.tap(task, "Done");

        assertNotNull(Play.result(1211));
    }
}

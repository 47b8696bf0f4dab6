/*
 * Plays photo, video, gallery, question and live steps under Robolectric, then checks what the
 * stub game server recorded: uploads to /stub-uploads, result posts with their s3_key, points and
 * step_shared, and the collectable screens that follow. Most tests join through Play.join as team
 * Red, first editing the server's game JSON when a test needs another setting. Turning the server
 * off and on with setDown, then advancing the main looper with idleFor, shows results and uploads
 * waiting in GameManager's file-backed queues and being sent later. The result helper waits for a
 * step's result post before Play.result parses it. The pick and teammate helpers stand in for the
 * gallery picker and for a teammate on the live channel.
 */
package uk.co.ixbeza.app.ui.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import io.ably.lib.realtime.ChannelBus;
import stubserver.GameServer;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.ui.join.JoinActivity;
import uk.co.ixbeza.app.ui.join.TutorialActivity;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;

/** Photo, video and upload steps, the upload and results queues, and the collectables they award. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeUploadTest {

    @Test
    public void sharedTeamPhotoIsUploadedAndReportedWithItsKeyThenTheTaskAwardsItsCollectable() throws Exception {
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Challenges", "Team photo");
        Play.tap(task, "Take photo");
        // The tap asks for the camera permission and allow grants it. Play.camera then answers the
        // ACTION_IMAGE_CAPTURE intent the app started by writing a JPEG to the uri in its
        // EXTRA_OUTPUT extra.
        Play.allow(task);
        Play.camera(task, MediaStore.ACTION_IMAGE_CAPTURE);
        assertTrue(task.findViewById(R.id.photoPreview).isShown());
        Play.tap(task, "Next");
        assertTrue(AppHost.texts(task).contains("Share for 5 extra points"));
        Play.tap(task, "Share");
        // Play.pickShareTarget answers the ACTION_CHOOSER intent by sending its chosen-component
        // IntentSender. After that, the result below is expected to carry step_shared true.
        Play.pickShareTarget(task);
        Play.tap(task, "Done");

        // Waits up to 30 s for the post whose step_id is 411, the step played here, and returns
        // its result object.
        JsonObject result = result(411);
        String key = result.get("s3_key").getAsString();
        // The key is passed as the assertion message, so a failure shows the key that actually
        // arrived.
        assertTrue(key, key.startsWith("submission/") && key.endsWith(".jpg"));
        assertTrue(result.get("step_shared").getAsBoolean());
        assertTrue(AppHost.server().requests("/stub-uploads").get(0).body().contains("image/jpeg"));
        // The stub server keeps each upload under its key, so a non-null entry shows that the key
        // in the result names stored bytes.
        assertNotNull(AppHost.server().state().uploads.get(key));

        assertTrue(Play.shows(task, "Silver key found"));
        // Play.tap returns the activity it followed to, and until follows on to MainMenuActivity.
        // The == check requires the very menu instance the test joined with, not a new one.
        assertTrue(Play.until(Play.tap(task, "Continue"), MainMenuActivity.class) == main);
    }

    @Test
    public void finishingTheLastTaskOfAGroupAwardsTheGroupsCollectable() {
        // The game is edited before Play.join, so the app loads it with the change: the first task
        // group gets awarded_collectable_ids [2]. Playing Welcome, the last task of that group,
        // should then show the key.
        AppHost.server().state().game("DEMO1").json.getAsJsonArray("task_groups").get(0).getAsJsonObject()
                .add("awarded_collectable_ids", JsonParser.parseString("[2]"));
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Start line", "Welcome");
        Play.tap(task, "Next");
        Play.tap(task, "Done");

        assertTrue(Play.shows(task, "Silver key found"));
        assertTrue(Play.until(Play.tap(task, "Continue"), MainMenuActivity.class) == main);
    }

    @Test
    public void recordedVideoInAnAutoScoredGameIsUploadedAsMp4WithItsPointsAndNoSharePrompt() throws Exception {
        // Set before joining so the app loads an auto-scored game. The step is then expected to
        // show its score and no Share prompt.
        AppHost.server().state().game("DEMO1").json.addProperty("auto_scoring", true);
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Challenges", "Team video");
        Play.tap(task, "Record");
        Play.allow(task);
        Play.camera(task, MediaStore.ACTION_VIDEO_CAPTURE);
        assertTrue(task.findViewById(R.id.videoPreview).isShown());
        Play.tap(task, "Next");
        assertFalse(AppHost.texts(task).contains("Share"));
        assertTrue(AppHost.texts(task).contains("You scored 25 points"));
        Play.tap(task, "Done");

        JsonObject result = result(421);
        // The result must carry the same 25 points the step screen showed before Done.
        assertEquals(25, result.get("points").getAsInt());
        assertTrue(result.get("s3_key").getAsString().endsWith(".mp4"));
        assertFalse(result.get("step_shared").getAsBoolean());
        assertTrue(AppHost.server().requests("/stub-uploads").get(0).body().contains("video/mp4"));
    }

    @Test
    public void pictureChosenFromTheGalleryIsUploadedForAnUploadStep() throws Exception {
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Challenges", "Upload a picture");
        Play.tap(task, "Choose photo");
        Play.tap(task, "Upload from photos");
        // The picked file is an 8x8 JPEG in the app's external files dir, handed over as a content
        // uri from the app's FileProvider, as a gallery pick would be. Its length is compared with
        // the stored upload at the end.
        File leaf = new File(AppHost.app().getExternalFilesDir(null), "leaf.jpg");
        try (FileOutputStream out = new FileOutputStream(leaf)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        pick(task, Intent.ACTION_PICK, FileProvider.getUriForFile(task, task.getPackageName() + ".provider", leaf));
        assertTrue(AppHost.texts(task).contains("leaf.jpg"));
        // The server goes down before Done, so the first signed-URL request fails and the upload
        // has to stay queued.
        AppHost.server().setDown(true);
        Play.tap(task, "Done");

        // The upload waits in its queue on disk while the server is down, and is retried.
        assertTrue(AppHost.waitFor(() -> !AppHost.server().requests("/api/v1/signed_urls").isEmpty(), 10000));
        // Checked only after a signed_urls request was recorded, so the app has already tried once
        // and still holds exactly one queued upload.
        assertEquals(1, GameManager.getInstance(task).getFileUploadQueue().size());
        AppHost.server().setDown(false);
        // Advances the main looper by 30 s with the server back up, letting any retry scheduled in
        // that window run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        String key = result(441).get("s3_key").getAsString();
        // The stored bytes must be as long as the picked file.
        assertEquals(leaf.length(), AppHost.server().state().uploads.get(key).length);
    }

    @Test
    public void resultsStayQueuedWhileTheServerIsDownAndAreSentWhenItIsBack() {
        MainMenuActivity main = Play.join("DEMO1");
        // The server goes down after joining, so the join succeeds and only the result post fails.
        AppHost.server().setDown(true);
        Activity task = Play.startTask(main, "Quiz trail", "Numeric question");
        Play.type(task, "4", "2");
        Play.tap(task, "Submit");
        Play.tap(task, "Done");

        // Requests are recorded even while the server is down, so this wait shows the app made its
        // first attempt.
        assertTrue(AppHost.waitFor(() -> !AppHost.server().requests("/api/v1/games/result").isEmpty(), 10000));
        GameManager game = GameManager.getInstance(main);
        assertEquals(1, game.getServerResponseQueue().size());
        // The pending result is held in the queue's file on disk, not only in memory.
        assertTrue(game.getServerResponseQueue().getQueueFile().length() > 0);

        AppHost.server().setDown(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Step 221's result arrives only through the retry, carrying 10 points for the typed
        // answers 4 and 2.
        assertEquals(10, result(221).get("points").getAsInt());
        // The entry may leave the queue a little after the server records the request, hence the
        // wait for size 0.
        assertTrue(AppHost.waitFor(() -> game.getServerResponseQueue().size() == 0, 10000));
    }

    @Test
    public void anUnreadableQueuedResultIsDroppedAndTheNextOneSent() throws Exception {
        // Before the app starts, a truncated JSON fragment is written into the
        // server_response_task_queue QueueFile in the app's files dir. The app therefore finds an
        // unreadable entry ahead of the new result.
        com.squareup.tape.QueueFile left = new com.squareup.tape.QueueFile(new File(AppHost.app().getFilesDir(), "server_response_task_queue"));
        left.add("{\"response\": {\"result\"".getBytes());
        // Closed so the app can open the same file as its queue.
        left.close();
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Quiz trail", "Numeric question");
        Play.type(task, "4", "2");
        Play.tap(task, "Submit");
        Play.tap(task, "Done");

        assertEquals(10, result(221).get("points").getAsInt());
        // The new result was sent and the queue is empty, so the broken entry was removed instead
        // of holding up the entries behind it.
        assertEquals(0, GameManager.getInstance(main).getServerResponseQueue().size());
    }

    @Test
    public void aLiveTasksFirstStepAwardsItsCollectableOnlyOnceItIsPlayed() {
        MainMenuActivity main = Play.join("LIVE1");
        // The realtime session must be connected before the task starts, or the teammate's channel
        // messages would not reach the app.
        assertTrue(AppHost.waitFor(() -> RealtimeSessionManager.getInstance(main).isConnected(), 20000));
        Activity task = Play.startTask(main, "Quiz trail", "Text question");
        teammate(task, "live_task_joined", "{'id': 21, 'start_time': 1, 'is_host': false, 'game_user': {'id': 201, 'name': 'Red Rovers'}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppHost.follow(task, 300);
        assertTrue(Play.shows(task, "Which tree gives acorns?"));

        Play.type(task, "oak");
        // Each button shows a (0/2) count. After each tap, a live_task_progressed message from the
        // teammate for step 211 follows, and the collectable is expected only after both.
        Play.tap(task, "Submit (0/2)");
        teammate(task, "live_task_progressed", "{'id': 211, 'force_progression': false, 'game_user': {'id': 201, 'name': 'Red Rovers'}}");
        Play.tap(task, "Done (0/2)");
        teammate(task, "live_task_progressed", "{'id': 211, 'force_progression': false, 'game_user': {'id': 201, 'name': 'Red Rovers'}}");
        assertTrue(Play.shows(task, "Bronze key found"));
    }

    @Test
    public void teamPhotoTakenAtJoinIsUploadedBeforeTheJoinThatCarriesItsKey() throws Exception {
        // Joins by hand rather than through Play.join, because a team photo must be taken between
        // choosing the player role and joining.
        Activity access = AppHost.launch();
        ((TextView) access.findViewById(R.id.gameCodeEditText)).setText("DEMO1");
        access.findViewById(R.id.btnNext).performClick();
        Activity join = Play.until(access, JoinActivity.class);
        assertTrue(AppHost.waitFor(() -> AppHost.tap(join, "Red"), 20000));
        Play.tap(join, "I'm a player");
        // The first tap asks for the camera, which the player allows; the next takes the photo.
        Play.tap(join, "Tap to take a photo");
        Play.allow(join);
        Play.tap(join, "Tap to take a photo");
        assertTrue(Play.shows(join, "Tap to retake"));
        // Robolectric's camera takes an empty picture; the device's camera would give this one.
        String photo = join.getSharedPreferences("WG_PREFS", 0).getString("TEAM_IMAGE_FILE", "");
        // The app's photo file, named by the TEAM_IMAGE_FILE entry of WG_PREFS, is overwritten
        // with real JPEG bytes.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(AppHost.waitFor(() -> AppHost.tap(join, "Join game"), 20000));
        Activity tutorial = Play.until(join, TutorialActivity.class);
        tutorial.findViewById(R.id.doneButton).performClick();
        Play.until(tutorial, MainMenuActivity.class);

        assertTrue(AppHost.waitFor(() -> !AppHost.server().requests("/api/v1/games/join").isEmpty(), 20000));
        List<GameServer.Recorded> requests = AppHost.server().requests();
        int upload = requests.indexOf(AppHost.server().requests("/stub-uploads").get(0));
        GameServer.Recorded joined = AppHost.server().requests("/api/v1/games/join").get(0);
        // Positions in the full recorded request list show the upload went out before the join
        // request.
        assertTrue(upload < requests.indexOf(joined));
        // The join body carries the photo's key at player.s3_key, and that key must name a stored
        // upload.
        String key = JsonParser.parseString(joined.body()).getAsJsonObject().getAsJsonObject("player").get("s3_key").getAsString();
        assertTrue(key.startsWith("player/"));
        assertNotNull(AppHost.server().state().uploads.get(key));
    }

    /** The result the server got for the step, waiting generously for the queues to send it. */
    private static JsonObject result(int stepId) {
        // The regex needs a non-digit right after the id, so result(41) does not match a body
        // holding "step_id":411. The (?s) flag lets .* span newlines, and the 30 s wait is longer
        // than Play.result's 10 s to leave time for queue retries.
        AppHost.waitFor(() -> AppHost.server().requests("/api/v1/games/result").stream()
                .anyMatch(r -> r.body().matches("(?s).*\"step_id\":" + stepId + "\\D.*")), 30000);
        // Parses the recorded posts again and returns the matching result object, or null when
        // none came.
        return Play.result(stepId);
    }

    /** The gallery or file picker the app opened: the player picks the file, and the app gets it back. */
    private static void pick(Activity a, String action, Uri picked) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        do {
            // Each call takes the next started activity off the list. Non-matching ones are
            // skipped, because the app may have started others before the picker.
            started = shadowOf(a).getNextStartedActivityForResult();
        } while (started != null && !action.equals(started.intent.getAction()));
        assertNotNull(action + " not started", started);
        // Returns RESULT_OK with the picked uri as data, as the picker would.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppHost.follow(a, 300);
    }

    /** Red Rovers, the other player of team Red, publishes on the team's live channel. */
    private static void teammate(Activity a, String name, String json) {
        // Posts as client "201", the teammate's game_user id in the messages. teammate turns
        // single quotes into double quotes, so the test strings stay readable.
        ChannelBus.publish("wg:tribe-11", name, JsonParser.parseString(json.replace('\'', '"')), "201");
        AppHost.follow(a, 300);
    }
}

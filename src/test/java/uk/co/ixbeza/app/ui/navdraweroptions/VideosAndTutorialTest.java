/*
 * Covers two ways the game leaves the main menu and comes back: a game video that pops up once its
 * time comes, and the tutorial reopened from the drawer. Both tests end by following the app until
 * the same main menu they joined from is on top again.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.managers.GameVideoManager;
import uk.co.ixbeza.app.ui.join.TutorialActivity;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.pre_step.VideoPopupActivity;

@RunWith(RobolectricTestRunner.class)
public class VideosAndTutorialTest {

    @Test
    public void aGameVideoPopsUpWhenItsTimeComesAndClosingItEarlyAsksFirst() {
        // The game ends two hours after it started: the video is due with 117 minutes left.
        MainMenuActivity menu = InGame.join(game -> game.json.getAsJsonArray("game_videos").get(0).getAsJsonObject()
                .addProperty("visibility_criteria_minutes", 117));
        // Three minutes bring the clock to the video's due time; nextPoll then lets the app read
        // the server and show the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Activity video = InGame.nextPoll(menu);
        assertTrue(video instanceof VideoPopupActivity);
        assertTrue(AppHost.texts(video).contains("Halfway news"));

        // Pressing Back before the video ends asks for confirmation instead of closing it.
        video.onBackPressed();
        assertTrue(AppHost.texts(video).contains("Are you sure you want to close the video?"));
        assertTrue(AppHost.tap(video, "Dismiss video"));
        assertSame(menu, InGame.until(video, a -> a == menu, 10000));
        // Dismissing the video marks the one with server id 1 as completed.
        assertTrue(GameVideoManager.getGameVideoByServerId(menu, 1).isCompleted());
    }

    @Test
    public void theTutorialReplaysFromTheDrawerAndReturnsToTheGame() {
        MainMenuActivity menu = InGame.join();
        Activity tutorial = InGame.openDrawerItem(menu, "Tutorial");
        assertTrue(tutorial instanceof TutorialActivity);

        tutorial.findViewById(R.id.doneButton).performClick();
        assertSame(menu, InGame.until(tutorial, a -> a instanceof MainMenuActivity, 10000));
    }
}

/*
 * Checks the end of a timed game. The setup puts the finish three minutes ahead and marks group 11
 * as the end-of-game task, then runs the main looper's clock past the finish. The test expects the
 * finish screen, a logged survey event, and, after Continue, the end-of-game task.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.ui.main.GameFinishedActivity;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.steps.TaskActivity;

@RunWith(RobolectricTestRunner.class)
public class GameFinishedTest {

    @Test
    public void whenTheClockRunsOutTheFinishMessageShowsThenTheEndOfGameTask() {
        MainMenuActivity menu = InGame.join(game -> {
            // Truncated to whole seconds, so the ISO-8601 string carries no fraction of a second.
            game.json.addProperty("finish", Instant.now().plus(Duration.ofMinutes(3)).truncatedTo(ChronoUnit.SECONDS).toString());
            game.group(11).addProperty("visibility_criteria_end_of_game", true);
        });

        // Four minutes of idling takes the clock one minute past the finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        Activity finished = InGame.until(menu, a -> a instanceof GameFinishedActivity, 10000);
        InGame.settle(finished);
        assertTrue(AppHost.texts(finished).containsAll(List.of("Thanks for playing!", "Game over")));
        // The survey service is asked whether it has a survey for the end of the game.
        assertTrue(ShadowLog.getLogsForTag("UserLeap").stream().anyMatch(l -> l.msg.startsWith("event GAME_FINISHED")));

        assertTrue(AppHost.tap(finished, "Continue"));
        Activity task = InGame.until(finished, a -> a instanceof TaskActivity, 10000);
        assertTrue(AppHost.texts(task).contains("Anything to tell us?"));
    }
}

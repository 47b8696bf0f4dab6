/*
 * Plays each question kind in the DEMO1 Quiz trail through the Play helpers. Each test checks what
 * the task screen shows and the result that Play.result reads back: points, attempts and answers.
 * A test joins with Play.join, opens the question with Play.startTask, drives the screen by
 * typing, choosing or tapping, and usually finishes with Done. Timed questions are advanced by
 * idling the Robolectric main looper, which runs the countdown with no real waiting. The last test
 * scores a Step parsed straight from JSON, with no screen involved.
 */
package uk.co.ixbeza.app.ui.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;

/** Answering questions from the task list: text, numeric, choices, images, timed, points per answer. */
@RunWith(RobolectricTestRunner.class)
public class QuestionStepsTest {

    @Test
    public void wrongTextAnswerGivesFeedbackThenRightOneScoresTheSecondAttemptsPointsAndAwardsTheCollectable() {
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Quiz trail", "Text question");
        assertTrue(Play.shows(task, "Which tree gives acorns?"));

        Play.type(task, "oak tree");
        Play.tap(task, "Submit");
        // The first wrong answer shows its own feedback and reports 2 attempts remaining.
        assertTrue(Play.shows(task, "Look up!"));
        assertTrue(AppHost.texts(task).contains("attempts remaining"));
        assertTrue(AppHost.texts(task).contains("2"));

        Play.tap(task, "Next");
        // The padding and upper case still match oak, so both are ignored when checking. The
        // result records the answer trimmed but with its case kept, as OAK.
        Play.type(task, " OAK ");
        Play.tap(task, "Submit");
        assertTrue(Play.shows(task, "Right, an oak."));
        // 5 is the score for getting it right on the second attempt, and it is shown on the
        // feedback screen.
        assertTrue(AppHost.texts(task).contains("5"));

        Play.tap(task, "Done");
        assertTrue(Play.shows(task, "Bronze key found"));
        // Continue after the collectable goes back to the same MainMenuActivity instance, which
        // back == main checks by identity.
        Activity back = Play.until(AppHost.follow(Play.tap(task, "Continue"), 300), MainMenuActivity.class);
        assertTrue(back == main);

        JsonObject result = Play.result(211);
        assertEquals(5, result.get("points").getAsInt());
        assertEquals(2, result.get("attempts").getAsInt());
        assertEquals("OAK", result.getAsJsonArray("answers").get(0).getAsString());
    }

    @Test
    public void passingAQuestionShowsThePassedTextAndSendsNoPoints() {
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Quiz trail", "Text question");

        // Passing has to be confirmed with Yes; it shows the passed text and the result carries 0
        // points.
        Play.tap(task, "Pass");
        Play.tap(task, "Yes");
        assertTrue(Play.shows(task, "It was an oak."));
        Play.tap(task, "Done");

        assertEquals(0, Play.result(211).get("points").getAsInt());
    }

    @Test
    public void numericAnswerTakesOneDigitPerBox() {
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Quiz trail", "Numeric question");

        // Each string goes into its own box, so 4 and then 2 fill two boxes.
        Play.type(task, "4", "2");
        Play.tap(task, "Submit");
        assertTrue(Play.shows(task, "Correct!"));
        Play.tap(task, "Done");

        assertEquals(10, Play.result(221).get("points").getAsInt());
    }

    @Test
    public void wrongSingleChoiceShowsItsFeedbackAndTheRightChoiceScoresTheSecondAttempt() {
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Quiz trail", "Multiple choice");

        // Red shows its own wrong-answer feedback, and Next returns to the choices for a second
        // attempt. On that attempt Green scores 5.
        Play.choose(task, "Red");
        Play.tap(task, "Submit");
        assertTrue(Play.shows(task, "Not that one."));
        Play.tap(task, "Next");
        Play.choose(task, "Green");
        Play.tap(task, "Submit");
        assertTrue(Play.shows(task, "Correct!"));
        Play.tap(task, "Done");

        JsonObject result = Play.result(231);
        assertEquals(5, result.get("points").getAsInt());
        assertEquals("Green", result.getAsJsonArray("answers").get(0).getAsString());
    }

    @Test
    public void allCorrectBoxesTickedAnswersASeveralAnswerQuestion() {
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Quiz trail", "Several answers");
        // The header gives the number of expected answers and the single attempt, so both boxes
        // must be ticked before the one Submit.
        assertTrue(Play.shows(task, "2 answers expected - You have 1 attempt"));

        Play.choose(task, "Swan");
        Play.choose(task, "Heron");
        Play.tap(task, "Submit");
        assertTrue(Play.shows(task, "Correct!"));
        Play.tap(task, "Done");

        // The answers array holds both ticked options.
        assertEquals("[\"Swan\",\"Heron\"]", Play.result(241).getAsJsonArray("answers").toString());
    }

    @Test
    public void tappingTheRightPictureAnswersAnImageQuestion() {
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Quiz trail", "Image choice");

        RecyclerView images = task.findViewById(R.id.imageRecyclerView);
        // Waits until both pictures are laid out as children, since getChildAt would return null
        // before that.
        assertTrue(AppHost.waitFor(() -> images.getChildCount() == 2, 5000));
        images.getChildAt(1).performClick();
        // The 200 ms follow gives the picture selection time to apply before Submit.
        AppHost.follow(task, 200);
        Play.tap(task, "Submit");
        assertTrue(Play.shows(task, "Correct!"));
        Play.tap(task, "Done");

        assertEquals(10, Play.result(251).get("points").getAsInt());
    }

    @Test
    public void tappingTheWrongPictureSendsThatPicturesAnswer() {
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Quiz trail", "Image choice");

        RecyclerView images = task.findViewById(R.id.imageRecyclerView);
        assertTrue(AppHost.waitFor(() -> images.getChildCount() == 2, 5000));
        // The first picture is the wrong one; its answer Cat is still sent, with 0 points.
        images.getChildAt(0).performClick();
        AppHost.follow(task, 200);
        Play.tap(task, "Submit");
        Play.tap(task, "Done");

        JsonObject result = Play.result(251);
        assertEquals(0, result.get("points").getAsInt());
        assertEquals("[\"Cat\"]", result.getAsJsonArray("answers").toString());
    }

    @Test
    public void timedQuestionRunsOutOfTimeAndShowsTheAnswer() {
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Quiz trail", "Timed question");
        // The intro screen shows the 30-second limit, and after Next the clock starts at 00:30.
        assertTrue(Play.shows(task, "30"));

        Play.tap(task, "Next");
        assertTrue(Play.shows(task, "00:30"));
        // Idles the main looper for 31 s, one second past the limit, so the expiry has surely
        // fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppHost.follow(task, 200);
        assertTrue(Play.shows(task, "Time's up"));
        assertTrue(AppHost.texts(task).contains("The correct answer was Paris"));
        Play.tap(task, "Next");

        // A question that runs out of time scores 0.
        assertEquals(0, Play.result(261).get("points").getAsInt());
    }

    @Test
    public void keywordAnswerInATimedQuestionStopsTheClock() {
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Quiz trail", "Timed question");
        Play.tap(task, "Next");

        // Accepted because the text contains the keyword Paris, even though it is not equal to it.
        Play.type(task, "I think Paris");
        Play.tap(task, "Submit");
        assertTrue(Play.shows(task, "Correct!"));
        // Idling past the limit after a correct answer must leave Correct! on screen, which shows
        // the clock stopped when the answer was accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppHost.follow(task, 200);
        assertTrue(AppHost.texts(task).contains("Correct!"));
        Play.tap(task, "Done");

        // A correct timed answer here scores 15.
        assertEquals(15, Play.result(261).get("points").getAsInt());
    }

    @Test
    public void pointsPerAnswerShowTheChosenAnswersPoints() {
        MainMenuActivity main = Play.join("DEMO1");
        Activity task = Play.startTask(main, "Quiz trail", "Points per answer");

        Play.choose(task, "Crisps");
        Play.tap(task, "Submit");
        // In points-per-answer mode the feedback shows the chosen answer's own points, here 10 for
        // Crisps.
        assertTrue(Play.shows(task, "Yum"));
        assertTrue(AppHost.texts(task).contains("10"));
        Play.tap(task, "Done");

        assertEquals(10, Play.result(271).get("points").getAsInt());
    }

    @Test
    public void eachChosenAnswerScoresItsOwnPoints() {
        // Only @Expose fields are read. The points are strings paired by index with
        // possible_answers: Apple 5, Crisps 10, Cake 0.
        Step step = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson("{\"possible_answers\":[\"Apple\",\"Crisps\",\"Cake\"],"
                + "\"possible_answer_points\":[\"5\",\"10\",\"0\"],\"possible_image_answers\":[]}", Step.class);
        // A mutable ArrayList copy is passed rather than the immutable List.of.
        step.setSubmittedAnswers(new ArrayList<>(List.of("Apple", "Crisps")));

        // Apple's 5 plus Crisps' 10 gives 15, and unchosen Cake adds nothing.
        assertEquals(15, step.assignPointsFeedback());
    }
}

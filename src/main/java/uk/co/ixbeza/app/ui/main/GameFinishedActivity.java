/*
 * Shows the end-of-game screen: it marks the game-over screen as shown on the shared GameManager,
 * renders the message passed in the intent as Markdown, and logs a survey event. Both buttons lead
 * to close(). close() looks up task groups flagged for the end of the game and starts TaskActivity
 * for them. It then either finishes or, once per screen, asks for a store review. The review
 * dialog's "not now" button calls close() again, and with shownReview set, that second pass always
 * finishes.
 */
package uk.co.ixbeza.app.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.userleap.UserLeap;

import java.sql.SQLException;
import java.util.List;

import ru.noties.markwon.Markwon;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.steps.TaskActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class GameFinishedActivity extends AppCompatActivity {
    /**
     * Intent extra key whose string value becomes the on-screen message after URL decoding and
     * Markdown rendering.
     */
    public static final String GAME_FINISHED_MESSAGE = "game_finished";
    private static final String TAG = GameFinishedActivity.class.getSimpleName();
    /**
     * Set by either dialog button so the review prompt appears at most once while this activity
     * lives.
     */
    boolean shownReview = false;

    RelativeLayout backgroundContainer;
    TextView txtGameFinishedMessage;
    TextView txtChallengeText;
    TextView openMapText;
    GameManager mGameManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // Touching outside the window does not finish the activity, so it only ends through
        // close().
        setFinishOnTouchOutside(false);
        // Draws behind the system bars; the insets listener below pads the container back inside
        // them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Set status bar and navigation bar colors to match background color
        getWindow().setStatusBarColor(CommonUtils.getStatusBarColor(this));
        getWindow().setNavigationBarColor(CommonUtils.getNavigationBarColor(this));

        setContentView(R.layout.activity_game_finished);

        backgroundContainer = findViewById(R.id.rl_background);
        CommonUtils.setViewWidth(this, backgroundContainer);
        mGameManager = GameManager.getInstance(getApplicationContext());
        // The flags live on the GameManager singleton, so other screens see that the end screen
        // has been shown and that loading has stopped.
        mGameManager.isGameOverShown = true;
        mGameManager.isScreenLoading = false;
        txtGameFinishedMessage = findViewById(R.id.txtGameFinishedMessage);
        txtChallengeText = findViewById(R.id.txtChallengeText);
        openMapText = findViewById(R.id.openMapText);

        // A transparent window background leaves only the container's own background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set status bar and navigation bar icon colors for edge-to-edge support
        WindowInsetsControllerCompat insetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (insetsController != null) {
            // A value of true requests dark icons, so the flag is negated when light icons are
            // wanted.
            insetsController.setAppearanceLightStatusBars(!CommonUtils.shouldUseLightStatusBarIcons(this));
            // Navigation bar icon appearance is only set on API 26 and higher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                insetsController.setAppearanceLightNavigationBars(!CommonUtils.shouldUseLightNavigationBarIcons(this));
            }
        }

        // Handle insets for edge-to-edge support
        ViewCompat.setOnApplyWindowInsetsListener(backgroundContainer, (v, insets) -> {
            androidx.core.graphics.Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            // Consuming the insets stops child views from applying the system-bar padding a second
            // time.
            return WindowInsetsCompat.CONSUMED;
        });

        // The themed background is applied only when the current theme defines a secondary
        // background.
        if (mGameManager.currentTheme != null && mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, backgroundContainer, mGameManager, TAG);
        }
        String gameFinishedMessage = getIntent().getStringExtra(GAME_FINISHED_MESSAGE);
        // Lets links produced by the Markdown rendering respond to taps.
        txtGameFinishedMessage.setMovementMethod(LinkMovementMethod.getInstance());
        gameFinishedMessage = CommonUtils.parseEncodedUrl(gameFinishedMessage);
        Markwon.setMarkdown(txtGameFinishedMessage, gameFinishedMessage);

        txtChallengeText.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.end_title, "end_title", null));

        openMapText.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.end_back_to_map, "end_back_to_map", null));


        // Only the READY state presents the survey over this activity, and every other state is
        // ignored.
        UserLeap.INSTANCE.track("GAME_FINISHED", surveyState -> {

            switch(surveyState) {
                case READY:
                    UserLeap.INSTANCE.presentSurvey(GameFinishedActivity.this);
                    break;
                default:
                    break;
            }

            return null;
        });

    }

    public void openMapClickGameFinished(View view) {
        close();
    }

    /**
     * Behaves exactly like the map button.
     */
    public void continueClickGameFinished(View view) {
        close();
    }

    void close() {
        // Check if there are any tasks required to be shown at the end of the game
        Intent taskIntent = new Intent(this, TaskActivity.class);
        boolean hasEndGameTask = false;
        List<TaskGroup> tasksToShowOnEndGame = null;
        try {
            // Selects groups whose end-of-game column is non-null and true.
            tasksToShowOnEndGame = mGameManager.getDatabaseHelper().getTaskGroupDataDao().queryBuilder().where().isNotNull("visibility_criteria_end_of_game").and().eq("visibility_criteria_end_of_game", true).query();
            // This counts groups, not tasks, so a matching group with an empty task list still
            // suppresses the review prompt.
            hasEndGameTask = tasksToShowOnEndGame != null && !tasksToShowOnEndGame.isEmpty();

            if (tasksToShowOnEndGame != null) {
                for (TaskGroup taskGroup : tasksToShowOnEndGame) {
                    if (!taskGroup.getTasks().isEmpty()) {
                        taskIntent.putExtra("TASK", taskGroup.getTasks().get(0).getServerId());
                        taskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // One TaskActivity start is made for each group that has tasks, and each
                        // start carries that group's first task server id.
                        startActivityForResult(taskIntent, 1);
                    }
                }
            }
        } catch (SQLException e) {
            // On a query failure hasEndGameTask stays false, so the review-or-finish decision
            // below still runs.
            Log.e(TAG, "Failed to get end game task groups");
            e.printStackTrace();
        }

        // With no current game there is nothing to check for review settings, so the activity just
        // finishes.
        if (mGameManager.getCurrentGame() != null) {
            // The prompt is shown only when no end-game group matched, it has not been shown yet,
            // and the game enables store review. The activity then stays open until a dialog
            // button acts.
            if (!hasEndGameTask && !shownReview && mGameManager.getCurrentGame().isEndOfGameStoreReview()) {
                askUserToRateAppOnPlayStore();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    public void askUserToRateAppOnPlayStore() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.enjoying_mobile_adventures));
        alertDialogBuilder.setMessage(getResources().getString(R.string.please_leave_us_a_review));
        alertDialogBuilder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.rate_app, "rate_app", null),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the app's store listing; the activity is not finished here.
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=uk.co.ixbeza.app"));
                        startActivity(rateIntent);
                        shownReview = true;
                    }
                });

        alertDialogBuilder.setNegativeButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_not_now, "button_not_now", null), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                shownReview = true;
                // Re-enters close(), which now takes the finish path because shownReview is true.
                close();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}

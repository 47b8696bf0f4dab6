/*
 * Shows the finish message from the starting intent as Markdown with tappable links, over a
 * transparent window sized and optionally themed by shared helpers. While it is shown, a flag is
 * set on the shared GameManager. Every button handler calls close(), which clears that flag and
 * queries the database for task groups marked visible at end of game. It launches the task screen
 * for any of those groups that have tasks, then either finishes or asks the user to rate the app.
 */
package uk.co.ixbeza.app.zzunused;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.List;

import ru.noties.markwon.Markwon;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.steps.TaskActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 *  End-of-game screen.
 */

public class AllTasksFinishedActivity extends AppCompatActivity {

    private static final String TAG = "AllTasksFinishedActivity";

    public static final String GAME_FINISHED_MESSAGE = "tasks_finished";
    TextView txtGameFinishedMessage;
    GameManager mGameManager;
    TextView txtChallengeText, openMapText;
    RelativeLayout backgroundContainer;
    boolean reviewLeft = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // Taps outside the window do not dismiss the screen, so leaving through a button runs
        // close() and its end-game checks.
        this.setFinishOnTouchOutside(false);

        setContentView(R.layout.activity_game_finished);

        backgroundContainer = findViewById(R.id.rl_background);

        CommonUtils.setViewWidth(this, backgroundContainer);

        mGameManager = GameManager.getInstance(getApplicationContext());
        // Set here and reset to false in close(), so the flag is true only while this screen is
        // up; the loading flag is cleared because this screen has already appeared.
        mGameManager.isGameOverShown = true;
        mGameManager.isScreenLoading = false;

        this.txtGameFinishedMessage = this.findViewById(R.id.txtGameFinishedMessage);
        this.txtChallengeText = this.findViewById(R.id.txtChallengeText);
        this.openMapText = this.findViewById(R.id.openMapText);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set a custom background if one has been specified by the theme
        if (mGameManager.currentTheme.getSecondaryBackground() != null)
            CommonUtils.setBackground(this, backgroundContainer, mGameManager, TAG);

        String message = getIntent().getStringExtra(GAME_FINISHED_MESSAGE);

        // The movement method is needed for links in the rendered Markdown to respond to taps.
        this.txtGameFinishedMessage.setMovementMethod(LinkMovementMethod.getInstance());

        // The message is decoded before Markdown rendering, so the renderer sees the decoded text.
        message = CommonUtils.parseEncodedUrl(message);

        Markwon.setMarkdown(txtGameFinishedMessage, message);

        txtChallengeText.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.end_title, "end_title", null));
        openMapText.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.end_back_to_map, "end_back_to_map", null));

    }


    public void continueClick(View v) {
        Log.i(TAG, "continueClick");
        this.close();
    }

    public void openMapClick(View v) {
        Log.i(TAG, "openMapClick");
        this.close();
    }


    void close() {


        Log.i(TAG, "close");

        mGameManager.isGameOverShown = false;

        Intent i = new Intent(AllTasksFinishedActivity.this, TaskActivity.class);

        boolean isEndGameTasks = false;
        try {
            // Here we add some end game tasks if required

            List<TaskGroup> visibleEndGameTaskGroups = mGameManager.getDatabaseHelper().getTaskGroupDataDao()
                        .queryBuilder().where()
                        .isNotNull("visibility_criteria_end_of_game").and().eq("visibility_criteria_end_of_game", true).query();

            // This is true whenever the query returns at least one group, even if none of them has
            // tasks and nothing is launched; in that case close() still finishes and skips the
            // rating prompt.
            isEndGameTasks = visibleEndGameTaskGroups != null && !visibleEndGameTaskGroups.isEmpty();

            if (visibleEndGameTaskGroups != null) {
                // All matching groups with tasks reuse the same intent: "TASK" is overwritten with
                // that group's first task server id, and the intent is started with CLEAR_TOP and
                // request code 1. Groups without tasks are skipped.
                for (TaskGroup taskGroup : visibleEndGameTaskGroups ) {
                    if (!taskGroup.getTasks().isEmpty()) {
                        i.putExtra("TASK", taskGroup.getTasks().get(0).getServerId());
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(i, 1);
                    }
                }
            }

        } catch (SQLException e) {
            // If the query fails, isEndGameTasks stays false, so the rating-or-finish choice below
            // still runs.
            Log.e(TAG, "Failed to get end game task groups");
            e.printStackTrace();
        }

        // The prompt appears only when no end-game groups were found, no review was left from this
        // screen, and the current game enables it. For example, if one end-game group is found,
        // the screen simply finishes.
        if (!isEndGameTasks && !reviewLeft &&  mGameManager.getCurrentGame().isEndOfGameStoreReview()) {
            askUserToRateAppOnPlayStore();
        } else {
            finish();
        }



    }


    public void openMapClickGameFinished(View v) {
        this.close();
    }


    public void continueClickGameFinished(View v) {
        this.close();
    }

    /**
     * The positive button opens the app's store listing and leaves this screen open. The negative
     * button dismisses the dialog and finishes. The title and message come straight from
     * resources, while the button labels go through StringTranslator.
     */
    public void askUserToRateAppOnPlayStore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.enjoying_mobile_adventures));
        builder.setMessage(getResources().getString(R.string.please_leave_us_a_review));
        builder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.rate_app, "rate_app", null), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"uk.co.ixbeza.app")));
                // With reviewLeft set, the next close() finishes instead of prompting again.
                reviewLeft = true;
            }
        });

        builder.setNegativeButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_not_now, "button_not_now", null), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }



}

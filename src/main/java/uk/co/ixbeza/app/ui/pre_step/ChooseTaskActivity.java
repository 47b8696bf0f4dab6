/*
 * Shows the tasks of one task group as a list of tappable cards so the player can pick one.
 * onCreate sets up a transparent, edge-to-edge window with theme colours, then looks up the group
 * from the "TASK_GROUP" intent extra and inflates one card per task, choosing its layout by
 * difficulty. Tapping a card starts TaskActivity for that task and closes this screen. In-game
 * events are switched off while the screen is open and are switched back on only by the cancel
 * handler.
 */
package uk.co.ixbeza.app.ui.pre_step;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.ui.steps.TaskActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;

public class ChooseTaskActivity extends AppCompatActivity {
    private static final String TAG = "ChooseTaskActivity";
    /**
     * Shared singleton fetched in onCreate; its theme decides whether a custom background is
     * applied.
     */
    GameManager mGameManager;
    RelativeLayout backgroundContainer;
    Button btnCancel;
    /**
     * Container that receives one inflated card per task, in the order getTasks returns them.
     */
    LinearLayout choiceList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside the window does not dismiss it, so choosing a task or pressing cancel
        // are the ways to leave.
        setFinishOnTouchOutside(false);

        // Enable edge-to-edge mode
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(CommonUtils.getStatusBarColor(this));
        getWindow().setNavigationBarColor(CommonUtils.getNavigationBarColor(this));

        setContentView(R.layout.activity_choose_task);

        choiceList = findViewById(R.id.llTaskChoice);
        backgroundContainer = findViewById(R.id.rl_background);
        btnCancel = findViewById(R.id.btnCancel);
        CommonUtils.setViewWidth(this, backgroundContainer);

        // A transparent window background lets only backgroundContainer's own drawing show, with
        // the previous screen visible around it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Events stay off until btnCancelClickChooseTask turns them on again; picking a task does
        // not re-enable them here.
        InGameEvents.setAllowedToShowEvents(false);

        mGameManager = GameManager.getInstance(this);
        mGameManager.isScreenLoading = false;

        btnCancel.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_cancel, "button_cancel", null));

        // The themed background is applied only when a theme with a secondary background exists;
        // otherwise the layout's default stays.
        if (mGameManager.currentTheme != null && mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, backgroundContainer, mGameManager, TAG);
        }

        // Set system bar icon colors based on theme
        WindowInsetsControllerCompat windowInsetsController =
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null) {
            // The flag is the inverse of the helper's answer: true from the helper gives light
            // icons, so dark-icon appearance is set to false.
            windowInsetsController.setAppearanceLightStatusBars(!CommonUtils.shouldUseLightStatusBarIcons(this));
            // The navigation bar appearance call is made only on API 26 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowInsetsController.setAppearanceLightNavigationBars(!CommonUtils.shouldUseLightNavigationBarIcons(this));
            }
        }


        // A missing extra gives -1; if no group is found for the id, no cards are added and only
        // the cancel button remains.
        int taskGroupId = getIntent().getIntExtra("TASK_GROUP", -1);
        TaskGroup taskGroup = TaskGroupManager.getTaskGroupByServerId(this, taskGroupId);
        LayoutInflater inflater = getLayoutInflater();

        if (taskGroup != null) {
            for (final Task task : taskGroup.getTasks()) {

                // A completed step in a task of this group shows the already-completed toast and
                // calls finish() on this screen.
                for (Step step : task.getSteps()) {
                    if (step.isCompleted()) {
                        Toast.makeText(this, StringTranslator.getInstance(this).localizedStringForKey(R.string.already_completed, "already_completed", null), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }

                LinearLayout myView = null;
                // EASY and HARD get their own layouts; any other difficulty falls back to the
                // medium layout.
                if (task.getDifficulty().equals(Task.DIFFICULTY.EASY)) {
                    myView = (LinearLayout) inflater.inflate(R.layout.choose_task_easy, null);
                } else if (task.getDifficulty().equals(Task.DIFFICULTY.HARD)) {
                    myView = (LinearLayout) inflater.inflate(R.layout.choose_task_hard, null);
                } else {
                    myView = (LinearLayout) inflater.inflate(R.layout.choose_task_medium, null);
                }
                myView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChooseTaskActivity.this, TaskActivity.class);
                        // The task is passed by its server id, not as an object, and finish()
                        // removes this chooser from the back stack.
                        intent.putExtra("TASK", task.getServerId());
                        startActivity(intent);
                        finish();
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Converts 16dp to pixels with rounding, e.g. density 2.0 gives 16 * 2.0 + 0.5 =
                // 32.5, truncated to 32.
                lp.bottomMargin = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);
                myView.setLayoutParams(lp);

                TextView txtCategory = myView.findViewById(R.id.txtCategory);
                if (!task.getCategoryList().isEmpty()) {
                    // Only the first category is shown, with its first character upper-cased and a
                    // trailing space, e.g. "science" becomes "Science ", followed by the localized
                    // points text built from getMaximumPoints.
                    txtCategory.setText(String.format(StringTranslator.getInstance(this).localizedStringForKey(R.string.x_category_for_y_points, "x_category_for_y_points", new Object[]{task.getCategoryList().get(0).substring(0, 1).toUpperCase() + task.getCategoryList().get(0).substring(1) + " ", String.format(StringTranslator.getInstance(ChooseTaskActivity.this).localizedStringForKey(R.string.x_points, "x_points", new Object[]{task.getMaximumPoints()}))})));
                }

                choiceList.addView(myView);
            }
        }

        // Apply window insets for edge-to-edge display
        applyWindowInsetsToChooseTask();
    }

    /**
     * Applies window insets to the choose task activity background container
     * to ensure content doesn't overlap with system bars in edge-to-edge mode
     */
    private void applyWindowInsetsToChooseTask() {
        // The padding equals the system bar sizes, and returning CONSUMED stops the child cards
        // from also applying insets.
        ViewCompat.setOnApplyWindowInsetsListener(backgroundContainer, (view, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Apply padding to avoid content going under system bars
            view.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            );

            // Consume the insets so they are not passed on to child views
            return WindowInsetsCompat.CONSUMED;
        });

        // Request window insets to be applied immediately
        ViewCompat.requestApplyInsets(backgroundContainer);
    }

    /**
     * Has the View-parameter signature Android uses for a layout onClick handler; it restores
     * event display before closing.
     */
    public void btnCancelClickChooseTask(View view) {
        InGameEvents.setAllowedToShowEvents(true);
        finish();
    }

}

/*
 * Previews a shared task by showing its first step through SharePresentationFragment in a
 * transparent window sized by CommonUtils. launchShare then passes the same task server id to
 * ShareTaskActivity and closes this preview.
 */
package uk.co.ixbeza.app.ui.pre_step;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.InGameEvents;

public class PreviewSharedTaskActivity extends AppCompatActivity {
    RelativeLayout background;
    int taskServerId;

    private static final String TAG = PreviewSharedTaskActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFinishOnTouchOutside(false);

        setContentView(R.layout.activity_preview_shared_task);

        // Get arguments
        Intent intent = getIntent();

        if (intent != null) {
            // A missing intent or extra leaves taskServerId at 0; the id is kept in a field so
            // launchShare can reuse it.
            taskServerId = intent.getIntExtra("taskServerId", 0);
        } 

        background = findViewById(R.id.rl_background);

        // Turns off in-game events through the shared static switch; nothing in this class turns
        // them back on.
        InGameEvents.setAllowedToShowEvents(false);
        
        CommonUtils.setViewWidth(this, background);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        GameManager gameManager = GameManager.getInstance(getApplicationContext());
        gameManager.isScreenLoading = false;

        // The themed background is applied only when the current theme has a secondary background.
        if (gameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, background, gameManager, TAG);
        }

        Task task = TaskManager.getTaskForServerId(this, taskServerId);

        // For an unknown id, a toast is shown and the activity finishes, returning before any
        // fragment setup.
        if (task == null) {
            Toast.makeText(this, "Load error", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Only the first step is previewed; the fragment receives its server id under the STEP
        // key.
        Step step = task.getSteps().get(0);

        Fragment fragment = new SharePresentationFragment();
        Bundle args = new Bundle();
        args.putInt("STEP", step.getServerId());

        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces the container's content without adding a back-stack entry.
        transaction.replace(R.id.step_container, fragment).disallowAddToBackStack().commit();
    }

    /**
     * Opens ShareTaskActivity for the same task, then finishes so this preview is not left beneath
     * it.
     */
    public void launchShare() {
        Intent intent = new Intent(this, ShareTaskActivity.class);
        intent.putExtra("taskServerId", taskServerId);
        startActivity(intent);
        finish();
    }
}

/*
 * Backs an expandable list in which each group row is a TaskGroup and each child row is a Task,
 * building and recycling row views through view holders. Group rows show the title, a lock and a
 * lozenge naming the unlock method, the maximum points, and for managers a button that opens the
 * task group activation screen. Child rows show a progress arc, an icon for the next step and a
 * completion or live status marker. getChildrenCount and getChild apply the same rules for which
 * task list a group exposes, so they must change together. unlockTaskGroup runs the server unlock
 * on a worker thread, then posts a refresh back to the main thread.
 */
package uk.co.ixbeza.app.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.ui.pre_step.GMActivateTaskGroupActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

/**
 * Every getter indexes one shared list of groups by position, so after the list changes through
 * setTaskGroups or addTaskGroups the caller must notify the adapter.
 */
public class GroupedTaskListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "GroupedTaskListAdapter";

    private final Context context;
    /**
     * Not final because setTaskGroups swaps in a whole new list.
     */
    private List<TaskGroup> taskGroups;

    /**
     * Both singletons are captured once. The game manager supplies the current theme, game and
     * player used when drawing rows, and the realtime manager identifies the task to highlight.
     */
    private final GameManager mGameManager;
    private final RealtimeSessionManager mRealtimeSessionManager;

    /**
     * REST proxy built once per adapter and passed to performManagerAction when a group is
     * unlocked.
     */
    private final RESTService restService;

    /**
     * Dismissed on the main thread after an unlock finishes, when it is not null.
     */
    private ProgressDialog visibilityDialog;

    /**
     * The caller's list is kept by reference, not copied, so later calls to addTaskGroups append
     * to that same list.
     */
    public GroupedTaskListAdapter(Context context, List<TaskGroup> taskGroups) {
        this.context = context;
        this.taskGroups = taskGroups;

        mGameManager = GameManager.getInstance(context);
        mRealtimeSessionManager = RealtimeSessionManager.getInstance(context);
        restService = RESTClient.getClient().create(RESTService.class);
    }

    /**
     * Picks the list by group name: a group whose name equals the localized shared task group name
     * exposes its serialised tasks, and every other group exposes its tasks. For
     * choice-of-questions and scanner groups getChildrenCount reports a single row, so
     * childPosition is 0 and the first task is returned.
     */
    @Override
    public Task getChild(int groupPosition, int childPosition) {
        TaskGroup group = this.getGroup(groupPosition);

        String sharedTaskGroup = StringTranslator.getInstance(context).localizedStringForKey(R.string.shared_task_group_name, "shared_task_group_name", null);
        if (group.getName().equals(sharedTaskGroup)) {
            return group.getSerialisedTasks().get(childPosition);
        } else {
            return group.getTasks().get(childPosition);
        }
    }

    /**
     * Children are identified only by position, so an id changes when tasks are reordered; see
     * hasStableIds.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Fills one task row in three stages: the label and type icon, the progress arc behind the
     * icon, and the status marker on the right. Rows are recycled, so any view property set here
     * stays on the view until a later call sets it again.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder childViewHolder;
        View v;

        // First use of a row inflates the layout and caches its three views in a holder stored as
        // the tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.task_list_item, null);

            childViewHolder = new ChildViewHolder();
            childViewHolder.txtListChild = convertView.findViewById(R.id.txtTaskLabel);
            childViewHolder.icon = convertView.findViewById(R.id.imgTaksTypeIcon);
            childViewHolder.status = convertView.findViewById(R.id.imgTaskStatus);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        v = convertView;

        String childText;
        TaskGroup taskGroup = this.getGroup(groupPosition);
        final Task task = this.getChild(groupPosition, childPosition);
        // The step list is read on every path. The first-step and last-step lookups below assume
        // each task has at least one step; an empty list would throw IndexOutOfBoundsException.
        ArrayList<Step> steps = task.getSteps();

        // A choice-of-questions group shows one generic prompt row instead of any task name.
        if (taskGroup.getChoiceOfQuestions()) {
            childText = StringTranslator.getInstance(context).localizedStringForKey(R.string.pick_question_title, "pick_question_title", null);
            childViewHolder.icon.setImageResource(R.drawable.icon_question_choose2x);
        } else {
            // A locked group that unlocks by image recognition and has no location gets a single
            // row prompting the user to launch the scanner. getChildrenCount returns 1 under the
            // same condition.
            if ((Boolean.TRUE.equals(taskGroup.getVisibilityCriteriaIR()) || (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Image Recognition"))) &&
                    taskGroup.getLocation() == null && taskGroup.isLocked()) {
                childText = StringTranslator.getInstance(context).localizedStringForKey(R.string.launch_scanner, "launch_scanner", null);
                childViewHolder.icon.setImageResource(R.drawable.icon_question_choose2x);
            } else {
                childText = task.getName();

                // Next, we want to set the icon of the task.
                // The icon is dependant on two things:
                // - how many steps have been completed
                // - What kind of step comes next
                int completedStepsCount = 0;
                int numberOfSteps = steps.size();

                // If the first step is not completed, then it isn't unlocked.
                // When it is completed, subsequent ones can be unlocked
                if (steps.get(0).isCompleted()) {
                    // Counting covers every completed step, not just a leading run, so steps
                    // [done, not done, done, not done] give a count of 2.
                    for (Step s : steps) {
                        if (s.isCompleted()) {
                            completedStepsCount += 1;
                        }
                    }
                }

                // Generate the base drawables.
                if (completedStepsCount == 0) {
                    Drawable d = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_arc_border_0, null);
                    childViewHolder.icon.setBackground(d);
                } else {
                    // A nonzero count picks a pre-drawn arc from getCompletionIndicator. For
                    // example, 2 of 4 steps gives 2 / 4 × 40 = 20, which is ic_arc_border_180.
                    int drawable = getCompletionIndicator(context, completedStepsCount, numberOfSteps);
                    Paint p = new Paint();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The bitmap must be mutable because a Canvas is created over it below and the
                    // tinted image is drawn back into the same pixels.
                    options.inMutable = true;
                    options.inPurgeable = true;

                    Bitmap bitmap = BitmapFactory.decodeResource(v.getResources(), drawable, options);
                    Canvas c = new Canvas(bitmap);
                    // LightingColorFilter(0, c) multiplies each pixel's RGB by zero and adds c,
                    // keeping alpha, so the arc takes one flat colour: black when the theme's
                    // primary colour is light, otherwise the primary colour itself.
                    if (!CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()))) {
                        p.setColorFilter(new LightingColorFilter(0, context.getResources().getColor(R.color.black)));
                    } else {
                        p.setColorFilter(
                                new LightingColorFilter(0, Color.parseColor(GameManager.getInstance(context).currentTheme.getPrimaryColour()))
                        );
                    }
                    // Drawing the bitmap onto its own canvas applies the filter in place, so no
                    // second bitmap is allocated.
                    c.drawBitmap(bitmap, 0, 0, p);

                    BitmapDrawable bmd = new BitmapDrawable(context.getResources(), bitmap);
                    childViewHolder.icon.setBackground(bmd);
                }

                // If we are done, then use the last step, rather than the 'next' step.
                Step nextStep;
                // Chooses whose icon to show: the first step position not yet counted, or the last
                // step once all are done. With 4 steps, a count of 4 uses index 3, a count of 2
                // uses index 2, and a count of 0 uses index 0.
                if (completedStepsCount == numberOfSteps) {
                    nextStep = steps.get(completedStepsCount - 1);
                } else {
                    nextStep = steps.get(completedStepsCount);
                }

                // Maps the chosen step's icon type to a drawable; any type not listed falls back
                // to the generic choose icon.
                switch (nextStep.getIconType()) {
                    case FEEDBACK:
                        childViewHolder.icon.setImageResource(R.drawable.icon_task_feedback2x);
                        break;
                    case QUESTION_TEXT:
                        childViewHolder.icon.setImageResource(R.drawable.icon_task_text2x);
                        break;
                    case QUESTION_TEXT_TIMED:
                        childViewHolder.icon.setImageResource(R.drawable.icon_task_text_timed2x);
                        break;
                    case QUESTION_PICTURE:
                        childViewHolder.icon.setImageResource(R.drawable.ic_task_question_camera);
                        break;
                    case PHOTO_CHALLENGE:
                        childViewHolder.icon.setImageResource(R.drawable.icon_task_camera2x);
                        break;
                    case PRESENTATION_PICTURE:
                        childViewHolder.icon.setImageResource(R.drawable.ic_present_image);
                        break;
                    case PRESENTATION_VIDEO:
                        childViewHolder.icon.setImageResource(R.drawable.ic_task_present_vid);
                        break;
                    case QUESTION_VIDEO:
                        childViewHolder.icon.setImageResource(R.drawable.ic_task_question_video);
                        break;
                    case VIDEO_CHALLENGE:
                        childViewHolder.icon.setImageResource(R.drawable.icon_task_video2x);
                        break;
                    case QUESTION_PICTURE_TIMED:
                        childViewHolder.icon.setImageResource(R.drawable.icon_task_camera_timed2x);
                        break;
                    case QUESTION_VIDEO_TIMED:
                        childViewHolder.icon.setImageResource(R.drawable.icon_task_video_timed2x);
                        break;
                    case QUESTION_AUDIO:
                        childViewHolder.icon.setImageResource(R.drawable.ic_task_question_audio);
                        break;
                    case QUESTION_AUDIO_TIMED:
                        childViewHolder.icon.setImageResource(R.drawable.icon_task_audio_timed2x);
                        break;
                    case MULTIPLE_CHOICE:
                        childViewHolder.icon.setImageResource(R.drawable.icon_task_multiplechoice2x);
                        break;
                    case MULTIPLE_CHOICE_PICTURE:
                        childViewHolder.icon.setImageResource(R.drawable.ic_task_multi_camera);
                        break;
                    case MULTIPLE_CHOICE_AUDIO:
                        childViewHolder.icon.setImageResource(R.drawable.ic_task_multi_audio);
                        break;
                    case MULTIPLE_CHOICE_VIDEO:
                        childViewHolder.icon.setImageResource(R.drawable.ic_task_multi_video);
                        break;
                    case MULTIPLE_CHOICE_TIMED:
                        childViewHolder.icon.setImageResource(R.drawable.icon_task_multiplechoice_timed2x);
                        break;
                    case PRESENTATION:
                        childViewHolder.icon.setImageResource(R.drawable.ic_presentation);
                        break;
                    case PRESENTATION_AUDIO:
                        childViewHolder.icon.setImageResource(R.drawable.icon_task_audio2x);
                        break;
                    case CHALLENGE:
                        childViewHolder.icon.setImageResource(R.drawable.icon_task_noresponse2x);
                        break;
                    case UNLOCK:
                        childViewHolder.icon.setImageResource(R.drawable.icon_task_unlockmap2x);
                        break;
                    default:
                        childViewHolder.icon.setImageResource(R.drawable.icon_question_choose2x);
                }

                // Runs after the switch, so for a shareable task that has not been received it
                // overrides whatever step icon was set.
                if (task.isShareable() && !task.isShareReceived()) {
                    childViewHolder.icon.setImageResource(R.drawable.icon_share_task);
                }
            }
        }

        // The label may be a task name or a localized prompt; processTextWithHTML strips tags and
        // linkifies web addresses.
        childViewHolder.txtListChild.setText(processTextWithHTML(childText));

        // Only choice-of-questions groups can report true here. For every other group the tick
        // depends only on the task's last step.
        boolean hasTemporaryCompletedTask = isCompleted(taskGroup);

        // Now show the correct task step status.
        if (steps.get(steps.size() - 1).isCompleted() || hasTemporaryCompletedTask) {
            // Render the 'complete' tick.
            Paint paint = new Paint();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inPurgeable = true;
            Bitmap bitmap;
            // Permanent tasks show an infinity mark in place of the tick.
            if (!task.isPermanent()) {
                bitmap = BitmapFactory.decodeResource(v.getResources(), R.drawable.tick_white2x, options);
            } else {
                bitmap = BitmapFactory.decodeResource(v.getResources(), R.drawable.infinity_icon, options);
            }
            Canvas c = new Canvas(bitmap);
            // Uses the same tint rule as the progress arc, so the tick and the arc match.
            if (!CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()))) {
                paint.setColorFilter(new LightingColorFilter(0, context.getResources().getColor(R.color.black)));
            } else {
                paint.setColorFilter(
                        new LightingColorFilter(0, Color.parseColor(GameManager.getInstance(context).currentTheme.getPrimaryColour()))
                );
            }
            c.drawBitmap(bitmap, 0, 0, paint);

            childViewHolder.status.setImageBitmap(bitmap);
        } else {
            // The live marker appears only when both the current game and this task have live
            // gameplay enabled, and host-driven tasks get a different icon.
            if (mGameManager.getCurrentGame().getLiveGameplay() && task.getLiveGameplay()) {
                Paint paint = new Paint();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inPurgeable = true;

                Bitmap bitmap;
                if (task.isHostDriven()) {
                    bitmap = BitmapFactory.decodeResource(v.getResources(), R.drawable.icon_live_gameplay_host, options);
                } else {
                    bitmap = BitmapFactory.decodeResource(v.getResources(), R.drawable.icon_live_gameplay_all, options);
                }

                Canvas c = new Canvas(bitmap);
                // Highlight the task that is currently running in the realtime session
                if (mRealtimeSessionManager.getCurrentRealtimeTask() != null &&
                        task.getServerId() == mRealtimeSessionManager.getCurrentRealtimeTask().getTask().getServerId()) {
                    // Red marks the task whose server id matches the task currently running in the
                    // realtime session; other live tasks are drawn untinted.
                    paint.setColorFilter(
                            new LightingColorFilter(0, context.getResources().getColor(R.color.red))
                    );
                } else {
                    paint.setColorFilter(null);
                }
                c.drawBitmap(bitmap, 0, 0, paint);

                childViewHolder.status.setImageBitmap(bitmap);
            } else {
                // Clearing is needed because a recycled row may still show a tick or live marker
                // from another task.
                childViewHolder.status.setImageBitmap(null);
            }
        }

        return v;
    }

    /**
     * Must agree with getChild and getChildView. Locked groups show no rows unless they are
     * image-recognition groups without a location. Choice-of-questions groups collapse to one row,
     * or to none when they have no tasks. All remaining groups follow the same shared-name rule as
     * getChild.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        TaskGroup group = this.getGroup(groupPosition);
        // Reads as locked and (not image recognition, or has a location). For example, a locked
        // group with visibility type Passcode whose IR criteria flag is not true returns 0.
        if (group.isLocked() && (!(Boolean.TRUE.equals(group.getVisibilityCriteriaIR()) || (group.getVisibilityType() != null && group.getVisibilityType().equals("Image Recognition"))) ||
                group.getLocation() != null)) {
            return 0;
        } else {
            if (group.getChoiceOfQuestions()) {
                if (!group.getTasks().isEmpty()) {
                    return 1;
                } else {
                    return 0;
                }
            } else if ((Boolean.TRUE.equals(group.getVisibilityCriteriaIR()) || (group.getVisibilityType() != null && group.getVisibilityType().equals("Image Recognition"))) &&
                    group.getLocation() == null && group.isLocked()) {
                return 1;
            }
            String sharedTaskGroup = StringTranslator.getInstance(context).localizedStringForKey(R.string.shared_task_group_name, "shared_task_group_name", null);
            if (group.getName().equals(sharedTaskGroup)) {
                return group.getSerialisedTasks().size();
            } else {
                return group.getTasks().size();
            }
        }
    }

    /**
     * Indexes the current list directly, so an out-of-range position throws.
     */
    @Override
    public TaskGroup getGroup(int groupPosition) {
        return this.taskGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.taskGroups.size();
    }

    /**
     * Group ids are plain positions and change when groups are reordered or inserted.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds a header row. The holder's views are reused, so the points text is reset and each
     * visibility branch sets the lock, lozenge and dropdown state explicitly.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final TaskGroup taskGroup = this.getGroup(groupPosition);
        final String headerTitle = this.getGroup(groupPosition).getName();
        final GroupViewHolder groupViewHolder;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.task_list_header, null);

            groupViewHolder = new GroupViewHolder();
            groupViewHolder.imgDropdown = convertView
                    .findViewById(R.id.imgDropdown);
            groupViewHolder.imgLock = convertView
                    .findViewById(R.id.imgLock);
            groupViewHolder.lozenge = convertView
                    .findViewById(R.id.txtLozenge);
            groupViewHolder.lbListHeader = convertView
                    .findViewById(R.id.lblListHeader);
            groupViewHolder.rlLozenge = convertView.findViewById(R.id.rlLozenge);
            groupViewHolder.points = convertView.findViewById(R.id.txtTaskGroupPoints);
            groupViewHolder.visibilityToggle = convertView.findViewById(R.id.imgVisibility);

            convertView.setTag(groupViewHolder);
        }else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) groupViewHolder.lbListHeader.getLayoutParams();
        // Cleared first because a recycled header may still carry another group's points, and the
        // text is set again only when the maximum points are nonzero.
        groupViewHolder.points.setText("");

        if (isExpanded) {
            groupViewHolder.imgDropdown.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dropdown_arrow_on));
        } else {
            groupViewHolder.imgDropdown.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dropdown_arrow_off));
        }

        // Groups unlocked by image recognition, passcode or collectables always show the lock and
        // a lozenge naming the method, with the dropdown hidden, whether or not they are currently
        // locked. Their points start hidden but may be shown again further down if the group is
        // unlocked.
        if (Boolean.TRUE.equals(taskGroup.getVisibilityCriteriaIR()) || (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Image Recognition"))) {
            groupViewHolder.rlLozenge.setVisibility(View.VISIBLE);
            groupViewHolder.lbListHeader.setLayoutParams(lp);
            groupViewHolder.imgLock.setVisibility(View.VISIBLE);
            groupViewHolder.imgDropdown.setVisibility(View.INVISIBLE);
            groupViewHolder.points.setVisibility(View.GONE);

            groupViewHolder.lozenge.setText(StringTranslator.getInstance(context).localizedStringForKey(R.string.unlock_type_scan, "unlock_type_scan", null));
        } else if (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Passcode")) {
            groupViewHolder.rlLozenge.setVisibility(View.VISIBLE);
            groupViewHolder.lbListHeader.setLayoutParams(lp);
            groupViewHolder.imgLock.setVisibility(View.VISIBLE);
            groupViewHolder.imgDropdown.setVisibility(View.INVISIBLE);
            groupViewHolder.points.setVisibility(View.GONE);

            groupViewHolder.lozenge.setText(StringTranslator.getInstance(context).localizedStringForKey(R.string.unlock_type_passcode, "unlock_type_passcode", null));
        } else if (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Collectables")) {
            groupViewHolder.rlLozenge.setVisibility(View.VISIBLE);
            groupViewHolder.lbListHeader.setLayoutParams(lp);
            groupViewHolder.imgLock.setVisibility(View.VISIBLE);
            groupViewHolder.imgDropdown.setVisibility(View.INVISIBLE);
            groupViewHolder.points.setVisibility(View.GONE);

            groupViewHolder.lozenge.setText(StringTranslator.getInstance(context).localizedStringForKey(R.string.unlock_type_collectables, "unlock_type_collectables", null));
        } else {
            // Other groups depend on lock state: locked ones show the lock and lozenge, and
            // unlocked ones hide the lozenge and show the dropdown arrow. The unlocked branch
            // leaves points visibility to the points block below.
            if (taskGroup.isLocked()) {
                groupViewHolder.rlLozenge.setVisibility(View.VISIBLE);
                groupViewHolder.lbListHeader.setLayoutParams(lp);
                groupViewHolder.imgLock.setVisibility(View.VISIBLE);
                groupViewHolder.imgDropdown.setVisibility(View.INVISIBLE);

                groupViewHolder.points.setVisibility(View.GONE);
            } else {
                groupViewHolder.rlLozenge.setVisibility(View.GONE);
                groupViewHolder.lbListHeader.setLayoutParams(lp);
                groupViewHolder.imgLock.setVisibility(View.INVISIBLE);
                groupViewHolder.imgDropdown.setVisibility(View.VISIBLE);
            }
        }

        groupViewHolder.lbListHeader.setText(headerTitle);

        // Managers never see points. The activation button appears only for groups with criteria
        // unlock whose manual visibility criteria flag is true.
        if (mGameManager.getCurrentPlayer().isManager()) {
            groupViewHolder.points.setVisibility(View.GONE);
            groupViewHolder.visibilityToggle.setVisibility(View.GONE);

            if (taskGroup.isCriteriaUnlock() && Boolean.TRUE.equals(taskGroup.getVisibilityCriteriaManual())) {
                groupViewHolder.visibilityToggle.setVisibility(View.VISIBLE);
                // The click starts the activation screen with the group's server id in the
                // taskGroupServerId extra.
                groupViewHolder.visibilityToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, GMActivateTaskGroupActivity.class);
                        i.putExtra("taskGroupServerId", taskGroup.getServerId());
                        context.startActivity(i);
                    }
                });
            }
        } else {
            groupViewHolder.visibilityToggle.setVisibility(View.GONE);
        }

        //put points on
        int maxPoints = taskGroup.getMaximumPoints();
        // Zero maximum points leaves the cleared text and the visibility set above untouched.
        if (maxPoints != 0) {
            // Singular and plural use separate localized keys, each with the count passed as the
            // argument.
            if(maxPoints == 1){
                groupViewHolder.points.setText(
                        StringTranslator.getInstance(context).localizedStringForKey(
                                R.string.points_singular_int,
                                "points_singular_int", 1));
            }else {
                groupViewHolder.points.setText(
                        StringTranslator.getInstance(context).localizedStringForKey(
                                R.string.points_plural_int,
                                "points_plural_int", maxPoints));
            }

            // Locked groups return here with the points text set, but every locked path above has
            // already hidden it.
            if (taskGroup.isLocked()) {
                return convertView;
            }
            // maxPoints is nonzero here; only a positive value for a non-manager shows the points,
            // so a negative total stays hidden.
            if (maxPoints > 0 && !mGameManager.getCurrentPlayer().isManager()) {
                groupViewHolder.points.setVisibility(View.VISIBLE);
            } else {
                groupViewHolder.points.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * False because both group and child ids are positions, not identities.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child row, including the scanner and choice-of-questions prompts, accepts clicks.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Runs performUnlockTaskGroup on the shared thread pool so the server request stays off the
     * main thread. Runtime failures are logged and sent to crash logging instead of ending the
     * worker; one example is the NullPointerException raised when the group id is not stored
     * locally. The finally block posts to the main looper in every case, because
     * notifyDataSetChanged and dialog dismissal must run on the UI thread, and the list redraws
     * whether or not the unlock succeeded.
     */
    public void unlockTaskGroup(Integer taskGroupId, int groupPosition) {
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Moves the current Thread into the background
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                try {
                    performUnlockTaskGroup(taskGroupId, groupPosition);
                } catch (RuntimeException e) {
                    Log.e(TAG, "A runtime exception was thrown while executing code in a runnable", e);
                    FirebaseUtils.crashLogMessage("A runtime exception was thrown while executing code in a runnable");
                    FirebaseUtils.crashLogException(e);
                } finally {
                    // callback happens on UI thread
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                            if (visibilityDialog != null) {
                                visibilityDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a manager action carrying only the group's id and its locally stored name and sends
     * it. On success it records the activation in local storage and on the in-memory group at
     * groupPosition. It runs on unlockTaskGroup's worker thread, so the failure toast is posted to
     * the main looper.
     */
    public void performUnlockTaskGroup(Integer taskGroupId, int groupPosition) {
        ManagerResponse response = new ManagerResponse();
        ManagerResponse.TaskGroup taskGroup = new ManagerResponse.TaskGroup();
        taskGroup.setId(taskGroupId);
        // requireNonNull turns a group missing from local storage into an immediate
        // NullPointerException before any request is sent.
        taskGroup.setName(Objects.requireNonNull(TaskGroupManager.getTaskGroupByServerId(context, taskGroupId)).getName());

        response.setTaskGroup(taskGroup);

        // Send to server
        try {
            // Local and in-memory state change only after this call returns normally. A
            // RestClientException skips both steps, leaving the group unactivated.
            mGameManager.performManagerAction(response, restService);
            TaskGroupManager.setTaskGroupGMActivation(context, taskGroupId, true);

            this.getGroup(groupPosition).setActivatedByGM(true);
        } catch (RestClientException e) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,
                            StringTranslator.getInstance(context).localizedStringForKey(
                                    R.string.gm_action_task_group_visible_failure,
                                    "gm_action_task_group_visible_failure", null),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Caches the child row's views; getChildView stores it as the row's tag.
     */
    static class ChildViewHolder {
        TextView txtListChild;
        ImageView icon;
        ImageView status;
    }

    /**
     * Caches the header row's views, reused across recycled headers.
     */
    static class GroupViewHolder {
        TextView lbListHeader;
        TextView lozenge;
        ImageView imgDropdown;
        ImageView imgLock;
        RelativeLayout rlLozenge;
        TextView points;
        ImageView visibilityToggle;
    }

    /**
     * Neither this method nor addTaskGroups calls notifyDataSetChanged, so the caller must do so
     * for the list to redraw.
     */
    public void setTaskGroups(List<TaskGroup> taskGroups) {
        this.taskGroups = taskGroups;
    }

    /**
     * Appends to the current list object, so the list given to the constructor or to setTaskGroups
     * is changed as well. A fixed-size or unmodifiable list would throw
     * UnsupportedOperationException.
     */
    public void addTaskGroups(List<TaskGroup> taskGroups){
        this.taskGroups.addAll(taskGroups);
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect the adapter directly.
     */
    public List<TaskGroup> getTaskGroups(){
        return this.taskGroups;
    }

    /**
     * True only for a choice-of-questions group with a non-permanent task that is either shared
     * (when shareable) or has at least one completed step. Permanent tasks are skipped, and every
     * other group returns false. One such task is enough to mark the group's single prompt row
     * complete.
     */
    private boolean isCompleted(TaskGroup taskGroup) {
        boolean hasTemporaryCompletedTask = false;

        if (taskGroup.getChoiceOfQuestions()) {
            for (Task t : taskGroup.getTasks()) {
                if (!t.isPermanent()){
                    // A shareable task counts as soon as it is shared, without any check of its
                    // steps.
                    if(t.isShareable() && t.isShared()){
                        hasTemporaryCompletedTask = true;
                    }else {
                        // Search for at least 1 completed step
                        for (Step s: t.getSteps()) {
                            if (s.isCompleted()) {
                                hasTemporaryCompletedTask = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return hasTemporaryCompletedTask;
    }

    /**
     * Maps amount out of max onto one of 41 arc drawables in 9-degree steps: index = round(amount
     * / max × 360 / 9), which equals round(40 × amount / max). For example, 1 of 3 gives 120
     * degrees, then 13.33, so index 13 and ic_arc_border_117. The index is in range only for 0 ≤
     * amount ≤ max with max > 0. getChildView calls this only with a nonzero count no greater than
     * the step total.
     */
    public static int getCompletionIndicator(Context context, int amount, int max){
        ArrayList<Integer> al = new ArrayList<>();
        al.add(R.drawable.ic_arc_border_0);
        al.add(R.drawable.ic_arc_border_9);
        al.add(R.drawable.ic_arc_border_18);
        al.add(R.drawable.ic_arc_border_27);
        al.add(R.drawable.ic_arc_border_36);
        al.add(R.drawable.ic_arc_border_45);
        al.add(R.drawable.ic_arc_border_54);
        al.add(R.drawable.ic_arc_border_63);
        al.add(R.drawable.ic_arc_border_72);
        al.add(R.drawable.ic_arc_border_81);
        al.add(R.drawable.ic_arc_border_90);
        al.add(R.drawable.ic_arc_border_99);
        al.add(R.drawable.ic_arc_border_108);
        al.add(R.drawable.ic_arc_border_117);
        al.add(R.drawable.ic_arc_border_126);
        al.add(R.drawable.ic_arc_border_135);
        al.add(R.drawable.ic_arc_border_144);
        al.add(R.drawable.ic_arc_border_153);
        al.add(R.drawable.ic_arc_border_162);
        al.add(R.drawable.ic_arc_border_171);
        al.add(R.drawable.ic_arc_border_180);
        al.add(R.drawable.ic_arc_border_189);
        al.add(R.drawable.ic_arc_border_198);
        al.add(R.drawable.ic_arc_border_207);
        al.add(R.drawable.ic_arc_border_216);
        al.add(R.drawable.ic_arc_border_225);
        al.add(R.drawable.ic_arc_border_234);
        al.add(R.drawable.ic_arc_border_243);
        al.add(R.drawable.ic_arc_border_252);
        al.add(R.drawable.ic_arc_border_261);
        al.add(R.drawable.ic_arc_border_270);
        al.add(R.drawable.ic_arc_border_279);
        al.add(R.drawable.ic_arc_border_288);
        al.add(R.drawable.ic_arc_border_297);
        al.add(R.drawable.ic_arc_border_306);
        al.add(R.drawable.ic_arc_border_315);
        al.add(R.drawable.ic_arc_border_324);
        al.add(R.drawable.ic_arc_border_333);
        al.add(R.drawable.ic_arc_border_342);
        al.add(R.drawable.ic_arc_border_351);
        al.add(R.drawable.ic_arc_border_360);

        double doneProportion = ((double)amount / (double)max);
        doneProportion *= 360.0;
        Log.i(TAG, "proportion done: " + doneProportion);
        doneProportion /= 9.0;
        // Math.round on a float rounds halves up, so 1 of 80 (4.5 degrees, 0.5) gives index 1
        // rather than 0.
        int index = Math.round((float)doneProportion);
        Log.i(TAG, "index to use: " + index);

        return al.get(index);
    }

    /**
     * Convert Markdown-style links [text](url) to HTML links
     */
    private String convertMarkdownLinksToHTML(String text) {
        // The non-greedy groups stop at the first closing bracket and parenthesis, so two links on
        // one line become two anchors; $1 is the link text and $2 the URL.
        Pattern linkInTextPattern = Pattern.compile("\\[(.*?)\\]\\((.*?)\\)");
        return linkInTextPattern.matcher(text).replaceAll("<a href='$2'>$1</a>");
    }

    /**
     * Check if the text contains HTML tags
     */
    private boolean containsHTML(String text) {
        if (text == null) return false;
        text = text.trim();
        // Look for pairs of < > brackets. Most strings won't even have this.
        if (!text.contains("<") || !text.contains(">")) return false;
        // if we got here, then there's some brackets, but are they HTML brackets?
        final String HTML_PATTERN = "<(/|!)?[a-zA-Z][^>]*>";
        // Requires a letter right after '<', '</' or '<!', so text such as 'a < b > c' is not
        // treated as HTML while '<b>' or '</p>' is.
        Pattern htmlPattern = Pattern.compile(HTML_PATTERN);
        return htmlPattern.matcher(text).find();
    }

    /**
     * Process text containing Markdown/HTML and return a CharSequence
     */
    private CharSequence processTextWithHTML(String text) {
        // When HTML is found, Markdown links are first turned into anchors and then every tag is
        // stripped, so only the link text survives: '[Map](url) <b>go</b>' becomes 'Map go'. In
        // text with no HTML tag, Markdown links are left as written.
        if (containsHTML(text)) {
            text = convertMarkdownLinksToHTML(text);
            // Strip out all HTML tags so that only the plain text remains
            text = text.replaceAll("<[^>]*>", "");
        }
        // A SpannableString is needed because Linkify attaches URL spans to the text itself,
        // whether or not any tags were stripped.
        SpannableString str = new SpannableString(text);
        // Linkify makes web URLs in the plain text clickable
        Linkify.addLinks(str, Linkify.WEB_URLS);
        return str;
    }
}

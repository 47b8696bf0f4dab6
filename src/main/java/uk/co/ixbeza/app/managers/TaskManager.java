package uk.co.ixbeza.app.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.ThreadManager;

public class TaskManager {
    private static final String TAG = "TaskManager";

    public static List<Task> getTasksSharedWithMe(Context context) {
        DatabaseHelper databaseHelper =
                OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            // The list is empty both when nothing was shared and after a failed query.
            return databaseHelper.getTaskDataDao().queryForEq("share_received", true);
        } catch (SQLException e) {
            Log.e(TAG, "Couldn't get shared Tasks", e);
            FirebaseUtils.crashLogMessage("Couldn't get shared Tasks");
            FirebaseUtils.crashLogException(e);
        }

        return new ArrayList<>();
    }

    public static void setTaskShared(Context context, int taskPassedInServerId) {
        DatabaseHelper databaseHelper =
                OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            Task task = databaseHelper.getTaskDataDao()
                    .queryBuilder().where().eq("server_id", taskPassedInServerId).queryForFirst();

            if (task == null) return;
            task.setShared(true);
            // The first step counts as done by sharing, and it is saved before the task itself.
            if (!task.getSteps().isEmpty()) {
                Step step = task.getSteps().get(0);
                step.setCompleted(true);
                databaseHelper.getStepDataDao().update(step);
            }

            databaseHelper.getTaskDataDao().update(task);
            TaskGroup taskGroup = task.getTaskGroup();

            //get the list of tasks - check to see if there is completed



            boolean taskCompleted = false;
            // For a choice group, any completed step in any task completes the group.
            if (taskGroup.getChoiceOfQuestions()) {
                for (Task questionTask : taskGroup.getTasks()) {
//is any step of this question answered? if so the group is complete
                    for (Step s : questionTask.getSteps())
                    {
                        if (s.isCompleted())
                        {
                            taskCompleted = true;
                            break;
                        }

                    }
                }
            } else {
                //it is a set of tasks, so every task must be completed

                taskCompleted = true;
                // For a task set, every task's last step must be complete; a task with no steps
                // is skipped.
                for (Task questionTask : taskGroup.getTasks()) {
//is the last step answered? if not the group is not complete
                    if (questionTask.getSteps().isEmpty()) continue;
                    Step lastStep = questionTask.getSteps().get(questionTask.getSteps().size() - 1);
                    if (lastStep.isCompleted() == false)
                    {
                        taskCompleted = false;
                    }
                }
            }

            // The group is only ever marked complete here, never marked incomplete again.
            if (taskCompleted)
            {
                taskGroup.setComplete(true);
                GameManager gameManager = GameManager.getInstance(context);
                gameManager.updateTaskGroup(taskGroup);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Couldn't set task as shared: " + taskPassedInServerId, e);
        }
    }

    public static void setTaskShareReceived(Context context, int taskPassedInServerId) {
        DatabaseHelper databaseHelper =
                OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            Task task = databaseHelper.getTaskDataDao()
                    .queryBuilder().where().eq("server_id", taskPassedInServerId).queryForFirst();

            if (task == null) return;
            task.setShareReceived(true);
            databaseHelper.getTaskDataDao().update(task);

        } catch (SQLException e) {
            Log.e(TAG, "Couldn't set task as share received: " + taskPassedInServerId, e);
        }
    }

    public static Task getTaskForServerId(Context context, int taskPassedInServerId) {
        DatabaseHelper databaseHelper =
                OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            return databaseHelper.getTaskDataDao()
                    .queryBuilder().where().eq("server_id", taskPassedInServerId).queryForFirst();

        } catch (SQLException e) {
            Log.e(TAG, "Couldn't set retrive task with server id: " + taskPassedInServerId, e);
            return null;
        }
    }

    /**
     * Will return a list of all locked sequenced task groups whose map ids contain the currently
     * selected map id, limited to the player's tribe.
     * @param context Helper to access db.
     * @return Found TaskGroups.
     */
    public static List<TaskGroup> getSequencedTaskGroupsForMap(Context context, Integer mapId) {
        DatabaseHelper databaseHelper =
                OpenHelperManager.getHelper(context, DatabaseHelper.class);

        // It stays null when the query fails, and getTribeTaskGroups then receives null.
        List<TaskGroup> taskGroups = null;
        List<TaskGroup> toRemove = new ArrayList<>();

        try {
            //Step one, check if this task group has a map assigned to it.
            Integer selectedMapId = GameManager.getInstance(context).getCurrentMapServerId();
            // The default map is read but its value is not used.
            GameManager.getInstance(context).getCurrentGame().getDefaultMap();
            QueryBuilder<TaskGroup,Integer> taskGroupQuery = databaseHelper.getTaskGroupDataDao().queryBuilder();
            taskGroupQuery.orderBy("position", true);
            Where<TaskGroup,Integer> taskGroupWhere = taskGroupQuery.where();

            // Only groups that are locked and sequenced are returned, sorted by position.
            taskGroupWhere.eq("locked", true).and().eq("sequenced", true);
            taskGroups = taskGroupWhere.query();

            for(TaskGroup taskGroup : taskGroups) {
//                check if taskgroup's map id array contains the current map id
                if(!(taskGroup.getMapIdArray().contains(selectedMapId))) {
                    toRemove.add(taskGroup);
                }
            }

            //Remove the items marked for deletion.
            taskGroups.removeAll(toRemove);

        } catch (SQLException | NullPointerException ignored) {
        }

        // The tribe filter is applied after the map filter.
        return TaskGroupManager.getTribeTaskGroups(context, taskGroups);
    }

    /**
     * Counts the remaining tasks of the active, available task groups on the given map, plus the
     * uncompleted tasks shared with me when the map is the default one, on a background thread.
     * The result is delivered to the callback on the main thread.
     * @param context Helper to access db.
     * @param mapId The map to count tasks for.
     * @param callback Receives the computed count.
     */
    public static void getTaskCountForMap(Context context, Integer mapId, TaskCountCallback callback) {
        // The application context is kept so the background job does not hold on to an activity.
        final Context appContext = context.getApplicationContext();

        ThreadManager.getThreadPoolInstance().execute(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
            AtomicInteger taskCount = new AtomicInteger(0);

            try {
                DatabaseHelper databaseHelper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);

                List<TaskGroup> taskGroups = null;
                List<TaskGroup> toRemove = new ArrayList<>();

                try {
                    //Step one, check if this task group has a map assigned to it.
                    Integer selectedMapId = mapId;
                    Integer defaultMapId = GameManager.getInstance(appContext).getCurrentGame().getDefaultMap();
                    Where<TaskGroup,Integer> where = databaseHelper.getTaskGroupDataDao().queryBuilder().where();
                    // The three branches are: unlocked location groups, groups with no location,
                    // and unlocked sequenced groups. All of them must be active,
                    // unsequenced-or-unlocked as stated, and not complete.
                    taskGroups = where.or(
                            where.eq("active", true).and().eq("locked", false).and().isNotNull("location_id").and().eq("sequenced", false).and().eq("complete", false),
                            where.eq("active", true).and().isNull("location_id").and().eq("sequenced", false).and().eq("complete", false),
                            where.eq("active", true).and().eq("sequenced", true).and().eq("locked", false).and().eq("complete", false)
                            ).query();

                    for(TaskGroup taskGroup : taskGroups) {
                        boolean exclude = !(taskGroup.getMapIdArray().contains(selectedMapId));

                        if (exclude) toRemove.add(taskGroup);
                    }

                    //Remove the items marked for deletion.
                    taskGroups.removeAll(toRemove);

                    //Add the tasks shared with me whose first step is not completed
                    if((mapId == null && defaultMapId.equals(0)) || (mapId != null && mapId.equals(defaultMapId))) {
                        taskCount.addAndGet((int) TaskManager.getTasksSharedWithMe(appContext).stream()
                                .filter(task -> !task.getSteps().isEmpty() && !task.getSteps().get(0).isCompleted())
                                .count());
                    }

                } catch (SQLException | NullPointerException e) {
                    FirebaseUtils.crashLogException(e);
                }

                taskGroups = TaskGroupManager.getTribeTaskGroups(appContext, taskGroups);
                if (taskGroups != null) {

                    for (TaskGroup taskGroup : taskGroups)
                        if (Boolean.TRUE.equals(taskGroup.getChoiceOfQuestions())) {
                            taskCount.getAndIncrement();
                        } else if (taskGroup.getTasks() != null) {
                            for (Task task : taskGroup.getTasks()) {
                                List<Step> steps = task.getSteps();
                                // A task counts as remaining until its last step is completed;
                                // tasks with no steps are skipped.
                                if (!steps.isEmpty() && !steps.get(steps.size() - 1).isCompleted()) {
                                    taskCount.getAndIncrement();
                                }
                            }
                        }
                }

                // Skipped when an exception is thrown above, so the helper is not released on that
                // path.
                OpenHelperManager.releaseHelper();

            } catch (Exception e) {
                FirebaseUtils.crashLogException(e);
            }

            //  Load the result back to the UI thread.
            final Looper looper = Looper.getMainLooper();
            Handler handler = new Handler(looper);
            // The callback always runs on the main thread, with 0 or a partial count after an
            // error.
            handler.post(() -> {
                callback.onTaskCountComputed(taskCount.get());
            });
        });
    }

    public interface TaskCountCallback {
        void onTaskCountComputed(int remainingTasks);
    }

}

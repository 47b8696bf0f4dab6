/*
 * Reads and updates task groups and sequenced locations in the local ORMLite database as game
 * conditions change: elapsed time, points, the number of completed groups, end of game, server
 * responses and location or image triggers. Several activators share one path: query the TaskGroup
 * DAO for inactive rows meeting a criterion, narrow them to the current player's tribe with
 * getTribeTaskGroups, set active or locked flags, write each row back, then raise InGameEvents
 * prompt flags and send local broadcasts so listeners reload. Player-triggered unlocks also play a
 * sound, vibrate, mark the group to open through GameManager and queue a ClientResponse carrying
 * the group's server id. getAllTaskGroupsForMap builds the filtered, de-duplicated and sorted list
 * for a map on a pool thread and hands it to a TaskGroupsCallback on the main looper.
 */
package uk.co.ixbeza.app.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.data.network.models.GameResponse;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.utils.constants.Extras;

/**
 * Holds only static helpers and no state of its own. Each method obtains the DatabaseHelper
 * through OpenHelperManager.getHelper, and only getAllTaskGroupsForMap pairs that with
 * releaseHelper.
 */
public class TaskGroupManager {

    private static final String TAG = "TaskGroupManager";

    /**
     * Activates every inactive group whose end-of-game visibility flag is true and which the
     * player's tribe may see. Unlike the time and count activators, it sets no InGameEvents prompt
     * flags; it only broadcasts.
     */
    public static void activateTaskGroupsForEndOfGame(Context context){
        try {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<TaskGroup, Integer> taskGroupDao = databaseHelper.getTaskGroupDataDao();
            // The isNotNull test together with eq true means rows with a null flag are never
            // selected.
            List<TaskGroup> taskGroups = taskGroupDao.queryBuilder().where().eq("active", false).and().isNotNull("visibility_criteria_end_of_game").and().eq("visibility_criteria_end_of_game", true).query();
            // getTribeTaskGroups returns null when there is no current player, and then nothing is
            // activated or broadcast.
            taskGroups = getTribeTaskGroups(context, taskGroups);

            if (taskGroups != null) {
                for (TaskGroup group : taskGroups) {
                    group.setActive(true);
                    taskGroupDao.update(group);
                }
            }

            // The two broadcasts go out only if at least one group survived the tribe filter, so
            // an empty result sends nothing.
            if (taskGroups != null && !taskGroups.isEmpty()) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
                return;
            }

        } catch (SQLException e) {
            // Objects.requireNonNull throws NullPointerException from this catch block if the
            // SQLException carries no message.
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
        }

    }

    /**
     * Activates inactive groups by their visibility_criteria_minutes value. No tribe filter is
     * applied here. The two booleans record whether any activated group without a location, or any
     * with one, lies on an unlocked map; together they decide which prompt is raised.
     */
    public static void activateTaskGroupsForTimeThreshold(Context context, int timeElapsedInMinutes){
        boolean unlockedNoLocation = false;
        boolean unlockedWithLocation = false;

        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        // If the shared helper has already been closed, the method returns before touching any
        // DAO.
        if(!databaseHelper.isOpen())
            return;

        try {
            Dao<TaskGroup, Integer> taskGroupDao = databaseHelper.getTaskGroupDataDao();
            // The ge clause selects rows whose stored minutes are at least timeElapsedInMinutes.
            // With 10 elapsed, rows holding 10 or 30 match and a row holding 5 does not.
            List<TaskGroup> taskGroups = taskGroupDao.queryBuilder().where().eq("active", false).and().isNotNull("visibility_criteria_minutes").and().ge("visibility_criteria_minutes", timeElapsedInMinutes).query();

            for (TaskGroup group : taskGroups) {
                group.setActive(true);

                // A group without a location is marked to open straight away, whatever map it is
                // on. A group with a location only feeds the prompt choice.
                if(group.getLocation() == null){
                    if(isTaskGroupOnUnlockedMap(context, group)){
                        unlockedNoLocation = true;
                    }
                    GameManager.getInstance(context).setTaskGroupToOpen(group.getId());
                }else{
                    if(isTaskGroupOnUnlockedMap(context, group)){
                        unlockedWithLocation = true;
                    }
                }

                taskGroupDao.update(group);
            }

            if (!taskGroups.isEmpty()) {

                // Both kinds unlocked raises the "you unlocked tasks" prompt. Only located groups
                // raises the activated prompt. Only unlocated groups raises neither flag, but the
                // broadcasts below are still sent.
                if(unlockedNoLocation && unlockedWithLocation){
                    InGameEvents.setYouUnlockedTasksPromptRequired(true);
                }else{
                    if(unlockedWithLocation){
                        InGameEvents.setTaskGroupsActivatedPromptRequired(true);
                    }
                }

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
                return;
            }

        } catch (SQLException e) {
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
        }

    }

    /**
     * Marks groups complete once their expiration window has run out, measured against the minutes
     * left in the current game. It returns early when the helper is closed or there is no current
     * game.
     */
    public static void expireRelevantTaskGroupsForTimeRemaining(Context context, int timeElapsedInMinutes){
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        if (!databaseHelper.isOpen())
            return;

        Game game = GameManager.getInstance(context).getCurrentGame();

        if (game == null)
            return;

        // Minutes remaining: total duration in seconds, truncated to whole minutes by TimeUnit,
        // minus elapsed minutes. For example, 3600 s gives 60, and with 20 elapsed mins becomes
        // 40.
        double totalDurationInMinutes = Math.floor(TimeUnit.SECONDS.toMinutes((long) game.getTotalDuration()) - timeElapsedInMinutes);

        try {
            int mins = (int) totalDurationInMinutes;

            Dao<TaskGroup, Integer> taskGroupDao = databaseHelper.getTaskGroupDataDao();
            // Only rows with a positive expiration_criteria_minutes are loaded. The active flag is
            // not part of this query, so groups that are still inactive are checked too.
            List<TaskGroup> taskGroups = taskGroupDao.queryBuilder().where().isNotNull("expiration_criteria_minutes").and().gt("expiration_criteria_minutes", 0).query();
            TaskGroup taskGroupForBroadcast = null;
            int visibilityMinutes = 0;

            for (TaskGroup group : taskGroups) {
                if (!group.getComplete()) {

                    // Reset for each group so that one group's visibility offset never carries
                    // over to the next.
                    visibilityMinutes = 0;

                    if (group.getVisibilityCriteriaMinutes() != null && group.getVisibilityCriteriaMinutes() > 0) {
                        // Offset of the group's visibility point from the start: total game
                        // minutes minus its visibility criterion. For example, 60 minus 45 gives
                        // 15. It stays 0 when the criterion is null or not positive.
                        visibilityMinutes = (int) Math.floor(TimeUnit.SECONDS.toMinutes((long) GameManager.getInstance(context).getCurrentGame().getTotalDuration())) - group.getVisibilityCriteriaMinutes();
                    }
                    // Expiry test. With offset 15 and expiration 10 the threshold is 25, so a mins
                    // of 40 expires the group and a mins of 20 does not.
                    if (
                            group.getExpirationCriteriaMinutes() != null &&
                                    mins >= (visibilityMinutes + group.getExpirationCriteriaMinutes())
                    ) {
                        // Expiry is recorded as completion rather than deletion, and it is
                        // persisted through GameManager.updateTaskGroup instead of the DAO used
                        // for the query.
                        group.setComplete(true);

                        GameManager.getInstance(context).updateTaskGroup(group);

                        taskGroupForBroadcast = group;
                    }
                }

                if (taskGroupForBroadcast != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
                }
            }
        } catch (SQLException e) {
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Same ge test as the task-group time activator, applied to SequencedLocation rows with no
     * tribe filter. It reuses the task-group broadcast actions, so the same receivers refresh when
     * locations appear.
     */
    public static void activateSequencedLocationsForTimeThreshold(Context context, int timeElapsedInMinutes){
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        if(!databaseHelper.isOpen())
            return;

        try {
            Dao<SequencedLocation, Integer> sequencedLocationDao = databaseHelper.getSequencedLocationDao();
            List<SequencedLocation> sequencedLocations = sequencedLocationDao.queryBuilder().where().eq("active", false).and().isNotNull("visibility_criteria_minutes").and().ge("visibility_criteria_minutes", timeElapsedInMinutes).query();

            for (SequencedLocation group : sequencedLocations) {
                group.setActive(true);
                sequencedLocationDao.update(group);
            }

            if(!sequencedLocations.isEmpty()){
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
            }

        } catch (SQLException e) {
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
        }

    }

    /**
     * Returns the first row whose server_id matches, or null when none matches. A SQLException is
     * reported through FirebaseUtils.crashLogMessage and also yields null; it is never thrown to
     * the caller.
     */
    public static TaskGroup getTaskGroupByServerId(Context context, int serverId){
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        Dao<TaskGroup, Integer> taskGroupDao = null;
        try {
            taskGroupDao = databaseHelper.getTaskGroupDataDao();

            List<TaskGroup> taskGroups = taskGroupDao.queryForEq("server_id", serverId);

            if(!taskGroups.isEmpty())
                return taskGroups.get(0);

        } catch (SQLException e) {
            FirebaseUtils.crashLogMessage("Could not load task group by server id: " + serverId);
            return null;
        }

        return null;
    }

    /**
     * Same lookup pattern as getTaskGroupByServerId, keyed on the sequenced_location_id column.
     */
    public static TaskGroup getTaskGroupBySequencedLocationId(Context context, int sequenceLocationId){
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        Dao<TaskGroup, Integer> taskGroupDao = null;
        try {
            taskGroupDao = databaseHelper.getTaskGroupDataDao();

            List<TaskGroup> taskGroups = taskGroupDao.queryForEq("sequenced_location_id", sequenceLocationId);

            if(!taskGroups.isEmpty()){
                return taskGroups.get(0);
            }

        } catch (SQLException e) {
            FirebaseUtils.crashLogMessage("Could not load task group by sequenced location id: " + sequenceLocationId);
            return null;
        }

        return null;
    }

    /**
     * Same lookup pattern, keyed on the location_id column. unlockTaskGroup queries the same
     * column directly so it can apply the tribe filter.
     */
    public static TaskGroup getTaskGroupByLocationId(Context context, int locationId){
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        Dao<TaskGroup, Integer> taskGroupDao = null;
        try {
            taskGroupDao = databaseHelper.getTaskGroupDataDao();

            List<TaskGroup> taskGroups = taskGroupDao.queryForEq("location_id", locationId);

            if(!taskGroups.isEmpty()){
                return taskGroups.get(0);
            }

        } catch (SQLException e) {
            FirebaseUtils.crashLogMessage("Could not load task group by location id: " + locationId);
            return null;
        }

        return null;
    }

    /**
     * Activates inactive groups whose visibility_criteria_after_n_task_groups is at most
     * taskGroupCountComplete. With a count of 3, thresholds 0 to 3 match and 4 does not. Tribe
     * filtering is applied before any flag changes.
     */
    public static void activateTaskGroupsForNTaskGroups(Context context, int taskGroupCountComplete) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        boolean unlockedNoLocation = false;
        boolean unlockedWithLocation = false;

        try {
            Dao<TaskGroup, Integer> taskGroupDao = databaseHelper.getTaskGroupDataDao();
            List<TaskGroup> taskGroups = taskGroupDao.queryBuilder().where().eq("active", false).and().isNotNull("visibility_criteria_after_n_task_groups").and().le("visibility_criteria_after_n_task_groups", taskGroupCountComplete).query();
            taskGroups = getTribeTaskGroups(context, taskGroups);

            if(taskGroups != null){
                for (TaskGroup group : taskGroups) {
                    group.setActive(true);

                    if(group.getLocation() == null){
                        // Groups without a location are unlocked as well, unless their visibility
                        // type needs a player action: Passcode, Collectables or Image Recognition.
                        // getVisibilityType() is dereferenced here, so a null type throws
                        // NullPointerException, which the SQLException handler does not catch.
                        if(!group.getVisibilityType().equals("Passcode") &&
                                !group.getVisibilityType().equals("Collectables") &&
                                !group.getVisibilityType().equals("Image Recognition")
                        ){
                            group.setLocked(false);
                        }

                        // On an unlocked map the group is marked to open. Unless its
                        // image-recognition criterion is true, the three broadcasts go out per
                        // group at once. Boolean.TRUE.equals treats a null criterion as false.
                        if(isTaskGroupOnUnlockedMap(context, group)){
                            unlockedNoLocation = true;
                            GameManager.getInstance(context).setTaskGroupToOpen(group.getId());

                            if(!Boolean.TRUE.equals(group.getVisibilityCriteriaIR())) {
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UNLOCKED"));
                            }
                        }
                    }else{
                        if(isTaskGroupOnUnlockedMap(context, group)){
                            unlockedWithLocation = true;
                        }
                    }

                    taskGroupDao.update(group);
                }

                // After the loop the prompt is chosen as in the time activator.
                // TASK_GROUP_UNLOCKED is then sent once more if any unlocated group landed on an
                // unlocked map.
                if (!taskGroups.isEmpty()) {

                    if(unlockedNoLocation && unlockedWithLocation){
                        InGameEvents.setYouUnlockedTasksPromptRequired(true);
                    }else{
                        if(unlockedWithLocation){
                            InGameEvents.setTaskGroupsActivatedPromptRequired(true);
                        }
                    }

                    if(unlockedNoLocation) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UNLOCKED"));
                    }

                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
                }
            }
        } catch (SQLException e) {
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Stores the game master's activation flag on the group with server id taskGroupServerId.
     */
    public static void setTaskGroupGMActivation(Context c, int taskGroupServerId, Boolean activated){

        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(c, DatabaseHelper.class);

        // The lookup opens the helper again by itself and returns null for an unknown server id.
        TaskGroup tg = getTaskGroupByServerId(c, taskGroupServerId);

        if(tg != null){
            tg.setActivatedByGM(activated);
        }

        try {
            databaseHelper.getTaskGroupDataDao().update(tg);
        } catch (SQLException e) {
            Log.d(TAG, "Updating TG GM Activation failed: " + tg);
        }

    }

    /**
     * Applies a server GameResponse in four ordered phases. First it unlocks the listed groups,
     * then completes the listed steps, then elects the starting group, and finally recomputes
     * completion for every stored group. The last phase must run after step completion so that it
     * sees the new step states. SQLException propagates to the caller.
     */
    public static void unlockTaskGroupsAndCompleteSteps(Context context, GameResponse response) throws SQLException {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        TaskGroup taskGroup;
        Step step;

        GameManager gameManager = GameManager.getInstance(context);

        //get unlocked task group ids from response
        Integer[] unlockedTaskGroupIds = response.getUnlockedTaskGroupIds();

        //iterate through unlockedTaskGroupIds
        for (Integer unlockedTaskGroupId : unlockedTaskGroupIds) {
            //get the task group by this id
            taskGroup = getTaskGroupByServerId(context, unlockedTaskGroupId);

            // Ids with no local row are skipped without notice.
            if (taskGroup != null) {
                taskGroup.setLocked(false);
                taskGroup.setActive(true);
                databaseHelper.getTaskGroupDataDao().update(taskGroup);
            }
        }

        //get completed step ids from response
        Integer[] completedStepIds = response.getCompletedStepIds();

        //iterate through each id
        for (Integer completedStepId : completedStepIds) {
            // Every id in completedStepIds must match a local step, because the result is
            // dereferenced without a null check.
            step = gameManager.getStepByServerId(completedStepId);
            //mark each step as complete
            step.setCompleted(true);

            // Completing an UnlockStep also unlocks the map whose server id the step carries.
            if(step.getType().equals("UnlockStep")){
                gameManager.unlockMapByServerId(step.getMapId());
            }

            databaseHelper.getStepDataDao().update(step);
        }

        // The starting id is a string compared with each group's local id (getId), not its server
        // id. For example, "12" elects the group with local id 12. Every group of the current game
        // gets its elected flag rewritten.
        if (response.getStartingTaskGroupId() != null && !response.getStartingTaskGroupId().isEmpty()) {

            Game game = gameManager.getCurrentGame();

            if(game != null){
                for(TaskGroup tg : game.getTaskGroups()){
                    tg.setElected(String.valueOf(tg.getId()).equals(response.getStartingTaskGroupId()));

                    //deactivate start task groups that were not elected
                    if(tg.getEventType().equals("Start") && !tg.isElected()){
                        tg.setActive(false);
                    }

                    gameManager.updateTaskGroup(tg);
                }
            }
        }

        Log.d(TAG, "Updating task group completion");
        //now update completion of task groups
        for (TaskGroup group : databaseHelper.getTaskGroupDataDao().queryForAll()) {
            boolean complete = true;

            // Choice-of-questions groups count as complete as soon as any step of any task is
            // completed. For example, one done step out of twelve is enough.
            if(group.getChoiceOfQuestions()){
                complete = false;

                for (Task task : group.getTasks()) {
                    for (Step taskStep : task.getSteps()) {
                        if (taskStep.isCompleted()) {
                            complete = true;
                        }
                    }
                }
            }
            else
            {
                for (Task task : group.getTasks()) {
                    // Otherwise every task's last step must be done. A task with no steps is
                    // skipped.
                    if (task.getSteps().isEmpty()) continue;
                    Step last = task.getSteps().get(task.getSteps().size() - 1);
                    if (!last.isCompleted()) {
                        complete = false;
                    }
                }

                // A group with no tasks is never marked complete by the last-step rule.
                if (group.getTasks() == null || group.getTasks().isEmpty()) {
                    complete = false;
                }
            }

            // This phase only ever sets complete; a group already marked complete is never cleared
            // back to incomplete.
            if (complete) {
                Log.d(TAG, "Task group completed");
                group.setComplete(true);
                gameManager.updateTaskGroup(group);
            }

        }
    }

    /**
     * The locationId argument is matched against the server_id column. The group is unlocked and
     * either activated or, when it has no tasks, completed and deactivated.
     */
    public static void unlockAndActivateTaskGroup(Context context, int locationId){
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        GameManager gameManager = GameManager.getInstance(context);

        try {
            TaskGroup taskGroup = databaseHelper.getTaskGroupDataDao().queryBuilder().where().eq("server_id", locationId).queryForFirst();

            if(taskGroup != null){
                boolean wasPreviouslyLocked = taskGroup.isLocked();
                taskGroup.setLocked(false);

                // A group with no tasks has nothing to play, so it is closed as complete instead
                // of being shown as active.
                if (taskGroup.getTasks().isEmpty()) {
                    taskGroup.setActive(false);
                    taskGroup.setComplete(true);
                } else {
                    taskGroup.setActive(true);
                }

                databaseHelper.getTaskGroupDataDao().update(taskGroup);
                // The group is marked to open even when it was already unlocked before this call.
                gameManager.setTaskGroupToOpen(taskGroup.getId());

                // Prompts, broadcasts and the queued ClientResponse happen only on the transition
                // from locked. Repeat calls just rewrite the flags.
                if (wasPreviouslyLocked) {

                    // A prompt is raised only for groups that have tasks and sit on an unlocked
                    // map.
                    if (isTaskGroupOnUnlockedMap(context, taskGroup) && !taskGroup.getTasks().isEmpty()) {
                        if (!taskGroup.isLocked()) {
                            InGameEvents.setTaskGroupsUnlockedPromptRequired(true);
                        } else {
                            InGameEvents.setTaskGroupsActivatedPromptRequired(true);
                        }
                    }

                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));

                    ClientResponse resp = new ClientResponse();
                    resp.setTaskGroupId(taskGroup.getServerId() + "");
                    GameManager.getInstance(context).queueResponse(resp);
                }

                // The row is written a second time through GameManager after the direct DAO
                // update.
                gameManager.updateTaskGroup(taskGroup);
            }

        } catch (SQLException e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Runs two passes with the same flow. The first uses the player's own points; the second, only
     * for players in a tribe, uses the tribe's score. For example, 150 points activates rows with
     * visibility_criteria_points of 150 or less.
     */
    public static void activateTaskGroupsForPointThreshold(Context context, Player player) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            Dao<TaskGroup, Integer> taskGroupDao = databaseHelper.getTaskGroupDataDao();
            List<TaskGroup> taskGroups = taskGroupDao.queryBuilder().where().eq("active", false).and().isNotNull("visibility_criteria_points").and().le("visibility_criteria_points", player.getPoints()).query();
            taskGroups = getTribeTaskGroups(context, taskGroups);

            if(taskGroups != null){
                if(!taskGroups.isEmpty()){
                    for (TaskGroup group : taskGroups) {
                        group.setActive(true);
                        taskGroupDao.update(group);

                        // A prompt and open request follow only when the current game shows
                        // new-task notifications, the group has tasks, and it is on an unlocked
                        // map. getCurrentGame() must be non-null here. An unlocked group gets the
                        // "you unlocked" prompt and a locked one gets the activated prompt.
                        if (GameManager.getInstance(context).getCurrentGame().isShowNewTasksNotifications() && !group.getTasks().isEmpty() && isTaskGroupOnUnlockedMap(context, group)) {
                            if (!group.isLocked()) {
                                InGameEvents.setYouUnlockedTasksPromptRequired(true);
                            } else {
                                InGameEvents.setTaskGroupsActivatedPromptRequired(true);
                            }
                            GameManager.getInstance(context).setTaskGroupToOpen(group.getId());
                        }
                    }

                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
                }
            }

            if (player.getTribe() != null) {
                // The tribe threshold comes from TribeManager.getScoreForTribeServerId for the
                // player's tribe server id. Groups already activated by the first pass are no
                // longer inactive, so they are not picked again.
                taskGroups = taskGroupDao.queryBuilder().where().eq("active", false).and().isNotNull("visibility_criteria_tribe_points").and().le("visibility_criteria_tribe_points", TribeManager.getScoreForTribeServerId(context, player.getTribe().getServerId())).query();
                taskGroups = getTribeTaskGroups(context, taskGroups);

                if(taskGroups != null) {
                    if (!taskGroups.isEmpty()) {
                        for (TaskGroup group : taskGroups) {
                            group.setActive(true);
                            taskGroupDao.update(group);

                            if (GameManager.getInstance(context).getCurrentGame().isShowNewTasksNotifications() && !group.getTasks().isEmpty() && isTaskGroupOnUnlockedMap(context, group)) {
                                if (!group.isLocked()) {
                                    InGameEvents.setYouUnlockedTasksPromptRequired(true);
                                } else {
                                    InGameEvents.setTaskGroupsActivatedPromptRequired(true);
                                }
                                GameManager.getInstance(context).setTaskGroupToOpen(group.getId());
                            }
                        }

                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
                    }
                }

            }

        } catch (SQLException e) {
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
        }

    }

    /**
     * Points counterpart of the sequenced-location time activator: inactive locations whose point
     * threshold is at most score. No tribe filter is applied.
     */
    public static void activateSequencedLocationsForPointThreshold(Context context, int score) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            Dao<SequencedLocation, Integer> sequencedLocationDao = databaseHelper.getSequencedLocationDao();
            List<SequencedLocation> sequencedLocations = sequencedLocationDao.queryBuilder().where().eq("active", false).and().isNotNull("visibility_criteria_points").and().le("visibility_criteria_points", score).query();

            for (SequencedLocation group : sequencedLocations) {
                group.setActive(true);
                sequencedLocationDao.update(group);
            }

            if (!sequencedLocations.isEmpty()) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
            }

        } catch (SQLException e) {
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
        }

    }

    /**
     * Returns every stored group, or an empty list when the query fails, so callers never receive
     * null from it.
     */
    public static List<TaskGroup> getAllTaskGroups(Context context) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        List<TaskGroup> taskGroups = new ArrayList<>();

        try {
            taskGroups = databaseHelper.getTaskGroupDataDao().queryForAll();
        } catch (SQLException ignored) {
            return taskGroups;
        }

        return taskGroups;
    }

    /**
     * serverLocationId is matched against the location_id column. Only the first tribe-visible
     * match is used, and a group that is already unlocked is left untouched with no sound or
     * response.
     */
    public static void unlockTaskGroup(Context context, String serverLocationId) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        GameManager gameManager = GameManager.getInstance(context);

        try {
            List<TaskGroup> taskGroups = databaseHelper.getTaskGroupDataDao().queryForEq("location_id", serverLocationId);

            taskGroups = getTribeTaskGroups(context, taskGroups);

            if(taskGroups != null && !taskGroups.isEmpty()) {
                TaskGroup taskGroup = taskGroups.get(0);

                if (!taskGroup.isLocked()) {
                    return;
                }

                taskGroup.setLocked(false);

                gameManager.playUnlockSound();
                // Context and the vibrator service are checked before vibrating. The pattern waits
                // 0 ms, buzzes 200, pauses 100 and buzzes 200, and the -1 repeat index plays it
                // once.
                if (context != null && context.getSystemService(Context.VIBRATOR_SERVICE) != null && ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator()) {
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 200, 100, 200}, -1);
                }
                databaseHelper.getTaskGroupDataDao().update(taskGroup);
                // The ClientResponse queued next reports the group's server id, not its local id.
                gameManager.setTaskGroupToOpen(taskGroup.getId());
                ClientResponse resp = new ClientResponse();
                resp.setTaskGroupId(taskGroup.getServerId() + "");
                gameManager.queueResponse(resp);

                if (context != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UNLOCKED"));
                }
            }
        } catch (SQLException ignored) { }

    }

    /**
     * Binds the first sequenced group for the current map, in the order TaskManager returns, to
     * the sequenced location for locationId. This happens only when that location is still locked.
     * Both rows are unlocked, linked to each other and saved, and the player gets sound,
     * vibration, a queued response and two broadcasts.
     */
    public static void unlockNextSequencedTaskGroup(Context context, int locationId) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        GameManager gameManager = GameManager.getInstance(context);

        try {

            Integer mapId = GameManager.getInstance(context).getCurrentMapServerId();
            List<TaskGroup> sequencedTaskGroups = TaskManager.getSequencedTaskGroupsForMap(context, mapId);
            SequencedLocation sequencedLocation = GameManager.getSequenceLocationByLocationId(context, locationId);


            // This is fetched by the same call before anything changes, so it holds the same
            // groups as sequencedTaskGroups.
            List<TaskGroup> leftSequencedTaskGroups = TaskManager.getSequencedTaskGroupsForMap(context, mapId);

            if (!sequencedTaskGroups.isEmpty()) {
                if (sequencedLocation != null) {

                    TaskGroup taskGroup = sequencedTaskGroups.get(0);

                    if (sequencedLocation.getLocked()) {
                        taskGroup.setLocked(false);
                        sequencedLocation.setLocked(false);
                        gameManager.playUnlockSound();
                        if (((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator()) {
                            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 200, 100, 200}, -1);
                        }

                        // The link is set on both sides before either row is written, so each
                        // saved row references the other.
                        taskGroup.setSequencedLocation(sequencedLocation);
                        sequencedLocation.setTaskGroup(taskGroup);

                        databaseHelper.getTaskGroupDataDao().update(taskGroup);
                        databaseHelper.getSequencedLocationDao().update(sequencedLocation);
                        gameManager.setTaskGroupToOpen(taskGroup.getId());

                        // A size of one means the group being bound was the only one listed. Every
                        // sequenced location on the map still left without a task group is then
                        // marked deleted.
                        if (leftSequencedTaskGroups.size() == 1) {
                            //read locations
                            List<SequencedLocation> remainingLocations = GameManager.getSequencedLocationsForMap(context, mapId);
                            for (SequencedLocation location : remainingLocations) {
                                if (location.getTaskGroup() == null) {
                                    location.setDeleted(true);
                                    databaseHelper.getSequencedLocationDao().update(location);
                                }
                            }
                        }

                        ClientResponse resp = new ClientResponse();
                        resp.setTaskGroupId(taskGroup.getServerId() + "");
                        gameManager.queueResponse(resp);

                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UNLOCKED"));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                    }
                }
            }
        } catch (SQLException ignored) { }
    }

    /**
     * Read-only counterpart of unlockNextSequencedTaskGroup. It returns the group that method
     * would bind, without checking whether the location is locked, or null when there is no
     * sequenced group or no sequenced location for locationId.
     */
    public static TaskGroup nextSequencedTaskGroup(Context context, int locationId) {
        Integer mapId = GameManager.getInstance(context).getCurrentMapServerId();

        List<TaskGroup> sequencedTaskGroups = TaskManager.getSequencedTaskGroupsForMap(context, mapId);
        SequencedLocation sequencedLocation = GameManager.getSequenceLocationByLocationId(context, locationId);

        if (!sequencedTaskGroups.isEmpty()) {
            if (sequencedLocation != null) {
                return sequencedTaskGroups.get(0);
            }
        }

        return null;
    }

    /**
     * Follows the same unlock flow as unlockTaskGroup, but serverLocationId is matched against the
     * server_id column. Context and the vibrator service are used without null checks.
     */
    public static void unlockTaskGroupFromNonHotspotIR(Context context, String serverLocationId) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        GameManager gameManager = GameManager.getInstance(context);

        try {
            List<TaskGroup> taskGroups = databaseHelper.getTaskGroupDataDao().queryForEq("server_id", serverLocationId);
            taskGroups = getTribeTaskGroups(context, taskGroups);

            if(taskGroups != null && !taskGroups.isEmpty()) {
                TaskGroup taskGroup = taskGroups.get(0);

                if (!taskGroup.isLocked()) {
                    return;
                }

                taskGroup.setLocked(false);

                gameManager.playUnlockSound();
                if (((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator()) {
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 200, 100, 200}, -1);
                }
                databaseHelper.getTaskGroupDataDao().update(taskGroup);
                gameManager.setTaskGroupToOpen(taskGroup.getId());
                ClientResponse resp = new ClientResponse();
                resp.setTaskGroupId(taskGroup.getServerId() + "");
                gameManager.queueResponse(resp);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UNLOCKED"));
            }
        } catch (SQLException ignored) { }
    }

    /**
     * Narrows the given list in place to groups the current player's tribe may see, then returns
     * that same list. It returns null for a null list or when there is no current player. Admins
     * and players without a tribe get the list unchanged.
     */
    public static List<TaskGroup> getTribeTaskGroups(Context c, List<TaskGroup> taskGroups) {
        Player player = GameManager.getInstance(c).getCurrentPlayer();

        if(taskGroups == null)
            return null;
        if(player == null)
            return null;

        if (player.isAdmin() || player.getTribe() == null) {
            return taskGroups;
        }

        List<TaskGroup> tgsToRemove = new ArrayList<>();
        int tribeId = player.getTribe().getServerId();

        try {
            for (TaskGroup taskGroup : taskGroups) {
                List<Integer> taskGroupTribes = new ArrayList<>(taskGroup.getTribes());

                // An empty tribe list means the group is open to all tribes. Otherwise the
                // player's tribe server id must appear in it. For example, with tribe 7, [3,5] is
                // removed while [] and [7,9] are kept.
                if (!taskGroupTribes.isEmpty()) {
                    if (!taskGroupTribes.contains(tribeId)) {
                        tgsToRemove.add(taskGroup);
                    }
                }
            }

            // Removal happens after the scan, so if anything throws during the scan, such as
            // getTribes() returning null, the catch returns the list with nothing removed.
            taskGroups.removeAll(tgsToRemove);

            return taskGroups;
        }catch (Exception e){
            Log.i("TASKGROUPMANAGER: ", e.toString());
            return taskGroups;
        }
    }

    /**
     * Applies the same tribe rule for an explicitly given player, which must be non-null. There is
     * no exception handler here, so failures propagate to the caller.
     */
    public static List<TaskGroup> getTribeTaskGroupsForPlayer(Context c, Player player, List<TaskGroup> taskGroups) {

        if(taskGroups == null)
            return null;

        if (player.isAdmin() || player.getTribe() == null) {
            return taskGroups;
        }

        List<TaskGroup> tgsToRemove = new ArrayList<>();
        int tribeId = player.getTribe().getServerId();

        for (TaskGroup taskGroup : taskGroups) {
            List<Integer> taskGroupTribes = new ArrayList<>(taskGroup.getTribes());

            if (!taskGroupTribes.isEmpty()) {
                if (!taskGroupTribes.contains(tribeId)) {
                    tgsToRemove.add(taskGroup);
                }
            }
        }

        taskGroups.removeAll(tgsToRemove);

        return taskGroups;
    }

    /**
     * Loads the groups to show for mapId on a ThreadManager pool thread and returns immediately.
     * The result reaches callback on the main thread, after tribe filtering, and may be null when
     * there is no current player.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void getAllTaskGroupsForMap(Context context, Integer mapId, TaskGroupsCallback callback) {

        ThreadManager.getThreadPoolInstance().execute(() -> {
            // Raises this pool thread to display priority because its result feeds the UI
            // directly.
            Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
            List<TaskGroup> taskGroups = new ArrayList<>();
            List<TaskGroup> filteredTaskGroups = new ArrayList<>();
            DatabaseHelper databaseHelper = null;

            try {
                databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

                // 893257823 stands for the current map
                Integer currentMapId = mapId;
                // When mapId is null or the Extras.FAKE_MAP_SERVER_ID sentinel, the current map
                // server id from GameManager is used instead.
                if (mapId == null || mapId == Extras.FAKE_MAP_SERVER_ID) {
                    currentMapId = GameManager.getInstance(context).getCurrentMapServerId();
                }

                // The current game must be non-null. defaultMap later decides whether shared tasks
                // are added.
                Integer defaultMap = GameManager.getInstance(context).getCurrentGame().getDefaultMap();

                try {
                    Where where = databaseHelper.getTaskGroupDataDao().queryBuilder().where();

                    // The query keeps active unlocked groups, plus active groups with no location
                    // whose visibility is by image recognition, passcode or collectables. With a
                    // map selected, those last clauses also require sequenced to be false, and the
                    // image-recognition clause also requires locked.
                    if(currentMapId == null || currentMapId == 0)
                        taskGroups = where.or(where.eq("active", true).and().eq("locked", false), where.eq("visibility_criteria_ir", true).or().eq("visibility_type", "Image Recognition").and().eq("active", true).and().isNull("location_id"), where.eq("visibility_type", "Passcode").and().eq("active", true).and().isNull("location_id"), where.eq("visibility_type", "Collectables").and().eq("active", true).and().isNull("location_id")
                        ).query();
                    else
                        taskGroups = where.or(where.eq("active", true).and().eq("locked", false), where.eq("visibility_criteria_ir", true).or().eq("visibility_type", "Image Recognition").and().eq("locked", true).and().eq("active", true).and().isNull("location_id").and().eq("sequenced", false), where.eq("visibility_type", "Passcode").and().eq("active", true).and().isNull("location_id").and().eq("sequenced", false), where.eq("visibility_type", "Collectables").and().eq("active", true).and().isNull("location_id").and().eq("sequenced", false)).query();

                    // collect task groups that are not on this map or have no tasks
                    for (TaskGroup group : taskGroups) {
                        // With a map selected, groups not listing that map, or having no tasks,
                        // are dropped. With no map (null or 0), groups listing neither that value
                        // nor 0 are dropped. For example, maps [0,4] are kept.
                        if(currentMapId != null && currentMapId != 0) {
                            if(!group.getMapIdArray().contains(currentMapId))
                                filteredTaskGroups.add(group);
                            else if(group.getTasks().isEmpty())
                                filteredTaskGroups.add(group);
                        } else {
                            if(!group.getMapIdArray().contains(currentMapId) && !group.getMapIdArray().contains(0))
                                filteredTaskGroups.add(group);
                            else if(group.getTasks().isEmpty())
                                filteredTaskGroups.add(group);
                        }
                    }

                    taskGroups.removeAll(filteredTaskGroups);

                    // Incomplete groups are kept. A completed group stays only if one of its tasks
                    // is permanent. A group may be added here once per permanent task and once
                    // more if incomplete, and the copy already holds it, so duplicates are
                    // expected until the HashSet step.
                    List<TaskGroup> taskGroupsToKeep = new ArrayList<>();
                    ArrayList<TaskGroup> taskGroupsCopy = new ArrayList<>(taskGroups);
                    for (TaskGroup currentTaskGroup : taskGroups) {
                        for (Task currentTask : currentTaskGroup.getTasks()) {
                            if (currentTask.isPermanent()) {
                                taskGroupsToKeep.add(currentTaskGroup);
                            }
                        }

                        if (!currentTaskGroup.getComplete()) {
                            taskGroupsToKeep.add(currentTaskGroup);
                        } else {
                            if (!taskGroupsToKeep.contains(currentTaskGroup)) {
                                taskGroupsCopy.remove(currentTaskGroup);
                            }
                        }
                    }

                    taskGroupsCopy.addAll(taskGroupsToKeep);
                    taskGroups = taskGroupsCopy;

                    // Shared tasks are offered only on the default map, or with no map selected
                    // when the default map is 0.
                    if ((currentMapId == null && defaultMap.equals(0)) || (currentMapId != null && currentMapId.equals(defaultMap))) {
                        ArrayList<Task> sharedTasks = new ArrayList<>(TaskManager.getTasksSharedWithMe(context));

                        boolean completeSharedTasks = false;

                        // The synthetic group is added only if at least one shared task has an
                        // unfinished first step, and then it carries every shared task. It uses id
                        // 0, is never saved, and is placed first.
                        for (Task task : sharedTasks) {
                            if (!task.getSteps().isEmpty() && !task.getSteps().get(0).isCompleted()) {
                                completeSharedTasks = true;
                            }
                        }

                        if (!sharedTasks.isEmpty() && completeSharedTasks) {
                            TaskGroup sharedTaskGroup = new TaskGroup();
                            sharedTaskGroup.setId(0);
                            sharedTaskGroup.setLocked(false);
                            sharedTaskGroup.setName(StringTranslator.getInstance(context).localizedStringForKey(R.string.shared_task_group_name, "shared_task_group_name", null));
                            sharedTaskGroup.setTasks(sharedTasks);
                            taskGroups.add(0, sharedTaskGroup);
                        }
                    }
                } catch (SQLException e) {
                    Log.i("TaskGroupManager", "SQLException: " + e);
                }

                //place task groups in a set to remove duplicates
                Set<TaskGroup>  hashSet = new HashSet<>(taskGroups);
                taskGroups = new ArrayList<>(hashSet);

                // Collections.sort is stable, so the last sort dominates. The final order is
                // multi-map groups first, then non-sequenced before sequenced, and within those
                // ascending position.
                Collections.sort(taskGroups, new Comparator<TaskGroup>() {
                    @Override
                    public int compare(TaskGroup lhs, TaskGroup rhs) {
                        return lhs.getPosition() - rhs.getPosition();
                    }
                });

                Collections.sort(taskGroups, new Comparator<TaskGroup>() {
                    @Override
                    public int compare(TaskGroup lhs, TaskGroup rhs) {
                        // non-sequenced task groups first
                        if(lhs.isSequenced() != rhs.isSequenced())
                            return lhs.isSequenced() ? 1 : -1;

                        return 0;
                    }
                });

                Collections.sort(taskGroups, new Comparator<TaskGroup>() {
                    @Override
                    public int compare(TaskGroup lhs, TaskGroup rhs) {
                        // task groups on multiple maps first
                        return (rhs.hasMultipleMaps() ? 1 : 0) - (lhs.hasMultipleMaps() ? 1 : 0);
                    }
                });
            } finally {
                // This runs even after a failure above. The helper is released, and whatever
                // taskGroups holds at that point is filtered and posted.
                if(databaseHelper != null)
                    OpenHelperManager.releaseHelper();

                List<TaskGroup> finalTaskGroups = getTribeTaskGroups(context, taskGroups);
                new Handler(Looper.getMainLooper())
                        .post(() -> callback.onTaskGroupsLoaded(finalTaskGroups));
            }
        });
    }

    /**
     * True when any of the group's map ids equals the server id of an unlocked map. A map id of 0
     * also counts as being on an unlocked map.
     */
    public static boolean isTaskGroupOnUnlockedMap(Context context, TaskGroup taskGroup){
        GameManager gameManager = GameManager.getInstance(context);
        List<Integer> unlockedMapIds = gameManager.getUnlockedMapIDs();
        List<LicenseeMap> maps = gameManager.getUnlockedMaps(unlockedMapIds);

        for(LicenseeMap map : maps){
            if(taskGroup.getMapIdArray().contains(map.getServerId())){
                return true;
            }
        }

        if(taskGroup.getMapIdArray().contains(0)){
            return true;
        }

        return false;
    }

    /**
     * Looks up by primary key. It returns null when no row has that id or the query fails.
     */
    public static TaskGroup getTaskGroupByLocalId(Context context, Integer id){
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            return databaseHelper.getTaskGroupDataDao().queryForId(id);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Receives the result of getAllTaskGroupsForMap on the main thread. The list may be null when
     * there is no current player.
     */
    public interface TaskGroupsCallback {
        void onTaskGroupsLoaded(List<TaskGroup> taskGroups);
    }

}

/*
 * Counts down a game clock, shows the remaining time as hh:mm:ss, and on each tick fires the game
 * events whose minute threshold matches. The threshold is the whole minutes remaining plus one; it
 * is passed to the task-group and video managers, checked against scheduled messages, and compared
 * with the scoreboard cutoff. When the countdown ends, the timer marks the game as stopped and
 * sends a local broadcast.
 */
package uk.co.ixbeza.app.utils;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import uk.co.ixbeza.app.data.db.models.ScheduledMessage;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.GameVideoManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;

public class GameTimer extends CountDownTimer {

    private final GameManager mGameManager;
    private final Context mContext;
    private final ArrayList<ScheduledMessage> scheduledMessages;
    final TextView txtTimer;
    private final ScheduledMessageListener mScheduledMessageListener;
    /**
     * Makes sure the scheduled scoreboard disable runs once, even though the minute threshold
     * stays the same across many ticks.
     */
    private boolean scoreboardHidden = false;

    public GameTimer(Context context, long startTime, long interval, TextView txtTimer, ArrayList<ScheduledMessage> scheduledMessages, ScheduledMessageListener scheduledMessageListener){
        // Both startTime and interval are in milliseconds, as CountDownTimer expects.
        super(startTime, interval);
        mContext = context;
        mGameManager = GameManager.getInstance(context);
        this.scheduledMessages = scheduledMessages;
        this.txtTimer = txtTimer;
        mScheduledMessageListener = scheduledMessageListener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Breaks the remaining time into units: 3725000 ms gives 1 hour, then 2 minutes from the
        // remainder, then 5 seconds, shown as "01:02:05".
        long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.HOURS.toMillis(hours));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished
                - TimeUnit.HOURS.toMillis(hours)
                - TimeUnit.MINUTES.toMillis(minutes));
        txtTimer.setText(
                String.format(
                        "%02d:%02d:%02d",
                        hours,
                        minutes,
                        seconds
                )
        );

        // Trigger time-based game events using the remaining whole minutes plus one
        TaskGroupManager.expireRelevantTaskGroupsForTimeRemaining(mContext,(int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + 1);
        // Every tick in the same minute passes the same threshold again. For example, 125000 ms
        // left gives toMinutes 2, so the threshold is 3; at 59999 ms the threshold is 1.
        TaskGroupManager.activateTaskGroupsForTimeThreshold(mContext,(int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + 1 );
        TaskGroupManager.activateSequencedLocationsForTimeThreshold(mContext,(int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + 1);
        GameVideoManager.activateGameVideosForTimeThreshold(mContext,(int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + 1);

        if (scheduledMessages != null) {
            for (int i = 0; i < scheduledMessages.size(); i++) {
                // Each matching message is sent and then removed from the shared list, so it is
                // not sent again on later ticks of the same minute.
                if (scheduledMessages.get(i).getMinutes() == (int) (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + 1)) {
                    mScheduledMessageListener.sendScheduledMessage(scheduledMessages.get(i));
                    scheduledMessages.remove(scheduledMessages.get(i));
                }
            }
        }

        // The flag is checked first, so later ticks with the same threshold skip the scoreboard
        // call.
        if (!scoreboardHidden && mGameManager.getDisableScoreboardMinutes() == (int) (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + 1)) {

                scoreboardHidden = true;
                mGameManager.scheduledDisableScoreboard();
        }
    }

    @Override
    public void onFinish() {
        txtTimer.setText("00:00:00");
        // The game is marked as not started before the broadcast goes out, so receivers see the
        // stopped state.
        mGameManager.setGameStarted(false);

        // LocalBroadcastManager delivers only to receivers registered through it within this
        // process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("uk.co.ixbeza.app.GAME_FINISHED"));
    }

    /**
     * Implemented by the owner of the timer, which receives each scheduled message once, when its
     * minute threshold is reached.
     */
    public interface ScheduledMessageListener {
        void sendScheduledMessage(ScheduledMessage message);
    }
}

/*
 * Sends queued server-response tasks one at a time while a player with an access token exists.
 * executeNext peeks the head of GameManager's queue, dropping corrupt entries through
 * QueueDrainer, and runs the task with this service as callback. A static AtomicBoolean keeps one
 * task in flight across instances. onSuccess removes the head and continues with the next task;
 * onFailure leaves the head in place and enqueues the work again after 30 s. Because the head is
 * removed only after success, a failed task is retried, not lost.
 */
package uk.co.ixbeza.app.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.MyServiceImpl;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.services.queues.QueueDrainer;
import uk.co.ixbeza.app.services.queues.ServerResponseTask;
import uk.co.ixbeza.app.services.queues.ServerResponseTaskQueue;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

public class ServerResponseTaskService extends MyServiceImpl implements ServerResponseTask.Callback {

    private static final String TAG = ServerResponseTaskService.class.getSimpleName();

    private static final int JOB_ID = 1;

    /**
     * Milliseconds before work is enqueued again after a failure or an exception during dispatch.
     */
    private static final int RETRY_DELAY_MS = 30_000;

    public static volatile boolean shouldContinue = true;

    /**
     * Static, so every instance shares one in-flight task; it is set in executeNext and cleared by
     * the callbacks or when nothing was dispatched.
     */
    private static final AtomicBoolean processing = new AtomicBoolean(false);

    /**
     * Static main-looper handler, so a retry still runs after the instance that scheduled it is
     * gone.
     */
    private static final Handler RETRY_HANDLER = new Handler(Looper.getMainLooper());

    private RESTService restService;

    private int processed = 0;

    private FirebaseAnalytics mFirebaseAnalytics;

    ServerResponseTaskQueue queue;

    @Override
    public void onCreate() {
        super.onCreate();

        restService = RESTClient.getClient().create(RESTService.class);
        // Shared with GameManager, so tasks it adds are seen by the next executeNext.
        queue = GameManager.getInstance(this).getServerResponseQueue();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Log.i(TAG, "Service starting!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executeNext();
        FirebaseUtils.analyticsLogActivityOpened("ServerResponseTaskServiceonStartCommand", mFirebaseAnalytics);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    private void executeNext() {
        if(!shouldContinue){
            stopSelf();
            return;
        }
        // Without a player or token the method returns without a retry, so the queue waits until
        // the next enqueue or start.
        if(GameManager.getInstance(this).getCurrentPlayer() != null && GameManager.getInstance(this).getCurrentPlayer().getAccessToken() != null) {
            // Only one caller can move the flag from false to true; any other caller returns while
            // a task is in flight.
            if (!processing.compareAndSet(false, true)) {
                return;
            }

            boolean dispatched = false;
            try {
                ServerResponseTask task = peekSkippingCorruptHeads();
                if (task != null) {
                    task.setContextAndRestClient(this, restService);
                    task.execute(this);
                    // The task's callback clears the processing flag.
                    dispatched = true;
                } else {
                    // An empty queue stops the service; new work restarts it through enqueueWork.
                    stopSelf();
                }
            } catch (RuntimeException e) {
                // Schedule a delayed retry instead of wedging the queue.
                WGLog.e("server_response_queue_execute_failed", LogCategory.NETWORK, e);
                scheduleRetry(getApplicationContext());
            } finally {
                // If no task was handed off, no callback will clear the flag, so it is cleared
                // here.
                if (!dispatched) {
                    processing.set(false);
                }
            }
        }
    }

    /**
     * Delegates to {@link uk.co.ixbeza.app.services.queues.QueueDrainer},
     * logging each corrupt head entry that gets dropped.
     */
    private ServerResponseTask peekSkippingCorruptHeads() {
        return QueueDrainer.peekSkippingCorruptHeads(
                queue,
                queue.getQueueFile(),
                remaining -> WGLog.e("server_response_queue_drop_corrupt_head"
                        + " remaining=" + remaining, LogCategory.NETWORK));
    }

    @Override
    public void onSuccess() {
        try {
            processed++;
            // Remove the task we peeked in executeNext(). Guard against the
            // case where the queue is already empty.
            if (queue.size() > 0) {
                // Removes the head that executeNext peeked, which is the task that just succeeded.
                queue.remove();
            }
        } finally {
            processing.set(false);
        }
        // Called after the flag is cleared, so the compareAndSet in executeNext can succeed.
        executeNext();
    }

    @Override
    public void onFailure(Exception e) {
        if(!shouldContinue){
            processing.set(false);
            stopSelf();
            return;
        }
        processing.set(false);
        // Only a 401 status also broadcasts UNAUTHORIZED; every failure keeps its head task and is
        // retried.
        if (e instanceof ServerResponseTask.HttpStatusException
                && ((ServerResponseTask.HttpStatusException) e).statusCode == 401) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("uk.co.ixbeza.app.UNAUTHORIZED"));
        }
        Log.d(TAG, "Server post response failed, rescheduling in "
                + RETRY_DELAY_MS + "ms");
        WGLog.w("server_response_queue_retry delayMs=" + RETRY_DELAY_MS
                + " remaining=" + (queue != null ? queue.size() : -1)
                + " error=" + (e.getMessage() != null
                ? e.getMessage() : e.toString()), LogCategory.NETWORK);
        scheduleRetry(getApplicationContext());
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ServerResponseTaskService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        executeNext();
    }

    private static void scheduleRetry(final Context appContext) {
        // Dropping earlier pending retries leaves one delayed enqueue, however many failures
        // occur.
        RETRY_HANDLER.removeCallbacksAndMessages(null);
        RETRY_HANDLER.postDelayed(() ->
                enqueueWork(appContext, new Intent(appContext, ServerResponseTaskService.class)),
                RETRY_DELAY_MS);
    }
}

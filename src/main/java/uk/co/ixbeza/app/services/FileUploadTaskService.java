/*
 * onHandleWork calls executeNext, which peeks the head of the shared upload queue and runs it, and
 * the task reports back through onSuccess or onFailure from its own thread. onSuccess removes the
 * head and calls executeNext again, so the queue drains as a chain of callbacks rather than a
 * loop. The static processing flag guards that chain across intents, and shouldContinue is checked
 * at each step to stop the service. A failure posts a single delayed enqueueWork on the main
 * looper.
 */
package uk.co.ixbeza.app.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.MyServiceImpl;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.services.queues.FileUploadTask;
import uk.co.ixbeza.app.services.queues.FileUploadTaskQueue;
import uk.co.ixbeza.app.services.queues.QueueDrainer;
import uk.co.ixbeza.app.services.queues.ServerResponseTask;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

/**
 * Uploads queued challenge files one at a time, removing each only after it succeeds and
 * retrying the whole queue after 30 s on failure.
 */
public class FileUploadTaskService extends MyServiceImpl implements FileUploadTask.Callback {

    private static final String TAG = FileUploadTaskService.class.getSimpleName();

    private static final int JOB_ID = 2;

    private static final int RETRY_DELAY_MS = 30_000;

    /**
     * Public and volatile so other code can clear it; when it is false, executeNext and onFailure
     * stop the service instead of dispatching or retrying.
     */
    public static volatile boolean shouldContinue = true;

    /**
     * Static so that every instance of the service shares one in-flight flag and only one upload
     * runs at a time.
     */
    private static final AtomicBoolean processing = new AtomicBoolean(false);

    /**
     * Static so that scheduleRetry, itself static, can cancel a pending retry posted by any
     * instance.
     */
    private static final Handler RETRY_HANDLER = new Handler(Looper.getMainLooper());

    private RESTService restService;

    FileUploadTaskQueue queue;

    @Override
    public void onCreate() {
        super.onCreate();

        restService = RESTClient.getClient().create(RESTService.class);
        queue = GameManager.getInstance(this).getFileUploadQueue();
        Log.i(TAG, "Service starting!");
    }

    private void executeNext() {
        if (!shouldContinue) {
            stopSelf();
            return;
        }
        // Signed upload URLs need the player's access token.
        if (GameManager.getInstance(this).getCurrentPlayer() != null && GameManager.getInstance(this).getCurrentPlayer().getAccessToken() != null) {
            // Another task is already in flight, and its callback either continues the chain or
            // schedules a retry, so this request is not lost.
            if (!processing.compareAndSet(false, true)) {
                return;
            }

            // A dispatched task clears the flag later in its callback; on every other path the
            // finally block clears it, so an empty queue or a throwing peek never leaves it set.
            boolean dispatched = false;
            try {
                FileUploadTask task = QueueDrainer.peekSkippingCorruptHeads(
                        queue,
                        queue.getQueueFile(),
                        remaining -> WGLog.e("file_upload_queue_drop_corrupt_head"
                                + " remaining=" + remaining, LogCategory.FILE));
                if (task != null) {
                    task.setContextAndRestClient(this, restService);
                    task.execute(this);
                    dispatched = true;
                } else {
                    // The queue is empty, so the service stops until the next add or safety-net
                    // run starts it again.
                    stopSelf();
                }
            } catch (RuntimeException e) {
                WGLog.e("file_upload_queue_execute_failed", LogCategory.FILE, e);
                scheduleRetry(getApplicationContext());
            } finally {
                if (!dispatched) {
                    processing.set(false);
                }
            }
        }
    }

    @Override
    public void onSuccess() {
        try {
            // The head is removed only after its success, so a process killed mid-upload leaves
            // the task in the file to be sent again.
            if (queue.size() > 0) {
                queue.remove();
            }
        } finally {
            // The flag is cleared in finally so that a failing remove cannot block draining, and
            // before executeNext so that the next call can claim it.
            processing.set(false);
        }
        executeNext();
    }

    @Override
    public void onFailure(Exception e) {
        // The flag is cleared first so that the retried run can claim it.
        processing.set(false);
        if (!shouldContinue) {
            stopSelf();
            return;
        }
        if (e instanceof ServerResponseTask.HttpStatusException
                && ((ServerResponseTask.HttpStatusException) e).statusCode == 401) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("uk.co.ixbeza.app.UNAUTHORIZED"));
        }
        WGLog.w("file_upload_queue_retry delayMs=" + RETRY_DELAY_MS
                + " remaining=" + (queue != null ? queue.size() : -1)
                + " error=" + (e.getMessage() != null
                ? e.getMessage() : e.toString()), LogCategory.FILE);
        scheduleRetry(getApplicationContext());
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, FileUploadTaskService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        executeNext();
    }

    private static void scheduleRetry(final Context appContext) {
        // Any pending retry is dropped first, so repeated failures leave at most one queued retry,
        // due 30 s after the latest failure. The application context is used so the delayed
        // runnable does not hold the service instance.
        RETRY_HANDLER.removeCallbacksAndMessages(null);
        RETRY_HANDLER.postDelayed(() ->
                enqueueWork(appContext, new Intent(appContext, FileUploadTaskService.class)),
                RETRY_DELAY_MS);
    }
}

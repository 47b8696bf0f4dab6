package uk.co.ixbeza.app.services.queues;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import uk.co.ixbeza.app.services.FileUploadTaskService;
import uk.co.ixbeza.app.services.ServerResponseTaskService;

/**
 * WorkManager job that starts a queue's drain service again later, once the network is up, so a
 * queue left non-empty (for example after the process was killed) still gets sent.
 */
public class QueueDrainSafetyNetWorker extends Worker {

  private static final String KEY_QUEUE_NAME = "queue_name";
  /**
   * Only this exact name selects the upload service. Any other name, including a missing one,
   * starts ServerResponseTaskService.
   */
  static final String QUEUE_FILE_UPLOAD = "file_upload";
  private static final long DELAY_MINUTES = 1;

  public QueueDrainSafetyNetWorker(@NonNull Context context, @NonNull WorkerParameters params) {
    super(context, params);
  }

  /**
   * @param queueName "server_response" or "file_upload": the queue whose service is started
   */
  public static OneTimeWorkRequest createRequest(String queueName) {
    // The job runs no sooner than one minute after it is enqueued, and only while a network
    // connection is up.
    return new OneTimeWorkRequest.Builder(QueueDrainSafetyNetWorker.class)
        .setInputData(new Data.Builder().putString(KEY_QUEUE_NAME, queueName).build())
        .setConstraints(new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build())
        .setInitialDelay(DELAY_MINUTES, TimeUnit.MINUTES)
        .build();
  }

  @NonNull
  @Override
  public Result doWork() {
    Context context = getApplicationContext();
    if (QUEUE_FILE_UPLOAD.equals(getInputData().getString(KEY_QUEUE_NAME))) {
      // This only enqueues the service. When the queue is already drained, the service finds it
      // empty and stops.
      FileUploadTaskService.enqueueWork(context, new Intent(context, FileUploadTaskService.class));
    } else {
      ServerResponseTaskService.enqueueWork(context,
          new Intent(context, ServerResponseTaskService.class));
    }
    // The result is success right after enqueueing, so WorkManager never retries this job; failed
    // uploads are retried by the service's own timer.
    return Result.success();
  }
}

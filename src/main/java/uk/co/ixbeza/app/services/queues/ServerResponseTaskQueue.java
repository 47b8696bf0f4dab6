package uk.co.ixbeza.app.services.queues;

import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;

import java.io.File;
import java.io.IOException;

import uk.co.ixbeza.app.services.ServerResponseTaskService;

/**
 * Persistent queue of ServerResponseTask entries; every add also starts ServerResponseTaskService
 * and schedules a WorkManager safety net so the queue gets drained.
 */
public class ServerResponseTaskQueue extends TaskQueue<ServerResponseTask> {

  private static final String FILENAME = "server_response_task_queue";
  private final Context context;
  private final File queueFile;
  static final String SAFETY_NET_WORK_NAME = "server_response_queue_drain_safety_net";

  private ServerResponseTaskQueue(ObjectQueue<ServerResponseTask> delegate, Context context, File file) {
    super(delegate);
    this.context = context;
    this.queueFile = file;

    // We could have data because we were killed between the addition of the data and the service to
    // start said upload. So just make sure we have the service running if we need it and we're good.
    if (size() > 0) {
      startService();
    }
  }

  private void startService() {
    Intent uploadServiceIntent = new Intent(context, ServerResponseTaskService.class);
    ServerResponseTaskService.enqueueWork(context, uploadServiceIntent);
    // Schedule a WorkManager safety net so the queue is retried even without another trigger.
    OneTimeWorkRequest safetyNetRequest =
        QueueDrainSafetyNetWorker.createRequest("server_response");
    // REPLACE keeps at most one pending safety-net request under this name; each start replaces
    // any earlier one instead of stacking them.
    WorkManager.getInstance(context).enqueueUniqueWork(
        SAFETY_NET_WORK_NAME,
        ExistingWorkPolicy.REPLACE,
        safetyNetRequest);
  }

  /**
   * Starting the service after super.add means the entry is already in the queue when the service
   * runs.
   */
  @Override public synchronized void add(ServerResponseTask entry) {
    super.add(entry);
    startService();
  }

  @Override public synchronized void remove() {
    super.remove();
  }

  @Override public synchronized ServerResponseTask peek() {
    return super.peek();
  }

  /**
   * Synchronized like add, remove and peek so the size seen on one thread matches what the other
   * calls see.
   */
  @Override
  public synchronized int size() {
    return super.size();
  }

  public File getQueueFile() {
    return queueFile;
  }

  /**
   * Create a ServerResponseTaskQueue backed by a FileObjectQueue
   *
   * @param context - application Context
   * @param gson    - GSON instance used to handle the type
   */
  public static ServerResponseTaskQueue create(Context context, Gson gson) {
    GsonConverter<ServerResponseTask> converter = new GsonConverter<>(gson, ServerResponseTask.class);
    File queueFile = new File(context.getFilesDir(), FILENAME);

    // An empty queue file is deleted before the queue is opened
    if (queueFile.exists() && queueFile.length() == 0) {
      queueFile.delete();
    }

    FileObjectQueue<ServerResponseTask> delegate = null;
    try {
      delegate = new FileObjectQueue<>(queueFile, converter);
    } catch (IOException e) {
      // A failure here is thrown unchecked, so create never returns a queue without a backing
      // file.
      throw new RuntimeException("Unable to create file queue.", e);
    }
    return new ServerResponseTaskQueue(delegate, context, queueFile);
  }
}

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

import uk.co.ixbeza.app.services.FileUploadTaskService;

/**
 * Persistent queue of FileUploadTask entries; every add also starts FileUploadTaskService and
 * schedules a WorkManager safety net so the queue gets drained.
 */
public class FileUploadTaskQueue extends TaskQueue<FileUploadTask> {

  private static final String FILENAME = "file_upload_task_queue";
  private final Context context;
  private final File queueFile;
  /**
   * Every add uses this one name, so the pending safety-net job is replaced instead of a second
   * one being added.
   */
  static final String SAFETY_NET_WORK_NAME = "file_upload_queue_drain_safety_net";

  private FileUploadTaskQueue(ObjectQueue<FileUploadTask> delegate, Context context, File file) {
    super(delegate);
    this.context = context;
    this.queueFile = file;

    // Entries left from an earlier run (killed before the upload finished) are sent now.
    if (size() > 0) {
      startService();
    }
  }

  private void startService() {
    Intent uploadServiceIntent = new Intent(context, FileUploadTaskService.class);
    // This starts draining now. The WorkManager request below is the fallback if this run does not
    // empty the queue.
    FileUploadTaskService.enqueueWork(context, uploadServiceIntent);
    OneTimeWorkRequest safetyNetRequest =
        QueueDrainSafetyNetWorker.createRequest(QueueDrainSafetyNetWorker.QUEUE_FILE_UPLOAD);
    // REPLACE restarts the one-minute delay on every add, so the safety net runs a minute after
    // the latest add.
    WorkManager.getInstance(context).enqueueUniqueWork(
        SAFETY_NET_WORK_NAME,
        ExistingWorkPolicy.REPLACE,
        safetyNetRequest);
  }

  /**
   * add, remove, peek and size all lock this queue, so the upload thread and callers on other
   * threads do not interleave on the file.
   */
  @Override public synchronized void add(FileUploadTask entry) {
    super.add(entry);
    startService();
  }

  @Override public synchronized void remove() {
    super.remove();
  }

  @Override public synchronized FileUploadTask peek() {
    return super.peek();
  }

  @Override
  public synchronized int size() {
    return super.size();
  }

  public File getQueueFile() {
    return queueFile;
  }

  /**
   * Create a FileUploadTaskQueue backed by a FileObjectQueue
   *
   * @param context - application Context
   * @param gson    - GSON instance used to handle the type
   */
  public static FileUploadTaskQueue create(Context context, Gson gson) {
    GsonConverter<FileUploadTask> converter = new GsonConverter<>(gson, FileUploadTask.class);
    File queueFile = new File(context.getFilesDir(), FILENAME);

    // A zero-length file has no queue header to read, so it is deleted and created afresh.
    if (queueFile.exists() && queueFile.length() == 0) {
      queueFile.delete();
    }

    FileObjectQueue<FileUploadTask> delegate;
    try {
      delegate = new FileObjectQueue<>(queueFile, converter);
    } catch (IOException e) {
      // This is rethrown unchecked, so create fails instead of returning a queue with no storage
      // behind it.
      throw new RuntimeException("Unable to create file queue.", e);
    }
    return new FileUploadTaskQueue(delegate, context, queueFile);
  }
}

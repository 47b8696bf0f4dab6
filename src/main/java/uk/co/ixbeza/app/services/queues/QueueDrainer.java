package uk.co.ixbeza.app.services.queues;

import com.squareup.tape.ObjectQueue;
import com.squareup.tape.Task;

import java.io.File;

import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

/**
 * Reads the head of a persistent task queue for the services that drain it.
 */
public final class QueueDrainer {

  private QueueDrainer() {
  }

  /**
   * Told each time a corrupt head entry has been removed, with the number of entries left.
   */
  public interface CorruptHeadListener {
    void onCorruptHeadDropped(int remaining);
  }

  /**
   * Returns the head task, or null when the queue is empty. A head entry that cannot be read
   * (tape's FileException or a Gson parse error) or that reads as null would block the queue for
   * good, so it is removed and the next one is tried.
   */
  public static <T extends Task> T peekSkippingCorruptHeads(ObjectQueue<T> queue, File queueFile,
      CorruptHeadListener listener) {
    // Each pass either returns a task or removes one head. A queue of n unreadable entries
    // therefore ends after n passes and returns null.
    while (queue.size() > 0) {
      T task = null;
      try {
        task = queue.peek();
      } catch (RuntimeException e) {
        WGLog.e("queue_corrupt_head file=" + queueFile.getName(), LogCategory.FILE, e);
      }
      if (task != null) {
        return task;
      }
      queue.remove();
      // The listener is called after each removal, with the count of entries left.
      listener.onCorruptHeadDropped(queue.size());
    }
    return null;
  }
}

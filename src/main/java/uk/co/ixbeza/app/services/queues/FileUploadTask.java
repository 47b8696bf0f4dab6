package uk.co.ixbeza.app.services.queues;

import android.content.Context;

import com.squareup.tape.Task;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

import retrofit2.Response;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.data.network.models.Result;
import uk.co.ixbeza.app.data.network.models.SignedUrl;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.AmazonS3Uploader;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

/**
 * One queued challenge or upload file: gets a signed upload form from /api/v1/signed_urls, posts
 * the file to S3 with it, then queues the step's result carrying the S3 key. This is the only
 * report sent for picture, video and upload steps. Only plain values are stored in the queue file.
 */
public class FileUploadTask implements Task<FileUploadTask.Callback> {

  private static final String UPLOAD_PREFIX = "submission";

  /**
   * Only these final fields go into the queue file. The transient ones must be set through
   * setContextAndRestClient after every read, or execute reports a failure.
   */
  private final String filePath;
  private final String extension;
  private final Integer stepId;
  private final boolean shared;
  private final boolean autoScoring;
  private transient Context context;
  private transient RESTService restService;

  /**
   * @param file        the captured or chosen file
   * @param filePath    path of that file; the upload's content type is resolved from it
   * @param stepId      server id of the step the file answers
   * @param shared      whether the player shared the capture, sent as step_shared
   * @param autoScoring whether the game scores challenges itself; only then are the step's
   *                    awarded points sent, otherwise a game manager marks the submission
   */
  public FileUploadTask(File file, String filePath, Integer stepId, boolean shared,
      boolean autoScoring) {
    this.filePath = filePath;
    // Example: "clip.mp4" gives ".mp4", and a name without an extension gives ".". This comes from
    // the file's name, not from filePath.
    this.extension = "." + FilenameUtils.getExtension(file.getName());
    this.stepId = stepId;
    this.shared = shared;
    this.autoScoring = autoScoring;
  }

  public void setContextAndRestClient(Context context, RESTService restService) {
    this.context = context;
    this.restService = restService;
  }

  /**
   * Runs the requests on a new thread and reports exactly once.
   */
  @Override public void execute(final Callback callback) {
    // The signed URL call blocks, so it runs off the caller's thread; each execute starts its own
    // thread.
    new Thread(() -> {
      try {
        // A file that is gone can never be sent; it is reported done so it leaves the queue
        // instead of blocking the uploads behind it.
        if (!new File(filePath).exists()) {
          WGLog.e("file_upload_dropped missing file=" + filePath, LogCategory.FILE);
          callback.onSuccess();
          return;
        }
        SignedUrl request = new SignedUrl();
        request.setExtension(extension);
        request.setPrefix(UPLOAD_PREFIX);
        Response<SignedUrl> signed = restService.getSignedUrl(request).execute();
        final SignedUrl signedUrl = signed.body();
        // A 2xx reply with no body also fails; in that case the reported status is the 2xx code.
        // The status is carried so a 401 can be told apart.
        if (!signed.isSuccessful() || signedUrl == null) {
          callback.onFailure(new ServerResponseTask.HttpStatusException(signed.code(),
              "Signed URL request failed with HTTP " + signed.code()));
          return;
        }
        GameManager.getInstance(context).uploadAssetToS3(filePath, signedUrl,
            new AmazonS3Uploader.UploaderCallbackInterface() {
              @Override public void onSuccess() {
                try {
                  // The result is queued before onSuccess removes this task. If the process dies
                  // in between, the task stays queued and the upload runs again.
                  queueResult(signedUrl.getKey());
                } finally {
                  // The file is on S3 now, so the task leaves the queue either way.
                  callback.onSuccess();
                }
              }

              @Override public void onFailure(Exception e) {
                callback.onFailure(e);
              }
            });
      } catch (Exception e) {
        // Any exception, including I/O errors from the signed URL call, becomes a failure that the
        // service retries after its delay.
        callback.onFailure(e);
      }
    }).start();
  }

  /**
   * The result is handed to the response queue instead of being posted here, so it is sent and
   * retried by that queue.
   */
  private void queueResult(String s3Key) {
    GameManager gameManager = GameManager.getInstance(context);
    Result result = new Result();
    result.setStepId(stepId);
    result.setS3Key(s3Key);
    result.setStepShared(shared);
    Step step = gameManager.getStepByServerId(stepId);
    // When the step is not stored locally, the result is still sent, without attempts or points.
    if (step != null) {
      result.setAttemptsMade(step.getAttemptsMade());
      if (autoScoring) {
        result.setPoints(step.getAwardedPoints());
      }
    }
    ClientResponse response = new ClientResponse();
    response.setResult(result);
    gameManager.queueResponse(response);
  }

  public interface Callback {
    void onSuccess();

    void onFailure(Exception e);
  }
}

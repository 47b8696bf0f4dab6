package uk.co.ixbeza.app.services.queues;

import android.content.Context;

import com.squareup.tape.Task;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.data.network.models.GameResponse;

/**
 * One queued ClientResponse: a step result is posted to /api/v1/games/result, anything else
 * (a task group unlock) to /api/v1/games/unlock. Only the response is stored in the queue file;
 * the context and REST client are set again before each run.
 */
public class ServerResponseTask implements Task<ServerResponseTask.Callback> {

  /**
   * Only the response is stored. The context and REST client are transient and empty until
   * setContextAndRestClient is called.
   */
  private final ClientResponse response;
  private transient Context context;
  private transient RESTService restService;

  public ServerResponseTask(ClientResponse response) {
    this.response = response;
  }

  public void setContextAndRestClient(Context context, RESTService restService) {
    this.context = context;
    this.restService = restService;
  }

  /**
   * Sends the request asynchronously and reports exactly once: onSuccess on a 2xx status,
   * onFailure otherwise.
   */
  @Override public void execute(final Callback callback) {
    // The endpoint depends only on whether a result is present; anything without one is posted as
    // an unlock.
    Call<GameResponse> call = response.getResult() != null
        ? restService.postResult(response)
        : restService.postUnlock(response);
    // enqueue returns at once, and one of the two methods below reports the outcome later.
    call.enqueue(new retrofit2.Callback<GameResponse>() {
      @Override public void onResponse(Call<GameResponse> call, Response<GameResponse> httpResponse) {
        if (httpResponse.isSuccessful()) {
          callback.onSuccess();
        } else {
          // The status is kept, so the service can tell a 401 from other rejections.
          callback.onFailure(new HttpStatusException(httpResponse.code(),
              "Server response failed with HTTP " + httpResponse.code()));
        }
      }

      @Override public void onFailure(Call<GameResponse> call, Throwable t) {
        // A Throwable that is not an Exception, such as an Error, is wrapped in an IOException to
        // fit the Callback signature.
        callback.onFailure(t instanceof Exception ? (Exception) t : new IOException(t));
      }
    });
  }

  public interface Callback {
    void onSuccess();

    void onFailure(Exception e);
  }

  /**
   * Carries the HTTP status of a rejected request; the service reads 401 as an expired login.
   */
  public static class HttpStatusException extends IOException {
    public final int statusCode;

    public HttpStatusException(int statusCode, String message) {
      super(message);
      this.statusCode = statusCode;
    }
  }
}

/*
 * Declares the REST endpoints as a Retrofit interface. Calling create on the Retrofit from
 * RESTClient.getClient turns it into a client whose methods return unexecuted Calls, which the
 * caller must run. Request bodies are the Expose-annotated models written by Gson, which leaves
 * out any field that is null. Every path begins with a slash, so Retrofit resolves it from the
 * host root and drops any path part the base URL carries.
 */
package uk.co.ixbeza.app.data.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import uk.co.ixbeza.app.data.db.models.GoalPageStatus;
import uk.co.ixbeza.app.data.network.models.AuthResponse;
import uk.co.ixbeza.app.data.network.models.BaseResponse;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.data.network.models.GameResponse;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.data.network.models.PhotoWallData;
import uk.co.ixbeza.app.data.network.models.RealtimeTokenResponse;
import uk.co.ixbeza.app.data.network.models.RequestGameAuth;
import uk.co.ixbeza.app.data.network.models.RequestGameCode;
import uk.co.ixbeza.app.data.network.models.RequestGameJoin;
import uk.co.ixbeza.app.data.network.models.RequestGameValidate;
import uk.co.ixbeza.app.data.network.models.SignedUrl;
import uk.co.ixbeza.app.data.network.models.StreamResponse;

/**
 * REST service
 * <p/>
 */
public interface RESTService {

    @POST("/api/v1/games/validate")
    Call<GameResponse> validateGame(@Body RequestGameValidate gameValidate);

    /**
     * Both download calls send the same RequestGameCode body type and differ only in path; the
     * Java name downloadTheme maps to the download_scheme path.
     */
    @POST("/api/v1/games/download_scheme")
    Call<GameResponse> downloadTheme(@Body RequestGameCode downloadTheme);

    @POST("/api/v1/games/download")
    Call<GameResponse> downloadGame(@Body RequestGameCode downloadGame);

    /**
     * A Void call ignores any response body, so the caller learns the outcome only from the HTTP
     * status or a failure callback.
     */
    @POST("/api/v1/games/change_name")
    Call<Void> changeName(
            @Body ClientResponse json
    );

    @PUT("/api/v1/games/update_captain")
    Call<Void> updateCaptain(
            @Body ClientResponse json
    );

    @POST("/api/v1/game_users/authenticate")
    Call<AuthResponse> requestAuthentication(
            @Body RequestGameAuth gameAuth
    );

    /**
     * Retrofit leaves out a header or query parameter whose value is null, so a null battery level
     * or device name simply omits that header.
     */
    @GET("/api/v1/games/stream")
    Call<StreamResponse> getStream(
            @Header("x-device-battery-level") String battery,
            @Header("x-device-name") String deviceName,
            @Query("id") Integer playID,
            @Query("auth_token") String authToken,
            @Query("game_user_id") Integer gameUserID
    );

    /**
     * Uses the same path as getStream plus a since query parameter; passing null for sinceID makes
     * the request identical to getStream.
     */
    @GET("/api/v1/games/stream")
    Call<StreamResponse> getStreamSince(
            @Header("x-device-battery-level") String battery,
            @Header("x-device-name") String deviceName,
            @Query("id") Integer playID,
            @Query("auth_token") String authToken,
            @Query("game_user_id") Integer gameUserID,
            @Query("since") String sinceID
    );

    @POST("/api/v1/games/join")
    Call<GameResponse> joinGame(@Body RequestGameJoin json);

    /**
     * From here to postPlayerLocation, each action posts a ClientResponse and reads back a
     * GameResponse, so each caller fills only the ClientResponse fields its action needs.
     */
    @POST("/api/v1/games/unlock")
    Call<GameResponse> postUnlock(@Body ClientResponse json);

    @POST("/api/v1/games/leave")
    Call<GameResponse> leaveGame(
            @Body ClientResponse json
    );

    @POST("/api/v1/games/result")
    Call<GameResponse> postResult(@Body ClientResponse json);

    @POST("/api/v1/games/share")
    Call<GameResponse> share(@Body ClientResponse json);

    @POST("/api/v1/games/player_location")
    Call<GameResponse> postPlayerLocation(@Body ClientResponse json);

    /**
     * The calls taking a ManagerResponse all return Void and use PUT, except postUnlockForPlayer,
     * which is a POST.
     */
    @PUT("/api/v1/games/player_points")
    Call<Void> updatePlayerPoints(@Body ManagerResponse managerResponse);

    @PUT("/api/v1/games/update_messaging")
    Call<Void> updateMessaging(@Body ManagerResponse managerResponse);

    /**
     * Sends the base body type, so only id, auth_token and the nested message object are written.
     */
    @POST("/api/v1/games/message")
    Call<Void> sendMessage(@Body BaseResponse baseResponse);

    @PUT("/api/v1/games/scoreboard")
    Call<Void> updateScoreboard(@Body ManagerResponse managerResponse);

    @PUT("/api/v1/games/update_result")
    Call<Void> updateResult(@Body ManagerResponse managerResponse);

    @PUT("/api/v1/games/end_time")
    Call<Void> updateEndTime(@Body ManagerResponse managerResponse);

    @POST("/api/v1/games/unlock_for_player")
    Call<Void> postUnlockForPlayer(@Body ManagerResponse managerResponse);

    /**
     * This call and sendDeepLink are POSTs with no body; every value travels as a query parameter,
     * so it appears in the request URL.
     */
    @POST("/api/v1/realtime_tokens")
    Call<RealtimeTokenResponse> requestRealtime(@Query("id") String gameServerId, @Query("auth_token") String authToken);

    @POST("/api/v1/games/send_deeplink")
    Call<Void> sendDeepLink(@Query("phone_number") String msisdn, @Query("auth_token") String authToken);

    /**
     * The same SignedUrl type serves as both the request body and the decoded response.
     */
    @POST("/api/v1/signed_urls")
    Call<SignedUrl> getSignedUrl(@Body SignedUrl json);

    @PUT("/api/v1/games/game_video")
    Call<Void> unlockGameVideo(@Body ManagerResponse managerResponse);

    @PUT("/api/v1/games/pause_time")
    Call<Void> updatePauseTime(@Body ManagerResponse managerResponse);

    @PUT("/api/v1/games/task_group")
    Call<Void> updateTaskGroup(@Body ManagerResponse managerResponse);

    @PUT("/api/v1/games/grand_total")
    Call<Void> updateTotaliserVisibility(@Body ManagerResponse managerResponse);

    @PUT("/api/v1/games/skip_hotspots")
    Call<Void> updateSkipHotspots(@Body ManagerResponse managerResponse);

    @GET("/api/v1/goal_page")
    Call<GoalPageStatus> getGoalPage(@Query("auth_token") String authToken);

    @GET("/api/v1/photo_wall")
    Call<PhotoWallData> getPhotoWallPage(@Query("page") Integer page, @Query("auth_token") String authToken);

    /**
     * Retrofit URL-encodes taskServerId into the path segment, and the response decodes straight
     * into the nested PhotoWallTask type rather than a full PhotoWallData.
     */
    @GET("/api/v1/photo_wall/{taskServerId}")
    Call<PhotoWallData.PhotoWallTask> getPhotoWallPageForTask(@Path("taskServerId") String taskServerId, @Query("page") Integer page, @Query("auth_token") String authToken);
}

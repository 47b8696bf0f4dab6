/*
 * Displays a diagnostics dialog that lists device, app, game and queue details, with buttons to
 * restart background services and to request a geofence redraw. onCreate builds eleven StatItem
 * rows in a fixed order and starts a handler loop. Every three seconds that loop refreshes the
 * connection status and the two queue sizes in place. updateTransientStats reads those rows by
 * position, so it depends on the order set in setUpStatItems. onResume and onPause restart and
 * stop the loop, so it runs only while the screen is in the foreground.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.StatItemArrayAdapter;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.services.FileUploadTaskService;
import uk.co.ixbeza.app.services.GameStreamService;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.models.StatItem;

public class DiagnosticsActivity extends AppCompatActivity {

    ListView statsList;
    /**
     * Backing list shared with the adapter; the refresh updates these rows in place and then tells
     * the adapter to redraw.
     */
    final ArrayList<StatItem> stats = new ArrayList<>();
    GameManager mGameManager;
    LinearLayout backgroundContainer;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, which is
     * the main thread, so the refresh runs on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Refresh interval in milliseconds, three seconds.
     */
    private static final int DELAY = 3000;
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateTransientStats();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside the dialog-styled window are ignored, so the screen closes through
        // okayClicked or Back.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_diagnostics);
        statsList = findViewById(R.id.statsList);
        backgroundContainer = findViewById(R.id.diagnostics_activity);
        CommonUtils.setViewWidth(this, backgroundContainer);
        CommonUtils.setViewHeight(this, backgroundContainer);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseUtils.analyticsLogActivityOpened("DiagnosticsActivity opened", mFirebaseAnalytics);

        mGameManager = GameManager.getInstance(this);

        Button btnRedraw = findViewById( R.id.redrawGeofences );
        // The redraw button is shown only when there is a current game with an external map and
        // the current map server ID is null or 0; every other case hides it.
        if( mGameManager.getCurrentGame() == null
        || !mGameManager.getCurrentGame().hasExternalMap()
                || (mGameManager.getCurrentMapServerId() != null
                && mGameManager.getCurrentMapServerId() != 0)) {
            btnRedraw.setVisibility(View.GONE);
        } else {
            btnRedraw.setVisibility(View.VISIBLE);
        }
        setUpStatItems();

        // Starts the refresh loop; onResume removes this pending run before posting again, so only
        // one loop is left running.
        handler.postDelayed(runnable, DELAY);
    }

    /**
     * Rows are added in this order: Android version 0, SDK 1, app version 2, manufacturer 3, model
     * 4, game ID 5, team ID 6, media quality 7, connection 8, uploads 9, responses 10.
     * updateTransientStats reads rows 8 to 10 by these positions, so any insertion or reordering
     * here must be matched there.
     */
    private void setUpStatItems(){

        StatItem androidVersionStat = new StatItem();
        androidVersionStat.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.android_version, "android_version", null));
        androidVersionStat.setInfo(Build.VERSION.RELEASE);
        stats.add(androidVersionStat);

        StatItem sdkVersionStat = new StatItem();
        sdkVersionStat.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.sdk_int, "sdk_int", null));
        sdkVersionStat.setInfo(String.format("%d", Build.VERSION.SDK_INT));
        stats.add(sdkVersionStat);

        StatItem appVersionStat = new StatItem();
        appVersionStat.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.diag_app_version, "diag_app_version", null));
        appVersionStat.setInfo("4.5.0");
        stats.add(appVersionStat);

        StatItem manufacturerStat = new StatItem();
        manufacturerStat.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.manufacturer, "manufacturer", null));
        manufacturerStat.setInfo(Build.MANUFACTURER);
        stats.add(manufacturerStat);

        StatItem modelStat = new StatItem();
        modelStat.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.diag_model, "diag_model", null));
        modelStat.setInfo(Build.MODEL);
        stats.add(modelStat);

        StatItem gameIDStat = new StatItem();
        gameIDStat.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.diag_game_id, "diag_game_id", null));
        // The game, team and media items stay blank when there is no current game or player.
        if (mGameManager.getCurrentGame() != null) {
            gameIDStat.setInfo(String.format("%d", mGameManager.getCurrentGame().getServerId()));
        }
        stats.add(gameIDStat);

        StatItem teamIDStat = new StatItem();
        teamIDStat.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.diag_team_id, "diag_team_id", null));
        if (mGameManager.getCurrentPlayer() != null) {
            teamIDStat.setInfo(String.format("%d", mGameManager.getCurrentPlayer().getServerId()));
        }
        stats.add(teamIDStat);

        StatItem mediaResStat = new StatItem();
        mediaResStat.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.diag_media_quality, "diag_media_quality", null));
        if (mGameManager.getCurrentGame() != null) {
            String mediaQuality = mGameManager.getCurrentGame().getMediaQuality();
            // Capitalises the first letter and lowercases the rest, so HIGH and high both show as
            // High.
            mediaQuality = mediaQuality.substring(0,1).toUpperCase()  + mediaQuality.substring(1).toLowerCase();
            mediaResStat.setInfo(mediaQuality);
        }
        stats.add(mediaResStat);

        NetworkInfo activeNetwork;
        // The connection row shows the active network's type name when connected. It shows the
        // localized disconnected text both when no network is active and when the active one is
        // not connected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE);
        activeNetwork = cm.getActiveNetworkInfo();
        StatItem statConnectionType = new StatItem();
        statConnectionType.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.diag_connection_status, "diag_connection_status", null));

        if(activeNetwork != null) {
            if (activeNetwork.isConnected()) {
                statConnectionType.setInfo(activeNetwork.getTypeName());
            } else {
                statConnectionType.setInfo(StringTranslator.getInstance(this).localizedStringForKey(R.string.disconnected, "disconnected", null));
            }
        } else {
            statConnectionType.setInfo(StringTranslator.getInstance(this).localizedStringForKey(R.string.disconnected, "disconnected", null));
        }
        stats.add(statConnectionType);

        StatItem fileUploadQueue = new StatItem();
        fileUploadQueue.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.diag_uploads, "diag_uploads", null));
        // Both queue sizes are counted once here; the refresh loop keeps them current afterwards.
        fileUploadQueue.setInfo(String.format("%d", mGameManager.getFileUploadQueue().size()));
        stats.add(fileUploadQueue);

        StatItem responsesQueue = new StatItem();
        responsesQueue.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.diag_responses, "diag_responses", null));
        responsesQueue.setInfo(String.format("%d", mGameManager.getServerResponseQueue().size()));
        stats.add(responsesQueue);

        StatItemArrayAdapter statArrayAdapter = new StatItemArrayAdapter(this, R.layout.stat_item, stats);
        statsList.setAdapter(statArrayAdapter);

    }


    /**
     * Runs from the runnable on the main thread. It rewrites rows 9 and 10 with the current queue
     * sizes and row 8 with the connection state, using the same rules as setUpStatItems, and
     * redraws the list. It then schedules itself again 3000 ms later, which keeps the loop going
     * until onPause removes it.
     */
    private void updateTransientStats(){

        StatItem fileUploadQueue = (StatItem) statsList.getAdapter().getItem(9);
        fileUploadQueue.setInfo(String.format("%d", mGameManager.getFileUploadQueue().size()));
        StatItem responsesQueue = (StatItem) statsList.getAdapter().getItem(10);
        responsesQueue.setInfo(String.format("%d", mGameManager.getServerResponseQueue().size()));

        StatItem statConnectionType = (StatItem) statsList.getAdapter().getItem(8);
        NetworkInfo activeNetwork;
        ConnectivityManager cm = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE);
        activeNetwork = cm.getActiveNetworkInfo();

        if(activeNetwork != null) {
            if (activeNetwork.isConnected()) {
                statConnectionType.setInfo(activeNetwork.getTypeName());
            } else {
                statConnectionType.setInfo(StringTranslator.getInstance(this).localizedStringForKey(R.string.disconnected, "disconnected", null));
            }
        } else {
            statConnectionType.setInfo(StringTranslator.getInstance(this).localizedStringForKey(R.string.disconnected, "disconnected", null));
        }

        ((StatItemArrayAdapter) statsList.getAdapter()).notifyDataSetChanged();
        handler.postDelayed(runnable, DELAY);

    }

    public void okayClicked( final View v ){
        finish();
    }

    /**
     * Sets each service's shouldContinue flag to true, then enqueues a plain intent for each
     * service through its enqueueWork method.
     */
    public void forcePushClicked( final View v ){

        GameStreamService.shouldContinue = true;
        Intent gsi = new Intent(this, GameStreamService.class);
        GameStreamService.enqueueWork(this, gsi);
        FileUploadTaskService.shouldContinue = true;
        Intent fui = new Intent(this, FileUploadTaskService.class);
        FileUploadTaskService.enqueueWork(this, fui);

        // Only logged when there is a player with a server ID, because toString on a null ID would throw.
        if( mGameManager.getCurrentPlayer() != null && mGameManager.getCurrentPlayer().getServerId() != null ) FirebaseUtils.crashLogMessage("DiagnosticsActivity forcePushClicked() by: " + mGameManager.getCurrentPlayer().getServerId().toString());

    }

    /**
     * Sends a local broadcast with the REDRAW_GEOFENCES action, which reaches only receivers
     * registered with LocalBroadcastManager in this process. The crash log line is written only
     * when the current player has a server ID.
     */
    public void redrawGeofencesClicked( final View v ){
        Intent intent = new Intent();
        intent.setAction("uk.co.ixbeza.app.REDRAW_GEOFENCES");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if( mGameManager.getCurrentPlayer().getServerId() != null ) FirebaseUtils.crashLogMessage("DiagnosticsActivity redrawGeofencesClicked() by: " + mGameManager.getCurrentPlayer().getServerId().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the refresh loop; any pending run is removed first so only one loop runs.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, DELAY);
    }

    @Override
    protected void onPause() {
        // Removing the pending run stops the refresh loop while the activity is not in the
        // foreground.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

}

/*
 * Lists the game videos that are not yet active and lets the game manager activate one by tapping
 * it. onCreate loads the inactive videos from the local store into a RecyclerView, or shows an
 * empty-list message when there are none. A tap saves the chosen video's server id in
 * videoServerId, shows a progress dialog and starts requestActivateGameVideo. That method sends
 * the id to the server on a background thread. On success it marks the video active locally and
 * closes the activity; on failure it shows a toast and stays open.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.GameVideoListAdapter;
import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.GameVideoManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

public class GMUnlockGameVideoActivity extends AppCompatActivity implements GameVideoListAdapter.OnVideoClickedListener {

    RecyclerView recyclerView;
    TextView noVideos;
    ArrayList<GameVideo> gameVideos;
    GameManager mGameManager;
    ProgressDialog pd;
    RelativeLayout backgroundContainer;
    Integer videoServerId;
    private RESTService restService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window does not close on an outside touch and its background is made transparent
        // below, so only the sized container shows.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_gm_unlock_game_video);
        restService = RESTClient.getClient().create(RESTService.class);

        backgroundContainer = findViewById(R.id.rl_background);
        recyclerView = findViewById(R.id.recyclerView);
        noVideos = findViewById(R.id.txtNoGameVideos);

        CommonUtils.setViewWidth(this, backgroundContainer);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FirebaseUtils.analyticsLogActivityOpened("GMUnlockGameVideoActivity opened", FirebaseAnalytics.getInstance(this));

        mGameManager = GameManager.getInstance(this);

        // gameVideos also backs the adapter, so onItemClick can use an adapter position as an
        // index into this list.
        gameVideos = GameVideoManager.getAllNonActiveGameVideos(this);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // A null or empty list hides the RecyclerView and shows the empty message instead, and no
        // adapter is set.
        if (gameVideos != null && !gameVideos.isEmpty()) {
            RecyclerView.Adapter adapter
                    = new GameVideoListAdapter(gameVideos, R.layout.game_video_list_item, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);

            noVideos.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noVideos.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(int position) {
        GameVideo gameVideoClicked = gameVideos.get(position);

        pd = new ProgressDialog(this);
        StringTranslator translator = StringTranslator.getInstance(this);
        pd.setMessage(translator.localizedStringForKey(R.string.activating_game_video, "activating_game_video", null));
        pd.setCancelable(false);
        pd.show();

        // The id is held in a field because requestActivateGameVideo takes no arguments; both the
        // request body and the local update read it.
        videoServerId = gameVideoClicked.getServerId();
        requestActivateGameVideo();
    }

    void requestActivateGameVideo() {


        final ManagerResponse response = new ManagerResponse();

        ManagerResponse.GameVideo video = new ManagerResponse.GameVideo();
        video.setId(videoServerId);

        response.setGameVideo(video);

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    // The local copy is marked active only after the server call returns without a
                    // RestClientException.
                    mGameManager.performManagerAction(response, restService);
                    // Set video as Active in the local DB
                    GameVideoManager.setGameVideoAsActive(GMUnlockGameVideoActivity.this, videoServerId);

                } catch (RestClientException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFailure();
                        }
                    });
                    // The finally block still dismisses the dialog after this return, and the
                    // activity stays open so another video can be chosen.
                    return;
                } finally {
                    pd.dismiss();
                }

                // Reached only on success; closing the activity returns to the screen that opened
                // it.
                finish();
            }
        });
    }

    void showFailure() {
        StringTranslator translator = StringTranslator.getInstance(this);
        // The toast uses the application context, so it does not depend on this activity's window.
        Toast.makeText(getApplication(), translator.localizedStringForKey(R.string.msg_activating_game_video_failed, "msg_activating_game_video_failed", null),
                Toast.LENGTH_LONG).show();
    }
}

/*
 * Lets a game master add points to, or take points from, the one team picked by the PLAYER_ID
 * extra. The user types a number and sets the add toggle. submitClicked parses the number, applies
 * the sign and shows a blocking progress dialog. requestAdjustPoints then sends the change to the
 * server on a pool thread and, if the call succeeds, applies it locally and closes the screen. The
 * points field carries the signed amount from submitClicked to that background task.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

public class GMAdjustPointsActivity extends AppCompatActivity {

    TextView teamName;
    EditText etPoints;
    ToggleButton btnAddToggle;
    Button btnContinue;
    Player player;
    ProgressDialog pd;
    GameManager mGameManager;
    /**
     * Signed amount to apply, set in submitClicked before the background request reads it.
     */
    Integer points;
    RelativeLayout backgroundContainer;

    private RESTService restService;

    private static final String TAG = "GMAdjustPointsActivity";


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_gm_adjust_points);
        restService = RESTClient.getClient().create(RESTService.class);
        mGameManager = GameManager.getInstance(getApplicationContext());
        mGameManager.isScreenLoading = false;

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseUtils.analyticsLogActivityOpened("GMAdjustPointsActivity_opened", mFirebaseAnalytics);

        teamName = findViewById(R.id.txtTeamName);
        etPoints = findViewById(R.id.etPoints);
        btnContinue = findViewById(R.id.btnContinue);
        btnAddToggle = findViewById(R.id.btn_add_toggle);
        backgroundContainer = findViewById( R.id.rl_background );

        // After every edit, Continue is enabled exactly when the field holds text.
        etPoints.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,  int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = etPoints.getText().toString();
                boolean enabled = !etPoints.getText().toString().isEmpty();

                btnContinue.setEnabled(enabled);
            }
        });

        mGameManager = GameManager.getInstance(this);

        // -1 is the fallback when the extra is missing; the player lookup and the getName call
        // expect a player to exist for the given ID.
        int playerID = getIntent().getIntExtra( "PLAYER_ID", -1);
        player = PlayerManager.getPlayerByServerId( this, playerID);
        teamName.setText(player.getName());

        btnAddToggle.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_add, "button_add", null));

        // The custom background is applied only when the theme defines a secondary background.
        if( mGameManager.currentTheme.getSecondaryBackground() != null ){
            CommonUtils.setBackground(this, backgroundContainer, mGameManager, TAG);
        }
    }

    public void submitClicked( View view ){
        boolean shouldAdd = btnAddToggle.isChecked();

        // Empty text, a lone "-" or a value outside the int range is ignored here.
        try {
            points = Integer.parseInt(etPoints.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        if( !shouldAdd ){
            // This parses as points = -points, so with the add toggle off, typing 5 sends -5.
            points =- points;
        }

        // The non-cancelable dialog blocks further taps until the background task dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage(StringTranslator.getInstance(GMAdjustPointsActivity.this).localizedStringForKey(R.string.msg_assigning_points, "msg_assigning_points", null));
        pd.setCancelable(false);
        pd.show();

        requestAdjustPoints();
    }

    public void cancel( View view){
        finish();
    }

    void requestAdjustPoints(){
        // The server ID is read on the calling thread and captured for the pool task.
        final int playerId = player.getServerId();

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                // The server call goes first, and local team points change only if it returns
                // without a RestClientException. On that exception a toast is shown and the
                // activity stays open for another try. The finally block dismisses the dialog in
                // every case, while finish runs only after success.
                try {
                    final ManagerResponse resp = new ManagerResponse();
                    final Player p = new Player();
                    p.setServerId(playerId);
                    p.setIncrementPointsBy(points);
                    resp.setPlayer(p);

                    mGameManager.performManagerAction(resp, restService);
                    PlayerManager.addPointsToSpecificTeam( GMAdjustPointsActivity.this, points, playerId );
                } catch (RestClientException e) {
                    showAdjustFailure();
                    return;
                } finally {
                    pd.dismiss();
                }
                finish();
            }
        });
    }

    /**
     * A Toast must be shown from the UI thread, so the worker thread posts this through
     * runOnUiThread.
     */
    void showAdjustFailure(){
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplication(), StringTranslator.getInstance(GMAdjustPointsActivity.this).localizedStringForKey(R.string.gm_action_edit_points_failure, "gm_action_edit_points_failure", null), Toast.LENGTH_LONG).show();
            }
        });
    }

}

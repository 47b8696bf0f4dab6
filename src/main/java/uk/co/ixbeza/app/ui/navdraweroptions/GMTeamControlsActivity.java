/*
 * Hosts the game manager's controls for one player. It reads the player's id from the launching
 * intent and adds a GMMessagePointsFragment and a GMUnlockTaskGroupFragment to a single container,
 * both built with that id.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.utils.FirebaseUtils;

public class GMTeamControlsActivity extends FragmentActivity {

    int playerId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; Android rejects the request
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_gm_team_controls);

        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is missing, playerId stays 0 and is still passed to both fragments.
            playerId = intent.getIntExtra("PLAYER_ID", 0);
        }

        FirebaseUtils.analyticsLogActivityOpened("GMTeamControlActivity opened", FirebaseAnalytics.getInstance(this));

        // Both fragments are added to the same container in this order. After recreation the
        // saved fragments are restored, so they are only added on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container,
                            GMMessagePointsFragment.create(playerId))
                    .commit();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container,
                            GMUnlockTaskGroupFragment.create(playerId))
                    .commit();
        }
    }
}

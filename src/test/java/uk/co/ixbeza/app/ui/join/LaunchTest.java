/*
 * Checks that launching with nothing saved opens the game-code screen with its code field and Next
 * button visible.
 */
package uk.co.ixbeza.app.ui.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIntentOnAFreshInstallShowsTheGameCodeScreen() {
        Activity activity = AppHost.launch();

        // The first screen must be AccessActivity rather than any in-game screen.
        assertTrue(activity instanceof AccessActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gameCodeEditText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNext).getVisibility());
    }
}

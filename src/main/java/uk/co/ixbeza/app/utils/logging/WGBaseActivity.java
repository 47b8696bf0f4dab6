/*
 * Base activity that writes a debug line under the UI tag with the concrete subclass name when it
 * is created and again just before it is destroyed.
 */
package uk.co.ixbeza.app.utils.logging;

import android.os.Bundle;

import uk.co.ixbeza.app.ui.join.AbstractActivity;

/** Base of the in-game activities: logs their creation and end. */
public class WGBaseActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WGLog.d("Created " + getClass().getSimpleName(), LogCategory.UI);
    }

    @Override
    protected void onDestroy() {
        WGLog.d("Destroyed " + getClass().getSimpleName(), LogCategory.UI);
        super.onDestroy();
    }
}

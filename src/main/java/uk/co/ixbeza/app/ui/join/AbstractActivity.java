/*
 * Reports every activity's visible lifecycle to the application: start and stop pass the component
 * name to the application instance, while resume and pause call static methods.
 */
package uk.co.ixbeza.app.ui.join;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.ixbeza.app.WildgooseApplication;

/** Base of the app's activities: tells the application which screen is shown. */
public abstract class AbstractActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        ((WildgooseApplication) getApplication()).activityStart(getComponentName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        WildgooseApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        // Reports are made after the superclass call when entering a state and before it when
        // leaving one.
        WildgooseApplication.activityPaused();
        super.onPause();
    }

    @Override
    protected void onStop() {
        ((WildgooseApplication) getApplication()).activityStop(getComponentName());
        super.onStop();
    }
}

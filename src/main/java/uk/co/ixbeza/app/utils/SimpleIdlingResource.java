/*
 * An Espresso idling resource backed by an atomic flag that starts idle: work marks it busy with
 * setIdleState(false) and idle again with setIdleState(true), and each call with true notifies the
 * callback Espresso registered, so a waiting test can go on.
 */
package uk.co.ixbeza.app.utils;

import androidx.annotation.Nullable;
import androidx.test.espresso.IdlingResource;

import java.util.concurrent.atomic.AtomicBoolean;

/** Tells UI tests when the screen's background work is done. */
public class SimpleIdlingResource implements IdlingResource {

    @Nullable
    private volatile ResourceCallback callback;
    private final AtomicBoolean isIdleNow = new AtomicBoolean(true);

    @Override
    public String getName() {
        return getClass().getName();
    }

    @Override
    public boolean isIdleNow() {
        return isIdleNow.get();
    }

    @Override
    public void registerIdleTransitionCallback(ResourceCallback callback) {
        this.callback = callback;
    }

    public void setIdleState(boolean isIdleNow) {
        this.isIdleNow.set(isIdleNow);
        // The volatile field is read once into a local, so the null check and the call use the
        // same callback even if another thread registers a new one in between.
        ResourceCallback callback = this.callback;
        if (isIdleNow && callback != null) {
            callback.onTransitionToIdle();
        }
    }
}

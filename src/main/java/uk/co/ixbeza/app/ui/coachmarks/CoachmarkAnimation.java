/*
 * Each call builds a fresh ObjectAnimator on the view's alpha, so the two fades share no state.
 */
package uk.co.ixbeza.app.ui.coachmarks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Alpha fades for a CoachmarkView: the start listener runs as the fade-in begins, the end listener
 * once the fade-out has finished.
 */
public class CoachmarkAnimation {

  public void fadeInView(View target, long duration, final AnimationStartListener listener) {
    // Alpha is set to 0 when the animation starts, so a view that is already visible drops out
    // before fading in.
    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f);
    fadeIn.setDuration(duration);
    fadeIn.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationStart(Animator animation) {
        listener.onAnimationStart();
      }
    });
    fadeIn.start();
  }

  public void fadeOutView(View target, long duration, final AnimationEndListener listener) {
    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f);
    fadeOut.setDuration(duration);
    fadeOut.addListener(new AnimatorListenerAdapter() {
      // Animator also calls onAnimationEnd after a cancel, so the listener runs then too.
      @Override public void onAnimationEnd(Animator animation) {
        listener.onAnimationEnd();
      }
    });
    fadeOut.start();
  }

  public interface AnimationStartListener {
    void onAnimationStart();
  }

  public interface AnimationEndListener {
    void onAnimationEnd();
  }
}

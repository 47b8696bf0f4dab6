/*
 * Binds the pinchy_hand_image layout, whose root is itself a LottieAnimationView with no child
 * lookups. bind just checks the root and wraps it, so getRoot returns that animation view.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import uk.co.ixbeza.app.R;

public final class PinchyHandImageBinding implements ViewBinding {
  @NonNull
  private final LottieAnimationView rootView;

  private PinchyHandImageBinding(@NonNull LottieAnimationView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LottieAnimationView getRoot() {
    return rootView;
  }

  @NonNull
  public static PinchyHandImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinchyHandImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the inflated animation view, not the parent, is what bind
    // receives.
    View root = inflater.inflate(R.layout.pinchy_hand_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinchyHandImageBinding bind(@NonNull View rootView) {
    // With no children to look up, this explicit check is the only null guard, and it names the
    // parameter in the exception message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LottieAnimationView.
    return new PinchyHandImageBinding((LottieAnimationView) rootView);
  }
}

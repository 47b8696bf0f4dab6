/*
 * Wraps the ir_scan_anim_layout layout, whose root is a single Lottie animation view. The binding
 * holds only that root and exposes it through getRoot, with no child fields.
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

public final class IrScanAnimLayoutBinding implements ViewBinding {
  @NonNull
  private final LottieAnimationView rootView;

  private IrScanAnimLayoutBinding(@NonNull LottieAnimationView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LottieAnimationView getRoot() {
    return rootView;
  }

  @NonNull
  public static IrScanAnimLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IrScanAnimLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; a non-null parent is required only when attachToParent is true, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.ir_scan_anim_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IrScanAnimLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookups are needed, so the only failures are a null root or a root that is not a
    // LottieAnimationView.
    return new IrScanAnimLayoutBinding((LottieAnimationView) rootView);
  }
}

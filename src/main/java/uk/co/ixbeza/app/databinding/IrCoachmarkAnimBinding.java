/*
 * Wraps the ir_coachmark_anim layout, whose root is a single ImageView with no children to look
 * up. bind only checks for null and casts, and the root fills both rootView and irAnim.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.ixbeza.app.R;

public final class IrCoachmarkAnimBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView irAnim;

  private IrCoachmarkAnimBinding(@NonNull ImageView rootView, @NonNull ImageView irAnim) {
    this.rootView = rootView;
    this.irAnim = irAnim;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static IrCoachmarkAnimBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IrCoachmarkAnimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ir_coachmark_anim, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IrCoachmarkAnimBinding bind(@NonNull View rootView) {
    // The explicit null check gives a NullPointerException naming rootView even though the
    // parameter is marked non-null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // irAnim is the root view itself, so a root that is not an ImageView throws
    // ClassCastException.
    ImageView irAnim = (ImageView) rootView;

    return new IrCoachmarkAnimBinding((ImageView) rootView, irAnim);
  }
}

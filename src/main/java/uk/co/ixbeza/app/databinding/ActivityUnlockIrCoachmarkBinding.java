/*
 * Wraps the activity_unlock_ir_coachmark layout, whose only exposed view is its RelativeLayout
 * root. bind does no child lookups, so it fails only on a null or wrongly typed root.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.ixbeza.app.R;

public final class ActivityUnlockIrCoachmarkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, since bind passes the root for both.
   */
  @NonNull
  public final RelativeLayout unlockIrCoachmarkParent;

  private ActivityUnlockIrCoachmarkBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout unlockIrCoachmarkParent) {
    this.rootView = rootView;
    this.unlockIrCoachmarkParent = unlockIrCoachmarkParent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUnlockIrCoachmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUnlockIrCoachmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the layout root is returned; attaching then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_unlock_ir_coachmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUnlockIrCoachmarkBinding bind(@NonNull View rootView) {
    // Checks the argument explicitly and names it in the NullPointerException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not a RelativeLayout.
    RelativeLayout unlockIrCoachmarkParent = (RelativeLayout) rootView;

    return new ActivityUnlockIrCoachmarkBinding((RelativeLayout) rootView,
        unlockIrCoachmarkParent);
  }
}

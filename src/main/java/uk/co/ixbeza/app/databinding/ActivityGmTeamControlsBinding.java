/*
 * Binds the activity_gm_team_controls layout, whose root is the only view it references: container
 * is the root itself, obtained by a cast rather than by ID. bind does no child lookups, so it
 * fails only on a null root or one that is not a LinearLayout.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.ixbeza.app.R;

public final class ActivityGmTeamControlsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  private ActivityGmTeamControlsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGmTeamControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGmTeamControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root, not the parent, reaches bind. attachToParent true
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_gm_team_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGmTeamControlsBinding bind(@NonNull View rootView) {
    // Explicit check so a null root fails here with the message rootView, before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout container = (LinearLayout) rootView;
    return new ActivityGmTeamControlsBinding((LinearLayout) rootView, container);
  }
}

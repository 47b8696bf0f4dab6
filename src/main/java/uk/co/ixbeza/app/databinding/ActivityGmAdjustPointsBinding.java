/*
 * Binds the activity_gm_adjust_points layout to final, non-null view fields, with the root
 * available through getRoot. inflate creates the tree and hands it to bind. bind checks each
 * required child in turn and throws on the first absent one, so a returned binding never holds a
 * null view.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityGmAdjustPointsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ToggleButton btnAddToggle;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final EditText etPoints;

  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final TextView txtTeamName;

  private ActivityGmAdjustPointsBinding(@NonNull RelativeLayout rootView,
      @NonNull ToggleButton btnAddToggle, @NonNull Button btnCancel, @NonNull Button btnContinue,
      @NonNull LinearLayout controls, @NonNull EditText etPoints,
      @NonNull RelativeLayout rlBackground, @NonNull LinearLayout splitterHairline,
      @NonNull TextView txtTeamName) {
    this.rootView = rootView;
    this.btnAddToggle = btnAddToggle;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.controls = controls;
    this.etPoints = etPoints;
    this.rlBackground = rlBackground;
    this.splitterHairline = splitterHairline;
    this.txtTeamName = txtTeamName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGmAdjustPointsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach; the result stays detached until the caller adds
    // getRoot somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGmAdjustPointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the binding is built from the inflated layout root
    // itself rather than the parent. The parent only shapes the root's layout parameters, and
    // addView below does the attaching when asked.
    View root = inflater.inflate(R.layout.activity_gm_adjust_points, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGmAdjustPointsBinding bind(@NonNull View rootView) {
    // Keeps the last ID tried, which the error path turns into a resource name.
    int id;
    missingId: {
      id = R.id.btn_add_toggle;
      // Returns null when no view under the root has this ID, sending control to the error path
      // after the block.
      ToggleButton btnAddToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnAddToggle == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.etPoints;
      EditText etPoints = ViewBindings.findChildViewById(rootView, id);
      if (etPoints == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here instead of the
      // missing-view error.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.txtTeamName;
      TextView txtTeamName = ViewBindings.findChildViewById(rootView, id);
      if (txtTeamName == null) {
        break missingId;
      }

      return new ActivityGmAdjustPointsBinding((RelativeLayout) rootView, btnAddToggle, btnCancel,
          btnContinue, controls, etPoints, rlBackground, splitterHairline, txtTeamName);
    }
    // Example: with every earlier lookup found but etPoints absent, id is R.id.etPoints. The
    // message then ends with the resource name whose entry is etPoints.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

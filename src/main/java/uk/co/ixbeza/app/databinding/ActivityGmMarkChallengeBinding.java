/*
 * Exposes the views of the activity_gm_mark_challenge layout as final typed fields, among them a
 * points entry, three text views and a frame container. inflate builds the tree and passes it to
 * bind. bind finds each required child by ID in the listed order and constructs the binding only
 * when all are present. The first absent child ends bind with an exception naming it.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityGmMarkChallengeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final EditText etPoints;

  @NonNull
  public final FrameLayout flChallengeMediaContainer;

  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final TextView txtChallengeText;

  @NonNull
  public final TextView txtStepText;

  @NonNull
  public final TextView txtSubmittedBy;

  /**
   * Private: bind is the only caller and passes the root twice, once as rootView and once as
   * rlBackground.
   */
  private ActivityGmMarkChallengeBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnContinue, @NonNull LinearLayout controls,
      @NonNull EditText etPoints, @NonNull FrameLayout flChallengeMediaContainer,
      @NonNull RelativeLayout rlBackground, @NonNull LinearLayout splitterHairline,
      @NonNull TextView txtChallengeText, @NonNull TextView txtStepText,
      @NonNull TextView txtSubmittedBy) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.controls = controls;
    this.etPoints = etPoints;
    this.flChallengeMediaContainer = flChallengeMediaContainer;
    this.rlBackground = rlBackground;
    this.splitterHairline = splitterHairline;
    this.txtChallengeText = txtChallengeText;
    this.txtStepText = txtStepText;
    this.txtSubmittedBy = txtSubmittedBy;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGmMarkChallengeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the returned root stays outside any view
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGmMarkChallengeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root itself for bind. A non-null parent
    // still lets the inflater build the root's layout parameters for it.
    View root = inflater.inflate(R.layout.activity_gm_mark_challenge, parent, false);
    // Manual attach; this dereferences parent, so attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGmMarkChallengeBinding bind(@NonNull View rootView) {
    // Set before each lookup so the error path knows which ID failed.
    int id;
    missingId: {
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

      id = R.id.flChallengeMediaContainer;
      // Searches under the root; a null result jumps past the constructor to the error path.
      FrameLayout flChallengeMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (flChallengeMediaContainer == null) {
        break missingId;
      }

      // Casting the root means a root of another type throws ClassCastException rather than the
      // missing-view error.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.txtChallengeText;
      TextView txtChallengeText = ViewBindings.findChildViewById(rootView, id);
      if (txtChallengeText == null) {
        break missingId;
      }

      id = R.id.txtStepText;
      TextView txtStepText = ViewBindings.findChildViewById(rootView, id);
      if (txtStepText == null) {
        break missingId;
      }

      id = R.id.txtSubmittedBy;
      TextView txtSubmittedBy = ViewBindings.findChildViewById(rootView, id);
      if (txtSubmittedBy == null) {
        break missingId;
      }

      return new ActivityGmMarkChallengeBinding((RelativeLayout) rootView, btnCancel, btnContinue,
          controls, etPoints, flChallengeMediaContainer, rlBackground, splitterHairline,
          txtChallengeText, txtStepText, txtSubmittedBy);
    }
    // Example: if txtChallengeText is absent, the lookups for txtStepText and txtSubmittedBy never
    // run. id is then R.id.txtChallengeText, and the message ends with that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

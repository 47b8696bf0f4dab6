/*
 * Binds the activity_all_tasks_finished layout, with a RelativeLayout root, to fields for its
 * continue and map buttons, the map label, a controls container and two message texts. Both
 * inflate overloads build the tree and hand it to bind. bind requires every child: it checks them
 * one at a time in declaration order and throws on the first absent ID, naming it. Every field is
 * final and set once in the private constructor, so the view references do not change after
 * construction.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityAllTasksFinishedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final ImageButton btnOpenMap;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final TextView openMapText;

  /**
   * Same object as rootView; bind fills it from the root rather than from a child lookup.
   */
  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final TextView txtChallengeText;

  @NonNull
  public final TextView txtGameFinishedMessage;

  private ActivityAllTasksFinishedBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnContinue, @NonNull ImageButton btnOpenMap, @NonNull LinearLayout controls,
      @NonNull TextView openMapText, @NonNull RelativeLayout rlBackground,
      @NonNull TextView txtChallengeText, @NonNull TextView txtGameFinishedMessage) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.btnOpenMap = btnOpenMap;
    this.controls = controls;
    this.openMapText = openMapText;
    this.rlBackground = rlBackground;
    this.txtChallengeText = txtChallengeText;
    this.txtGameFinishedMessage = txtGameFinishedMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAllTasksFinishedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAllTasksFinishedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent only contributes layout parameters. addView below attaches
    // the root when requested, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_all_tasks_finished, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAllTasksFinishedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnOpenMap;
      ImageButton btnOpenMap = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenMap == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.openMapText;
      TextView openMapText = ViewBindings.findChildViewById(rootView, id);
      if (openMapText == null) {
        break missingId;
      }

      // Sits between lookups, so id still holds R.id.openMapText. A failed cast here throws
      // ClassCastException, not the missing-view error.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.txtChallengeText;
      TextView txtChallengeText = ViewBindings.findChildViewById(rootView, id);
      if (txtChallengeText == null) {
        break missingId;
      }

      id = R.id.txtGameFinishedMessage;
      TextView txtGameFinishedMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtGameFinishedMessage == null) {
        break missingId;
      }

      return new ActivityAllTasksFinishedBinding((RelativeLayout) rootView, btnContinue, btnOpenMap,
          controls, openMapText, rlBackground, txtChallengeText, txtGameFinishedMessage);
    }
    // Runs only after a break. If txtChallengeText is missing, id equals R.id.txtChallengeText,
    // and getResourceName turns it into the full package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

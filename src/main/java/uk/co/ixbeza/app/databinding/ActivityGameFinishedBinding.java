/*
 * Binds the activity_game_finished layout, whose root is a RelativeLayout, to fields for a
 * continue button, a map image button and its label, a controls container and two text views.
 * Inflation through either overload ends in bind. bind requires every child and tests them one by
 * one in declaration order. On the first absence it throws a NullPointerException carrying that
 * child's resource name. The private constructor sets each final field once.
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

public final class ActivityGameFinishedBinding implements ViewBinding {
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
   * Not a child: bind stores the root here, so it is the same view getRoot returns.
   */
  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final TextView txtChallengeText;

  @NonNull
  public final TextView txtGameFinishedMessage;

  private ActivityGameFinishedBinding(@NonNull RelativeLayout rootView, @NonNull Button btnContinue,
      @NonNull ImageButton btnOpenMap, @NonNull LinearLayout controls,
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
  public static ActivityGameFinishedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameFinishedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of inflate so the parent only provides layout parameters. addView
    // below attaches the root when asked and fails if parent is null.
    View root = inflater.inflate(R.layout.activity_game_finished, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameFinishedBinding bind(@NonNull View rootView) {
    // Tracks the ID of the lookup in progress. Each break leaves the block with it still set,
    // which is how the error below knows what was absent.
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

      // Cast rather than looked up. A root of another type throws ClassCastException here, after
      // four children have been found.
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

      return new ActivityGameFinishedBinding((RelativeLayout) rootView, btnContinue, btnOpenMap,
          controls, openMapText, rlBackground, txtChallengeText, txtGameFinishedMessage);
    }
    // Only reached by a break. For instance, a missing txtGameFinishedMessage leaves id at
    // R.id.txtGameFinishedMessage, and its full package:id/entry name completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

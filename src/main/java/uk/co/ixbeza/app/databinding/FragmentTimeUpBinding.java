/*
 * Inflates the fragment_time_up layout and keeps typed references to eight of its views plus the
 * RelativeLayout root. Both inflate overloads end in bind. bind looks up every required ID under
 * the root and calls the private constructor only when all of them are found, so an instance never
 * holds a missing view. A root that is not a RelativeLayout, or a missing ID, makes bind throw
 * instead of returning.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/** The root type of the fragment_time_up views. */
public final class FragmentTimeUpBinding implements ViewBinding {
  /**
   * The layout's top view, handed back by getRoot; bind gets it by casting the view it was given.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView answerTimeout;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final TextView correctAnswer;

  @NonNull
  public final TextView timeUpFeedbackTeamHasWon;

  @NonNull
  public final TextView timeUpFeedbackTitle;

  @NonNull
  public final TextView timeUpTxtPoints;

  @NonNull
  public final TextView txtPointsValue;

  /**
   * Private, so bind is the only way to build an instance, which ensures every argument was found
   * and is non-null.
   */
  private FragmentTimeUpBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView answerTimeout, @NonNull Button btnConfirm,
      @NonNull LinearLayout controls, @NonNull TextView correctAnswer,
      @NonNull TextView timeUpFeedbackTeamHasWon, @NonNull TextView timeUpFeedbackTitle,
      @NonNull TextView timeUpTxtPoints, @NonNull TextView txtPointsValue) {
    this.rootView = rootView;
    this.answerTimeout = answerTimeout;
    this.btnConfirm = btnConfirm;
    this.controls = controls;
    this.correctAnswer = correctAnswer;
    this.timeUpFeedbackTeamHasWon = timeUpFeedbackTeamHasWon;
    this.timeUpFeedbackTitle = timeUpFeedbackTitle;
    this.timeUpTxtPoints = timeUpTxtPoints;
    this.txtPointsValue = txtPointsValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTimeUpBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not resolved against any container;
    // use the three-argument form when they matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTimeUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, because an attaching inflate returns the parent rather
    // than the layout's own root, and bind needs that root. The parent still supplies the layout
    // params.
    View root = inflater.inflate(R.layout.fragment_time_up, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, so a parent is required then; a null one throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTimeUpBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the ID in id before the lookup, so a break leaves id naming the first view
    // not found. For example, if answerTimeout is found but btnConfirm is not, the block exits at
    // btnConfirm and the message names it.
    missingId: {
      id = R.id.answerTimeout;
      TextView answerTimeout = ViewBindings.findChildViewById(rootView, id);
      if (answerTimeout == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.correctAnswer;
      TextView correctAnswer = ViewBindings.findChildViewById(rootView, id);
      if (correctAnswer == null) {
        break missingId;
      }

      id = R.id.timeUpFeedbackTeamHasWon;
      TextView timeUpFeedbackTeamHasWon = ViewBindings.findChildViewById(rootView, id);
      if (timeUpFeedbackTeamHasWon == null) {
        break missingId;
      }

      id = R.id.timeUpFeedbackTitle;
      TextView timeUpFeedbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (timeUpFeedbackTitle == null) {
        break missingId;
      }

      id = R.id.timeUpTxtPoints;
      TextView timeUpTxtPoints = ViewBindings.findChildViewById(rootView, id);
      if (timeUpTxtPoints == null) {
        break missingId;
      }

      id = R.id.txtPointsValue;
      TextView txtPointsValue = ViewBindings.findChildViewById(rootView, id);
      if (txtPointsValue == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a RelativeLayout, so pass the root of this
      // layout.
      return new FragmentTimeUpBinding((RelativeLayout) rootView, answerTimeout, btnConfirm,
          controls, correctAnswer, timeUpFeedbackTeamHasWon, timeUpFeedbackTitle, timeUpTxtPoints,
          txtPointsValue);
    }
    // Turns the integer ID into its readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

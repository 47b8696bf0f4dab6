/*
 * Binds the feedback screen layout to typed references for its buttons, text input, radio group,
 * scroll and container views. The inflate methods inflate R.layout.fragment_feedback and call
 * bind. bind checks each required id in turn and then builds a single immutable binding whose root
 * is a RelativeLayout. If any view is missing, bind reports the first missing id and throws.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentFeedbackBinding implements ViewBinding {
  /**
   * The field is exposed through getRoot as a RelativeLayout, so the layout's outermost element
   * must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final EditText etFeedback;

  @NonNull
  public final RadioGroup feedbackOptions;

  @NonNull
  public final ScrollView feedbackScrollview;

  @NonNull
  public final FrameLayout flFeedbackMediaContainer;

  /**
   * The field is typed as plain View, so any view class carrying this id satisfies the lookup.
   */
  @NonNull
  public final View splitterHairline;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView txtFeedbackText;

  /**
   * The constructor is private and reached only from bind, once all ten views have been found.
   */
  private FragmentFeedbackBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnContinue, @NonNull LinearLayout controls, @NonNull EditText etFeedback,
      @NonNull RadioGroup feedbackOptions, @NonNull ScrollView feedbackScrollview,
      @NonNull FrameLayout flFeedbackMediaContainer, @NonNull View splitterHairline,
      @NonNull LinearLayout textContainer, @NonNull TextView txtFeedbackText) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.controls = controls;
    this.etFeedback = etFeedback;
    this.feedbackOptions = feedbackOptions;
    this.feedbackScrollview = feedbackScrollview;
    this.flFeedbackMediaContainer = flFeedbackMediaContainer;
    this.splitterHairline = splitterHairline;
    this.textContainer = textContainer;
    this.txtFeedbackText = txtFeedbackText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params for the root, but attachment is deferred so that the
    // inflated root, not the parent, is what gets bound.
    View root = inflater.inflate(R.layout.fragment_feedback, parent, false);
    // Callers passing true must supply a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedbackBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first view that is missing.
    int id;
    // The checks follow field order and each one sets id first. If both etFeedback and
    // text_container are absent, the exception names etFeedback.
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

      id = R.id.etFeedback;
      EditText etFeedback = ViewBindings.findChildViewById(rootView, id);
      if (etFeedback == null) {
        break missingId;
      }

      id = R.id.feedbackOptions;
      RadioGroup feedbackOptions = ViewBindings.findChildViewById(rootView, id);
      if (feedbackOptions == null) {
        break missingId;
      }

      id = R.id.feedbackScrollview;
      ScrollView feedbackScrollview = ViewBindings.findChildViewById(rootView, id);
      if (feedbackScrollview == null) {
        break missingId;
      }

      id = R.id.flFeedbackMediaContainer;
      FrameLayout flFeedbackMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (flFeedbackMediaContainer == null) {
        break missingId;
      }

      // Resource ids written in snake_case map to camelCase fields: splitter_hairline becomes
      // splitterHairline, and text_container becomes textContainer.
      id = R.id.splitter_hairline;
      View splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.txtFeedbackText;
      TextView txtFeedbackText = ViewBindings.findChildViewById(rootView, id);
      if (txtFeedbackText == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the given root is not a RelativeLayout.
      return new FragmentFeedbackBinding((RelativeLayout) rootView, btnCancel, btnContinue,
          controls, etFeedback, feedbackOptions, feedbackScrollview, flFeedbackMediaContainer,
          splitterHairline, textContainer, txtFeedbackText);
    }
    // The message carries the full resource name, for example uk.co.ixbeza.app:id/btnContinue, so
    // the missing view can be found in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

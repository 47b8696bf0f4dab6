/*
 * Gathers the views of R.layout.fragment_question_timed_prompt into one object, so callers can
 * reach its buttons, timer texts and containers directly. inflate creates the tree and passes its
 * top view to bind. bind resolves each id in order and calls the private constructor only if every
 * view is present; otherwise it throws a NullPointerException naming the first missing id. Every
 * field is final and set once.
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

/**
 * Several field names here, such as btnCancel, controls, liveTaskTypeLabel and splitterHairline,
 * also appear in FragmentQuestionBinding, but this class resolves them from its own layout's tree.
 */
public final class FragmentQuestionTimedPromptBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOkay;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final TextView liveTaskTypeLabel;

  @NonNull
  public final RelativeLayout liveTaskTypeView;

  @NonNull
  public final LinearLayout separator;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final LinearLayout timerControls;

  /**
   * txtQuestionTimer, txtSeconds and txtSecondsValue are separate TextViews; bind leaves their
   * text alone, so whatever they show comes from the layout or from callers.
   */
  @NonNull
  public final TextView txtQuestionTimer;

  @NonNull
  public final TextView txtSeconds;

  @NonNull
  public final TextView txtSecondsValue;

  private FragmentQuestionTimedPromptBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnOkay, @NonNull LinearLayout controls,
      @NonNull TextView liveTaskTypeLabel, @NonNull RelativeLayout liveTaskTypeView,
      @NonNull LinearLayout separator, @NonNull LinearLayout splitterHairline,
      @NonNull LinearLayout timerControls, @NonNull TextView txtQuestionTimer,
      @NonNull TextView txtSeconds, @NonNull TextView txtSecondsValue) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOkay = btnOkay;
    this.controls = controls;
    this.liveTaskTypeLabel = liveTaskTypeLabel;
    this.liveTaskTypeView = liveTaskTypeView;
    this.separator = separator;
    this.splitterHairline = splitterHairline;
    this.timerControls = timerControls;
    this.txtQuestionTimer = txtQuestionTimer;
    this.txtSeconds = txtSeconds;
    this.txtSecondsValue = txtSecondsValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuestionTimedPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuestionTimedPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's own top view, which bind
    // expects; a non-null parent still lends it layout params.
    View root = inflater.inflate(R.layout.fragment_question_timed_prompt, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuestionTimedPromptBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id still in `id`.
    int id;
    // The first id not found, in the order below, is the one reported; for example, if separator
    // is missing, btnCancel through liveTaskTypeView have already been found and the later ids are
    // never looked up.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOkay;
      Button btnOkay = ViewBindings.findChildViewById(rootView, id);
      if (btnOkay == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.liveTaskTypeLabel;
      TextView liveTaskTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveTaskTypeLabel == null) {
        break missingId;
      }

      id = R.id.liveTaskTypeView;
      RelativeLayout liveTaskTypeView = ViewBindings.findChildViewById(rootView, id);
      if (liveTaskTypeView == null) {
        break missingId;
      }

      id = R.id.separator;
      LinearLayout separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // Looked up by the underscore id splitter_hairline, while the field is camel case.
      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.timerControls;
      LinearLayout timerControls = ViewBindings.findChildViewById(rootView, id);
      if (timerControls == null) {
        break missingId;
      }

      id = R.id.txtQuestionTimer;
      TextView txtQuestionTimer = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionTimer == null) {
        break missingId;
      }

      id = R.id.txtSeconds;
      TextView txtSeconds = ViewBindings.findChildViewById(rootView, id);
      if (txtSeconds == null) {
        break missingId;
      }

      id = R.id.txtSecondsValue;
      TextView txtSecondsValue = ViewBindings.findChildViewById(rootView, id);
      if (txtSecondsValue == null) {
        break missingId;
      }

      // The cast to RelativeLayout throws ClassCastException if the tree's top view is of another
      // type.
      return new FragmentQuestionTimedPromptBinding((RelativeLayout) rootView, btnCancel, btnOkay,
          controls, liveTaskTypeLabel, liveTaskTypeView, separator, splitterHairline, timerControls,
          txtQuestionTimer, txtSeconds, txtSecondsValue);
    }
    // Turns the id into its full resource name so the exception message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

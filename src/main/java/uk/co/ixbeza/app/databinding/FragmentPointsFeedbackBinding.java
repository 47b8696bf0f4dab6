/*
 * Binds the views of the fragment_points_feedback layout to typed fields. Both inflate overloads
 * create the view tree from that layout and pass its root to bind. bind searches for fifteen
 * children by id, takes the root itself as the sixteenth view, and builds the object through the
 * private constructor. The first child not found ends binding with a NullPointerException that
 * names its id, so a returned binding always has every field set.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentPointsFeedbackBinding implements ViewBinding {
  /**
   * The top view given to bind, cast to RelativeLayout; pointsFeedbackParent refers to this same
   * object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView answersLabel;

  @NonNull
  public final TextView answersSubtitle;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final LinearLayout llAnswerContainer;

  @NonNull
  public final LinearLayout llCorrectAnswerArea;

  @NonNull
  public final LinearLayout llImageAnswers;

  @NonNull
  public final LinearLayout llLiveAnswer;

  /**
   * Not found by a child search: bind fills it from the cast root, so it and getRoot() return one
   * view.
   */
  @NonNull
  public final RelativeLayout pointsFeedbackParent;

  @NonNull
  public final ScrollView pointsFeedbackScrollview;

  @NonNull
  public final RelativeLayout separator;

  @NonNull
  public final LinearLayout timerControls;

  @NonNull
  public final TextView titleCongratulations;

  @NonNull
  public final TextView txtPoints;

  @NonNull
  public final TextView txtPointsValue;

  @NonNull
  public final TextView txtQuestionCorrectFeedback;

  @NonNull
  public final TextView txtQuestionTimer;

  private FragmentPointsFeedbackBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView answersLabel, @NonNull TextView answersSubtitle, @NonNull Button btnConfirm,
      @NonNull LinearLayout controls, @NonNull LinearLayout llAnswerContainer,
      @NonNull LinearLayout llCorrectAnswerArea, @NonNull LinearLayout llImageAnswers,
      @NonNull LinearLayout llLiveAnswer, @NonNull RelativeLayout pointsFeedbackParent,
      @NonNull ScrollView pointsFeedbackScrollview, @NonNull RelativeLayout separator,
      @NonNull LinearLayout timerControls, @NonNull TextView titleCongratulations,
      @NonNull TextView txtPoints, @NonNull TextView txtPointsValue,
      @NonNull TextView txtQuestionCorrectFeedback, @NonNull TextView txtQuestionTimer) {
    this.rootView = rootView;
    this.answersLabel = answersLabel;
    this.answersSubtitle = answersSubtitle;
    this.btnConfirm = btnConfirm;
    this.controls = controls;
    this.llAnswerContainer = llAnswerContainer;
    this.llCorrectAnswerArea = llCorrectAnswerArea;
    this.llImageAnswers = llImageAnswers;
    this.llLiveAnswer = llLiveAnswer;
    this.pointsFeedbackParent = pointsFeedbackParent;
    this.pointsFeedbackScrollview = pointsFeedbackScrollview;
    this.separator = separator;
    this.timerControls = timerControls;
    this.titleCongratulations = titleCongratulations;
    this.txtPoints = txtPoints;
    this.txtPointsValue = txtPointsValue;
    this.txtQuestionCorrectFeedback = txtQuestionCorrectFeedback;
    this.txtQuestionTimer = txtQuestionTimer;
  }

  /**
   * Returns the cast root given to bind, the same view as pointsFeedbackParent.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPointsFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is inflated unattached, and the caller must add it to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPointsFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when a parent is given; addView below attaches
    // instead, so bind gets the layout's own root and not the parent, and a true flag with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_points_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPointsFeedbackBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Lookups run in the order written, each first setting id, so the reported id is the first
    // absent view; if both controls and txtPoints were missing, the message names controls, since
    // its break happens before txtPoints is searched.
    missingId: {
      id = R.id.answersLabel;
      TextView answersLabel = ViewBindings.findChildViewById(rootView, id);
      if (answersLabel == null) {
        break missingId;
      }

      id = R.id.answersSubtitle;
      TextView answersSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (answersSubtitle == null) {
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

      id = R.id.llAnswerContainer;
      LinearLayout llAnswerContainer = ViewBindings.findChildViewById(rootView, id);
      if (llAnswerContainer == null) {
        break missingId;
      }

      id = R.id.llCorrectAnswerArea;
      LinearLayout llCorrectAnswerArea = ViewBindings.findChildViewById(rootView, id);
      if (llCorrectAnswerArea == null) {
        break missingId;
      }

      id = R.id.llImageAnswers;
      LinearLayout llImageAnswers = ViewBindings.findChildViewById(rootView, id);
      if (llImageAnswers == null) {
        break missingId;
      }

      id = R.id.llLiveAnswer;
      LinearLayout llLiveAnswer = ViewBindings.findChildViewById(rootView, id);
      if (llLiveAnswer == null) {
        break missingId;
      }

      // No search and no id update happen here, because this view is the root itself; a root that
      // is not a RelativeLayout fails with ClassCastException instead of the missing-view error.
      RelativeLayout pointsFeedbackParent = (RelativeLayout) rootView;

      // id is reassigned here, so a later break reports this child and never a stale id.
      id = R.id.pointsFeedbackScrollview;
      ScrollView pointsFeedbackScrollview = ViewBindings.findChildViewById(rootView, id);
      if (pointsFeedbackScrollview == null) {
        break missingId;
      }

      id = R.id.separator;
      RelativeLayout separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.timerControls;
      LinearLayout timerControls = ViewBindings.findChildViewById(rootView, id);
      if (timerControls == null) {
        break missingId;
      }

      id = R.id.titleCongratulations;
      TextView titleCongratulations = ViewBindings.findChildViewById(rootView, id);
      if (titleCongratulations == null) {
        break missingId;
      }

      id = R.id.txtPoints;
      TextView txtPoints = ViewBindings.findChildViewById(rootView, id);
      if (txtPoints == null) {
        break missingId;
      }

      id = R.id.txtPointsValue;
      TextView txtPointsValue = ViewBindings.findChildViewById(rootView, id);
      if (txtPointsValue == null) {
        break missingId;
      }

      id = R.id.txtQuestionCorrectFeedback;
      TextView txtQuestionCorrectFeedback = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionCorrectFeedback == null) {
        break missingId;
      }

      id = R.id.txtQuestionTimer;
      TextView txtQuestionTimer = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionTimer == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as pointsFeedbackParent, so both
      // fields point at one object.
      return new FragmentPointsFeedbackBinding((RelativeLayout) rootView, answersLabel,
          answersSubtitle, btnConfirm, controls, llAnswerContainer, llCorrectAnswerArea,
          llImageAnswers, llLiveAnswer, pointsFeedbackParent, pointsFeedbackScrollview, separator,
          timerControls, titleCongratulations, txtPoints, txtPointsValue,
          txtQuestionCorrectFeedback, txtQuestionTimer);
    }
    // getResourceName maps the int id back to its package:type/entry form so the message names the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the correct-answer layout and exposes eighteen of its views as non-null fields, among them
 * a scroll view, several answer containers and the points texts. inflate builds the tree from the
 * layout resource and passes its root to bind. bind resolves seventeen children by ID in a fixed
 * order and takes the eighteenth, correctFragmentParent, from the root itself. The private
 * constructor runs only when every lookup succeeds. Otherwise the first absent ID is turned into
 * its resource name and thrown, so a layout missing any listed view cannot yield a binding.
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

public final class FragmentCorrectBinding implements ViewBinding {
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

  /**
   * Filled from the root by a cast rather than a lookup, so it has no ID check of its own.
   */
  @NonNull
  public final RelativeLayout correctFragmentParent;

  @NonNull
  public final ScrollView correctScrollview;

  @NonNull
  public final LinearLayout llAnswerContainer;

  @NonNull
  public final LinearLayout llCorrectAnswerArea;

  @NonNull
  public final LinearLayout llImageAnswers;

  @NonNull
  public final LinearLayout llLiveAnswer;

  @NonNull
  public final TextView questionFeedbackTeamHasWon;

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

  /**
   * Private, so every instance comes through bind, which has already rejected null for each view.
   */
  private FragmentCorrectBinding(@NonNull RelativeLayout rootView, @NonNull TextView answersLabel,
      @NonNull TextView answersSubtitle, @NonNull Button btnConfirm, @NonNull LinearLayout controls,
      @NonNull RelativeLayout correctFragmentParent, @NonNull ScrollView correctScrollview,
      @NonNull LinearLayout llAnswerContainer, @NonNull LinearLayout llCorrectAnswerArea,
      @NonNull LinearLayout llImageAnswers, @NonNull LinearLayout llLiveAnswer,
      @NonNull TextView questionFeedbackTeamHasWon, @NonNull RelativeLayout separator,
      @NonNull LinearLayout timerControls, @NonNull TextView titleCongratulations,
      @NonNull TextView txtPoints, @NonNull TextView txtPointsValue,
      @NonNull TextView txtQuestionCorrectFeedback, @NonNull TextView txtQuestionTimer) {
    this.rootView = rootView;
    this.answersLabel = answersLabel;
    this.answersSubtitle = answersSubtitle;
    this.btnConfirm = btnConfirm;
    this.controls = controls;
    this.correctFragmentParent = correctFragmentParent;
    this.correctScrollview = correctScrollview;
    this.llAnswerContainer = llAnswerContainer;
    this.llCorrectAnswerArea = llCorrectAnswerArea;
    this.llImageAnswers = llImageAnswers;
    this.llLiveAnswer = llLiveAnswer;
    this.questionFeedbackTeamHasWon = questionFeedbackTeamHasWon;
    this.separator = separator;
    this.timerControls = timerControls;
    this.titleCongratulations = titleCongratulations;
    this.txtPoints = txtPoints;
    this.txtPointsValue = txtPointsValue;
    this.txtQuestionCorrectFeedback = txtQuestionCorrectFeedback;
    this.txtQuestionTimer = txtQuestionTimer;
  }

  /**
   * Returns the object stored at construction, identical to correctFragmentParent.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCorrectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root keeps no parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCorrectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false here, so inflate returns the layout's root rather than the
    // parent. The parent still shapes the layout parameters.
    View root = inflater.inflate(R.layout.fragment_correct, parent, false);
    // Attaching after inflation requires a non-null parent when the flag is true; with a null
    // parent, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a RelativeLayout, or the casts throw ClassCastException. All seventeen IDs
   * must resolve to descendants of the declared types.
   */
  @NonNull
  public static FragmentCorrectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes the ID into id before searching, so on a break id holds exactly the failing
    // view. Lookups stop at the first failure: if both llLiveAnswer and txtPoints are absent, only
    // llLiveAnswer is reported.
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

      // First cast of the root. A root of another type fails here unless one of the four earlier
      // lookups has already broken out.
      RelativeLayout correctFragmentParent = (RelativeLayout) rootView;

      id = R.id.correctScrollview;
      ScrollView correctScrollview = ViewBindings.findChildViewById(rootView, id);
      if (correctScrollview == null) {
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

      id = R.id.questionFeedbackTeamHasWon;
      TextView questionFeedbackTeamHasWon = ViewBindings.findChildViewById(rootView, id);
      if (questionFeedbackTeamHasWon == null) {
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

      // Reached only when all seventeen lookups returned non-null views. The root appears twice in
      // the argument list.
      return new FragmentCorrectBinding((RelativeLayout) rootView, answersLabel, answersSubtitle,
          btnConfirm, controls, correctFragmentParent, correctScrollview, llAnswerContainer,
          llCorrectAnswerArea, llImageAnswers, llLiveAnswer, questionFeedbackTeamHasWon, separator,
          timerControls, titleCongratulations, txtPoints, txtPointsValue, txtQuestionCorrectFeedback,
          txtQuestionTimer);
    }
    // Converts the failing numeric ID into its resource name, so the message names the view as it
    // appears in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown as a NullPointerException, so code that tolerates a missing view must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

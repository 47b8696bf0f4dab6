/*
 * Holds typed references to the views of the fragment_incorrect layout, so callers can reach them
 * without doing their own lookups. Either inflate overload builds the view tree and hands its root
 * to bind. bind can also be called directly on a tree inflated elsewhere. It finds each required
 * child by id in a fixed order and passes them all to the private constructor, which only stores
 * them. Every reference is final and set once, so the binding reflects the tree as it was at bind
 * time. A missing child stops construction with an exception naming the first absent id, and a
 * root that is not a RelativeLayout fails at the cast.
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

public final class FragmentIncorrectBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed only through getRoot; the same object is also stored in
   * incorrectFragmentParent.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout IncorrectFinal;

  @NonNull
  public final TextView answersLabel;

  @NonNull
  public final TextView answersSubtitle;

  @NonNull
  public final TextView attemptsRemaining;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final LinearLayout controls;

  /**
   * Unlike the other view fields, this one is not found by id: bind stores the root itself here,
   * so this field and getRoot return the same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout incorrectFragmentParent;

  @NonNull
  public final ScrollView incorrectNotFinal;

  @NonNull
  public final LinearLayout llAnswerContainer;

  @NonNull
  public final LinearLayout llCorrectAnswerArea;

  @NonNull
  public final LinearLayout llCorrectNotFinalAnswerArea;

  @NonNull
  public final LinearLayout llImageAnswers;

  @NonNull
  public final LinearLayout llLiveAnswer;

  @NonNull
  public final LinearLayout llRemainingAttempts;

  @NonNull
  public final LinearLayout pointsStar;

  @NonNull
  public final TextView quesitonFeedbackTitle;

  @NonNull
  public final TextView questionAtemptsTeamHas;

  @NonNull
  public final TextView questionFeedbackHasWon;

  @NonNull
  public final ScrollView scrollView2;

  @NonNull
  public final RelativeLayout separator;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final LinearLayout timerControls;

  @NonNull
  public final TextView txtPoints;

  @NonNull
  public final TextView txtPointsValue;

  @NonNull
  public final TextView txtQuestionFinalIncorrectFeedback;

  @NonNull
  public final TextView txtQuestionIncorrectFeedback;

  @NonNull
  public final TextView txtQuestionTimer;

  @NonNull
  public final TextView txtRemainingAttempts;

  @NonNull
  public final TextView uhOh;

  /**
   * Private so that instances come only from bind, which has already checked that every view
   * argument is non-null; it copies references and does no lookups of its own.
   */
  private FragmentIncorrectBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout IncorrectFinal, @NonNull TextView answersLabel,
      @NonNull TextView answersSubtitle, @NonNull TextView attemptsRemaining,
      @NonNull Button btnCancel, @NonNull Button btnConfirm, @NonNull LinearLayout controls,
      @NonNull RelativeLayout incorrectFragmentParent, @NonNull ScrollView incorrectNotFinal,
      @NonNull LinearLayout llAnswerContainer, @NonNull LinearLayout llCorrectAnswerArea,
      @NonNull LinearLayout llCorrectNotFinalAnswerArea, @NonNull LinearLayout llImageAnswers,
      @NonNull LinearLayout llLiveAnswer, @NonNull LinearLayout llRemainingAttempts,
      @NonNull LinearLayout pointsStar, @NonNull TextView quesitonFeedbackTitle,
      @NonNull TextView questionAtemptsTeamHas, @NonNull TextView questionFeedbackHasWon,
      @NonNull ScrollView scrollView2, @NonNull RelativeLayout separator,
      @NonNull LinearLayout splitterHairline, @NonNull LinearLayout timerControls,
      @NonNull TextView txtPoints, @NonNull TextView txtPointsValue,
      @NonNull TextView txtQuestionFinalIncorrectFeedback,
      @NonNull TextView txtQuestionIncorrectFeedback, @NonNull TextView txtQuestionTimer,
      @NonNull TextView txtRemainingAttempts, @NonNull TextView uhOh) {
    this.rootView = rootView;
    this.IncorrectFinal = IncorrectFinal;
    this.answersLabel = answersLabel;
    this.answersSubtitle = answersSubtitle;
    this.attemptsRemaining = attemptsRemaining;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.controls = controls;
    this.incorrectFragmentParent = incorrectFragmentParent;
    this.incorrectNotFinal = incorrectNotFinal;
    this.llAnswerContainer = llAnswerContainer;
    this.llCorrectAnswerArea = llCorrectAnswerArea;
    this.llCorrectNotFinalAnswerArea = llCorrectNotFinalAnswerArea;
    this.llImageAnswers = llImageAnswers;
    this.llLiveAnswer = llLiveAnswer;
    this.llRemainingAttempts = llRemainingAttempts;
    this.pointsStar = pointsStar;
    this.quesitonFeedbackTitle = quesitonFeedbackTitle;
    this.questionAtemptsTeamHas = questionAtemptsTeamHas;
    this.questionFeedbackHasWon = questionFeedbackHasWon;
    this.scrollView2 = scrollView2;
    this.separator = separator;
    this.splitterHairline = splitterHairline;
    this.timerControls = timerControls;
    this.txtPoints = txtPoints;
    this.txtPointsValue = txtPointsValue;
    this.txtQuestionFinalIncorrectFeedback = txtQuestionFinalIncorrectFeedback;
    this.txtQuestionIncorrectFeedback = txtQuestionIncorrectFeedback;
    this.txtQuestionTimer = txtQuestionTimer;
    this.txtRemainingAttempts = txtRemainingAttempts;
    this.uhOh = uhOh;
  }

  /**
   * Returns the narrowed RelativeLayout type rather than View, so callers can use layout-specific
   * methods without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload for a tree with no parent: the result is attached nowhere and its root
   * gets no layout params from a parent.
   */
  @NonNull
  public static FragmentIncorrectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because the attach step calls addView on
   * it.
   */
  @NonNull
  public static FragmentIncorrectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params suited to it, while false keeps inflate
    // returning the layout's own root. With true it would return parent instead, and bind would
    // then search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_incorrect, parent, false);
    // Attaching happens before bind, so the views are already in the parent's hierarchy when the
    // binding is created.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree built from this layout, not only one produced by inflate. Each step
   * writes its id to id before searching, so at any break id holds exactly the id that failed. The
   * checks run in declaration order, so if several views are absent only the first one is
   * reported.
   */
  @NonNull
  public static FragmentIncorrectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    // The only way to reach the throw below is to fall out of this block; a fully successful run
    // returns from inside it.
    missingId: {
      id = R.id.IncorrectFinal;
      // findChildViewById gives null when no view with this id exists under rootView, and that
      // null is the signal to break out.
      LinearLayout IncorrectFinal = ViewBindings.findChildViewById(rootView, id);
      if (IncorrectFinal == null) {
        break missingId;
      }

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

      id = R.id.attemptsRemaining;
      TextView attemptsRemaining = ViewBindings.findChildViewById(rootView, id);
      if (attemptsRemaining == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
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

      // No lookup and no null check here: the root itself is reused, so this step cannot break
      // out, but it throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout incorrectFragmentParent = (RelativeLayout) rootView;

      id = R.id.incorrectNotFinal;
      ScrollView incorrectNotFinal = ViewBindings.findChildViewById(rootView, id);
      if (incorrectNotFinal == null) {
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

      id = R.id.llCorrectNotFinalAnswerArea;
      LinearLayout llCorrectNotFinalAnswerArea = ViewBindings.findChildViewById(rootView, id);
      if (llCorrectNotFinalAnswerArea == null) {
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

      id = R.id.llRemainingAttempts;
      LinearLayout llRemainingAttempts = ViewBindings.findChildViewById(rootView, id);
      if (llRemainingAttempts == null) {
        break missingId;
      }

      id = R.id.points_star;
      LinearLayout pointsStar = ViewBindings.findChildViewById(rootView, id);
      if (pointsStar == null) {
        break missingId;
      }

      id = R.id.quesitonFeedbackTitle;
      TextView quesitonFeedbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (quesitonFeedbackTitle == null) {
        break missingId;
      }

      id = R.id.questionAtemptsTeamHas;
      TextView questionAtemptsTeamHas = ViewBindings.findChildViewById(rootView, id);
      if (questionAtemptsTeamHas == null) {
        break missingId;
      }

      id = R.id.questionFeedbackHasWon;
      TextView questionFeedbackHasWon = ViewBindings.findChildViewById(rootView, id);
      if (questionFeedbackHasWon == null) {
        break missingId;
      }

      id = R.id.scrollView2;
      ScrollView scrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView2 == null) {
        break missingId;
      }

      id = R.id.separator;
      RelativeLayout separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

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

      id = R.id.txtQuestionFinalIncorrectFeedback;
      TextView txtQuestionFinalIncorrectFeedback = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionFinalIncorrectFeedback == null) {
        break missingId;
      }

      id = R.id.txtQuestionIncorrectFeedback;
      TextView txtQuestionIncorrectFeedback = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionIncorrectFeedback == null) {
        break missingId;
      }

      id = R.id.txtQuestionTimer;
      TextView txtQuestionTimer = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionTimer == null) {
        break missingId;
      }

      id = R.id.txtRemainingAttempts;
      TextView txtRemainingAttempts = ViewBindings.findChildViewById(rootView, id);
      if (txtRemainingAttempts == null) {
        break missingId;
      }

      id = R.id.uh_oh;
      TextView uhOh = ViewBindings.findChildViewById(rootView, id);
      if (uhOh == null) {
        break missingId;
      }

      // Reached only when every lookup above found a view, so every argument meets the
      // constructor's @NonNull contract.
      return new FragmentIncorrectBinding((RelativeLayout) rootView, IncorrectFinal, answersLabel,
          answersSubtitle, attemptsRemaining, btnCancel, btnConfirm, controls,
          incorrectFragmentParent, incorrectNotFinal, llAnswerContainer, llCorrectAnswerArea,
          llCorrectNotFinalAnswerArea, llImageAnswers, llLiveAnswer, llRemainingAttempts,
          pointsStar, quesitonFeedbackTitle, questionAtemptsTeamHas, questionFeedbackHasWon,
          scrollView2, separator, splitterHairline, timerControls, txtPoints, txtPointsValue,
          txtQuestionFinalIncorrectFeedback, txtQuestionIncorrectFeedback, txtQuestionTimer,
          txtRemainingAttempts, uhOh);
    }
    // getResourceName turns the numeric id into its full resource name. For example, if btnCancel
    // were absent, id would still hold R.id.btnCancel and the message would end with a name of the
    // form package:id/btnCancel.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

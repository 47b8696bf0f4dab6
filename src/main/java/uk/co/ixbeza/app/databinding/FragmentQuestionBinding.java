/*
 * Holds a reference to each view of R.layout.fragment_question, so callers can reach its buttons,
 * labels, scroll content and response images without repeated id lookups. Control runs from
 * inflate to bind to the private constructor. inflate builds the view tree and passes its top view
 * to bind. bind looks up every required id under that tree and builds the object only when every
 * lookup succeeds. A missing id ends bind with a NullPointerException naming the first absent
 * view, so no instance with a null field can exist, and each field is final and assigned once.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/**
 * Instances come only from bind, because the constructor is private; a caller keeps one per
 * inflated view tree and reads its public final fields.
 */
public final class FragmentQuestionBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot, as ViewBinding requires; every child field
   * below is found beneath this view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final FrameLayout flQuestionMediaContainer;

  @NonNull
  public final ImageView hostImageView;

  @NonNull
  public final RecyclerView imageRecyclerView;

  @NonNull
  public final TextView liveActionLabel;

  @NonNull
  public final TextView liveNameLabel;

  @NonNull
  public final TextView liveTaskTypeLabel;

  @NonNull
  public final RelativeLayout liveTaskTypeView;

  @NonNull
  public final RelativeLayout liveView;

  @NonNull
  public final LinearLayout llAnswerArea;

  @NonNull
  public final LinearLayout llImageContainer;

  @NonNull
  public final ImageView quesScrollDownHint;

  @NonNull
  public final LinearLayout quesScrollableContent;

  @NonNull
  public final ScrollView questionScrollview;

  /**
   * The five realtimeResponseImage fields are separate views looked up by separate ids, not a
   * collection, so code that wants to loop over them must gather them itself.
   */
  @NonNull
  public final ImageView realtimeResponseImage1;

  @NonNull
  public final ImageView realtimeResponseImage2;

  @NonNull
  public final ImageView realtimeResponseImage3;

  @NonNull
  public final ImageView realtimeResponseImage4;

  @NonNull
  public final ImageView realtimeResponseImage5;

  @NonNull
  public final LinearLayout realtimeResponseImages;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView txtAnswerText;

  @NonNull
  public final TextView txtAttemptsLeft;

  @NonNull
  public final TextView txtQuestionText;

  private FragmentQuestionBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnConfirm, @NonNull LinearLayout controls,
      @NonNull FrameLayout flQuestionMediaContainer, @NonNull ImageView hostImageView,
      @NonNull RecyclerView imageRecyclerView, @NonNull TextView liveActionLabel,
      @NonNull TextView liveNameLabel, @NonNull TextView liveTaskTypeLabel,
      @NonNull RelativeLayout liveTaskTypeView, @NonNull RelativeLayout liveView,
      @NonNull LinearLayout llAnswerArea, @NonNull LinearLayout llImageContainer,
      @NonNull ImageView quesScrollDownHint, @NonNull LinearLayout quesScrollableContent,
      @NonNull ScrollView questionScrollview, @NonNull ImageView realtimeResponseImage1,
      @NonNull ImageView realtimeResponseImage2, @NonNull ImageView realtimeResponseImage3,
      @NonNull ImageView realtimeResponseImage4, @NonNull ImageView realtimeResponseImage5,
      @NonNull LinearLayout realtimeResponseImages, @NonNull LinearLayout splitterHairline,
      @NonNull LinearLayout textContainer, @NonNull TextView txtAnswerText,
      @NonNull TextView txtAttemptsLeft, @NonNull TextView txtQuestionText) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.controls = controls;
    this.flQuestionMediaContainer = flQuestionMediaContainer;
    this.hostImageView = hostImageView;
    this.imageRecyclerView = imageRecyclerView;
    this.liveActionLabel = liveActionLabel;
    this.liveNameLabel = liveNameLabel;
    this.liveTaskTypeLabel = liveTaskTypeLabel;
    this.liveTaskTypeView = liveTaskTypeView;
    this.liveView = liveView;
    this.llAnswerArea = llAnswerArea;
    this.llImageContainer = llImageContainer;
    this.quesScrollDownHint = quesScrollDownHint;
    this.quesScrollableContent = quesScrollableContent;
    this.questionScrollview = questionScrollview;
    this.realtimeResponseImage1 = realtimeResponseImage1;
    this.realtimeResponseImage2 = realtimeResponseImage2;
    this.realtimeResponseImage3 = realtimeResponseImage3;
    this.realtimeResponseImage4 = realtimeResponseImage4;
    this.realtimeResponseImage5 = realtimeResponseImage5;
    this.realtimeResponseImages = realtimeResponseImages;
    this.splitterHairline = splitterHairline;
    this.textContainer = textContainer;
    this.txtAnswerText = txtAnswerText;
    this.txtAttemptsLeft = txtAttemptsLeft;
    this.txtQuestionText = txtQuestionText;
  }

  /**
   * Returns the view passed to bind, typed as RelativeLayout; after inflate with attachToParent
   * true this is the child that was added to the parent, not the parent.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FragmentQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view by hand keeps root pointing at the layout's own top view;
    // with true, LayoutInflater would return the parent instead, and bind would search and cast
    // the wrong view. A non-null parent still supplies the layout params for root.
    View root = inflater.inflate(R.layout.fragment_question, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on parent directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated view, as long as it is a RelativeLayout holding every id below;
   * ViewBindings.findChildViewById searches the view's descendants for each one.
   */
  @NonNull
  public static FragmentQuestionBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id still in `id`.
    int id;
    // Lookups run in a fixed order and stop at the first miss. For example, if both btnConfirm and
    // txtQuestionText are absent, id still holds R.id.btnConfirm when the block is left, and only
    // that view is reported.
    missingId: {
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

      id = R.id.flQuestionMediaContainer;
      FrameLayout flQuestionMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (flQuestionMediaContainer == null) {
        break missingId;
      }

      id = R.id.hostImageView;
      ImageView hostImageView = ViewBindings.findChildViewById(rootView, id);
      if (hostImageView == null) {
        break missingId;
      }

      id = R.id.imageRecyclerView;
      RecyclerView imageRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (imageRecyclerView == null) {
        break missingId;
      }

      id = R.id.liveActionLabel;
      TextView liveActionLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveActionLabel == null) {
        break missingId;
      }

      id = R.id.liveNameLabel;
      TextView liveNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveNameLabel == null) {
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

      id = R.id.liveView;
      RelativeLayout liveView = ViewBindings.findChildViewById(rootView, id);
      if (liveView == null) {
        break missingId;
      }

      id = R.id.llAnswerArea;
      LinearLayout llAnswerArea = ViewBindings.findChildViewById(rootView, id);
      if (llAnswerArea == null) {
        break missingId;
      }

      id = R.id.llImageContainer;
      LinearLayout llImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (llImageContainer == null) {
        break missingId;
      }

      // This lookup uses the underscore id ques_scroll_down_hint while the field is camel case, as
      // splitter_hairline and text_container do further down, so renaming a field does not change
      // the id it is bound to.
      id = R.id.ques_scroll_down_hint;
      ImageView quesScrollDownHint = ViewBindings.findChildViewById(rootView, id);
      if (quesScrollDownHint == null) {
        break missingId;
      }

      id = R.id.quesScrollableContent;
      LinearLayout quesScrollableContent = ViewBindings.findChildViewById(rootView, id);
      if (quesScrollableContent == null) {
        break missingId;
      }

      id = R.id.questionScrollview;
      ScrollView questionScrollview = ViewBindings.findChildViewById(rootView, id);
      if (questionScrollview == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImage1;
      ImageView realtimeResponseImage1 = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImage1 == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImage2;
      ImageView realtimeResponseImage2 = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImage2 == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImage3;
      ImageView realtimeResponseImage3 = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImage3 == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImage4;
      ImageView realtimeResponseImage4 = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImage4 == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImage5;
      ImageView realtimeResponseImage5 = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImage5 == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImages;
      LinearLayout realtimeResponseImages = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImages == null) {
        break missingId;
      }

      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.txtAnswerText;
      TextView txtAnswerText = ViewBindings.findChildViewById(rootView, id);
      if (txtAnswerText == null) {
        break missingId;
      }

      id = R.id.txtAttemptsLeft;
      TextView txtAttemptsLeft = ViewBindings.findChildViewById(rootView, id);
      if (txtAttemptsLeft == null) {
        break missingId;
      }

      id = R.id.txtQuestionText;
      TextView txtQuestionText = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionText == null) {
        break missingId;
      }

      // Reached only when every lookup found a view; the cast still throws ClassCastException if
      // rootView is not a RelativeLayout.
      return new FragmentQuestionBinding((RelativeLayout) rootView, btnCancel, btnConfirm, controls,
          flQuestionMediaContainer, hostImageView, imageRecyclerView, liveActionLabel, liveNameLabel,
          liveTaskTypeLabel, liveTaskTypeView, liveView, llAnswerArea, llImageContainer,
          quesScrollDownHint, quesScrollableContent, questionScrollview, realtimeResponseImage1,
          realtimeResponseImage2, realtimeResponseImage3, realtimeResponseImage4,
          realtimeResponseImage5, realtimeResponseImages, splitterHairline, textContainer,
          txtAnswerText, txtAttemptsLeft, txtQuestionText);
    }
    // getResourceName turns the numeric id back into its full package:type/entry name, one ending
    // in id/btnConfirm for example, so the message names the view instead of giving a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so the @NonNull result holds and the failure surfaces at
    // bind time rather than through a null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

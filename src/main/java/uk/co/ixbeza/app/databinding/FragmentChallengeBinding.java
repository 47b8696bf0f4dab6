/*
 * Gives typed access to the views of the fragment_challenge layout through 27 public view fields
 * and a private root. inflate builds the layout under an optional parent and hands its root to
 * bind, and bind can also wrap a view that is already inflated. bind looks up each child by id in
 * the order the fields are declared and casts the root to RelativeLayout. Every one of these
 * children is required: the first missing id ends the search with a NullPointerException naming
 * that id. Unlike the other bindings shown, none of the public fields points to the root itself.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentChallengeBinding implements ViewBinding {
  /**
   * This is the whole inflated layout; callers reach it through getRoot to pass it on as a
   * fragment's view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnBegin;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  /**
   * This field is typed as ImageButton, so a layout that puts a different class under
   * btnPreviewPlayVideo will fail when bind assigns it.
   */
  @NonNull
  public final ImageButton btnPreviewPlayVideo;

  /**
   * The field name is the camel-case form of the layout id chal_scroll_down_hint that bind
   * searches for.
   */
  @NonNull
  public final ImageView chalScrollDownHint;

  @NonNull
  public final ScrollView challengeScrollview;

  @NonNull
  public final LinearLayout challengeScrollviewContent;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final FrameLayout flChallengeMediaContainer;

  @NonNull
  public final ImageView hostImageView;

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
  public final ImageView photoPreview;

  /**
   * Each of the five numbered image views is found by its own id, separately from
   * realtimeResponseImages, and bind does not check that they sit inside that layout.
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

  /**
   * This is bound from the layout id text_container, not from a camel-case id.
   */
  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView txtAnswerText;

  @NonNull
  public final TextView txtChallengeText;

  @NonNull
  public final LinearLayout videoPreview;

  /**
   * The constructor is private and is called only from bind, once all 27 lookups have succeeded;
   * the parameter order must match the argument order in bind's return statement.
   */
  private FragmentChallengeBinding(@NonNull RelativeLayout rootView, @NonNull Button btnBegin,
      @NonNull Button btnCancel, @NonNull Button btnContinue,
      @NonNull ImageButton btnPreviewPlayVideo, @NonNull ImageView chalScrollDownHint,
      @NonNull ScrollView challengeScrollview,
      @NonNull LinearLayout challengeScrollviewContent, @NonNull LinearLayout controls,
      @NonNull FrameLayout flChallengeMediaContainer, @NonNull ImageView hostImageView,
      @NonNull TextView liveActionLabel, @NonNull TextView liveNameLabel,
      @NonNull TextView liveTaskTypeLabel, @NonNull RelativeLayout liveTaskTypeView,
      @NonNull RelativeLayout liveView, @NonNull ImageView photoPreview,
      @NonNull ImageView realtimeResponseImage1, @NonNull ImageView realtimeResponseImage2,
      @NonNull ImageView realtimeResponseImage3, @NonNull ImageView realtimeResponseImage4,
      @NonNull ImageView realtimeResponseImage5,
      @NonNull LinearLayout realtimeResponseImages, @NonNull LinearLayout splitterHairline,
      @NonNull LinearLayout textContainer, @NonNull TextView txtAnswerText,
      @NonNull TextView txtChallengeText, @NonNull LinearLayout videoPreview) {
    this.rootView = rootView;
    this.btnBegin = btnBegin;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.btnPreviewPlayVideo = btnPreviewPlayVideo;
    this.chalScrollDownHint = chalScrollDownHint;
    this.challengeScrollview = challengeScrollview;
    this.challengeScrollviewContent = challengeScrollviewContent;
    this.controls = controls;
    this.flChallengeMediaContainer = flChallengeMediaContainer;
    this.hostImageView = hostImageView;
    this.liveActionLabel = liveActionLabel;
    this.liveNameLabel = liveNameLabel;
    this.liveTaskTypeLabel = liveTaskTypeLabel;
    this.liveTaskTypeView = liveTaskTypeView;
    this.liveView = liveView;
    this.photoPreview = photoPreview;
    this.realtimeResponseImage1 = realtimeResponseImage1;
    this.realtimeResponseImage2 = realtimeResponseImage2;
    this.realtimeResponseImage3 = realtimeResponseImage3;
    this.realtimeResponseImage4 = realtimeResponseImage4;
    this.realtimeResponseImage5 = realtimeResponseImage5;
    this.realtimeResponseImages = realtimeResponseImages;
    this.splitterHairline = splitterHairline;
    this.textContainer = textContainer;
    this.txtAnswerText = txtAnswerText;
    this.txtChallengeText = txtChallengeText;
    this.videoPreview = videoPreview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // This returns the same RelativeLayout that was passed to bind, cast when the binding was
    // built.
    return rootView;
  }

  @NonNull
  public static FragmentChallengeBinding inflate(@NonNull LayoutInflater inflater) {
    // This passes a null parent and false, so the view is created detached and its root layout
    // parameters are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChallengeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; the parent, when present, only supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.fragment_challenge, parent, false);
    if (attachToParent) {
      // A caller that passes attachToParent as true must also pass a non-null parent, or this call
      // throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChallengeBinding bind(@NonNull View rootView) {
    int id;
    // Because id is assigned before each search, a break out of this block leaves id set to the
    // view that was not found. For example, if only videoPreview is absent, the first 26 lookups
    // succeed and the failure path reports R.id.videoPreview. If several views are missing, only
    // the earliest in this order is reported.
    missingId: {
      id = R.id.btnBegin;
      Button btnBegin = ViewBindings.findChildViewById(rootView, id);
      if (btnBegin == null) {
        break missingId;
      }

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

      id = R.id.btnPreviewPlayVideo;
      ImageButton btnPreviewPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnPreviewPlayVideo == null) {
        break missingId;
      }

      // The lookup searches the whole tree under rootView, so this view may be nested at any
      // depth, but the cast to ImageView must fit its actual class.
      id = R.id.chal_scroll_down_hint;
      ImageView chalScrollDownHint = ViewBindings.findChildViewById(rootView, id);
      if (chalScrollDownHint == null) {
        break missingId;
      }

      id = R.id.challengeScrollview;
      ScrollView challengeScrollview = ViewBindings.findChildViewById(rootView, id);
      if (challengeScrollview == null) {
        break missingId;
      }

      id = R.id.challengeScrollviewContent;
      LinearLayout challengeScrollviewContent = ViewBindings.findChildViewById(rootView, id);
      if (challengeScrollviewContent == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.flChallengeMediaContainer;
      FrameLayout flChallengeMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (flChallengeMediaContainer == null) {
        break missingId;
      }

      id = R.id.hostImageView;
      ImageView hostImageView = ViewBindings.findChildViewById(rootView, id);
      if (hostImageView == null) {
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

      id = R.id.photoPreview;
      ImageView photoPreview = ViewBindings.findChildViewById(rootView, id);
      if (photoPreview == null) {
        break missingId;
      }

      // The five numbered images are each checked on their own, so a layout with four of them
      // fails at the missing one rather than binding a partial set.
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

      // Several other binding classes shown also use the same id, splitter_hairline, and resolve
      // it within this root only.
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

      id = R.id.txtChallengeText;
      TextView txtChallengeText = ViewBindings.findChildViewById(rootView, id);
      if (txtChallengeText == null) {
        break missingId;
      }

      id = R.id.videoPreview;
      LinearLayout videoPreview = ViewBindings.findChildViewById(rootView, id);
      if (videoPreview == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup, so a root that is not a RelativeLayout
      // throws ClassCastException rather than the missing-view error.
      return new FragmentChallengeBinding((RelativeLayout) rootView, btnBegin, btnCancel,
          btnContinue, btnPreviewPlayVideo, chalScrollDownHint, challengeScrollview,
          challengeScrollviewContent, controls, flChallengeMediaContainer, hostImageView,
          liveActionLabel, liveNameLabel, liveTaskTypeLabel, liveTaskTypeView, liveView,
          photoPreview, realtimeResponseImage1, realtimeResponseImage2, realtimeResponseImage3,
          realtimeResponseImage4, realtimeResponseImage5, realtimeResponseImages, splitterHairline,
          textContainer, txtAnswerText, txtChallengeText, videoPreview);
    }
    // The code reaches this only through a break; getResourceName gives the full
    // package:type/entry name of id, which is appended to the fixed message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the view tree of the challenge-complete layout and exposes thirteen of its views as typed,
 * non-null fields, so a screen can reach them without repeated lookups. Either inflate overload
 * builds the tree from the layout resource and hands its root to bind. bind resolves every child
 * by ID in a fixed order and calls the private constructor only when all of them are present. The
 * fields are final and each points into the one tree returned by getRoot, so a binding never
 * changes after it is built.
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

public final class FragmentChallengeCompleteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final Button btnSkipSharing;

  /**
   * Not found by ID: bind fills it with the root view itself, so this field and getRoot refer to
   * one RelativeLayout.
   */
  @NonNull
  public final RelativeLayout challengeCompleteParent;

  @NonNull
  public final TextView challengeCompleteSharePoints;

  @NonNull
  public final TextView challengeCompleteSubtitle;

  @NonNull
  public final TextView completeShareForPointsMsg;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final LinearLayout shareLayout;

  @NonNull
  public final RelativeLayout splitterHairline;

  @NonNull
  public final LinearLayout timerControls;

  @NonNull
  public final TextView txtQuestionText;

  @NonNull
  public final TextView txtQuestionTimer;

  /**
   * Private, so every instance comes through bind, which has already checked that no argument is
   * null.
   */
  private FragmentChallengeCompleteBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnConfirm, @NonNull Button btnShare, @NonNull Button btnSkipSharing,
      @NonNull RelativeLayout challengeCompleteParent,
      @NonNull TextView challengeCompleteSharePoints,
      @NonNull TextView challengeCompleteSubtitle, @NonNull TextView completeShareForPointsMsg,
      @NonNull LinearLayout controls, @NonNull LinearLayout shareLayout,
      @NonNull RelativeLayout splitterHairline, @NonNull LinearLayout timerControls,
      @NonNull TextView txtQuestionText, @NonNull TextView txtQuestionTimer) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnShare = btnShare;
    this.btnSkipSharing = btnSkipSharing;
    this.challengeCompleteParent = challengeCompleteParent;
    this.challengeCompleteSharePoints = challengeCompleteSharePoints;
    this.challengeCompleteSubtitle = challengeCompleteSubtitle;
    this.completeShareForPointsMsg = completeShareForPointsMsg;
    this.controls = controls;
    this.shareLayout = shareLayout;
    this.splitterHairline = splitterHairline;
    this.timerControls = timerControls;
    this.txtQuestionText = txtQuestionText;
    this.txtQuestionTimer = txtQuestionTimer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChallengeCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always uses attachToParent false and attaches afterwards, so the binding wraps the
   * layout's own root rather than the parent. The parent still supplies layout parameters while
   * inflating. Passing true with a null parent throws a NullPointerException at addView.
   */
  @NonNull
  public static FragmentChallengeCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_challenge_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view, but the root must be a RelativeLayout or the casts throw ClassCastException.
   * Each of the twelve child IDs must also resolve to a descendant of the matching type.
   */
  @NonNull
  public static FragmentChallengeCompleteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the ID in id before the lookup, so when a lookup returns null the break
    // leaves id naming that view. Only the first missing view in this order is reported: if
    // btnShare and txtQuestionTimer are both absent, the error names btnShare.
    missingId: {
      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnShare;
      Button btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btnSkipSharing;
      Button btnSkipSharing = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipSharing == null) {
        break missingId;
      }

      // The root itself, cast without a lookup. A root that is not a RelativeLayout fails here,
      // unless an earlier lookup has already broken out.
      RelativeLayout challengeCompleteParent = (RelativeLayout) rootView;

      id = R.id.challengeCompleteSharePoints;
      TextView challengeCompleteSharePoints = ViewBindings.findChildViewById(rootView, id);
      if (challengeCompleteSharePoints == null) {
        break missingId;
      }

      id = R.id.challengeCompleteSubtitle;
      TextView challengeCompleteSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (challengeCompleteSubtitle == null) {
        break missingId;
      }

      id = R.id.completeShareForPointsMsg;
      TextView completeShareForPointsMsg = ViewBindings.findChildViewById(rootView, id);
      if (completeShareForPointsMsg == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.shareLayout;
      LinearLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      id = R.id.splitter_hairline;
      RelativeLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.timerControls;
      LinearLayout timerControls = ViewBindings.findChildViewById(rootView, id);
      if (timerControls == null) {
        break missingId;
      }

      id = R.id.txtQuestionText;
      TextView txtQuestionText = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionText == null) {
        break missingId;
      }

      id = R.id.txtQuestionTimer;
      TextView txtQuestionTimer = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionTimer == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded. The root is passed twice, as rootView and
      // as challengeCompleteParent.
      return new FragmentChallengeCompleteBinding((RelativeLayout) rootView, btnConfirm, btnShare,
          btnSkipSharing, challengeCompleteParent, challengeCompleteSharePoints,
          challengeCompleteSubtitle, completeShareForPointsMsg, controls, shareLayout,
          splitterHairline, timerControls, txtQuestionText, txtQuestionTimer);
    }
    // Turns the numeric ID into its full resource name, so the message identifies the view by its
    // name in the layout rather than by a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, so a caller that wants to handle it must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of the fragment_award_collectable layout, including a Lottie
 * animation view. inflate builds the layout and passes its root to bind, and bind can also be
 * called alone on a view that is already inflated. bind looks up eight children by id in
 * declaration order and uses the root RelativeLayout both as rootView and as
 * correctFragmentParent. A missing child stops the lookups and causes a NullPointerException that
 * names its id. Every field is final, so one binding stays tied to the view tree it was built
 * from.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import uk.co.ixbeza.app.R;

public final class FragmentAwardCollectableBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnGoToCollectables;

  @NonNull
  public final TextView collectableAdded;

  @NonNull
  public final TextView collectableDescription;

  @NonNull
  public final ImageView collectableIv;

  @NonNull
  public final TextView collectableTitle;

  /**
   * This view comes from the Lottie library; it is required like every other child, so a layout
   * without the confetti id makes bind throw.
   */
  @NonNull
  public final LottieAnimationView confetti;

  /**
   * This is the layout root itself, cast in bind rather than searched for.
   */
  @NonNull
  public final RelativeLayout correctFragmentParent;

  @NonNull
  public final TextView titleCongratulations;

  /**
   * The constructor can only be reached through bind, after bind has checked each looked-up view
   * for null.
   */
  private FragmentAwardCollectableBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnConfirm, @NonNull Button btnGoToCollectables,
      @NonNull TextView collectableAdded, @NonNull TextView collectableDescription,
      @NonNull ImageView collectableIv, @NonNull TextView collectableTitle,
      @NonNull LottieAnimationView confetti, @NonNull RelativeLayout correctFragmentParent,
      @NonNull TextView titleCongratulations) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnGoToCollectables = btnGoToCollectables;
    this.collectableAdded = collectableAdded;
    this.collectableDescription = collectableDescription;
    this.collectableIv = collectableIv;
    this.collectableTitle = collectableTitle;
    this.confetti = confetti;
    this.correctFragmentParent = correctFragmentParent;
    this.titleCongratulations = titleCongratulations;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAwardCollectableBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the same as calling inflate(inflater, null, false), so the root view is neither
    // attached nor given a parent's layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAwardCollectableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so that the parent, if given, only shapes the
    // layout parameters; attaching happens in the next step and needs parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_award_collectable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAwardCollectableBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed check jump straight to the error path; id is written
    // before every lookup, so after a break it names the view that was not found.
    missingId: {
      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnGoToCollectables;
      Button btnGoToCollectables = ViewBindings.findChildViewById(rootView, id);
      if (btnGoToCollectables == null) {
        break missingId;
      }

      id = R.id.collectableAdded;
      TextView collectableAdded = ViewBindings.findChildViewById(rootView, id);
      if (collectableAdded == null) {
        break missingId;
      }

      id = R.id.collectableDescription;
      TextView collectableDescription = ViewBindings.findChildViewById(rootView, id);
      if (collectableDescription == null) {
        break missingId;
      }

      id = R.id.collectableIv;
      ImageView collectableIv = ViewBindings.findChildViewById(rootView, id);
      if (collectableIv == null) {
        break missingId;
      }

      id = R.id.collectableTitle;
      TextView collectableTitle = ViewBindings.findChildViewById(rootView, id);
      if (collectableTitle == null) {
        break missingId;
      }

      id = R.id.confetti;
      LottieAnimationView confetti = ViewBindings.findChildViewById(rootView, id);
      if (confetti == null) {
        break missingId;
      }

      // If rootView is not a RelativeLayout, this throws ClassCastException after the first seven
      // lookups have already passed.
      RelativeLayout correctFragmentParent = (RelativeLayout) rootView;

      id = R.id.titleCongratulations;
      TextView titleCongratulations = ViewBindings.findChildViewById(rootView, id);
      if (titleCongratulations == null) {
        break missingId;
      }

      // This return runs only when none of the eight lookups returned null.
      return new FragmentAwardCollectableBinding((RelativeLayout) rootView, btnConfirm,
          btnGoToCollectables, collectableAdded, collectableDescription, collectableIv,
          collectableTitle, confetti, correctFragmentParent, titleCongratulations);
    }
    // For example, if collectableIv were absent, the block would stop at its check with id equal
    // to R.id.collectableIv, and the message would carry that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the collectable-modal layout, whose root is a ConstraintLayout, and exposes seven child
 * views as non-null fields, including a Lottie animation view. inflate builds the tree and passes
 * the root to bind. bind looks up each child by ID in a fixed order and builds the binding only
 * when all seven resolve; otherwise it throws, naming the first missing ID. Here
 * collectableContainer is a separate descendant found by lookup, not the root itself.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import uk.co.ixbeza.app.R;

public final class FragmentCollectableModalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout collectableContainer;

  @NonNull
  public final ImageView collectableImageView;

  @NonNull
  public final LottieAnimationView confetti;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private FragmentCollectableModalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout collectableContainer, @NonNull ImageView collectableImageView,
      @NonNull LottieAnimationView confetti, @NonNull Button primaryButton,
      @NonNull Button secondaryButton, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.collectableContainer = collectableContainer;
    this.collectableImageView = collectableImageView;
    this.confetti = confetti;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectableModalBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates unattached so the returned root is the layout's own, then attaches it
   * afterwards. attachToParent true requires a non-null parent.
   */
  @NonNull
  public static FragmentCollectableModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_collectable_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout, since only the constructor call casts it. A root of
   * another type throws ClassCastException, but only after all lookups succeed.
   */
  @NonNull
  public static FragmentCollectableModalBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before every lookup, so a break leaves it holding the ID that failed. For example,
    // a missing confetti view stops the block at that step, and primaryButton and the later views
    // are never searched.
    missingId: {
      id = R.id.collectableContainer;
      ConstraintLayout collectableContainer = ViewBindings.findChildViewById(rootView, id);
      if (collectableContainer == null) {
        break missingId;
      }

      id = R.id.collectableImageView;
      ImageView collectableImageView = ViewBindings.findChildViewById(rootView, id);
      if (collectableImageView == null) {
        break missingId;
      }

      id = R.id.confetti;
      LottieAnimationView confetti = ViewBindings.findChildViewById(rootView, id);
      if (confetti == null) {
        break missingId;
      }

      id = R.id.primaryButton;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondaryButton;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Built only after all seven lookups have returned non-null views.
      return new FragmentCollectableModalBinding((ConstraintLayout) rootView, collectableContainer,
          collectableImageView, confetti, primaryButton, secondaryButton, subtitle, title);
    }
    // Converts the failing ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

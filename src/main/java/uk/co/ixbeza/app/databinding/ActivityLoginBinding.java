/*
 * Gives typed, final references to the views of the login layout, either by inflating
 * R.layout.activity_login or by wrapping a view tree that already exists. Both inflate overloads
 * end in bind. bind looks up each required child by id and stops at the first one that is absent.
 * Only after all nine are found does it call the private constructor, so every instance holds all
 * nine children plus the root, which getRoot returns.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; getRoot hands back this same object, which
   * is never one of the looked-up children.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView background;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final EditText gameCodeEditText;

  @NonNull
  public final TextView gameNameTextView;

  @NonNull
  public final TextView hintLogin;

  @NonNull
  public final RelativeLayout imageContainer;

  @NonNull
  public final ScrollView joinScrollContainer;

  @NonNull
  public final Toolbar joinToolbar;

  @NonNull
  public final LinearLayout linearLayout;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView background,
      @NonNull Button btnNext, @NonNull EditText gameCodeEditText,
      @NonNull TextView gameNameTextView, @NonNull TextView hintLogin,
      @NonNull RelativeLayout imageContainer, @NonNull ScrollView joinScrollContainer,
      @NonNull Toolbar joinToolbar, @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.background = background;
    this.btnNext = btnNext;
    this.gameCodeEditText = gameCodeEditText;
    this.gameNameTextView = gameNameTextView;
    this.hintLogin = hintLogin;
    this.imageContainer = imageContainer;
    this.joinScrollContainer = joinScrollContainer;
    this.joinToolbar = joinToolbar;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout_ attributes on the layout's root element have no
    // container to be resolved against, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand below, so the root view, not
    // the parent, is what reaches bind. Passing parent still lets the inflater build layout
    // parameters for the root. When attachToParent is true, parent must not be null, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // findChildViewById searches only below rootView, so each view found is a descendant and never
    // the root itself. The lookups run in a fixed order, and only the first missing id is reported
    // even if several are absent.
    missingId: {
      id = R.id.background;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.gameCodeEditText;
      EditText gameCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (gameCodeEditText == null) {
        break missingId;
      }

      id = R.id.gameNameTextView;
      TextView gameNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (gameNameTextView == null) {
        break missingId;
      }

      id = R.id.hintLogin;
      TextView hintLogin = ViewBindings.findChildViewById(rootView, id);
      if (hintLogin == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      RelativeLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.joinScrollContainer;
      ScrollView joinScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (joinScrollContainer == null) {
        break missingId;
      }

      id = R.id.join_toolbar;
      Toolbar joinToolbar = ViewBindings.findChildViewById(rootView, id);
      if (joinToolbar == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // The cast runs only after all nine lookups succeed, so a root that is not a
      // ConstraintLayout fails here with ClassCastException rather than the missing-view error.
      return new ActivityLoginBinding((ConstraintLayout) rootView, background, btnNext,
          gameCodeEditText, gameNameTextView, hintLogin, imageContainer, joinScrollContainer,
          joinToolbar, linearLayout);
    }
    // Example: if background and btnNext are found but gameCodeEditText is not, id still holds
    // R.id.gameCodeEditText. The message then ends with that resource's full name in
    // package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

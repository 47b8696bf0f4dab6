/*
 * Wraps the coachmarks_button layout, whose root is itself an AppCompatButton. bind therefore
 * casts the root instead of searching for children, and getRoot and coachmarksBtn both return that
 * same button.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import uk.co.ixbeza.app.R;

public final class CoachmarksButtonBinding implements ViewBinding {
  @NonNull
  private final AppCompatButton rootView;

  @NonNull
  public final AppCompatButton coachmarksBtn;

  private CoachmarksButtonBinding(@NonNull AppCompatButton rootView,
      @NonNull AppCompatButton coachmarksBtn) {
    this.rootView = rootView;
    this.coachmarksBtn = coachmarksBtn;
  }

  @Override
  @NonNull
  public AppCompatButton getRoot() {
    return rootView;
  }

  @NonNull
  public static CoachmarksButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoachmarksButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the call returns the button itself, which bind casts. A non-null
    // parent is required when attachToParent is true.
    View root = inflater.inflate(R.layout.coachmarks_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoachmarksButtonBinding bind(@NonNull View rootView) {
    // Null is rejected with a message naming the parameter. A non-null root that is not an
    // AppCompatButton throws ClassCastException on the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    AppCompatButton coachmarksBtn = (AppCompatButton) rootView;

    return new CoachmarksButtonBinding((AppCompatButton) rootView, coachmarksBtn);
  }
}

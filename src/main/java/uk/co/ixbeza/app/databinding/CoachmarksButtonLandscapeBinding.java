/*
 * Wraps the coachmarks_button_landscape layout in the same way as CoachmarksButtonBinding. The
 * inflated root is the AppCompatButton, so bind performs no id lookups, and coachmarksBtnLandscape
 * and getRoot both refer to that one view.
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

public final class CoachmarksButtonLandscapeBinding implements ViewBinding {
  @NonNull
  private final AppCompatButton rootView;

  @NonNull
  public final AppCompatButton coachmarksBtnLandscape;

  private CoachmarksButtonLandscapeBinding(@NonNull AppCompatButton rootView,
      @NonNull AppCompatButton coachmarksBtnLandscape) {
    this.rootView = rootView;
    this.coachmarksBtnLandscape = coachmarksBtnLandscape;
  }

  @Override
  @NonNull
  public AppCompatButton getRoot() {
    return rootView;
  }

  @NonNull
  public static CoachmarksButtonLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoachmarksButtonLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the button rather than the parent. addView then
    // attaches it only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.coachmarks_button_landscape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoachmarksButtonLandscapeBinding bind(@NonNull View rootView) {
    // An explicit null check replaces the id lookups of other bindings. A root of another type
    // fails at the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    AppCompatButton coachmarksBtnLandscape = (AppCompatButton) rootView;

    return new CoachmarksButtonLandscapeBinding((AppCompatButton) rootView,
        coachmarksBtnLandscape);
  }
}

/*
 * Wraps the coachmarks_tv layout, whose root is a single TextView, and exposes it through typed
 * fields. Both inflate overloads build the view tree and pass it to bind, which checks the root
 * for null and casts it.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.ixbeza.app.R;

public final class CoachmarksTvBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView coachmarksText;

  private CoachmarksTvBinding(@NonNull TextView rootView, @NonNull TextView coachmarksText) {
    this.rootView = rootView;
    this.coachmarksText = coachmarksText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CoachmarksTvBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters from XML are not applied and the
    // view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoachmarksTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent throws NullPointerException at addView. Passing false
    // here lets parent supply layout parameters while the step below does the attaching.
    View root = inflater.inflate(R.layout.coachmarks_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoachmarksTvBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is itself the text view, so coachmarksText and rootView hold the same object. A
    // root that is not a TextView throws ClassCastException here.
    TextView coachmarksText = (TextView) rootView;

    return new CoachmarksTvBinding((TextView) rootView, coachmarksText);
  }
}

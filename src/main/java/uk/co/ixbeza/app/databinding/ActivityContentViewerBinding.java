/*
 * Binds the activity_content_viewer layout, which exposes no child views, so the binding only
 * carries the root LinearLayout. Both inflate overloads build the tree and end in bind.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.ixbeza.app.R;

public final class ActivityContentViewerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ActivityContentViewerBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContentViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContentViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_content_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContentViewerBinding bind(@NonNull View rootView) {
    // With no children to look up, this check is bind's only validation. A root that is not a
    // LinearLayout still fails at the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityContentViewerBinding((LinearLayout) rootView);
  }
}

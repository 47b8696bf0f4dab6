/*
 * Binds the progress_loading layout: a LinearLayout root containing one ProgressBar with id
 * progressbar. Both inflate overloads end in bind, which returns a binding holding that bar or
 * throws a NullPointerException naming its id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ProgressLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressbar;

  private ProgressLoadingBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressbar) {
    this.rootView = rootView;
    this.progressbar = progressbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root for bind; attaching to the parent, if asked, is
    // done separately after.
    View root = inflater.inflate(R.layout.progress_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressLoadingBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    missingId: {
      id = R.id.progressbar;
      // The lookup searches under rootView for progressbar; a null result sends control to the
      // error path after the block.
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      // Throws ClassCastException here if the layout's root is not a LinearLayout.
      return new ProgressLoadingBinding((LinearLayout) rootView, progressbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

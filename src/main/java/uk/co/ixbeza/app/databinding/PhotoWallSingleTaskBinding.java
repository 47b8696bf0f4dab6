/*
 * Binds the photo_wall_single_task layout: a LinearLayout root holding a RecyclerView responsesRv
 * and a TextView taskNameTv. Both inflate overloads funnel into bind, which checks the two
 * children in order. It returns a binding holding both references, or throws a
 * NullPointerException naming the first missing id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class PhotoWallSingleTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView responsesRv;

  @NonNull
  public final TextView taskNameTv;

  private PhotoWallSingleTaskBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView responsesRv, @NonNull TextView taskNameTv) {
    this.rootView = rootView;
    this.responsesRv = responsesRv;
    this.taskNameTv = taskNameTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoWallSingleTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoWallSingleTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout root that bind expects,
    // even when a parent is given for layout params.
    View root = inflater.inflate(R.layout.photo_wall_single_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoWallSingleTaskBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    // The checks run in order: if both children are missing, the error names responsesRv, because
    // the break happens before taskNameTv is looked up.
    missingId: {
      id = R.id.responsesRv;
      RecyclerView responsesRv = ViewBindings.findChildViewById(rootView, id);
      if (responsesRv == null) {
        break missingId;
      }

      // Reassigning id here is what lets the error message name taskNameTv when only this lookup
      // fails.
      id = R.id.taskNameTv;
      TextView taskNameTv = ViewBindings.findChildViewById(rootView, id);
      if (taskNameTv == null) {
        break missingId;
      }

      // Reached only with both children found; the root must be a LinearLayout for the cast to
      // succeed.
      return new PhotoWallSingleTaskBinding((LinearLayout) rootView, responsesRv, taskNameTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

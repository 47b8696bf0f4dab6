/*
 * Binds the collectable_grid_item layout, a LinearLayout root with one ImageView child, giving
 * typed access to that image. inflate creates the tree and delegates to bind. bind throws a
 * NullPointerException naming the id when the image view is absent.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class CollectableGridItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgView1;

  private CollectableGridItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgView1) {
    this.rootView = rootView;
    this.imgView1 = imgView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollectableGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectableGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that parent only lends layout parameters. A true attachToParent needs a
    // non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.collectable_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectableGridItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // A single lookup guards this block. Breaking out skips the return and reaches the throw with
    // id still at R.id.imgView1.
    missingId: {
      id = R.id.imgView1;
      ImageView imgView1 = ViewBindings.findChildViewById(rootView, id);
      if (imgView1 == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new CollectableGridItemBinding((LinearLayout) rootView, imgView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

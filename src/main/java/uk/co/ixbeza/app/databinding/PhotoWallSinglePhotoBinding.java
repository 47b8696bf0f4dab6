/*
 * Binds the photo_wall_single_photo layout: a LinearLayout root with one ImageView, looked up by
 * the id responseImage. Both inflate overloads pass the inflated root to bind, which either
 * returns the binding or throws a NullPointerException naming the missing id.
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

public final class PhotoWallSinglePhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView responseImage;

  private PhotoWallSinglePhotoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView responseImage) {
    this.rootView = rootView;
    this.responseImage = responseImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoWallSinglePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoWallSinglePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the layout's root instead of the parent; the manual
    // addView below then does the attaching.
    View root = inflater.inflate(R.layout.photo_wall_single_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoWallSinglePhotoBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // Searches under rootView for the id; a null result means the layout lacks the image, and
      // control jumps to the error path.
      id = R.id.responseImage;
      ImageView responseImage = ViewBindings.findChildViewById(rootView, id);
      if (responseImage == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, or a ClassCastException is
      // thrown.
      return new PhotoWallSinglePhotoBinding((LinearLayout) rootView, responseImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

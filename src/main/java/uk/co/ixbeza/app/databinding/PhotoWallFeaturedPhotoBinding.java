/*
 * Binds the photo_wall_featured_photo layout: a LinearLayout root holding one ImageView with id
 * responseImage. Both inflate overloads end in bind, which finds that image or throws a
 * NullPointerException naming its id.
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

public final class PhotoWallFeaturedPhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView responseImage;

  private PhotoWallFeaturedPhotoBinding(@NonNull LinearLayout rootView,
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
  public static PhotoWallFeaturedPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoWallFeaturedPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the layout's own root, not the parent, comes back for
    // bind; attaching, if requested, happens next.
    View root = inflater.inflate(R.layout.photo_wall_featured_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoWallFeaturedPhotoBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    // With a single lookup, the only id this error path can name is responseImage.
    missingId: {
      id = R.id.responseImage;
      ImageView responseImage = ViewBindings.findChildViewById(rootView, id);
      if (responseImage == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, so a root of any other type fails with
      // ClassCastException.
      return new PhotoWallFeaturedPhotoBinding((LinearLayout) rootView, responseImage);
    }
    // getResourceName turns the numeric id into its full package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

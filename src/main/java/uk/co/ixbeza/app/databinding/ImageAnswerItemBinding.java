/*
 * Inflates or wraps the image_answer_item layout, whose ConstraintLayout root holds one image
 * view. bind needs only that child, and the root itself fills both the private root field and the
 * public imageWrapper field.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ImageAnswerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageAnswer;

  /**
   * Same object as the root returned by getRoot, not a separate child container.
   */
  @NonNull
  public final ConstraintLayout imageWrapper;

  private ImageAnswerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageAnswer, @NonNull ConstraintLayout imageWrapper) {
    this.rootView = rootView;
    this.imageAnswer = imageAnswer;
    this.imageWrapper = imageWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageAnswerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageAnswerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because the root is added to it by
    // hand after an unattached inflate.
    View root = inflater.inflate(R.layout.image_answer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageAnswerItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image_answer;
      ImageView imageAnswer = ViewBindings.findChildViewById(rootView, id);
      if (imageAnswer == null) {
        break missingId;
      }

      // imageWrapper is the root, so it is taken by cast rather than by a child lookup, and it has
      // no missing-id case.
      ConstraintLayout imageWrapper = (ConstraintLayout) rootView;

      return new ImageAnswerItemBinding((ConstraintLayout) rootView, imageAnswer, imageWrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates the fragment_tutorial layout and binds its single ImageView under a RelativeLayout
 * root. The inflate overloads pass the root to bind, which throws if the image view is absent.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/** The root type of the fragment_tutorial views. */
public final class FragmentTutorialBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView tutorialImage;

  private FragmentTutorialBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView tutorialImage) {
    this.rootView = rootView;
    this.tutorialImage = tutorialImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root, not the parent, comes back for bind.
    View root = inflater.inflate(R.layout.fragment_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTutorialBinding bind(@NonNull View rootView) {
    // Only one view is required, so the missing case throws directly without a labeled block.
    int id = R.id.tutorialImage;
    ImageView tutorialImage = ViewBindings.findChildViewById(rootView, id);
    if (tutorialImage == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // Fails with ClassCastException if rootView is not a RelativeLayout.
    return new FragmentTutorialBinding((RelativeLayout) rootView, tutorialImage);
  }
}

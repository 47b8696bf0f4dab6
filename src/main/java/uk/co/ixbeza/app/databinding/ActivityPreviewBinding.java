/*
 * Binds the activity_preview layout: a RelativeLayout root, a done button and a
 * FragmentContainerView for a map fragment. inflate builds the tree and hands its root to bind.
 * bind checks the two child ids and treats the root itself as previewActivity. A missing child
 * raises an exception naming its id; otherwise the private constructor stores all four references.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityPreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button doneButton;

  /**
   * The root view, so this is the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout previewActivity;

  @NonNull
  public final FragmentContainerView previewMapFragment;

  private ActivityPreviewBinding(@NonNull RelativeLayout rootView, @NonNull Button doneButton,
      @NonNull RelativeLayout previewActivity,
      @NonNull FragmentContainerView previewMapFragment) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.previewActivity = previewActivity;
    this.previewMapFragment = previewMapFragment;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root reaches bind; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      id = R.id.doneButton;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      // The root is used as is, since findChildViewById searches only below it. There is no lookup
      // or null check, and the cast throws ClassCastException for a root of another type.
      RelativeLayout previewActivity = (RelativeLayout) rootView;

      id = R.id.preview_map_fragment;
      FragmentContainerView previewMapFragment = ViewBindings.findChildViewById(rootView, id);
      if (previewMapFragment == null) {
        break missingId;
      }

      return new ActivityPreviewBinding((RelativeLayout) rootView, doneButton, previewActivity,
          previewMapFragment);
    }
    // Example: if doneButton is found but preview_map_fragment is not, id holds
    // R.id.preview_map_fragment and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

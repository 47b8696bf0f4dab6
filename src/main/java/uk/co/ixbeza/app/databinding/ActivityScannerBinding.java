/*
 * Wraps the activity_scanner layout, whose LinearLayout root holds one required child,
 * cameraPreview. Inflation hands the root to bind, which looks the child up and fails with a
 * NullPointerException naming the id if it is missing.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityScannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout cameraPreview;

  private ActivityScannerBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout cameraPreview) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the returned view is the layout root, not parent; attaching happens on the
    // next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScannerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      // Stored before the lookup so the failure path below can report which id was missing.
      id = R.id.cameraPreview;
      FrameLayout cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a LinearLayout throws ClassCastException
      // after cameraPreview was already found.
      return new ActivityScannerBinding((LinearLayout) rootView, cameraPreview);
    }
    // Runs only after a break out of the labelled block; a successful bind returns inside it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds content_viewer_overlay, a RelativeLayout root with two ImageButton children for close and
 * share. inflate creates the tree and passes it to bind. bind finds both buttons by id and returns
 * them together, or throws naming the first one missing.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ContentViewerOverlayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonClose;

  @NonNull
  public final ImageButton buttonShare;

  private ContentViewerOverlayBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonClose, @NonNull ImageButton buttonShare) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonShare = buttonShare;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentViewerOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentViewerOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that parent only lends layout parameters, and addView below attaches. A
    // true attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.content_viewer_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentViewerOverlayBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // buttonClose is looked up first. If both buttons are missing, the error names buttonClose,
    // and buttonShare is never searched.
    missingId: {
      id = R.id.buttonClose;
      ImageButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.buttonShare;
      ImageButton buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ContentViewerOverlayBinding((RelativeLayout) rootView, buttonClose, buttonShare);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

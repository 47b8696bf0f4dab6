/*
 * Wraps the activity_preview_shared_task layout in a typed binding. The inflate overloads build
 * the view tree and hand its root to bind, which checks it and returns the binding. The root
 * RelativeLayout also serves as rlBackground, so stepContainer is the only view that is looked up.
 * If that view is absent, bind throws instead of returning a partial binding.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityPreviewSharedTaskBinding implements ViewBinding {
  /**
   * Same object as rlBackground, since bind passes the root view for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final FrameLayout stepContainer;

  private ActivityPreviewSharedTaskBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rlBackground, @NonNull FrameLayout stepContainer) {
    this.rootView = rootView;
    this.rlBackground = rlBackground;
    this.stepContainer = stepContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreviewSharedTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewSharedTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so inflate returns the layout's own root rather than
    // parent. The parent then only supplies layout params, and the root is attached by hand below.
    View root = inflater.inflate(R.layout.activity_preview_shared_task, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreviewSharedTaskBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      // Needs no lookup because the root itself is this view; the cast throws ClassCastException
      // if the layout root is not a RelativeLayout.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.step_container;
      FrameLayout stepContainer = ViewBindings.findChildViewById(rootView, id);
      if (stepContainer == null) {
        break missingId;
      }

      return new ActivityPreviewSharedTaskBinding((RelativeLayout) rootView, rlBackground,
          stepContainer);
    }
    // Only reached through a break, with id still holding the lookup that failed; getResourceName
    // turns it into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

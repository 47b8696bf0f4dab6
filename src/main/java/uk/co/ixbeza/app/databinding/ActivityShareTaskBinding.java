/*
 * Wraps the activity_share_task layout in typed, non-null view fields. Inflation produces a
 * detached root, attaches it if asked, and passes it to bind. bind treats the root RelativeLayout
 * as background and then looks up six child views in order. The first one missing aborts with a
 * NullPointerException carrying its resource name.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityShareTaskBinding implements ViewBinding {
  /**
   * Shares its object with background; both come from the same root in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final Button cancel;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final CheckBox individualTeams;

  @NonNull
  public final ListView middle;

  @NonNull
  public final Button share;

  @NonNull
  public final TextView sharingInstructions;

  private ActivityShareTaskBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout background, @NonNull Button cancel, @NonNull LinearLayout controls,
      @NonNull CheckBox individualTeams, @NonNull ListView middle, @NonNull Button share,
      @NonNull TextView sharingInstructions) {
    this.rootView = rootView;
    this.background = background;
    this.cancel = cancel;
    this.controls = controls;
    this.individualTeams = individualTeams;
    this.middle = middle;
    this.share = share;
    this.sharingInstructions = sharingInstructions;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the returned view is the layout root; parent only supplies layout params,
    // and attaching is done below.
    View root = inflater.inflate(R.layout.activity_share_task, parent, false);
    // attachToParent set to true requires a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareTaskBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      // The root doubles as this view, so no id is recorded for it. The cast throws
      // ClassCastException before any lookup if the root is not a RelativeLayout.
      RelativeLayout background = (RelativeLayout) rootView;

      // id is updated before each lookup so that, on a miss, the code after the block reports
      // exactly this view.
      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.individualTeams;
      CheckBox individualTeams = ViewBindings.findChildViewById(rootView, id);
      if (individualTeams == null) {
        break missingId;
      }

      id = R.id.middle;
      ListView middle = ViewBindings.findChildViewById(rootView, id);
      if (middle == null) {
        break missingId;
      }

      id = R.id.share;
      Button share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.sharingInstructions;
      TextView sharingInstructions = ViewBindings.findChildViewById(rootView, id);
      if (sharingInstructions == null) {
        break missingId;
      }

      // The constructor takes several Buttons and other same-typed views, so the argument order
      // here must follow its parameter list.
      return new ActivityShareTaskBinding((RelativeLayout) rootView, background, cancel, controls,
          individualTeams, middle, share, sharingInstructions);
    }
    // Reached only through a break, never after a successful bind; it converts the failed id into
    // its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

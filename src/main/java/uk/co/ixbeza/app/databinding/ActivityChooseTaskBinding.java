/*
 * Binds the activity_choose_task layout to fields for its cancel button, its title bar text, a
 * controls row and the llTaskChoice container. Both inflate overloads build the tree and pass it
 * to bind. bind requires all four children and a RelativeLayout root, and it fails on the first
 * absent child, naming its resource. The root is exposed twice, through getRoot and as
 * rlBackground.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityChooseTaskBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final TextView chooseTaskTitleBar;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final LinearLayout llTaskChoice;

  @NonNull
  public final RelativeLayout rlBackground;

  private ActivityChooseTaskBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull TextView chooseTaskTitleBar, @NonNull LinearLayout controls,
      @NonNull LinearLayout llTaskChoice, @NonNull RelativeLayout rlBackground) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.chooseTaskTitleBar = chooseTaskTitleBar;
    this.controls = controls;
    this.llTaskChoice = llTaskChoice;
    this.rlBackground = rlBackground;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent only gives the root its layout parameters. attachToParent true with a
    // null parent throws in addView below.
    View root = inflater.inflate(R.layout.activity_choose_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseTaskBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      // The Java field name differs from the resource entry, so a missing title is reported as
      // choose_task_title_bar.
      id = R.id.choose_task_title_bar;
      TextView chooseTaskTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (chooseTaskTitleBar == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.llTaskChoice;
      LinearLayout llTaskChoice = ViewBindings.findChildViewById(rootView, id);
      if (llTaskChoice == null) {
        break missingId;
      }

      // Taken after every check, so a root of another type throws ClassCastException instead of
      // the missing-view message.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      return new ActivityChooseTaskBinding((RelativeLayout) rootView, btnCancel, chooseTaskTitleBar,
          controls, llTaskChoice, rlBackground);
    }
    // Example: if llTaskChoice is absent, id still holds R.id.llTaskChoice, and that ID's full
    // resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

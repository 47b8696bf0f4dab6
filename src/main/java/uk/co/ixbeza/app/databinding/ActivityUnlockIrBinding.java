/*
 * Wraps the activity_unlock_ir layout, exposing the RelativeLayout root as rlBackground along with
 * nine required children. These include buttons, containers, a scroll view and text views. The
 * inflate overloads create the tree, optionally attach it, and pass the root to bind. bind looks
 * up each child in a fixed order and builds the binding only when all are found. The first missing
 * id ends the search with a NullPointerException carrying its resource name.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityUnlockIrBinding implements ViewBinding {
  /**
   * Same object as rlBackground; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final FrameLayout flMediaContainer;

  @NonNull
  public final ScrollView irUnlockScrollContainer;

  @NonNull
  public final ImageView launchScanner;

  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final TextView tapToScan;

  @NonNull
  public final TextView txtIRUnlockMessage;

  @NonNull
  public final TextView txtTaskGroupText;

  /**
   * Private and called only from bind, which has checked every argument for null.
   */
  private ActivityUnlockIrBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull LinearLayout controls, @NonNull FrameLayout flMediaContainer,
      @NonNull ScrollView irUnlockScrollContainer, @NonNull ImageView launchScanner,
      @NonNull RelativeLayout rlBackground, @NonNull LinearLayout splitterHairline,
      @NonNull TextView tapToScan, @NonNull TextView txtIRUnlockMessage,
      @NonNull TextView txtTaskGroupText) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.controls = controls;
    this.flMediaContainer = flMediaContainer;
    this.irUnlockScrollContainer = irUnlockScrollContainer;
    this.launchScanner = launchScanner;
    this.rlBackground = rlBackground;
    this.splitterHairline = splitterHairline;
    this.tapToScan = tapToScan;
    this.txtIRUnlockMessage = txtIRUnlockMessage;
    this.txtTaskGroupText = txtTaskGroupText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUnlockIrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUnlockIrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the returned view is the layout root; when attaching, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_unlock_ir, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUnlockIrBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Breaking from this block jumps to the error path with id holding the last lookup; success
    // returns from inside.
    missingId: {
      // Each id is recorded before its lookup. If btnCancel and tapToScan are both absent, only
      // btn Cancel is reported, because the search stops at the first miss.
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.flMediaContainer;
      FrameLayout flMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (flMediaContainer == null) {
        break missingId;
      }

      // The resource id is ir_unlock_scroll_container, while the field is irUnlockScrollContainer;
      // the snake_case ids here and at launch_scanner and splitter_hairline must match the layout
      // exactly.
      id = R.id.ir_unlock_scroll_container;
      ScrollView irUnlockScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (irUnlockScrollContainer == null) {
        break missingId;
      }

      id = R.id.launch_scanner;
      ImageView launchScanner = ViewBindings.findChildViewById(rootView, id);
      if (launchScanner == null) {
        break missingId;
      }

      // Taken from the root without a lookup. Since it sits after five lookups, a
      // non-RelativeLayout root fails with ClassCastException only once those have succeeded.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.tapToScan;
      TextView tapToScan = ViewBindings.findChildViewById(rootView, id);
      if (tapToScan == null) {
        break missingId;
      }

      id = R.id.txtIRUnlockMessage;
      TextView txtIRUnlockMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtIRUnlockMessage == null) {
        break missingId;
      }

      id = R.id.txtTaskGroupText;
      TextView txtTaskGroupText = ViewBindings.findChildViewById(rootView, id);
      if (txtTaskGroupText == null) {
        break missingId;
      }

      // Three TextViews and two LinearLayouts are passed, so the order must follow the
      // constructor's parameter list; a swap would still compile.
      return new ActivityUnlockIrBinding((RelativeLayout) rootView, btnCancel, controls,
          flMediaContainer, irUnlockScrollContainer, launchScanner, rlBackground, splitterHairline,
          tapToScan, txtIRUnlockMessage, txtTaskGroupText);
    }
    // Reached only via a break, turning the failed id into its full resource name for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

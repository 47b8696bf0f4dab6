/*
 * Holds final references to the views of the activity_gm_adjust_time layout, including a
 * DatePicker, a TimePicker and a ScrollView. Callers get an instance from inflate, which builds
 * the tree, or from bind on an existing tree. bind resolves every required child by ID before
 * constructing and throws on the first one not found.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityGmAdjustTimeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final ScrollView gmAdjustTimeSv;

  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TimePicker timePicker;

  /**
   * Only bind calls this, after every lookup has succeeded, so each argument is non-null.
   */
  private ActivityGmAdjustTimeBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnContinue, @NonNull LinearLayout controls, @NonNull DatePicker datePicker,
      @NonNull ScrollView gmAdjustTimeSv, @NonNull RelativeLayout rlBackground,
      @NonNull LinearLayout splitterHairline, @NonNull TextView textView,
      @NonNull TimePicker timePicker) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.controls = controls;
    this.datePicker = datePicker;
    this.gmAdjustTimeSv = gmAdjustTimeSv;
    this.rlBackground = rlBackground;
    this.splitterHairline = splitterHairline;
    this.textView = textView;
    this.timePicker = timePicker;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGmAdjustTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root has no container-specific layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGmAdjustTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root, not the parent, which is what bind
    // must receive. Attaching, when requested, is done by addView below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_gm_adjust_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGmAdjustTimeBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labelled block, so the constructor below runs only when
    // all lookups succeed.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.datePicker;
      DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.gm_adjust_time_sv;
      ScrollView gmAdjustTimeSv = ViewBindings.findChildViewById(rootView, id);
      if (gmAdjustTimeSv == null) {
        break missingId;
      }

      // Not looked up: the root is cast and reused, so a root that is not a RelativeLayout throws
      // ClassCastException here.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.timePicker;
      // This is the last lookup; if it fails, id still equals R.id.timePicker for the message
      // below.
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      return new ActivityGmAdjustTimeBinding((RelativeLayout) rootView, btnCancel, btnContinue,
          controls, datePicker, gmAdjustTimeSv, rlBackground, splitterHairline, textView,
          timePicker);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so in the case above
    // the message ends with id/timePicker.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

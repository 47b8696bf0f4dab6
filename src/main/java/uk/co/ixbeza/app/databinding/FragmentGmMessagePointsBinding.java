/*
 * Binds the fragment_gm_message_points layout, rooted at a RelativeLayout, to typed references for
 * nine children: two text views, two buttons, a toggle button, a check box, two edit texts and a
 * linear layout. Inflation goes through inflate, which builds the tree, attaches it by hand if
 * asked and then calls bind. bind checks each child id in a fixed order and creates the binding
 * only once all nine are found. The first absent id is turned into its resource name and reported
 * in a NullPointerException.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentGmMessagePointsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView adjustPoints;

  @NonNull
  public final ToggleButton btnAddToggle;

  @NonNull
  public final Button buttonSendMessage;

  @NonNull
  public final CheckBox chkAcknowledgeRequired;

  @NonNull
  public final EditText editMessage;

  @NonNull
  public final LinearLayout editPoints;

  @NonNull
  public final EditText etPoints;

  @NonNull
  public final TextView sendMessage;

  @NonNull
  public final Button submitPoints;

  /**
   * Stores the views exactly as bind found them; no listeners, text or state are set here, so
   * wiring the views up is left to the caller.
   */
  private FragmentGmMessagePointsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView adjustPoints, @NonNull ToggleButton btnAddToggle,
      @NonNull Button buttonSendMessage, @NonNull CheckBox chkAcknowledgeRequired,
      @NonNull EditText editMessage, @NonNull LinearLayout editPoints, @NonNull EditText etPoints,
      @NonNull TextView sendMessage, @NonNull Button submitPoints) {
    this.rootView = rootView;
    this.adjustPoints = adjustPoints;
    this.btnAddToggle = btnAddToggle;
    this.buttonSendMessage = buttonSendMessage;
    this.chkAcknowledgeRequired = chkAcknowledgeRequired;
    this.editMessage = editMessage;
    this.editPoints = editPoints;
    this.etPoints = etPoints;
    this.sendMessage = sendMessage;
    this.submitPoints = submitPoints;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGmMessagePointsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root is inflated without container layout
    // parameters and is never added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGmMessagePointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false here; when attaching is requested, the addView call below
    // does it, and that call needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_gm_message_points, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGmMessagePointsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.adjustPoints;
      TextView adjustPoints = ViewBindings.findChildViewById(rootView, id);
      if (adjustPoints == null) {
        break missingId;
      }

      // The lookup uses the layout id btn_add_toggle, not the field name btnAddToggle; the two
      // must be kept in step if the layout changes.
      id = R.id.btn_add_toggle;
      ToggleButton btnAddToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnAddToggle == null) {
        break missingId;
      }

      id = R.id.buttonSendMessage;
      Button buttonSendMessage = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendMessage == null) {
        break missingId;
      }

      id = R.id.chkAcknowledgeRequired;
      CheckBox chkAcknowledgeRequired = ViewBindings.findChildViewById(rootView, id);
      if (chkAcknowledgeRequired == null) {
        break missingId;
      }

      id = R.id.editMessage;
      EditText editMessage = ViewBindings.findChildViewById(rootView, id);
      if (editMessage == null) {
        break missingId;
      }

      id = R.id.editPoints;
      LinearLayout editPoints = ViewBindings.findChildViewById(rootView, id);
      if (editPoints == null) {
        break missingId;
      }

      id = R.id.etPoints;
      EditText etPoints = ViewBindings.findChildViewById(rootView, id);
      if (etPoints == null) {
        break missingId;
      }

      id = R.id.sendMessage;
      TextView sendMessage = ViewBindings.findChildViewById(rootView, id);
      if (sendMessage == null) {
        break missingId;
      }

      id = R.id.submitPoints;
      Button submitPoints = ViewBindings.findChildViewById(rootView, id);
      if (submitPoints == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; a root that is not a RelativeLayout makes
      // this cast throw ClassCastException.
      return new FragmentGmMessagePointsBinding((RelativeLayout) rootView, adjustPoints,
          btnAddToggle, buttonSendMessage, chkAcknowledgeRequired, editMessage, editPoints,
          etPoints, sendMessage, submitPoints);
    }
    // id still holds the failed lookup's id, for example R.id.etPoints when the first six children
    // are found and etPoints is not; the resource name of that id goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the activity_send_message layout, exposing twelve views besides the root as final fields.
 * The inflate overloads inflate the layout detached, optionally attach it to a parent, and pass
 * the root to bind. bind checks eleven ids one after another under the root, and the root itself
 * is reused as rlBackground. The first missing id ends the search and is reported by resource name
 * in a NullPointerException. No binding is built unless every lookup succeeds, so each field is
 * non-null once construction returns.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import uk.co.ixbeza.app.R;

public final class ActivitySendMessageBinding implements ViewBinding {
  /**
   * Same object as rlBackground, because bind passes the root for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SwitchMaterial acknowledgeRequired;

  @NonNull
  public final RelativeLayout bottom;

  @NonNull
  public final ImageView buttonCancel;

  @NonNull
  public final ImageButton buttonSendMessage;

  @NonNull
  public final FrameLayout checkboxContainer;

  @NonNull
  public final EditText editMessage;

  @NonNull
  public final TextView messagingInstructions;

  @NonNull
  public final ListView middle;

  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final CheckBox showTeams;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleContainer;

  /**
   * Only stores references; bind is its one caller and has already checked each argument for null.
   */
  private ActivitySendMessageBinding(@NonNull RelativeLayout rootView,
      @NonNull SwitchMaterial acknowledgeRequired, @NonNull RelativeLayout bottom,
      @NonNull ImageView buttonCancel, @NonNull ImageButton buttonSendMessage,
      @NonNull FrameLayout checkboxContainer, @NonNull EditText editMessage,
      @NonNull TextView messagingInstructions, @NonNull ListView middle,
      @NonNull RelativeLayout rlBackground, @NonNull CheckBox showTeams, @NonNull TextView title,
      @NonNull LinearLayout titleContainer) {
    this.rootView = rootView;
    this.acknowledgeRequired = acknowledgeRequired;
    this.bottom = bottom;
    this.buttonCancel = buttonCancel;
    this.buttonSendMessage = buttonSendMessage;
    this.checkboxContainer = checkboxContainer;
    this.editMessage = editMessage;
    this.messagingInstructions = messagingInstructions;
    this.middle = middle;
    this.rlBackground = rlBackground;
    this.showTeams = showTeams;
    this.title = title;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySendMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySendMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so inflate returns the layout root itself; with true it would return parent and
    // bind would search the wrong tree.
    View root = inflater.inflate(R.layout.activity_send_message, parent, false);
    // Attaching with a null parent throws a NullPointerException, so callers passing true must
    // supply one.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySendMessageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Breaking out of this labelled block jumps to the error path with id set to the last lookup
    // attempted; a full set of views returns from inside it.
    missingId: {
      // Lookups run in a fixed order, and only the first missing view is reported. For example, if
      // both button_cancel and title are absent, the message names button_cancel and title is
      // never searched for.
      id = R.id.acknowledgeRequired;
      SwitchMaterial acknowledgeRequired = ViewBindings.findChildViewById(rootView, id);
      if (acknowledgeRequired == null) {
        break missingId;
      }

      id = R.id.bottom;
      RelativeLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.button_cancel;
      ImageView buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_send_message;
      ImageButton buttonSendMessage = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendMessage == null) {
        break missingId;
      }

      id = R.id.checkboxContainer;
      FrameLayout checkboxContainer = ViewBindings.findChildViewById(rootView, id);
      if (checkboxContainer == null) {
        break missingId;
      }

      id = R.id.edit_message;
      EditText editMessage = ViewBindings.findChildViewById(rootView, id);
      if (editMessage == null) {
        break missingId;
      }

      id = R.id.messagingInstructions;
      TextView messagingInstructions = ViewBindings.findChildViewById(rootView, id);
      if (messagingInstructions == null) {
        break missingId;
      }

      id = R.id.middle;
      ListView middle = ViewBindings.findChildViewById(rootView, id);
      if (middle == null) {
        break missingId;
      }

      // Taken from the root rather than looked up. It sits between lookups, so a root that is not
      // a RelativeLayout fails with ClassCastException after the earlier views were found.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.showTeams;
      CheckBox showTeams = ViewBindings.findChildViewById(rootView, id);
      if (showTeams == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleContainer;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order. Several arguments share a
      // type, such as the two TextViews title and messagingInstructions, so a swap would still
      // compile.
      return new ActivitySendMessageBinding((RelativeLayout) rootView, acknowledgeRequired, bottom,
          buttonCancel, buttonSendMessage, checkboxContainer, editMessage, messagingInstructions,
          middle, rlBackground, showTeams, title, titleContainer);
    }
    // getResourceName yields the package:type/entry form of the failed id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

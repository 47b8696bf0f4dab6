/*
 * Binds the views of the activity_passcode layout, whose root is a RelativeLayout. The binding
 * holds six separate EditText fields, numbered passcode1 to passcode6, plus title, subtitle,
 * image, button and container views. inflate builds the tree and passes its root to bind, which
 * looks up each child by id in order and throws on the first missing one. passcodeBackground is
 * not looked up: it is the root itself, stored in two fields. Every instance comes from the
 * private constructor called at the end of bind, so all fields are non-null.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityPasscodeBinding implements ViewBinding {
  /**
   * Same object as passcodeBackground; both refer to the view bind received.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final LinearLayout editTextContainer;

  /**
   * The six digit fields are independent views; bind checks them from 1 to 6, so when several are
   * missing the lowest-numbered one is reported.
   */
  @NonNull
  public final EditText passcode1;

  @NonNull
  public final EditText passcode2;

  @NonNull
  public final EditText passcode3;

  @NonNull
  public final EditText passcode4;

  @NonNull
  public final EditText passcode5;

  @NonNull
  public final EditText passcode6;

  /**
   * Holds the root view, so it is identical to what getRoot returns, not a separate child.
   */
  @NonNull
  public final RelativeLayout passcodeBackground;

  @NonNull
  public final ImageView passcodeImage;

  @NonNull
  public final TextView passcodeSubtitle;

  @NonNull
  public final TextView passcodeTitle;

  @NonNull
  public final LinearLayout quesScrollableContent;

  private ActivityPasscodeBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull LinearLayout editTextContainer, @NonNull EditText passcode1,
      @NonNull EditText passcode2, @NonNull EditText passcode3, @NonNull EditText passcode4,
      @NonNull EditText passcode5, @NonNull EditText passcode6,
      @NonNull RelativeLayout passcodeBackground, @NonNull ImageView passcodeImage,
      @NonNull TextView passcodeSubtitle, @NonNull TextView passcodeTitle,
      @NonNull LinearLayout quesScrollableContent) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.editTextContainer = editTextContainer;
    this.passcode1 = passcode1;
    this.passcode2 = passcode2;
    this.passcode3 = passcode3;
    this.passcode4 = passcode4;
    this.passcode5 = passcode5;
    this.passcode6 = passcode6;
    this.passcodeBackground = passcodeBackground;
    this.passcodeImage = passcodeImage;
    this.passcodeSubtitle = passcodeSubtitle;
    this.passcodeTitle = passcodeTitle;
    this.quesScrollableContent = quesScrollableContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPasscodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPasscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses attachToRoot false so the inflated root reaches bind; parent must be non-null if
    // attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_passcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPasscodeBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Only the first missing id is reported; later lookups do not run once one fails.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.edit_text_container;
      LinearLayout editTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (editTextContainer == null) {
        break missingId;
      }

      id = R.id.passcode1;
      EditText passcode1 = ViewBindings.findChildViewById(rootView, id);
      if (passcode1 == null) {
        break missingId;
      }

      id = R.id.passcode2;
      EditText passcode2 = ViewBindings.findChildViewById(rootView, id);
      if (passcode2 == null) {
        break missingId;
      }

      id = R.id.passcode3;
      EditText passcode3 = ViewBindings.findChildViewById(rootView, id);
      if (passcode3 == null) {
        break missingId;
      }

      id = R.id.passcode4;
      EditText passcode4 = ViewBindings.findChildViewById(rootView, id);
      if (passcode4 == null) {
        break missingId;
      }

      id = R.id.passcode5;
      EditText passcode5 = ViewBindings.findChildViewById(rootView, id);
      if (passcode5 == null) {
        break missingId;
      }

      id = R.id.passcode6;
      EditText passcode6 = ViewBindings.findChildViewById(rootView, id);
      if (passcode6 == null) {
        break missingId;
      }

      // Takes the root directly instead of searching, because findChildViewById looks only below
      // rootView and would not find the root's own id. There is no null check, and the cast throws
      // ClassCastException if the root is not a RelativeLayout. id is left unchanged here and is
      // reassigned before the next lookup.
      RelativeLayout passcodeBackground = (RelativeLayout) rootView;

      id = R.id.passcodeImage;
      ImageView passcodeImage = ViewBindings.findChildViewById(rootView, id);
      if (passcodeImage == null) {
        break missingId;
      }

      id = R.id.passcodeSubtitle;
      TextView passcodeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (passcodeSubtitle == null) {
        break missingId;
      }

      id = R.id.passcodeTitle;
      TextView passcodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (passcodeTitle == null) {
        break missingId;
      }

      id = R.id.quesScrollableContent;
      LinearLayout quesScrollableContent = ViewBindings.findChildViewById(rootView, id);
      if (quesScrollableContent == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed. rootView is passed twice in effect, once
      // as the root and once as passcodeBackground.
      return new ActivityPasscodeBinding((RelativeLayout) rootView, btnCancel, editTextContainer,
          passcode1, passcode2, passcode3, passcode4, passcode5, passcode6, passcodeBackground,
          passcodeImage, passcodeSubtitle, passcodeTitle, quesScrollableContent);
    }
    // Example: if passcode1 to passcode3 are found but passcode4 is not, id holds R.id.passcode4
    // and the message ends with its package:id/passcode4 name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

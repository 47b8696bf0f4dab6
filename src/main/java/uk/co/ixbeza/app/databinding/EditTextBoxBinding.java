/*
 * Binds edit_text_box, a layout whose root is an EditText. It exposes no child fields, so getRoot
 * is the only way to reach the view.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.ixbeza.app.R;

public final class EditTextBoxBinding implements ViewBinding {
  @NonNull
  private final EditText rootView;

  private EditTextBoxBinding(@NonNull EditText rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public EditText getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTextBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTextBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that parent only gives layout parameters. attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.edit_text_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTextBoxBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently, so this check is what stops a binding with a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be an EditText, or this cast throws ClassCastException.
    return new EditTextBoxBinding((EditText) rootView);
  }
}

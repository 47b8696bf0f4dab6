/*
 * Gives typed access to the choose_task_hard layout, with the same shape and lookup sequence as
 * ChooseTaskEasyBinding: a LinearLayout root holding a TextView txtCategory and an ImageView
 * txtDifficultyLabel. Both inflate overloads end in bind. bind resolves the two views by id and
 * either returns a fully populated binding or throws, naming the first absent id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ChooseTaskHardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtCategory;

  @NonNull
  public final ImageView txtDifficultyLabel;

  private ChooseTaskHardBinding(@NonNull LinearLayout rootView, @NonNull TextView txtCategory,
      @NonNull ImageView txtDifficultyLabel) {
    this.rootView = rootView;
    this.txtCategory = txtCategory;
    this.txtDifficultyLabel = txtDifficultyLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseTaskHardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseTaskHardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. Attaching is a separate step so that bind
    // receives the layout root rather than the parent, and attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.choose_task_hard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseTaskHardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Setting id before each lookup keeps it pointing at the view that failed, which is what the
      // exception message reports.
      id = R.id.txtCategory;
      TextView txtCategory = ViewBindings.findChildViewById(rootView, id);
      if (txtCategory == null) {
        break missingId;
      }

      id = R.id.txtDifficultyLabel;
      ImageView txtDifficultyLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtDifficultyLabel == null) {
        break missingId;
      }

      return new ChooseTaskHardBinding((LinearLayout) rootView, txtCategory, txtDifficultyLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the choose_task_easy layout: a LinearLayout root with a TextView
 * txtCategory and an ImageView txtDifficultyLabel. inflate builds the tree without attaching it,
 * optionally adds it to the parent, and passes the root to bind. bind finds both views by id and
 * constructs the binding only if both exist.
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

public final class ChooseTaskEasyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtCategory;

  @NonNull
  public final ImageView txtDifficultyLabel;

  private ChooseTaskEasyBinding(@NonNull LinearLayout rootView, @NonNull TextView txtCategory,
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
  public static ChooseTaskEasyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseTaskEasyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's own root for bind to cast. parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.choose_task_easy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseTaskEasyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // txtCategory is checked first, so when both views are missing the thrown message names
      // txtCategory.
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

      // Casting assumes a LinearLayout root; another root type throws ClassCastException here.
      return new ChooseTaskEasyBinding((LinearLayout) rootView, txtCategory, txtDifficultyLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the choose_task_medium layout, matching the easy and hard variants in
 * fields and lookup order. Under a LinearLayout root it holds txtCategory, a TextView, then
 * txtDifficultyLabel, an ImageView. inflate creates the tree and defers to bind, which produces a
 * binding only when both views are present.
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

public final class ChooseTaskMediumBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtCategory;

  @NonNull
  public final ImageView txtDifficultyLabel;

  private ChooseTaskMediumBinding(@NonNull LinearLayout rootView, @NonNull TextView txtCategory,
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
  public static ChooseTaskMediumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseTaskMediumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the LinearLayout root, not the parent. The
    // optional addView that follows needs a non-null parent.
    View root = inflater.inflate(R.layout.choose_task_medium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseTaskMediumBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.txtCategory;
      TextView txtCategory = ViewBindings.findChildViewById(rootView, id);
      if (txtCategory == null) {
        break missingId;
      }

      // Reached only once txtCategory has been found, so a break from here reports
      // txtDifficultyLabel.
      id = R.id.txtDifficultyLabel;
      ImageView txtDifficultyLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtDifficultyLabel == null) {
        break missingId;
      }

      return new ChooseTaskMediumBinding((LinearLayout) rootView, txtCategory, txtDifficultyLabel);
    }
    // getResourceName converts the failing id into its readable resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the stat_item layout: a LinearLayout root with two TextViews, txtInfo and txtTitle. Both
 * inflate overloads end in bind, which finds txtInfo, then txtTitle. It returns a binding with
 * both, or throws a NullPointerException naming the first id missing.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class StatItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtInfo;

  @NonNull
  public final TextView txtTitle;

  private StatItemBinding(@NonNull LinearLayout rootView, @NonNull TextView txtInfo,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.txtInfo = txtInfo;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view as the layout root that bind casts, even when a
    // parent is given for layout params.
    View root = inflater.inflate(R.layout.stat_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    // If both text views are missing, the error names txtInfo, since the break comes before
    // txtTitle is searched.
    missingId: {
      id = R.id.txtInfo;
      TextView txtInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtInfo == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the root must be a LinearLayout for the cast.
      return new StatItemBinding((LinearLayout) rootView, txtInfo, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the map_list_item layout, a LinearLayout root with icon, taskCount, txtMapName and wrapper
 * views, as typed fields. inflate builds the tree and hands its root to bind. bind finds the four
 * children by id and throws on the first one absent, so a returned binding has no null field.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class MapListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView taskCount;

  @NonNull
  public final TextView txtMapName;

  @NonNull
  public final RelativeLayout wrapper;

  private MapListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView taskCount, @NonNull TextView txtMapName, @NonNull RelativeLayout wrapper) {
    this.rootView = rootView;
    this.icon = icon;
    this.taskCount = taskCount;
    this.txtMapName = txtMapName;
    this.wrapper = wrapper;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes are not applied until some
    // container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only borrows parent to create LayoutParams; attaching is left to the branch
    // below so the inflated root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.map_list_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookup order decides which failure is reported; if both icon and wrapper are missing, only
    // icon is named, because the first failure breaks out.
    missingId: {
      id = R.id.icon;
      // findChildViewById is generic, so a view with this id but a type other than ImageView
      // throws ClassCastException at this assignment rather than yielding null.
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.taskCount;
      TextView taskCount = ViewBindings.findChildViewById(rootView, id);
      if (taskCount == null) {
        break missingId;
      }

      id = R.id.txtMapName;
      TextView txtMapName = ViewBindings.findChildViewById(rootView, id);
      if (txtMapName == null) {
        break missingId;
      }

      id = R.id.wrapper;
      RelativeLayout wrapper = ViewBindings.findChildViewById(rootView, id);
      if (wrapper == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws.
      return new MapListItemBinding((LinearLayout) rootView, icon, taskCount, txtMapName, wrapper);
    }
    // id still holds the last id tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

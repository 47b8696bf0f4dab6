/*
 * Binds the settings_item layout: a RelativeLayout root with a TextView custom, an ImageView icon
 * and a TextView name. Both inflate overloads end in bind, which checks those children in that
 * order. It throws a NullPointerException naming the first one it lacks. The root also serves as
 * the wrapper field.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class SettingsItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView custom;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  /**
   * The same RelativeLayout object as rootView, since bind passes the root for both.
   */
  @NonNull
  public final RelativeLayout wrapper;

  private SettingsItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView custom,
      @NonNull ImageView icon, @NonNull TextView name, @NonNull RelativeLayout wrapper) {
    this.rootView = rootView;
    this.custom = custom;
    this.icon = icon;
    this.name = name;
    this.wrapper = wrapper;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // Lookups run custom, icon, name; the first null breaks out, so later children are never
      // searched and only that id is reported.
      id = R.id.custom;
      TextView custom = ViewBindings.findChildViewById(rootView, id);
      if (custom == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so id keeps its value from the name lookup; a
      // root that is not a RelativeLayout fails with ClassCastException here.
      RelativeLayout wrapper = (RelativeLayout) rootView;

      // Reached only when the three lookups all succeeded; rootView and wrapper both receive the
      // cast root.
      return new SettingsItemBinding((RelativeLayout) rootView, custom, icon, name, wrapper);
    }
    // Runs only after a break, when id holds custom, icon or name, and is converted to its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_gm_actions layout, whose root must be a LinearLayout, to typed references to
 * its RecyclerView and TextView children. The inflate overloads create the tree and pass its root
 * to bind. bind looks up both ids in order and constructs an instance only when both are found;
 * otherwise it throws a NullPointerException naming the first missing id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentGmActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView gmActionsList;

  @NonNull
  public final TextView title;

  private FragmentGmActionsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView gmActionsList, @NonNull TextView title) {
    this.rootView = rootView;
    this.gmActionsList = gmActionsList;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGmActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGmActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_gm_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGmActionsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      // gm_actions_list is checked first, so if both children are absent the error names it and
      // title is never looked up.
      id = R.id.gm_actions_list;
      RecyclerView gmActionsList = ViewBindings.findChildViewById(rootView, id);
      if (gmActionsList == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Runs only when both lookups succeed; the cast throws ClassCastException if the root is not
      // a LinearLayout.
      return new FragmentGmActionsBinding((LinearLayout) rootView, gmActionsList, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

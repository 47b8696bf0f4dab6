/*
 * Inflates the fragment_tribe_select layout and exposes its separator, two text views and a
 * ListView under a ConstraintLayout root. The inflate overloads hand the inflated root to bind.
 * bind builds an instance only after every lookup succeeds and throws with the missing ID's name
 * otherwise.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/** The root type of the fragment_tribe_select views. */
public final class FragmentTribeSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so any view with the separator ID satisfies the lookup.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final ListView tribeListView;

  private FragmentTribeSelectBinding(@NonNull ConstraintLayout rootView, @NonNull View separator,
      @NonNull TextView subtitle, @NonNull TextView title, @NonNull ListView tribeListView) {
    this.rootView = rootView;
    this.separator = separator;
    this.subtitle = subtitle;
    this.title = title;
    this.tribeListView = tribeListView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTribeSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTribeSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tribe_select, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTribeSelectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups go separator, subtitle, title, tribeListView, and id tracks each one, so the first
    // absent view is the one reported.
    missingId: {
      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tribeListView;
      ListView tribeListView = ViewBindings.findChildViewById(rootView, id);
      if (tribeListView == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is a ConstraintLayout.
      return new FragmentTribeSelectBinding((ConstraintLayout) rootView, separator, subtitle, title,
          tribeListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

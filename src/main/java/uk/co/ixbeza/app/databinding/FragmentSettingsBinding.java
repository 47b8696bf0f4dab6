/*
 * Binds the settings layout. inflate builds the tree from R.layout.fragment_settings, bind finds
 * the child container, the settings list and the title by id, and the private constructor stores
 * them with the ConstraintLayout root that getRoot returns. Every call to inflate or bind produces
 * a new, independent binding over the given tree.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/**
 * An instance holds strong references to its views, so keeping a binding alive keeps its whole
 * view tree reachable.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout childFragmentContainer;

  @NonNull
  public final RecyclerView settingsList;

  @NonNull
  public final TextView title;

  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout childFragmentContainer, @NonNull RecyclerView settingsList,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.childFragmentContainer = childFragmentContainer;
    this.settingsList = settingsList;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches. When attachToParent is true the root is added on the next
    // line, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported in the exception below.
    int id;
    // With three required views, suppose only title is absent. The first two lookups succeed, id
    // ends as R.id.title, and the message becomes "Missing required view with ID: " followed by
    // that resource name.
    missingId: {
      id = R.id.child_fragment_container;
      FrameLayout childFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (childFragmentContainer == null) {
        break missingId;
      }

      // The declared type is checked on assignment: a view with this id that is not a RecyclerView
      // fails with ClassCastException rather than the missing-view error.
      id = R.id.settings_list;
      RecyclerView settingsList = ViewBindings.findChildViewById(rootView, id);
      if (settingsList == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new FragmentSettingsBinding((ConstraintLayout) rootView, childFragmentContainer,
          settingsList, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

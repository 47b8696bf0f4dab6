/*
 * Binds the activity_gm_phone_team_controls layout, whose LinearLayout root contains a ViewPager
 * and a TabLayout. bind finds both by ID, pager first, and throws naming the first one missing, so
 * a returned binding holds both.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import uk.co.ixbeza.app.R;

public final class ActivityGmPhoneTeamControlsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TabLayout titles;

  private ActivityGmPhoneTeamControlsBinding(@NonNull LinearLayout rootView,
      @NonNull ViewPager pager, @NonNull TabLayout titles) {
    this.rootView = rootView;
    this.pager = pager;
    this.titles = titles;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGmPhoneTeamControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGmPhoneTeamControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the layout root, which bind casts to
    // LinearLayout. Attaching is left to addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_gm_phone_team_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGmPhoneTeamControlsBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks here to the error path, with id naming the absent view.
    missingId: {
      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.titles;
      TabLayout titles = ViewBindings.findChildViewById(rootView, id);
      if (titles == null) {
        break missingId;
      }

      // The root is cast, so a root that is not a LinearLayout throws ClassCastException.
      return new ActivityGmPhoneTeamControlsBinding((LinearLayout) rootView, pager, titles);
    }
    // Example: if pager is found but titles is not, id is R.id.titles and the message ends with
    // its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of the fragment_preview_map layout to typed fields. inflate builds the tree from
 * that layout and passes its root to bind. bind finds three children by id, takes the root itself
 * as previewMapContainer, and builds the object through the private constructor. A missing child
 * makes bind throw a NullPointerException naming that id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.custom.CustomMap;

public final class FragmentPreviewMapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from the id custom_map, which is spelled differently from this field.
   */
  @NonNull
  public final CustomMap customMap;

  /**
   * Found by id like any other child; this binding does not add any fragment to this container.
   */
  @NonNull
  public final FragmentContainerView googleMapViewPMFragment;

  @NonNull
  public final ToggleButton mapTypeToggle;

  @NonNull
  public final RelativeLayout previewMapContainer;

  private FragmentPreviewMapBinding(@NonNull RelativeLayout rootView, @NonNull CustomMap customMap,
      @NonNull FragmentContainerView googleMapViewPMFragment, @NonNull ToggleButton mapTypeToggle,
      @NonNull RelativeLayout previewMapContainer) {
    this.rootView = rootView;
    this.customMap = customMap;
    this.googleMapViewPMFragment = googleMapViewPMFragment;
    this.mapTypeToggle = mapTypeToggle;
    this.previewMapContainer = previewMapContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreviewMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreviewMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind always receives the layout's own root; attaching is left
    // to addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_preview_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreviewMapBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // id is set before each search, so a null result leaves the failing id for the message; the
    // three lookups run in order, and the first one missing is reported.
    missingId: {
      id = R.id.custom_map;
      CustomMap customMap = ViewBindings.findChildViewById(rootView, id);
      if (customMap == null) {
        break missingId;
      }

      id = R.id.googleMapViewPMFragment;
      FragmentContainerView googleMapViewPMFragment = ViewBindings.findChildViewById(rootView, id);
      if (googleMapViewPMFragment == null) {
        break missingId;
      }

      id = R.id.mapTypeToggle;
      ToggleButton mapTypeToggle = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeToggle == null) {
        break missingId;
      }

      // Not searched for: the root itself fills this field, so previewMapContainer and getRoot()
      // are one object, and a non-RelativeLayout root throws ClassCastException here.
      RelativeLayout previewMapContainer = (RelativeLayout) rootView;

      return new FragmentPreviewMapBinding((RelativeLayout) rootView, customMap,
          googleMapViewPMFragment, mapTypeToggle, previewMapContainer);
    }
    // getResourceName expands the int id into its package:type/entry name so the message says
    // which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

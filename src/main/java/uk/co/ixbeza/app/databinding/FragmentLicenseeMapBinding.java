/*
 * Binds the views of the fragment_licensee_map layout, whose root is a FrameLayout, to typed final
 * fields, among them a CustomMap. The inflate overloads build the tree and pass its root to bind.
 * bind finds each child by id in a fixed order; the first missing one aborts with an exception
 * naming it. When all are found, they go to the private constructor, which only stores them.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.custom.CustomMap;

public final class FragmentLicenseeMapBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CustomMap customMap;

  @NonNull
  public final TextView mapErrorText;

  @NonNull
  public final LinearLayout mapErrorView;

  @NonNull
  public final ProgressBar mapLoadingSpinner;

  @NonNull
  public final Button mapRetryButton;

  @NonNull
  public final ImageView miniMap;

  @NonNull
  public final RelativeLayout miniMapView;

  @NonNull
  public final ImageView miniMapWindowIndicator;

  /**
   * Private, so it is reached only through bind after every view has been found non-null.
   */
  private FragmentLicenseeMapBinding(@NonNull FrameLayout rootView, @NonNull CustomMap customMap,
      @NonNull TextView mapErrorText, @NonNull LinearLayout mapErrorView,
      @NonNull ProgressBar mapLoadingSpinner, @NonNull Button mapRetryButton,
      @NonNull ImageView miniMap, @NonNull RelativeLayout miniMapView,
      @NonNull ImageView miniMapWindowIndicator) {
    this.rootView = rootView;
    this.customMap = customMap;
    this.mapErrorText = mapErrorText;
    this.mapErrorView = mapErrorView;
    this.mapLoadingSpinner = mapLoadingSpinner;
    this.mapRetryButton = mapRetryButton;
    this.miniMap = miniMap;
    this.miniMapView = miniMapView;
    this.miniMapWindowIndicator = miniMapWindowIndicator;
  }

  /**
   * Returns FrameLayout rather than View, matching the layout's root type.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLicenseeMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLicenseeMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root itself, which bind casts to
    // FrameLayout; parent only shapes the layout params.
    View root = inflater.inflate(R.layout.fragment_licensee_map, parent, false);
    // Attaching requires a non-null parent and happens before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step stores its id in id before searching, so a break leaves the failing id there; only
   * the first absent view in this order is reported.
   */
  @NonNull
  public static FragmentLicenseeMapBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      id = R.id.custom_map;
      // The type CustomMap is inferred from this assignment, so a view with this id but of another
      // class would throw ClassCastException here rather than yielding null.
      CustomMap customMap = ViewBindings.findChildViewById(rootView, id);
      if (customMap == null) {
        break missingId;
      }

      id = R.id.mapErrorText;
      TextView mapErrorText = ViewBindings.findChildViewById(rootView, id);
      if (mapErrorText == null) {
        break missingId;
      }

      id = R.id.mapErrorView;
      LinearLayout mapErrorView = ViewBindings.findChildViewById(rootView, id);
      if (mapErrorView == null) {
        break missingId;
      }

      id = R.id.mapLoadingSpinner;
      ProgressBar mapLoadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (mapLoadingSpinner == null) {
        break missingId;
      }

      id = R.id.mapRetryButton;
      Button mapRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (mapRetryButton == null) {
        break missingId;
      }

      id = R.id.miniMap;
      ImageView miniMap = ViewBindings.findChildViewById(rootView, id);
      if (miniMap == null) {
        break missingId;
      }

      id = R.id.miniMapView;
      RelativeLayout miniMapView = ViewBindings.findChildViewById(rootView, id);
      if (miniMapView == null) {
        break missingId;
      }

      id = R.id.miniMapWindowIndicator;
      ImageView miniMapWindowIndicator = ViewBindings.findChildViewById(rootView, id);
      if (miniMapWindowIndicator == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails at this cast with ClassCastException.
      return new FragmentLicenseeMapBinding((FrameLayout) rootView, customMap, mapErrorText,
          mapErrorView, mapLoadingSpinner, mapRetryButton, miniMap, miniMapView,
          miniMapWindowIndicator);
    }
    // Turns the id that failed into its resource name for the exception message, for example one
    // ending in id/miniMap.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the route-directions layout: the same dismiss button, header, texts and
 * route container as the route-detail binding, plus a navigate button, under a ConstraintLayout
 * root. inflate builds R.layout.fragment_route_directions and passes its top view to bind. bind
 * resolves the six ids in order and calls the private constructor only when each one is found;
 * otherwise a NullPointerException names the first missing id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentRouteDirectionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView headerTv;

  /**
   * Looked up after headerTv and before routeContainer, so when several views are missing, this
   * order decides which id the exception reports.
   */
  @NonNull
  public final Button navigateButton;

  @NonNull
  public final ConstraintLayout routeContainer;

  @NonNull
  public final TextView subtitleTv;

  private FragmentRouteDirectionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button dismissButton, @NonNull LinearLayout header, @NonNull TextView headerTv,
      @NonNull Button navigateButton, @NonNull ConstraintLayout routeContainer,
      @NonNull TextView subtitleTv) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.header = header;
    this.headerTv = headerTv;
    this.navigateButton = navigateButton;
    this.routeContainer = routeContainer;
    this.subtitleTv = subtitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteDirectionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteDirectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps root as this layout's top view for bind, and a given parent still
    // supplies its layout params; addView runs only when attachToParent is true, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_route_directions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteDirectionsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id still in `id`.
    int id;
    missingId: {
      id = R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.headerTv;
      TextView headerTv = ViewBindings.findChildViewById(rootView, id);
      if (headerTv == null) {
        break missingId;
      }

      id = R.id.navigateButton;
      Button navigateButton = ViewBindings.findChildViewById(rootView, id);
      if (navigateButton == null) {
        break missingId;
      }

      id = R.id.routeContainer;
      ConstraintLayout routeContainer = ViewBindings.findChildViewById(rootView, id);
      if (routeContainer == null) {
        break missingId;
      }

      id = R.id.subtitleTv;
      TextView subtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTv == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast throws ClassCastException if the top
      // view is not a ConstraintLayout.
      return new FragmentRouteDirectionsBinding((ConstraintLayout) rootView, dismissButton, header,
          headerTv, navigateButton, routeContainer, subtitleTv);
    }
    // getResourceName gives the full package:type/entry name of the id, one ending in
    // id/navigateButton for example, and that name becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

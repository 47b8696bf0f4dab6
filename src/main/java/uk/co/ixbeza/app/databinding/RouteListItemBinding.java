/*
 * Binds the route_list_item layout: a ConstraintLayout root holding an ImageButton infoButton, a
 * Google Maps MapView routeMap and a TextView routeName. Both inflate overloads end in bind, which
 * looks up the three children in that order. It returns a binding with all of them, or throws a
 * NullPointerException naming the first id it could not find.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;

import uk.co.ixbeza.app.R;

public final class RouteListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton infoButton;

  @NonNull
  public final MapView routeMap;

  @NonNull
  public final TextView routeName;

  private RouteListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton infoButton,
      @NonNull MapView routeMap, @NonNull TextView routeName) {
    this.rootView = rootView;
    this.infoButton = infoButton;
    this.routeMap = routeMap;
    this.routeName = routeName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the returned view is the ConstraintLayout root that bind
    // casts, not the parent.
    View root = inflater.inflate(R.layout.route_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteListItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    // The lookup order decides which id the error names: with infoButton present and both routeMap
    // and routeName missing, the break after routeMap leaves id as routeMap.
    missingId: {
      id = R.id.infoButton;
      ImageButton infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.routeMap;
      // The MapView is typed through the generic lookup, so a view with this id of another type
      // fails with ClassCastException rather than returning null.
      MapView routeMap = ViewBindings.findChildViewById(rootView, id);
      if (routeMap == null) {
        break missingId;
      }

      id = R.id.routeName;
      TextView routeName = ViewBindings.findChildViewById(rootView, id);
      if (routeName == null) {
        break missingId;
      }

      // Reached only when all three children were found; the root must be a ConstraintLayout for
      // the cast.
      return new RouteListItemBinding((ConstraintLayout) rootView, infoButton, routeMap, routeName);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the exception
    // message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

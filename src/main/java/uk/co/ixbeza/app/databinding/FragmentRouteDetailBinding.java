/*
 * Gives typed access to the route-detail layout's dismiss button, header, header and subtitle
 * texts and route container, under a ConstraintLayout root. inflate builds
 * R.layout.fragment_route_detail and hands its top view to bind. bind resolves the five ids in
 * order and builds the instance only when all of them exist; otherwise it throws a
 * NullPointerException naming the first absent id.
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

public final class FragmentRouteDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView headerTv;

  /**
   * routeContainer has the same ConstraintLayout type as the root, but it is a separate descendant
   * found by id, not the root itself.
   */
  @NonNull
  public final ConstraintLayout routeContainer;

  @NonNull
  public final TextView subtitleTv;

  private FragmentRouteDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button dismissButton, @NonNull LinearLayout header, @NonNull TextView headerTv,
      @NonNull ConstraintLayout routeContainer, @NonNull TextView subtitleTv) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.header = header;
    this.headerTv = headerTv;
    this.routeContainer = routeContainer;
    this.subtitleTv = subtitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's own top view, as bind needs;
    // when attachToParent is true the view is added to parent, which then must not be null.
    View root = inflater.inflate(R.layout.fragment_route_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteDetailBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id still in `id`.
    int id;
    // Lookups stop at the first miss; if header and subtitleTv were both absent, the message would
    // name header only.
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

      // The cast fails with ClassCastException if the top view is not a ConstraintLayout.
      return new FragmentRouteDetailBinding((ConstraintLayout) rootView, dismissButton, header,
          headerTv, routeContainer, subtitleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

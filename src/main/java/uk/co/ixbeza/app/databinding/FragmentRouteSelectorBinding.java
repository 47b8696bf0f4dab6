/*
 * Wraps the route selector layout and exposes its six child views as typed fields. The flow is
 * inflate, then bind, then the private constructor: inflate builds the tree from
 * R.layout.fragment_route_selector, bind looks up each required child by id, and the constructor
 * stores them with the root that getRoot returns. Instances share no state, and bind either
 * returns a complete binding or throws.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentRouteSelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView headerTv;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout routeContainer;

  @NonNull
  public final TextView subtitleTv;

  /**
   * Only bind calls this constructor, and only after every lookup succeeded, so no field of an
   * instance is ever null.
   */
  private FragmentRouteSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button dismissButton, @NonNull LinearLayout header, @NonNull TextView headerTv,
      @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout routeContainer,
      @NonNull TextView subtitleTv) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.header = header;
    this.headerTv = headerTv;
    this.recyclerView = recyclerView;
    this.routeContainer = routeContainer;
    this.subtitleTv = subtitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the tree is built with no parent and is left detached.
   */
  @NonNull
  public static FragmentRouteSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take the root's layout params from
    // parent without adding it; the add happens on the next lines.
    View root = inflater.inflate(R.layout.fragment_route_selector, parent, false);
    // attachToParent true with a null parent reaches parent.addView and throws
    // NullPointerException, so a parent is required whenever attaching is asked for.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteSelectorBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported in the exception below.
    int id;
    // Lookups run in declaration order and stop at the first miss. If both header and subtitleTv
    // are absent, id is left at R.id.header and only that name is reported.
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

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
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

      // The cast assumes the inflated root is a ConstraintLayout; any other root class throws
      // ClassCastException here even when all six children were found.
      return new FragmentRouteSelectorBinding((ConstraintLayout) rootView, dismissButton, header,
          headerTv, recyclerView, routeContainer, subtitleTv);
    }
    // This gives the full resource name, for example "uk.co.ixbeza.app:id/dismissButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

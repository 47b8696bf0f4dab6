/*
 * Binds the activity_gm_unlock_game_video layout, whose RelativeLayout root contains a
 * RecyclerView and a TextView. bind looks both up by ID, treats the root as rlBackground, and
 * throws on the first missing child.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityGmUnlockGameVideoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final TextView txtNoGameVideos;

  private ActivityGmUnlockGameVideoBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout rlBackground,
      @NonNull TextView txtNoGameVideos) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.rlBackground = rlBackground;
    this.txtNoGameVideos = txtNoGameVideos;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGmUnlockGameVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGmUnlockGameVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root that bind expects. The parent only
    // shapes layout parameters, and attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_gm_unlock_game_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGmUnlockGameVideoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Cast, not lookup: a root of another type throws ClassCastException here.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      // Reached only after recyclerView was found, so a missing txtNoGameVideos leaves id at
      // R.id.txtNoGameVideos.
      id = R.id.txtNoGameVideos;
      TextView txtNoGameVideos = ViewBindings.findChildViewById(rootView, id);
      if (txtNoGameVideos == null) {
        break missingId;
      }

      return new ActivityGmUnlockGameVideoBinding((RelativeLayout) rootView, recyclerView,
          rlBackground, txtNoGameVideos);
    }
    // Example: if recyclerView is missing, txtNoGameVideos is never looked up, and the message
    // ends with the resource name of R.id.recyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

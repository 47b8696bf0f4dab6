/*
 * Inflates or wraps the leaderboard_tribe_item layout and exposes a captain image, a main image, a
 * name and a points text view under a RelativeLayout root. bind finds the four children in that
 * order and throws on the first one that is absent, so a binding always holds all four.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class LeaderboardTribeItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView captain;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView points;

  private LeaderboardTribeItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView captain,
      @NonNull ImageView image, @NonNull TextView name, @NonNull TextView points) {
    this.rootView = rootView;
    this.captain = captain;
    this.image = image;
    this.name = name;
    this.points = points;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeaderboardTribeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeaderboardTribeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by hand only when attachToParent is true, which
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.leaderboard_tribe_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeaderboardTribeItemBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress. For example, with captain and image present but name
    // missing, the break leaves id as R.id.name and the exception reports that resource name.
    missingId: {
      id = R.id.captain;
      ImageView captain = ViewBindings.findChildViewById(rootView, id);
      if (captain == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.points;
      TextView points = ViewBindings.findChildViewById(rootView, id);
      if (points == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; another root type throws ClassCastException here,
      // after all lookups have succeeded.
      return new LeaderboardTribeItemBinding((RelativeLayout) rootView, captain, image, name,
          points);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

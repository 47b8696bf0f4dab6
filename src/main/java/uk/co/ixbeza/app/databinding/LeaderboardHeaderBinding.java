/*
 * Inflates or wraps the leaderboard_header layout and exposes its name and points text views under
 * a RelativeLayout root. Both inflate overloads end in bind, which finds name, then points, and
 * throws naming the first one that is absent.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class LeaderboardHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView points;

  private LeaderboardHeaderBinding(@NonNull RelativeLayout rootView, @NonNull TextView name,
      @NonNull TextView points) {
    this.rootView = rootView;
    this.name = name;
    this.points = points;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeaderboardHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeaderboardHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params without the view being attached; when attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.leaderboard_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeaderboardHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Reached only when name was found. If points is missing, id now holds R.id.points and the
      // exception names it.
      id = R.id.points;
      TextView points = ViewBindings.findChildViewById(rootView, id);
      if (points == null) {
        break missingId;
      }

      // Assumes a RelativeLayout root; another root type throws ClassCastException rather than the
      // missing-view error.
      return new LeaderboardHeaderBinding((RelativeLayout) rootView, name, points);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

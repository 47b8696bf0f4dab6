/*
 * Gives typed access to the views of the fragment_leaderboard layout, whose root is a
 * RelativeLayout. The inflate overloads build the tree and pass its root to bind. bind looks up
 * each child by id in a fixed order and throws if any is missing; otherwise it hands them to the
 * private constructor, which only stores them.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentLeaderboardBinding implements ViewBinding {
  /**
   * Root of the tree; it is reachable only through getRoot and is never looked up by id.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView lvLeaderboard;

  @NonNull
  public final TextView numberOfPlayersScoreboard;

  @NonNull
  public final LinearLayout scoreboardParent;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView total;

  @NonNull
  public final TextView totalPoints;

  @NonNull
  public final ExpandableListView tribeScores;

  @NonNull
  public final TextView txtScoreboardDisabledFromStart;

  private FragmentLeaderboardBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView lvLeaderboard, @NonNull TextView numberOfPlayersScoreboard,
      @NonNull LinearLayout scoreboardParent, @NonNull TextView title, @NonNull TextView total,
      @NonNull TextView totalPoints, @NonNull ExpandableListView tribeScores,
      @NonNull TextView txtScoreboardDisabledFromStart) {
    this.rootView = rootView;
    this.lvLeaderboard = lvLeaderboard;
    this.numberOfPlayersScoreboard = numberOfPlayersScoreboard;
    this.scoreboardParent = scoreboardParent;
    this.title = title;
    this.total = total;
    this.totalPoints = totalPoints;
    this.tribeScores = tribeScores;
    this.txtScoreboardDisabledFromStart = txtScoreboardDisabledFromStart;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLeaderboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLeaderboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is the layout root rather than parent; bind
    // then casts that root to RelativeLayout. parent still supplies the layout params.
    View root = inflater.inflate(R.layout.fragment_leaderboard, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is set before each search, so when a lookup yields null the value left in id is the one
   * reported. If title and total were both missing, only title would be named, because it is
   * checked first.
   */
  @NonNull
  public static FragmentLeaderboardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      id = R.id.lvLeaderboard;
      ListView lvLeaderboard = ViewBindings.findChildViewById(rootView, id);
      if (lvLeaderboard == null) {
        break missingId;
      }

      id = R.id.numberOfPlayersScoreboard;
      TextView numberOfPlayersScoreboard = ViewBindings.findChildViewById(rootView, id);
      if (numberOfPlayersScoreboard == null) {
        break missingId;
      }

      id = R.id.scoreboardParent;
      LinearLayout scoreboardParent = ViewBindings.findChildViewById(rootView, id);
      if (scoreboardParent == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      id = R.id.totalPoints;
      TextView totalPoints = ViewBindings.findChildViewById(rootView, id);
      if (totalPoints == null) {
        break missingId;
      }

      id = R.id.tribeScores;
      ExpandableListView tribeScores = ViewBindings.findChildViewById(rootView, id);
      if (tribeScores == null) {
        break missingId;
      }

      id = R.id.txtScoreboardDisabledFromStart;
      TextView txtScoreboardDisabledFromStart = ViewBindings.findChildViewById(rootView, id);
      if (txtScoreboardDisabledFromStart == null) {
        break missingId;
      }

      // The root cast is unchecked, so a root of another type throws ClassCastException instead of
      // the missing-view error.
      return new FragmentLeaderboardBinding((RelativeLayout) rootView, lvLeaderboard,
          numberOfPlayersScoreboard, scoreboardParent, title, total, totalPoints, tribeScores,
          txtScoreboardDisabledFromStart);
    }
    // Converts the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

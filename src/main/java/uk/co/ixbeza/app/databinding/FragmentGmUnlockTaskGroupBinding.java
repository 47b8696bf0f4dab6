/*
 * Binds the fragment_gm_unlock_task_group layout, rooted at a LinearLayout, to typed references
 * for an image view, a nested linear layout, a ListView and five text views. Callers get an
 * instance from one of the inflate overloads or by passing an existing root to bind. bind checks
 * all eight ids in order and only then calls the private constructor, so the fields are never
 * null. An absent child ends binding with a NullPointerException naming its id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentGmUnlockTaskGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgTeamImage;

  @NonNull
  public final LinearLayout llScoreZone;

  @NonNull
  public final ListView taskGroupList;

  @NonNull
  public final TextView txtLastSeen;

  @NonNull
  public final TextView txtScore;

  @NonNull
  public final TextView txtTeamName;

  @NonNull
  public final TextView txtTeamPin;

  @NonNull
  public final TextView txtUnits;

  /**
   * Only assigns the eight views and the root; it is private, so bind's checks cannot be bypassed.
   */
  private FragmentGmUnlockTaskGroupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgTeamImage, @NonNull LinearLayout llScoreZone,
      @NonNull ListView taskGroupList, @NonNull TextView txtLastSeen, @NonNull TextView txtScore,
      @NonNull TextView txtTeamName, @NonNull TextView txtTeamPin, @NonNull TextView txtUnits) {
    this.rootView = rootView;
    this.imgTeamImage = imgTeamImage;
    this.llScoreZone = llScoreZone;
    this.taskGroupList = taskGroupList;
    this.txtLastSeen = txtLastSeen;
    this.txtScore = txtScore;
    this.txtTeamName = txtTeamName;
    this.txtTeamPin = txtTeamPin;
    this.txtUnits = txtUnits;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGmUnlockTaskGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without layout parameters from a container and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGmUnlockTaskGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false; the addView below attaches the root when asked, and it
    // throws NullPointerException if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.fragment_gm_unlock_task_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGmUnlockTaskGroupBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Breaking out of this block skips the return; for example, a missing txtScore leaves id at
    // R.id.txtScore, and the last three lookups never run.
    missingId: {
      id = R.id.imgTeamImage;
      ImageView imgTeamImage = ViewBindings.findChildViewById(rootView, id);
      if (imgTeamImage == null) {
        break missingId;
      }

      id = R.id.llScoreZone;
      LinearLayout llScoreZone = ViewBindings.findChildViewById(rootView, id);
      if (llScoreZone == null) {
        break missingId;
      }

      id = R.id.taskGroupList;
      // The ListView is only found here; no adapter or listener is set on it during binding.
      ListView taskGroupList = ViewBindings.findChildViewById(rootView, id);
      if (taskGroupList == null) {
        break missingId;
      }

      id = R.id.txtLastSeen;
      TextView txtLastSeen = ViewBindings.findChildViewById(rootView, id);
      if (txtLastSeen == null) {
        break missingId;
      }

      id = R.id.txtScore;
      TextView txtScore = ViewBindings.findChildViewById(rootView, id);
      if (txtScore == null) {
        break missingId;
      }

      id = R.id.txtTeamName;
      TextView txtTeamName = ViewBindings.findChildViewById(rootView, id);
      if (txtTeamName == null) {
        break missingId;
      }

      id = R.id.txtTeamPin;
      TextView txtTeamPin = ViewBindings.findChildViewById(rootView, id);
      if (txtTeamPin == null) {
        break missingId;
      }

      id = R.id.txtUnits;
      TextView txtUnits = ViewBindings.findChildViewById(rootView, id);
      if (txtUnits == null) {
        break missingId;
      }

      // Runs once all eight children are found; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new FragmentGmUnlockTaskGroupBinding((LinearLayout) rootView, imgTeamImage,
          llScoreZone, taskGroupList, txtLastSeen, txtScore, txtTeamName, txtTeamPin, txtUnits);
    }
    // Converts the failed numeric id into its full resource name for the message;
    // Resources.NotFoundException is thrown instead if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

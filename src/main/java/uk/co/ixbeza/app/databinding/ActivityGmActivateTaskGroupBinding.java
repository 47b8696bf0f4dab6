/*
 * Gives typed, non-null references to the views of the activity_gm_activate_task_group layout. The
 * inflate overloads build the view tree and pass its root to bind. bind looks up each required
 * child by ID in the order written and only then calls the private constructor. A missing child
 * stops bind at the first failed lookup with an exception, so a half-filled binding is never
 * returned.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityGmActivateTaskGroupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView activatingInstructions;

  @NonNull
  public final LinearLayout allTeams;

  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final Button cancel;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CheckBox individualTeams;

  @NonNull
  public final ListView middle;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView selectedTick;

  @NonNull
  public final Button share;

  /**
   * Reached only from bind, after every lookup has returned a non-null view.
   */
  private ActivityGmActivateTaskGroupBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView activatingInstructions, @NonNull LinearLayout allTeams,
      @NonNull RelativeLayout background, @NonNull Button cancel, @NonNull LinearLayout controls,
      @NonNull ImageView image, @NonNull CheckBox individualTeams, @NonNull ListView middle,
      @NonNull TextView name, @NonNull ImageView selectedTick, @NonNull Button share) {
    this.rootView = rootView;
    this.activatingInstructions = activatingInstructions;
    this.allTeams = allTeams;
    this.background = background;
    this.cancel = cancel;
    this.controls = controls;
    this.image = image;
    this.individualTeams = individualTeams;
    this.middle = middle;
    this.name = name;
    this.selectedTick = selectedTick;
    this.share = share;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGmActivateTaskGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without layout parameters from a container and
    // is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGmActivateTaskGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root rather than the parent,
    // which is what bind needs. The parent only supplies suitable layout parameters, and attaching
    // happens below. attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.activity_gm_activate_task_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGmActivateTaskGroupBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up, so after a break it names the child that was missing.
    int id;
    missingId: {
      id = R.id.activatingInstructions;
      // findChildViewById searches below the root for a view with this ID. It returns null when
      // none is found, which breaks out of the block.
      TextView activatingInstructions = ViewBindings.findChildViewById(rootView, id);
      if (activatingInstructions == null) {
        break missingId;
      }

      id = R.id.allTeams;
      LinearLayout allTeams = ViewBindings.findChildViewById(rootView, id);
      if (allTeams == null) {
        break missingId;
      }

      // A cast, not a lookup: a root that is not a RelativeLayout throws ClassCastException here,
      // and id keeps its previous value.
      RelativeLayout background = (RelativeLayout) rootView;

      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.individualTeams;
      CheckBox individualTeams = ViewBindings.findChildViewById(rootView, id);
      if (individualTeams == null) {
        break missingId;
      }

      id = R.id.middle;
      ListView middle = ViewBindings.findChildViewById(rootView, id);
      if (middle == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.selected_tick;
      ImageView selectedTick = ViewBindings.findChildViewById(rootView, id);
      if (selectedTick == null) {
        break missingId;
      }

      id = R.id.share;
      Button share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      return new ActivityGmActivateTaskGroupBinding((RelativeLayout) rootView,
          activatingInstructions, allTeams, background, cancel, controls, image, individualTeams,
          middle, name, selectedTick, share);
    }
    // Example: if activatingInstructions and allTeams are found but cancel is not, id still holds
    // R.id.cancel. The message then ends with the resource name whose entry is cancel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

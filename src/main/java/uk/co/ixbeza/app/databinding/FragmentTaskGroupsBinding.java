/*
 * Binds the task groups layout, the largest here with eleven required children under a
 * ConstraintLayout root. inflate builds the tree from R.layout.fragment_task_groups and passes it
 * to bind. bind looks up the children in a fixed order and either builds the binding through the
 * private constructor or throws a NullPointerException naming the first missing id. An instance
 * keeps direct references to every view for as long as it is held, and instances share nothing.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/**
 * getRoot returns the ConstraintLayout root that bind cast and stored. The public fields give
 * direct, non-null access to each child.
 */
public final class FragmentTaskGroupsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The ids child_fragment_container and title also appear in the settings layout. R ids are
   * app-wide, so both bindings look up the same integer, each within its own tree.
   */
  @NonNull
  public final FrameLayout childFragmentContainer;

  /**
   * Typed as plain View, so any view class under first_group_bkgd is accepted; the other ten
   * fields need their exact class or a subclass.
   */
  @NonNull
  public final View firstGroupBkgd;

  @NonNull
  public final Button joinButton;

  @NonNull
  public final ImageView liveImageView;

  @NonNull
  public final TextView liveTextView;

  @NonNull
  public final RelativeLayout liveView;

  /**
   * Typed as ExpandableListView, so a plain ListView under lvTasks fails the assignment with
   * ClassCastException.
   */
  @NonNull
  public final ExpandableListView lvTasks;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final LinearLayout taskGroupParent;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView txtNoTasks;

  private FragmentTaskGroupsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout childFragmentContainer, @NonNull View firstGroupBkgd,
      @NonNull Button joinButton, @NonNull ImageView liveImageView, @NonNull TextView liveTextView,
      @NonNull RelativeLayout liveView, @NonNull ExpandableListView lvTasks,
      @NonNull Button skipButton, @NonNull LinearLayout taskGroupParent, @NonNull TextView title,
      @NonNull TextView txtNoTasks) {
    this.rootView = rootView;
    this.childFragmentContainer = childFragmentContainer;
    this.firstGroupBkgd = firstGroupBkgd;
    this.joinButton = joinButton;
    this.liveImageView = liveImageView;
    this.liveTextView = liveTextView;
    this.liveView = liveView;
    this.lvTasks = lvTasks;
    this.skipButton = skipButton;
    this.taskGroupParent = taskGroupParent;
    this.title = title;
    this.txtNoTasks = txtNoTasks;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTaskGroupsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the root stays detached and gets
    // no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTaskGroupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here affects only layout params. A true attachToParent adds the root on the
    // next line, and then a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_task_groups, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTaskGroupsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported in the exception below.
    int id;
    // Eleven lookups run in declaration order. If lvTasks and txtNoTasks are both missing, the
    // first six succeed, the block exits at lvTasks, and the message names only R.id.lvTasks.
    missingId: {
      id = R.id.child_fragment_container;
      FrameLayout childFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (childFragmentContainer == null) {
        break missingId;
      }

      id = R.id.first_group_bkgd;
      View firstGroupBkgd = ViewBindings.findChildViewById(rootView, id);
      if (firstGroupBkgd == null) {
        break missingId;
      }

      id = R.id.joinButton;
      Button joinButton = ViewBindings.findChildViewById(rootView, id);
      if (joinButton == null) {
        break missingId;
      }

      id = R.id.liveImageView;
      ImageView liveImageView = ViewBindings.findChildViewById(rootView, id);
      if (liveImageView == null) {
        break missingId;
      }

      id = R.id.liveTextView;
      TextView liveTextView = ViewBindings.findChildViewById(rootView, id);
      if (liveTextView == null) {
        break missingId;
      }

      id = R.id.liveView;
      RelativeLayout liveView = ViewBindings.findChildViewById(rootView, id);
      if (liveView == null) {
        break missingId;
      }

      id = R.id.lvTasks;
      ExpandableListView lvTasks = ViewBindings.findChildViewById(rootView, id);
      if (lvTasks == null) {
        break missingId;
      }

      id = R.id.skipButton;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.taskGroupParent;
      LinearLayout taskGroupParent = ViewBindings.findChildViewById(rootView, id);
      if (taskGroupParent == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return below means all eleven children were
      // found.
      id = R.id.txtNoTasks;
      TextView txtNoTasks = ViewBindings.findChildViewById(rootView, id);
      if (txtNoTasks == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root. A layout with any other root class throws
      // ClassCastException here rather than the missing-view error.
      return new FragmentTaskGroupsBinding((ConstraintLayout) rootView, childFragmentContainer,
          firstGroupBkgd, joinButton, liveImageView, liveTextView, liveView, lvTasks, skipButton,
          taskGroupParent, title, txtNoTasks);
    }
    // Names the view, for example "uk.co.ixbeza.app:id/lvTasks".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the task codes layout, which holds a dismiss button and a ListView under a
 * ConstraintLayout root. inflate builds the tree from R.layout.fragment_task_codes and hands its
 * root to bind, which finds both children by id and then calls the private constructor, or throws
 * for the first one missing.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/**
 * The binding only holds references; it sets no adapter or listener on taskListView.
 */
public final class FragmentTaskCodesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final ListView taskListView;

  private FragmentTaskCodesBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button dismissButton, @NonNull ListView taskListView) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.taskListView = taskListView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTaskCodesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTaskCodesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater itself; a true attachToParent adds the root below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_task_codes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTaskCodesBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported in the exception below.
    int id;
    // If dismissButton is missing, the block exits before taskListView is looked up, so only
    // R.id.dismissButton is reported, even when both views are absent.
    missingId: {
      id = R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.taskListView;
      ListView taskListView = ViewBindings.findChildViewById(rootView, id);
      if (taskListView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other class throws ClassCastException here after
      // both lookups succeeded.
      return new FragmentTaskCodesBinding((ConstraintLayout) rootView, dismissButton, taskListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

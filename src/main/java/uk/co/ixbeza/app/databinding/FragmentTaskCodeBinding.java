/*
 * Binds the task code layout: two buttons and two text views under a ConstraintLayout root.
 * inflate builds the tree from R.layout.fragment_task_code and passes its root to bind. bind looks
 * up the four children in a fixed order and either builds the binding through the private
 * constructor or throws for the first id it cannot find.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/**
 * Fields are public and final, so callers read views directly, and a binding always points at the
 * same tree it was built from.
 */
public final class FragmentTaskCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final TextView firstCode;

  @NonNull
  public final TextView taskCodeInfo;

  private FragmentTaskCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button continueButton, @NonNull Button dismissButton, @NonNull TextView firstCode,
      @NonNull TextView taskCodeInfo) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.dismissButton = dismissButton;
    this.firstCode = firstCode;
    this.taskCodeInfo = taskCodeInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTaskCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes a null parent, so the root is never attached and gets no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTaskCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_task_code, parent, false);
    // Attaching is done by hand after inflating, which makes a null parent with attachToParent
    // true throw NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTaskCodeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported in the exception below.
    int id;
    // With four lookups, if only taskCodeInfo is missing, the first three succeed and id holds
    // R.id.taskCodeInfo when the block is left.
    missingId: {
      id = R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.firstCode;
      TextView firstCode = ViewBindings.findChildViewById(rootView, id);
      if (firstCode == null) {
        break missingId;
      }

      id = R.id.taskCodeInfo;
      TextView taskCodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (taskCodeInfo == null) {
        break missingId;
      }

      // Reached only when all four views were found; the root must also be a ConstraintLayout, or
      // the cast throws ClassCastException.
      return new FragmentTaskCodeBinding((ConstraintLayout) rootView, continueButton, dismissButton,
          firstCode, taskCodeInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the task_code_list_item layout: a ConstraintLayout root holding three TextViews,
 * codePrefixTv, codeTv and taskName. Both inflate overloads end in bind, which finds them in that
 * order. It returns a binding with all three, or throws a NullPointerException naming the first
 * one absent.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class TaskCodeListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView codePrefixTv;

  @NonNull
  public final TextView codeTv;

  @NonNull
  public final TextView taskName;

  private TaskCodeListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView codePrefixTv, @NonNull TextView codeTv, @NonNull TextView taskName) {
    this.rootView = rootView;
    this.codePrefixTv = codePrefixTv;
    this.codeTv = codeTv;
    this.taskName = taskName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskCodeListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskCodeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the layout's root rather than the parent; attaching,
    // when asked, is done by the addView that follows.
    View root = inflater.inflate(R.layout.task_code_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskCodeListItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    // The order is codePrefixTv, codeTv, taskName. For example, if only codeTv is absent, the
    // first check passes, the second breaks with id set to codeTv, and taskName is never searched.
    missingId: {
      id = R.id.codePrefixTv;
      TextView codePrefixTv = ViewBindings.findChildViewById(rootView, id);
      if (codePrefixTv == null) {
        break missingId;
      }

      id = R.id.codeTv;
      TextView codeTv = ViewBindings.findChildViewById(rootView, id);
      if (codeTv == null) {
        break missingId;
      }

      id = R.id.taskName;
      TextView taskName = ViewBindings.findChildViewById(rootView, id);
      if (taskName == null) {
        break missingId;
      }

      // Reached only when all three text views were found; a root that is not a ConstraintLayout
      // fails here with ClassCastException.
      return new TaskCodeListItemBinding((ConstraintLayout) rootView, codePrefixTv, codeTv,
          taskName);
    }
    // getResourceName turns the failing numeric id into its package:type/entry form, so the
    // message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

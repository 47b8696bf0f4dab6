/*
 * Binds the unlock task group item layout: a FrameLayout root with two Buttons and a TextView.
 * inflate builds the tree, adds it to the parent only on request, and passes it to bind. bind
 * finds the three children in a fixed order and fails on the first one missing.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/**
 * ViewBinding for {@code res/layout/unlock_task_group_item.xml}.
 */
public final class UnlockTaskGroupItemBinding implements ViewBinding {
    /**
     * Returned from getRoot; bind's cast requires the layout's root to be a FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button activateTaskGroup;

    @NonNull
    public final TextView taskGroupName;

    @NonNull
    public final Button unlockTaskGroup;

    /**
     * Private; bind is the only caller, so an instance always has all three views.
     */
    private UnlockTaskGroupItemBinding(@NonNull FrameLayout rootView,
            @NonNull Button activateTaskGroup,
            @NonNull TextView taskGroupName,
            @NonNull Button unlockTaskGroup) {
        this.rootView = rootView;
        this.activateTaskGroup = activateTaskGroup;
        this.taskGroupName = taskGroupName;
        this.unlockTaskGroup = unlockTaskGroup;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UnlockTaskGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Leaves the row unattached and inflates with no parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UnlockTaskGroupItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done by hand after inflation so root stays the item view; a true
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.unlock_task_group_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UnlockTaskGroupItemBinding bind(@NonNull View rootView) {
        // Tracks the id being looked up, so the exception can name whichever one was missing.
        int id;
        // The return at the end is reached only if no lookup breaks out; the first null lookup
        // goes to the throw.
        missingId: {
            id = R.id.activateTaskGroup;
            Button activateTaskGroup = ViewBindings.findChildViewById(rootView, id);
            if (activateTaskGroup == null) {
                break missingId;
            }

            id = R.id.taskGroupName;
            TextView taskGroupName = ViewBindings.findChildViewById(rootView, id);
            if (taskGroupName == null) {
                break missingId;
            }

            id = R.id.unlockTaskGroup;
            Button unlockTaskGroup = ViewBindings.findChildViewById(rootView, id);
            if (unlockTaskGroup == null) {
                break missingId;
            }

            return new UnlockTaskGroupItemBinding((FrameLayout) rootView, activateTaskGroup, taskGroupName,
                    unlockTaskGroup);
        }
        // The message carries the resource name of the missing id rather than its integer value.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

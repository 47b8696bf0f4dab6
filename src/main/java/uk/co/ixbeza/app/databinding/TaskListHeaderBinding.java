/*
 * Wraps an inflated task list header layout and holds typed references to its seven child views,
 * so callers don't have to look each one up by id. The inflate overloads create the view tree,
 * optionally add it to a parent, and always finish in bind. bind looks up each child in a fixed
 * order and builds the binding only when every child is present. Otherwise it throws and names the
 * first id it could not find.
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

/**
 * ViewBinding for {@code res/layout/task_list_header.xml}.
 */
public final class TaskListHeaderBinding implements ViewBinding {
    /**
     * The inflated root; bind casts it to RelativeLayout, so a layout whose root is another type
     * fails there with a ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView imgDropdown;

    @NonNull
    public final ImageView imgLock;

    @NonNull
    public final ImageView imgVisibility;

    @NonNull
    public final TextView lblListHeader;

    @NonNull
    public final RelativeLayout rlLozenge;

    @NonNull
    public final TextView txtLozenge;

    @NonNull
    public final TextView txtTaskGroupPoints;

    /**
     * Only bind calls this, and only after every lookup returned a view, so none of the public
     * fields can be null.
     */
    private TaskListHeaderBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView imgDropdown,
            @NonNull ImageView imgLock,
            @NonNull ImageView imgVisibility,
            @NonNull TextView lblListHeader,
            @NonNull RelativeLayout rlLozenge,
            @NonNull TextView txtLozenge,
            @NonNull TextView txtTaskGroupPoints) {
        this.rootView = rootView;
        this.imgDropdown = imgDropdown;
        this.imgLock = imgLock;
        this.imgVisibility = imgVisibility;
        this.lblListHeader = lblListHeader;
        this.rlLozenge = rlLozenge;
        this.txtLozenge = txtLozenge;
        this.txtTaskGroupPoints = txtTaskGroupPoints;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TaskListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root's layout parameters are not generated from a parent, and
        // the view is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TaskListHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so that the root returned is the inflated layout and not the
        // parent; the optional addView does the attaching. If attachToParent is true, parent must
        // be non-null, because addView is called on it.
        View root = inflater.inflate(R.layout.task_list_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TaskListHeaderBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so the throw after the block can name the view
        // that was missing.
        int id;
        // Each failed lookup breaks out of this labelled block; only the final return leaves it
        // any other way, so the throw below runs exactly when some child is missing.
        missingId: {
            id = R.id.imgDropdown;
            ImageView imgDropdown = ViewBindings.findChildViewById(rootView, id);
            if (imgDropdown == null) {
                break missingId;
            }

            id = R.id.imgLock;
            ImageView imgLock = ViewBindings.findChildViewById(rootView, id);
            if (imgLock == null) {
                break missingId;
            }

            id = R.id.imgVisibility;
            ImageView imgVisibility = ViewBindings.findChildViewById(rootView, id);
            if (imgVisibility == null) {
                break missingId;
            }

            id = R.id.lblListHeader;
            TextView lblListHeader = ViewBindings.findChildViewById(rootView, id);
            if (lblListHeader == null) {
                break missingId;
            }

            id = R.id.rlLozenge;
            RelativeLayout rlLozenge = ViewBindings.findChildViewById(rootView, id);
            if (rlLozenge == null) {
                break missingId;
            }

            id = R.id.txtLozenge;
            TextView txtLozenge = ViewBindings.findChildViewById(rootView, id);
            if (txtLozenge == null) {
                break missingId;
            }

            id = R.id.txtTaskGroupPoints;
            TextView txtTaskGroupPoints = ViewBindings.findChildViewById(rootView, id);
            if (txtTaskGroupPoints == null) {
                break missingId;
            }

            return new TaskListHeaderBinding((RelativeLayout) rootView, imgDropdown, imgLock, imgVisibility,
                    lblListHeader, rlLozenge, txtLozenge, txtTaskGroupPoints);
        }
        // getResourceName turns the numeric id into its resource name, so the message says which
        // view is missing rather than giving a bare integer.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

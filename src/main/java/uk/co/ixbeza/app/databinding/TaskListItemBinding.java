/*
 * Binds the task list item layout: a RelativeLayout root with two ImageViews, a LinearLayout and a
 * TextView, held as final fields. inflate creates the tree, attaches it manually when asked, then
 * hands it to bind. bind checks each required child in turn, and the first one absent raises a
 * NullPointerException naming its id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/**
 * ViewBinding for {@code res/layout/task_list_item.xml}.
 */
public final class TaskListItemBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the view it is given to RelativeLayout, so the layout's root
     * must be one.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView imgTaksTypeIcon;

    @NonNull
    public final ImageView imgTaskStatus;

    @NonNull
    public final LinearLayout rlTaskStatus;

    @NonNull
    public final TextView txtTaskLabel;

    /**
     * Private, so every instance comes from bind with all four children already found.
     */
    private TaskListItemBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView imgTaksTypeIcon,
            @NonNull ImageView imgTaskStatus,
            @NonNull LinearLayout rlTaskStatus,
            @NonNull TextView txtTaskLabel) {
        this.rootView = rootView;
        this.imgTaksTypeIcon = imgTaksTypeIcon;
        this.imgTaskStatus = imgTaskStatus;
        this.rlTaskStatus = rlTaskStatus;
        this.txtTaskLabel = txtTaskLabel;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TaskListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TaskListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here, which keeps root pointing at the inflated view; with
        // attachToParent true a null parent throws at addView.
        View root = inflater.inflate(R.layout.task_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TaskListItemBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so after a break it still holds the id that was not found.
        int id;
        // Reaching the end of this block means all four lookups succeeded; any null lookup skips
        // to the throw after the block.
        missingId: {
            id = R.id.imgTaksTypeIcon;
            ImageView imgTaksTypeIcon = ViewBindings.findChildViewById(rootView, id);
            if (imgTaksTypeIcon == null) {
                break missingId;
            }

            id = R.id.imgTaskStatus;
            ImageView imgTaskStatus = ViewBindings.findChildViewById(rootView, id);
            if (imgTaskStatus == null) {
                break missingId;
            }

            id = R.id.rlTaskStatus;
            LinearLayout rlTaskStatus = ViewBindings.findChildViewById(rootView, id);
            if (rlTaskStatus == null) {
                break missingId;
            }

            id = R.id.txtTaskLabel;
            TextView txtTaskLabel = ViewBindings.findChildViewById(rootView, id);
            if (txtTaskLabel == null) {
                break missingId;
            }

            return new TaskListItemBinding((RelativeLayout) rootView, imgTaksTypeIcon, imgTaskStatus, rlTaskStatus,
                    txtTaskLabel);
        }
        // Converts the failing id to its resource name for the message; this needs rootView's
        // resources.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

/*
 * Binds the photo-wall layout under a ConstraintLayout root: a featured LinearLayout, two
 * RecyclerViews for featured items and tasks, and a FrameLayout modal container. inflate builds
 * R.layout.fragment_photo_wall and passes it to bind. bind looks up the four children in field
 * order and throws with the resource name of the first missing id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentPhotoWallBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout featuredLl;

    @NonNull
    public final RecyclerView featuredRv;

    @NonNull
    public final FrameLayout modalContainer;

    @NonNull
    public final RecyclerView tasksRv;

    private FragmentPhotoWallBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout featuredLl,
            @NonNull RecyclerView featuredRv, @NonNull FrameLayout modalContainer,
            @NonNull RecyclerView tasksRv) {
        this.rootView = rootView;
        this.featuredLl = featuredLl;
        this.featuredRv = featuredRv;
        this.modalContainer = modalContainer;
        this.tasksRv = tasksRv;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPhotoWallBinding inflate(@NonNull LayoutInflater inflater) {
        // Produces a detached root with no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPhotoWallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent only decides the root's layout params here; addView below attaches it and
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_photo_wall, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPhotoWallBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view, with its resource id left in id.
        int id;
        missingId: {
            id = R.id.featuredLl;
            // Lookups run featuredLl, featuredRv, modal_container, tasksRv; the first null ends
            // the search, so only that id is reported.
            LinearLayout featuredLl = ViewBindings.findChildViewById(rootView, id);
            if (featuredLl == null) {
                break missingId;
            }

            id = R.id.featuredRv;
            RecyclerView featuredRv = ViewBindings.findChildViewById(rootView, id);
            if (featuredRv == null) {
                break missingId;
            }

            // The id modal_container becomes the field modalContainer under view binding's
            // snake_case to camelCase mapping; error messages use the id form.
            id = R.id.modal_container;
            FrameLayout modalContainer = ViewBindings.findChildViewById(rootView, id);
            if (modalContainer == null) {
                break missingId;
            }

            id = R.id.tasksRv;
            // Both RecyclerViews are found by their own ids, so each is required independently of
            // the other.
            RecyclerView tasksRv = ViewBindings.findChildViewById(rootView, id);
            if (tasksRv == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException after
            // all four children were found.
            return new FragmentPhotoWallBinding((ConstraintLayout) rootView, featuredLl, featuredRv,
                    modalContainer, tasksRv);
        }
        // If featuredRv and tasksRv are both missing, the search stops at featuredRv, so the
        // message ends in id/featuredRv.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

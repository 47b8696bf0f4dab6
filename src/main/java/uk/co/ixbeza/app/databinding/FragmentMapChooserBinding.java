/*
 * Binds the map-chooser layout's RecyclerView and title TextView to final fields under a
 * LinearLayout root. inflate builds the tree from R.layout.fragment_map_chooser and passes it to
 * bind. bind finds mapList first and then title, and throws with the resource name of the first
 * one that is absent.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentMapChooserBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView mapList;

    @NonNull
    public final TextView title;

    private FragmentMapChooserBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView mapList,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.mapList = mapList;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMapChooserBinding inflate(@NonNull LayoutInflater inflater) {
        // Leaves the root detached with no container layout params; the caller attaches getRoot
        // later.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMapChooserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent only shapes the root's layout params here; attaching is done by addView below and
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_map_chooser, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMapChooserBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view, with its resource id left in id.
        int id;
        missingId: {
            id = R.id.mapList;
            // findChildViewById searches below rootView only; if mapList is absent, title is never
            // looked up.
            RecyclerView mapList = ViewBindings.findChildViewById(rootView, id);
            if (mapList == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root; a different root class throws
            // ClassCastException even though both children were found.
            return new FragmentMapChooserBinding((LinearLayout) rootView, mapList, title);
        }
        // id still holds the last id tried, so if only title is missing the message names
        // id/title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

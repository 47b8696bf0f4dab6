/*
 * Binds the video-media layout's play ImageButton under a LinearLayout root. inflate builds
 * R.layout.fragment_media_video and passes it to bind. bind either wraps both views or throws with
 * the resource name of the missing button id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentMediaVideoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton btnPlayVideo;

    private FragmentMediaVideoBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnPlayVideo) {
        this.rootView = rootView;
        this.btnPlayVideo = btnPlayVideo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMediaVideoBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates a detached tree with no container layout params; the caller attaches getRoot.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMediaVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent shapes only layout params; the root joins parent only through addView below,
        // which throws if parent is null and attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_media_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMediaVideoBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view, with its resource id left in id.
        int id;
        missingId: {
            id = R.id.btnPlayVideo;
            // The view must be an ImageButton or a subclass; another class throws
            // ClassCastException at this assignment.
            ImageButton btnPlayVideo = ViewBindings.findChildViewById(rootView, id);
            if (btnPlayVideo == null) {
                break missingId;
            }

            // A root that is not a LinearLayout fails this cast even when the button was found.
            return new FragmentMediaVideoBinding((LinearLayout) rootView, btnPlayVideo);
        }
        // The only id that can reach here is R.id.btnPlayVideo, so the message always names that
        // resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

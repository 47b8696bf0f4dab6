/*
 * Binds the single ImageView of the picture-media layout under a LinearLayout root. inflate builds
 * R.layout.fragment_media_picture and passes it to bind. bind either returns the holder or throws
 * with the resource name of the missing id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentMediaPictureBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Named imgQuesitonImage to match its layout id; renaming the id in the layout renames this
     * field and its R.id constant.
     */
    @NonNull
    public final ImageView imgQuesitonImage;

    private FragmentMediaPictureBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgQuesitonImage) {
        this.rootView = rootView;
        this.imgQuesitonImage = imgQuesitonImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMediaPictureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMediaPictureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Layout params come from parent when one is given; attaching is left to addView below,
        // which requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_media_picture, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMediaPictureBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view, with its resource id left in id.
        int id;
        missingId: {
            id = R.id.imgQuesitonImage;
            // The single required lookup; a null here skips straight to the exception.
            ImageView imgQuesitonImage = ViewBindings.findChildViewById(rootView, id);
            if (imgQuesitonImage == null) {
                break missingId;
            }

            // The root itself must be a LinearLayout, or this cast throws ClassCastException.
            return new FragmentMediaPictureBinding((LinearLayout) rootView, imgQuesitonImage);
        }
        // Only one id is checked, so when this line runs it always resolves R.id.imgQuesitonImage.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

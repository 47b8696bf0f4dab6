/*
 * Binds the tribe selection row layout: a ConstraintLayout root holding a plain View and a
 * TextView. inflate creates the tree and attaches it to the parent only when asked, then calls
 * bind. bind requires both children and throws with the missing id's resource name if either is
 * absent.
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

/**
 * ViewBinding for {@code res/layout/tribe_select_list_item.xml}.
 */
public final class TribeSelectListItemBinding implements ViewBinding {
    /**
     * Root of the row; bind casts it to ConstraintLayout, so a layout with another root type fails
     * at the cast.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed only as View, so callers get no widget-specific methods on it.
     */
    @NonNull
    public final View tribeColour;

    @NonNull
    public final TextView tribeName;

    /**
     * Reachable only through bind, which passes non-null children.
     */
    private TribeSelectListItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull View tribeColour,
            @NonNull TextView tribeName) {
        this.rootView = rootView;
        this.tribeColour = tribeColour;
        this.tribeName = tribeName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TribeSelectListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TribeSelectListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the return value is the row itself; attachToParent true
        // with a null parent throws at addView.
        View root = inflater.inflate(R.layout.tribe_select_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TribeSelectListItemBinding bind(@NonNull View rootView) {
        int id;
        // A null result from either lookup breaks out, leaving id set to that lookup's id for the
        // throw.
        missingId: {
            id = R.id.tribeColour;
            View tribeColour = ViewBindings.findChildViewById(rootView, id);
            if (tribeColour == null) {
                break missingId;
            }

            id = R.id.tribeName;
            TextView tribeName = ViewBindings.findChildViewById(rootView, id);
            if (tribeName == null) {
                break missingId;
            }

            return new TribeSelectListItemBinding((ConstraintLayout) rootView, tribeColour, tribeName);
        }
        // Reports the first missing child by resource name, using the resources of the view that
        // was passed in.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}

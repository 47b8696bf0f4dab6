/*
 * Holds typed references to the thirteen views of the live-prompt layout so that callers avoid
 * repeated id lookups. Both inflate overloads build the tree from R.layout.fragment_live_prompt
 * and hand it to bind. bind looks up each child by id in a fixed order and either builds the
 * holder or throws an exception that names the first id it could not find. getRoot returns the
 * root RelativeLayout for callers to attach or return.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentLivePromptBinding implements ViewBinding {
    /**
     * Root of the bound tree, reachable only through getRoot; it is typed RelativeLayout because
     * bind casts the view it receives to that class.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnOkay;

    @NonNull
    public final LinearLayout controls;

    @NonNull
    public final TextView getReadyHeader;

    @NonNull
    public final TextView getReadySubtitle;

    @NonNull
    public final TextView header;

    @NonNull
    public final TextView liveTaskTypeLabel;

    @NonNull
    public final RelativeLayout liveTaskTypeView;

    @NonNull
    public final LinearLayout playerListView;

    @NonNull
    public final TextView playersHeaderLabel;

    @NonNull
    public final LinearLayout splitterHairline;

    @NonNull
    public final TextView txtSeconds;

    @NonNull
    public final TextView txtSecondsValue;

    /**
     * Private, so every instance comes from bind, which has already checked that each argument is
     * non-null before calling this.
     */
    private FragmentLivePromptBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
            @NonNull Button btnOkay, @NonNull LinearLayout controls, @NonNull TextView getReadyHeader,
            @NonNull TextView getReadySubtitle, @NonNull TextView header, @NonNull TextView liveTaskTypeLabel,
            @NonNull RelativeLayout liveTaskTypeView, @NonNull LinearLayout playerListView,
            @NonNull TextView playersHeaderLabel, @NonNull LinearLayout splitterHairline,
            @NonNull TextView txtSeconds, @NonNull TextView txtSecondsValue) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnOkay = btnOkay;
        this.controls = controls;
        this.getReadyHeader = getReadyHeader;
        this.getReadySubtitle = getReadySubtitle;
        this.header = header;
        this.liveTaskTypeLabel = liveTaskTypeLabel;
        this.liveTaskTypeView = liveTaskTypeView;
        this.playerListView = playerListView;
        this.playersHeaderLabel = playersHeaderLabel;
        this.splitterHairline = splitterHairline;
        this.txtSeconds = txtSeconds;
        this.txtSecondsValue = txtSecondsValue;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root gets no layout params from a container and stays detached, so the
     * caller must add getRoot to a hierarchy itself.
     */
    @NonNull
    public static FragmentLivePromptBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLivePromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is passed so the root's layout attributes are read as that container's
        // LayoutParams, but attaching is always false here; addView below attaches instead, so
        // bind gets the same root view in both cases.
        View root = inflater.inflate(R.layout.fragment_live_prompt, parent, false);
        // attachToParent true needs a non-null parent; with null and true, addView is called on
        // null and throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts a tree already inflated from this layout and checks ids in field order, btnCancel
     * first and txtSecondsValue last, so a layout lacking several views reports only the earliest
     * one.
     */
    @NonNull
    public static FragmentLivePromptBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view, with its resource id left in id.
        int id;
        missingId: {
            id = R.id.btnCancel;
            // findChildViewById searches only the descendants of rootView and returns null when
            // rootView is not a ViewGroup, so a leaf view fails at this first check.
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnOkay;
            Button btnOkay = ViewBindings.findChildViewById(rootView, id);
            if (btnOkay == null) {
                break missingId;
            }

            id = R.id.controls;
            LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
            if (controls == null) {
                break missingId;
            }

            id = R.id.getReadyHeader;
            TextView getReadyHeader = ViewBindings.findChildViewById(rootView, id);
            if (getReadyHeader == null) {
                break missingId;
            }

            id = R.id.getReadySubtitle;
            TextView getReadySubtitle = ViewBindings.findChildViewById(rootView, id);
            if (getReadySubtitle == null) {
                break missingId;
            }

            id = R.id.header;
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.liveTaskTypeLabel;
            TextView liveTaskTypeLabel = ViewBindings.findChildViewById(rootView, id);
            if (liveTaskTypeLabel == null) {
                break missingId;
            }

            id = R.id.liveTaskTypeView;
            RelativeLayout liveTaskTypeView = ViewBindings.findChildViewById(rootView, id);
            if (liveTaskTypeView == null) {
                break missingId;
            }

            id = R.id.playerListView;
            LinearLayout playerListView = ViewBindings.findChildViewById(rootView, id);
            if (playerListView == null) {
                break missingId;
            }

            id = R.id.playersHeaderLabel;
            TextView playersHeaderLabel = ViewBindings.findChildViewById(rootView, id);
            if (playersHeaderLabel == null) {
                break missingId;
            }

            id = R.id.splitter_hairline;
            LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
            if (splitterHairline == null) {
                break missingId;
            }

            id = R.id.txtSeconds;
            TextView txtSeconds = ViewBindings.findChildViewById(rootView, id);
            if (txtSeconds == null) {
                break missingId;
            }

            id = R.id.txtSecondsValue;
            TextView txtSecondsValue = ViewBindings.findChildViewById(rootView, id);
            if (txtSecondsValue == null) {
                break missingId;
            }

            // Runs only after all thirteen lookups succeed; the root must be a RelativeLayout, or
            // this cast throws ClassCastException.
            return new FragmentLivePromptBinding((RelativeLayout) rootView, btnCancel, btnOkay, controls,
                    getReadyHeader, getReadySubtitle, header, liveTaskTypeLabel, liveTaskTypeView, playerListView,
                    playersHeaderLabel, splitterHairline, txtSeconds, txtSecondsValue);
        }
        // Turns the saved id into its full resource name; for example, a layout with everything
        // except txtSeconds stops at that check and the name ends in id/txtSeconds.
        String missingId = rootView.getResources().getResourceName(id);
        // Unchecked, so it also escapes from both inflate overloads; views found before the
        // missing one are discarded.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the message-list layout's views under a LinearLayout root: a filter ToggleButton, an
 * empty-state TextView, two ListViews, a new-message ImageView and a title inside its
 * ConstraintLayout container. inflate builds R.layout.fragment_message_list and passes it to bind.
 * bind looks up children in field order and throws with the first missing id's resource name.
 * messageListParent is not looked up at all; it is the root view itself, so it and getRoot return
 * the same object.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentMessageListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ToggleButton btnToggleMessagesFilter;

    @NonNull
    public final TextView empty;

    @NonNull
    public final ListView managerMessagesList;

    /**
     * Same object as rootView; it is exposed publicly under the layout's name for the root, while
     * rootView stays private.
     */
    @NonNull
    public final LinearLayout messageListParent;

    @NonNull
    public final ListView messagesList;

    @NonNull
    public final ImageView newMessage;

    @NonNull
    public final TextView title;

    @NonNull
    public final ConstraintLayout titleContainer;

    private FragmentMessageListBinding(@NonNull LinearLayout rootView,
            @NonNull ToggleButton btnToggleMessagesFilter, @NonNull TextView empty,
            @NonNull ListView managerMessagesList, @NonNull LinearLayout messageListParent,
            @NonNull ListView messagesList, @NonNull ImageView newMessage, @NonNull TextView title,
            @NonNull ConstraintLayout titleContainer) {
        this.rootView = rootView;
        this.btnToggleMessagesFilter = btnToggleMessagesFilter;
        this.empty = empty;
        this.managerMessagesList = managerMessagesList;
        this.messageListParent = messageListParent;
        this.messagesList = messagesList;
        this.newMessage = newMessage;
        this.title = title;
        this.titleContainer = titleContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMessageListBinding inflate(@NonNull LayoutInflater inflater) {
        // Leaves the root detached, without container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMessageListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent gives only layout params; addView below attaches the root and needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_message_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMessageListBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view, with its resource id left in id.
        int id;
        missingId: {
            // Checks run in field order, so when several views are missing the message names the
            // earliest one, for example btnToggleMessagesFilter before empty.
            id = R.id.btnToggleMessagesFilter;
            ToggleButton btnToggleMessagesFilter = ViewBindings.findChildViewById(rootView, id);
            if (btnToggleMessagesFilter == null) {
                break missingId;
            }

            id = R.id.empty;
            TextView empty = ViewBindings.findChildViewById(rootView, id);
            if (empty == null) {
                break missingId;
            }

            id = R.id.managerMessagesList;
            // Both ListViews are looked up separately, so a layout with one list but not the other
            // still fails at the absent id.
            ListView managerMessagesList = ViewBindings.findChildViewById(rootView, id);
            if (managerMessagesList == null) {
                break missingId;
            }

            // The root carries this id, and findChildViewById searches only below the root, so the
            // root is cast directly; this cast throws ClassCastException if the root is not a
            // LinearLayout, before the remaining lookups run.
            LinearLayout messageListParent = (LinearLayout) rootView;

            id = R.id.messagesList;
            ListView messagesList = ViewBindings.findChildViewById(rootView, id);
            if (messagesList == null) {
                break missingId;
            }

            id = R.id.newMessage;
            ImageView newMessage = ViewBindings.findChildViewById(rootView, id);
            if (newMessage == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.titleContainer;
            // titleContainer is found by its own id, so title and titleContainer are each
            // required, whatever their nesting.
            ConstraintLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
            if (titleContainer == null) {
                break missingId;
            }

            // The root is cast to LinearLayout again for rootView; it is the same object as
            // messageListParent.
            return new FragmentMessageListBinding((LinearLayout) rootView, btnToggleMessagesFilter, empty,
                    managerMessagesList, messageListParent, messagesList, newMessage, title, titleContainer);
        }
        // id is not updated by the root cast, so a missing messagesList reports id/messagesList
        // and not the root.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

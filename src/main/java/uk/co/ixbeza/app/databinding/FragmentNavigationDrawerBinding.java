/*
 * Binds the navigation-drawer layout under a RelativeLayout root: the drawer ListView, the main
 * content LinearLayout and a side panel with its FrameLayout content area. inflate builds
 * R.layout.fragment_navigation_drawer and passes it to bind. bind looks up the four children in
 * field order and throws with the resource name of the first one that is missing.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentNavigationDrawerBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ListView navDrawerList;

    @NonNull
    public final LinearLayout navMainContent;

    @NonNull
    public final LinearLayout sidePanel;

    @NonNull
    public final FrameLayout sidePanelContent;

    private FragmentNavigationDrawerBinding(@NonNull RelativeLayout rootView,
            @NonNull ListView navDrawerList, @NonNull LinearLayout navMainContent,
            @NonNull LinearLayout sidePanel, @NonNull FrameLayout sidePanelContent) {
        this.rootView = rootView;
        this.navDrawerList = navDrawerList;
        this.navMainContent = navMainContent;
        this.sidePanel = sidePanel;
        this.sidePanelContent = sidePanelContent;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the caller must place getRoot in a hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only; attaching happens through addView below and requires
        // a non-null parent.
        View root = inflater.inflate(R.layout.fragment_navigation_drawer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentNavigationDrawerBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view, with its resource id left in id.
        int id;
        missingId: {
            // The layout id is snake_case while the field is camelCase; view binding maps
            // nav_drawer_list to navDrawerList, so a missing-view message shows nav_drawer_list,
            // not the field name.
            id = R.id.nav_drawer_list;
            ListView navDrawerList = ViewBindings.findChildViewById(rootView, id);
            if (navDrawerList == null) {
                break missingId;
            }

            id = R.id.navMainContent;
            LinearLayout navMainContent = ViewBindings.findChildViewById(rootView, id);
            if (navMainContent == null) {
                break missingId;
            }

            id = R.id.sidePanel;
            // sidePanel and sidePanelContent are looked up separately from the root, so both ids
            // are required even if one sits inside the other.
            LinearLayout sidePanel = ViewBindings.findChildViewById(rootView, id);
            if (sidePanel == null) {
                break missingId;
            }

            id = R.id.sidePanelContent;
            FrameLayout sidePanelContent = ViewBindings.findChildViewById(rootView, id);
            if (sidePanelContent == null) {
                break missingId;
            }

            // Reached only when all four lookups succeed; the root must be a RelativeLayout, or
            // this cast throws ClassCastException.
            return new FragmentNavigationDrawerBinding((RelativeLayout) rootView, navDrawerList,
                    navMainContent, sidePanel, sidePanelContent);
        }
        // For example, a layout lacking only sidePanelContent passes three checks and fails here
        // with a name ending in id/sidePanelContent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

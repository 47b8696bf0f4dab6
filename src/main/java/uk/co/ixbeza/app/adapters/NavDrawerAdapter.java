/*
 * Builds the rows of a navigation drawer list from NavigationItem entries. Each row keeps a
 * NavViewHolder on its view so it can be reused. The constructor asks TaskManager for the current
 * map's task count through a callback and looks up the map's licensee map. getView reads both
 * values, plus the current route and player from GameManager, to pick each row's title, counters
 * and unlock badge. itemChecked marks at most one item as selected and rebinds every row. The two
 * update methods only refresh the cached count and map, so rows show the new values the next time
 * they are bound.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskManager;
import uk.co.ixbeza.app.utils.StringTranslator;

public class NavDrawerAdapter extends ArrayAdapter<NavDrawerAdapter.NavigationItem> {

    /**
     * The same list handed to the ArrayAdapter superclass; getView and itemChecked read and change
     * its entries directly.
     */
    final ArrayList<NavigationItem> items;
    /**
     * Position value for itemChecked meaning that no row is selected.
     */
    public static final int CLEAR_CHECKED = -1;
    final GameManager gameManager;
    /**
     * Latest task count for the current map, written by the TaskManager callback and read on every
     * bind. It starts at 0, so the task and red counters stay hidden until a positive count
     * arrives.
     */
    final AtomicInteger taskCount;
    /**
     * Cached map for the current server id, used only for the maps row title; when it is null,
     * that row falls back to the external map name.
     */
    LicenseeMap licenseeMap;

    public NavDrawerAdapter(Context context, int rowLayoutResourceId, ArrayList<NavigationItem> items) {
        super(context, rowLayoutResourceId, items);

        gameManager = GameManager.getInstance(context);
        taskCount = new AtomicInteger(0);
        TaskManager.getTaskCountForMap(context, gameManager.getCurrentMapServerId(), new TaskManager.TaskCountCallback() {
            @Override
            public void onTaskCountComputed(int taskCountInt) {
                taskCount.set(taskCountInt);
            }
        });
        licenseeMap = gameManager.getLicenseeMapForServerId(gameManager.getCurrentMapServerId());
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView = convertView;

        if(items == null)
            return resultView;

        NavigationItem menuItem = items.get(position);

        NavViewHolder navViewHolder;
        // A recycled view that is a LinearLayout is not reused, and a new row is inflated with a
        // new holder. Any other recycled view is expected to carry a NavViewHolder under the
        // R.id.view tag.
        if(resultView == null || resultView instanceof LinearLayout) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resultView = inflater.inflate(R.layout.nav_drawer_item, parent, false);

            navViewHolder = new NavViewHolder();
            navViewHolder.title = resultView.findViewById(R.id.title);
            navViewHolder.icon = resultView.findViewById(R.id.icon);
            navViewHolder.taskCounter = resultView.findViewById(R.id.txtCounter);
            navViewHolder.itemLayout = resultView.findViewById(R.id.item);
            navViewHolder.redCounter = resultView.findViewById(R.id.red_counter);
            navViewHolder.unlockMoreView = resultView.findViewById(R.id.unlockMoreView);
            navViewHolder.unlockMoreTextView = resultView.findViewById(R.id.unlockMoreTextView);
            navViewHolder.mainCounter = resultView.findViewById(R.id.mainCounter);

            resultView.setTag(R.id.view,navViewHolder);

        } else {

            navViewHolder = (NavViewHolder) resultView.getTag(R.id.view);
        }

        // Set on every bind, because a recycled row may have shown a different item before.
        resultView.setTag(R.id.type, menuItem.tag);


        navViewHolder.itemLayout.setVisibility(View.VISIBLE);

        //set the title text
        if (menuItem.isMaps) {
            // Title order for the maps row: the current route name first. Next comes the external
            // map name when the map id is null or 0. Then the licensee map name, and finally the
            // external map name again when no licensee map was found.
            if (gameManager.getCurrentRoute() != null) {
                navViewHolder.title.setText(gameManager.getCurrentRoute().getName());
            } else if (gameManager.getCurrentMapServerId() == null || gameManager.getCurrentMapServerId() == 0) {
                navViewHolder.title.setText(StringTranslator.getInstance(getContext()).localizedStringForKey(R.string.external_map_name,"external_map_name", null));
            } else if(licenseeMap != null){
                navViewHolder.title.setText(licenseeMap.getName());
            } else {
                navViewHolder.title.setText(StringTranslator.getInstance(getContext()).localizedStringForKey(R.string.external_map_name,"external_map_name", null));
            }
        } else {
            navViewHolder.title.setText(items.get(position).title);
        }



        if (menuItem.showMainCounter) {
            navViewHolder.mainCounter.setVisibility(View.GONE); // the main counter stays hidden even when requested
            navViewHolder.mainCounter.setText("1");// placeholder value
        } else {
            navViewHolder.mainCounter.setVisibility(View.GONE);
        }

        // Update red counter visibility based on admin status
        if(menuItem.showMap && !menuItem.isMaps &&
                taskCount.get() > 0 && gameManager.getCurrentPlayer() != null && 
                !gameManager.getCurrentPlayer().isAdmin()){
            navViewHolder.redCounter.setVisibility(View.VISIBLE);
        } else {
            navViewHolder.redCounter.setVisibility(View.GONE);
        }

        // The task counter and unlock badge appear only on items with showMap set; all other rows
        // hide all three views.
        if (menuItem.showMap) {
            if(taskCount.get() > 0){
                navViewHolder.taskCounter.setVisibility(View.VISIBLE);
            }else{
                navViewHolder.taskCounter.setVisibility(View.GONE);
            }
            // The number is written even while the counter is hidden; for example, a count of 3
            // shows "3", and a count of 0 hides the counter.
            navViewHolder.taskCounter.setText(String.valueOf(taskCount.get()));

            List<TaskGroup> sequencedTaskGroupsForMap = TaskManager.getSequencedTaskGroupsForMap(getContext(),gameManager.getCurrentMapServerId());
            // Only a non-null empty list hides the badge. A null list shows the badge with "0",
            // and a list of 2 groups shows "2".
            if (sequencedTaskGroupsForMap != null && sequencedTaskGroupsForMap.isEmpty()) {
                navViewHolder.unlockMoreView.setVisibility(View.GONE);
                navViewHolder.unlockMoreTextView.setVisibility(View.GONE);
            } else {
                navViewHolder.unlockMoreView.setVisibility(View.VISIBLE);
                navViewHolder.unlockMoreTextView.setVisibility(View.VISIBLE);
                navViewHolder.unlockMoreTextView.setText((sequencedTaskGroupsForMap != null) ? String.valueOf(sequencedTaskGroupsForMap.size()) : String.valueOf(0));
            }

        } else {
            navViewHolder.taskCounter.setVisibility(View.GONE);
            navViewHolder.unlockMoreView.setVisibility(View.GONE);
            navViewHolder.unlockMoreTextView.setVisibility(View.GONE);
        }

        navViewHolder.itemLayout.setVisibility(View.VISIBLE);


        // Checked rows get the selected_row colour and activeIcon. Unchecked rows get the theme's
        // selectableItemBackground, resolved to a resource id, and the normal icon.
        if(menuItem.checked){
            //set background
            resultView.setBackgroundColor(getContext().getResources().getColor(R.color.selected_row));
            //set icon
            navViewHolder.icon.setImageDrawable(ContextCompat.getDrawable(navViewHolder.icon.getContext(), menuItem.activeIcon));
            //set red count visibility
            if(menuItem.tag.equals("tasks_view")){
                // Overrides the red counter set visible above, so a checked tasks_view row never
                // shows it.
                navViewHolder.redCounter.setVisibility(View.GONE);
            }
        } else {
            //set background
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            resultView.setBackgroundResource(outValue.resourceId);
            //set icon
            navViewHolder.icon.setImageDrawable(ContextCompat.getDrawable(navViewHolder.icon.getContext(), menuItem.icon));
        }

        return resultView;
    }

    /**
     * Clears every item's checked flag before setting the one at position, so at most one item is
     * checked, and CLEAR_CHECKED leaves none. Any other position outside the list makes
     * ArrayList.get throw. notifyDataSetChanged then rebinds all rows.
     */
    public void itemChecked(int position) {
        for (NavigationItem item : items) {
            item.checked = false;
        }
        if(position != CLEAR_CHECKED){
            items.get(position).checked = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Requests a fresh count for the current map. The callback only stores it, so rows show it
     * after their next bind, for example after itemChecked.
     */
    public void updateTaskCountAndRefresh() {
        TaskManager.getTaskCountForMap(getContext(), gameManager.getCurrentMapServerId(), taskCount::set);
    }

    /**
     * Reloads the licensee map for whatever map id is now current, without rebinding any rows.
     */
    public void updateMapAndRefresh() {
        licenseeMap = gameManager.getLicenseeMapForServerId(gameManager.getCurrentMapServerId());
    }

    /**
     * Row view references, looked up once when a row is inflated and stored on the row under the
     * R.id.view tag.
     */
    static class NavViewHolder {
        TextView title;
        ImageView icon;
        TextView taskCounter;
        LinearLayout itemLayout;
        TextView redCounter;
        RelativeLayout unlockMoreView;
        TextView unlockMoreTextView;
        TextView mainCounter;
    }

    /**
     * One drawer entry. tag identifies it, and icon and activeIcon are drawable resource ids for
     * the unchecked and checked states. isMaps marks the row titled from the current map, and
     * showMap turns on the task and unlock counters.
     */
    public static class NavigationItem {
        final String tag;
        final boolean enabled = true;
        final int icon;
        final int activeIcon;
        final String title;
        boolean checked = false;
        boolean isMaps;
        boolean showMap = false;
        boolean showMainCounter = false;
        NavViewHolder viewHolder;
        public NavigationItem(String tag, int icon, int activeIcon, String title, boolean checked, boolean isMaps, boolean showMap, boolean showMainCounter){
            this.tag = tag;
            this.icon = icon;
            this.activeIcon = activeIcon;
            this.title = title;
            this.checked = checked;
            this.isMaps = isMaps;
            this.showMap = showMap;
            this.showMainCounter = showMainCounter;
        }

        /**
         * Shorter form: checked, showMap and showMainCounter keep their false field defaults.
         */
        public NavigationItem(String tag, int icon, int activeIcon, String title, boolean isMaps){
            this.tag = tag;
            this.icon = icon;
            this.activeIcon = activeIcon;
            this.title = title;
            this.isMaps = isMaps;
        }
    }
}

/*
 * Binds rows of unlocked maps that are fetched from the GameManager on every bind instead of being
 * held by the adapter. The row count comes from getUnlockedMapCount and each row indexes a freshly
 * fetched list, so both must describe the same maps. Each row shows the map name and shades the
 * current map. Taps are forwarded to the listener.
 */
package uk.co.ixbeza.app.zzunused;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.managers.GameManager;

public class MapListAdapter extends RecyclerView.Adapter<MapListAdapter.ViewHolder> {

    private final MapSelectedListener mListener;
    private final Context mContext;

    public MapListAdapter(Context context, MapSelectedListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.map_list_item, parent, false);
        return new ViewHolder(v, mContext);
    }

    @Override
    public void onBindViewHolder(final ViewHolder vh, int position) {
        Context context = mContext;

        GameManager gameManager = GameManager.getInstance(context);
        Integer selectedMapServerId = gameManager.getCurrentMapServerId();

        // Each bind refetches the list, so position must be a valid index into what
        // getUnlockedMaps returns at that moment.
        List<LicenseeMap> maps = gameManager.getUnlockedMaps(gameManager.getUnlockedMapIDs());
        LicenseeMap licenseeMap = maps.get(position);

        // For example, if the current id is 7 and the row's id is 7, the row is grey. If both ids
        // are null, the row is also grey. If only one is null or they differ, the row is
        // translucent.
        if (licenseeMap.getServerId() != null && licenseeMap.getServerId().equals(selectedMapServerId)) {
            vh.wrapper.setBackgroundColor(mContext.getResources().getColor(R.color.very_light_grey_background));
        } else if (licenseeMap.getServerId()==null && selectedMapServerId==null) {
            vh.wrapper.setBackgroundColor(mContext.getResources().getColor(R.color.very_light_grey_background));
        } else {
            vh.wrapper.setBackgroundColor(mContext.getResources().getColor(R.color.translucent));
        }


        vh.mapName.setText(licenseeMap.getName());

        // The task count view is always hidden in these rows.
        vh.taskCount.setVisibility(View.GONE);

        if (mListener!=null)
            vh.wrapper.setOnClickListener(view -> {mListener.mapSelected(vh.getAdapterPosition(), licenseeMap);});
    }

    @Override
    public int getItemCount() {
        return GameManager.getInstance(mContext).getUnlockedMapCount();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mapName;
        public final TextView taskCount;
        public final RelativeLayout wrapper;


        public ViewHolder(View v, Context context) {
            super(v);
            mapName = v.findViewById(R.id.txtMapName);
            wrapper = v.findViewById(R.id.wrapper);
            taskCount = v.findViewById(R.id.taskCount);
        }
    }

    /**
     * Callback for a tapped row; it receives the adapter position and the map bound to that row.
     */
    public interface MapSelectedListener {
        void mapSelected(int position, LicenseeMap licenseeMap);
    }
}

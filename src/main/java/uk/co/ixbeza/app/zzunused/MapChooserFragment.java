/*
 * Builds a vertical list of unlocked maps, separated by dividers, under a localized title. Tapping
 * a row makes that map current in the shared GameManager. It then asks the host to load the map if
 * the host is a MainMenuActivity, and refreshes the list so the highlight moves to the new
 * selection.
 */
package uk.co.ixbeza.app.zzunused;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.custom.DividerItemDecoration;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.StringTranslator;

public class MapChooserFragment extends Fragment {
    private static final String TAG = "MapChooserFragment";

    RecyclerView mMapList;
    TextView title;
    private MapListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_chooser, container, false);

        mMapList = view.findViewById(R.id.mapList);
        title = view.findViewById(R.id.title);

        // Tells the RecyclerView that its own size does not change when adapter contents change,
        // so updates skip a full relayout of the list view.
        mMapList.setHasFixedSize(true);

        LinearLayoutManager lLayout = new LinearLayoutManager(getActivity());
        mMapList.setLayoutManager(lLayout);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                ContextCompat.getDrawable(requireContext(), R.drawable.recycler_view_divider));
        mMapList.addItemDecoration(itemDecoration);

        // The lambda reads the adapter field when a row is tapped, and by then the field has been
        // assigned below.
        adapter = new MapListAdapter(getActivity(), (index, map) -> {
            GameManager gameManager = GameManager.getInstance(getActivity());
            gameManager.setCurrentMap(map.getServerId());
            // Other host activities get only the map change and list refresh.
            if (getActivity() instanceof MainMenuActivity)
                ((MainMenuActivity) getActivity()).loadMap();
            // A full refresh is used because both the old and the new selected rows must redraw
            // their background.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        });

        title.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_maps, "menu_maps", null));
        mMapList.setAdapter(adapter);

        return view;
    }
}

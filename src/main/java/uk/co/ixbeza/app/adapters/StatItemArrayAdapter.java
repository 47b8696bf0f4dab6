/*
 * Turns a list of StatItem objects into list rows, inflating the stat_item layout only when no
 * recycled view is supplied, then writing each item's info and title into that row's two text
 * views.
 */
package uk.co.ixbeza.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.utils.models.StatItem;

public class StatItemArrayAdapter extends ArrayAdapter<StatItem> {

    public StatItemArrayAdapter(Context context, int textViewResourceId, ArrayList<StatItem> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled convertView is reused as is; inflating with a null parent skips the parent's
        // layout parameters.
        if (v == null) {
            @SuppressLint("InflateParams") LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.stat_item, null);
        }

        if (v != null) {
            StatItem statItem = getItem(position);
            TextView txtInfo = v.findViewById(R.id.txtInfo);
            TextView txtTitle = v.findViewById(R.id.txtTitle);

            // When the item or a view is missing, the text is left unset, so a recycled row keeps
            // its earlier text.
            if (txtInfo != null && statItem != null) txtInfo.setText(statItem.getInfo());
            if (txtTitle != null && statItem != null) txtTitle.setText(statItem.getTitle());
        }

        // Throws NullPointerException if no view could be produced.
        return Objects.requireNonNull(v);
    }
}

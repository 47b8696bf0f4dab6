/*
 * Lists game videos by name in a RecyclerView, inflating a row layout chosen by the caller. Taps
 * on a row's icon are reported to an optional listener as that row's current adapter position.
 */
package uk.co.ixbeza.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.GameVideo;

public class GameVideoListAdapter extends RecyclerView.Adapter<GameVideoListAdapter.ViewHolder>{
    private final ArrayList<GameVideo> items;
    /**
     * The layout resource inflated for every row. It must contain R.id.title and R.id.icon, which
     * the ViewHolder looks up.
     */
    private final int viewResource;
    private final OnVideoClickedListener listener;

    public GameVideoListAdapter(ArrayList<GameVideo> items, int viewResource,
                                OnVideoClickedListener listener) {
        this.items = items;
        this.viewResource = viewResource;
        this.listener = listener;
    }

    public interface OnVideoClickedListener {
        void onItemClick(int position);
    }

    @Override
    public GameVideoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewResource, parent, false);
        return new GameVideoListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GameVideoListAdapter.ViewHolder holder, int position) {
        GameVideo video = items.get(position);
        holder.mTitle.setText(video.getName());

        // With a null listener the icon gets no click handler. Only the icon is made clickable,
        // never the whole row.
        if (listener != null) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not when the row was bound, so it
                    // reflects moves made since the bind. It is passed on as is, including
                    // RecyclerView.NO_POSITION.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            };
            holder.mIcon.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return items != null ? items.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public final ImageView mIcon;
        public final TextView mTitle;

        public ViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.title);
            mIcon = view.findViewById(R.id.icon);
        }
    }
}

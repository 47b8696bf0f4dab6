/*
 * Displays answer images in a RecyclerView, one per storage key, loaded through ImageManager, and
 * tracks at most one selected image. When the adapter is answerable, a tap reports the tapped
 * position to the listener. The selection changes only when the caller then calls
 * setSelectedPosition, which toggles it and rebinds every row so the chosen image stays opaque and
 * the rest dim.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.ImageManager;

public class ImageAnswerAdapter extends RecyclerView.Adapter<ImageAnswerAdapter.ViewHolder> {

    private final Context mContext;
    private final ImageSelectedListener mListener;
    private final boolean mAnswerable;
    /**
     * A value of -1 means nothing is selected; any other value is an index into mS3KeyList.
     */
    private int mSelectedPosition = -1;
    private ArrayList<String> mS3KeyList;

    public interface ImageSelectedListener {
        void imageSelected(int slimAnswerPosition);
    }

    public ImageAnswerAdapter(Context context, ArrayList<String> s3KeyList,
                              ImageSelectedListener listener, boolean answerable) {
        mContext = context;
        mS3KeyList = s3KeyList;
        mListener = listener;
        mAnswerable = answerable;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ImageAnswerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_answer_item, parent, false);

        return new ImageAnswerAdapter.ViewHolder(v, mContext);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ImageAnswerAdapter.ViewHolder holder, final int position) {
        final String s3Key = mS3KeyList.get(position);

        ImageManager.loadGameImage(mContext, s3Key, holder.imageAnswer);

        // Alpha rule: with no selection every image is fully opaque. Otherwise only the selected
        // row is opaque and the rest use 0.4. For example, with position 1 selected among three
        // images, rows 0 and 2 are dimmed.
        if (mSelectedPosition == -1) {
            holder.wrapper.setAlpha(1.0f);
        } else if (position == mSelectedPosition) {
            holder.wrapper.setAlpha(1.0f);
        } else {
            holder.wrapper.setAlpha(0.4f);
        }

        // With a null listener the wrapper gets no click handler and is not set clickable or
        // focusable here.
        if (mListener != null) {
            holder.wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mAnswerable is checked at tap time. A non-answerable adapter with a listener
                    // still has a clickable wrapper, but a tap does nothing.
                    if (mAnswerable) {
                        int position = holder.getAdapterPosition();
                        // NO_POSITION occurs when the holder has been removed between bind and
                        // tap, so such a tap is ignored.
                        if (position != RecyclerView.NO_POSITION) {
                            // Clears the pressed state before the callback, which may trigger
                            // notifyDataSetChanged through setSelectedPosition.
                            v.setPressed(false);
                            mListener.imageSelected(position);
                        }
                    }
                }
            });
            holder.wrapper.setClickable(true);
            holder.wrapper.setFocusable(true);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mS3KeyList != null ? mS3KeyList.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout wrapper;
        public final ImageView imageAnswer;
        public ImageView slimImageAnswer;

        public ViewHolder(View view, Context context) {
            super(view);

            wrapper = view.findViewById(R.id.image_wrapper);
            imageAnswer = view.findViewById(R.id.image_answer);

        }

    }

    /**
     * The selection is kept across new data. If the stored index is 5 and the new list has three
     * items, no row matches, so all three are dimmed to 0.4.
     */
    public void setData(ArrayList<String> s3KeyList) {
        mS3KeyList = s3KeyList;
        notifyDataSetChanged();
    }

    /**
     * Toggles the selection and returns true when a position becomes selected. With 2 selected,
     * calling with 2 clears it to -1 and returns false; calling with 3 selects 3 and returns true.
     * Calling with -1 while nothing is selected leaves -1 and returns false.
     */
    public boolean setSelectedPosition(int position) {
        boolean wasSelectedPosition = mSelectedPosition == position;
        if (wasSelectedPosition) {
            mSelectedPosition = -1;
        } else {
            mSelectedPosition = position;
        }
        notifyDataSetChanged();
        return !wasSelectedPosition;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

}

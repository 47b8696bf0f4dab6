/*
 * Shows the unlocked maps in a RecyclerView, each card highlighted when it is the current map,
 * with its picture or an outdoor placeholder, a task count and a click callback. The map list is
 * loaded in the constructor and only reloaded by updateUnlockedMaps, which does not notify the
 * adapter, so new maps appear only after the caller triggers a rebind. Each bind reads the current
 * map, theme colour and task count fresh from the managers.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class MapCycleAdapter extends RecyclerView.Adapter<MapCycleAdapter.ViewHolder> {
	@Nullable
	private final MapCycleSelectedListener mListener;
	private final Context mContext;
	private List<LicenseeMap> unlockedMaps;

	public MapCycleAdapter(final Context context, final MapCycleSelectedListener listener) {
		mContext       = context;
		mListener      = listener;

		updateUnlockedMaps();
	}

	@NonNull
	@Override
	public MapCycleAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_cycle_item,
										  parent, false);
		return new MapCycleAdapter.ViewHolder(view,mContext);
	}

	public void updateUnlockedMaps(){
		GameManager gameManager = GameManager.getInstance(mContext);
		// Replaces the list reference only; item positions change once the adapter is notified
		// elsewhere.
		unlockedMaps = gameManager.getUnlockedMaps(gameManager.getUnlockedMapIDs());
	}

	@Override
	public void onBindViewHolder(final MapCycleAdapter.ViewHolder holder, final int position) {
		// Read per bind so the highlight follows the current map whenever rows are rebound.
		Integer currentMap = GameManager.getInstance(mContext).getCurrentMapServerId();

		LicenseeMap map = unlockedMaps.get(position);

		int primaryColor = Color.parseColor(GameManager.getInstance(mContext).currentTheme.getPrimaryColour());
		boolean isDark   = CommonUtils.isColorDark(primaryColor);

		// A map with a null server id is never highlighted; equals compares the boxed Integer
		// values.
		if (map.getServerId() != null && map.getServerId().equals(currentMap)) {
			Drawable background = ContextCompat.getDrawable(mContext, R.drawable.map_text_bubble_green);
			if (background != null) {
				// mutate keeps the colour filter off other rows that share this drawable resource;
				// the same tinted instance is then set on both text views.
				background = background.mutate();
				background.setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
			}

			holder.mapName.setBackground(background);
			holder.mapsTasks.setBackground(background);

			// White text on a dark primary colour, black on a light one, for contrast with the
			// tinted bubble.
			if (isDark) {
				holder.mapName.setTextColor(mContext.getResources().getColor(R.color.white));
				holder.mapsTasks.setTextColor(mContext.getResources().getColor(R.color.white));
			} else {
				holder.mapName.setTextColor(mContext.getResources().getColor(R.color.black));
				holder.mapsTasks.setTextColor(mContext.getResources().getColor(R.color.black));
			}
		} else {
			holder.mapName.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_text_bubble));
			holder.mapName.setTextColor(mContext.getResources().getColor(R.color.hard_grey_background));

			holder.mapsTasks.setBackground(ContextCompat.getDrawable(mContext, R.drawable.map_text_bubble));
			holder.mapsTasks.setTextColor(mContext.getResources().getColor(R.color.hard_grey_background));
		}

		// A map entry with no map asset is shown as the external map, with the outdoor placeholder
		// and a translated name.
		if (map.getMap() != null) {
			// Decodes the cached file on the binding thread; a missing or undecodable file gives
			// null and falls back to the outdoor image.
			Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.sdCacheFile(mContext, "game/"+ map.getMap().getS3Key()).getPath());

			if (bitmap != null) {
				holder.mapImage.setImageBitmap(bitmap);
				holder.mapImage.setVisibility(View.VISIBLE);
				holder.outdoorMapImage.setVisibility(View.GONE);
			} else {
				holder.mapImage.setVisibility(View.GONE);
				holder.outdoorMapImage.setVisibility(View.VISIBLE);
			}

			holder.mapName.setText(map.getName());
		} else {
			holder.mapImage.setVisibility(View.GONE);
			holder.outdoorMapImage.setVisibility(View.VISIBLE);

			holder.mapName.setText(StringTranslator.getInstance(mContext).localizedStringForKey(
					R.string.external_map_name,"external_map_name", null)
			);
		}

		// The count is read right after getTaskCountForMap returns, so only a value delivered
		// before that return is shown; otherwise it stays 0.
		final AtomicInteger currentTaskCount = new AtomicInteger(0);
		Context mContext = this.mContext;
		Integer mapId = map.getServerId();
		// The count comes back through a callback, so it is kept in a settable holder.
		TaskManager.getTaskCountForMap(mContext, mapId, currentTaskCount::set);

		// Exactly one task uses the singular string; 0 and every other count use the plural string
		// with the number filled in.
		if (currentTaskCount.get() == 1) {
			holder.mapsTasks.setText(
					StringTranslator.getInstance(mContext).localizedStringForKey(
							R.string.one_task_available, "one_task_available"
					)
			);
		} else {
			holder.mapsTasks.setText(
					StringTranslator.getInstance(mContext).localizedStringForKey(
							R.string.x_tasks_available, "x_tasks_available",
							currentTaskCount.get()
					)
			);
		}

		// The red badge appears for non-admin players when at least one task is available.
		if (currentTaskCount.get() > 0 && !GameManager.getInstance(mContext).getCurrentPlayer().isAdmin()) {
			holder.redCounter.setVisibility(View.VISIBLE);
			holder.redCounter.setText(String.valueOf(currentTaskCount.get()));
		} else {
			holder.redCounter.setVisibility(View.GONE);
		}

		if (mListener != null) {
			// The position is read at click time because the row may have moved since binding,
			// while the map is the one captured at bind time.
			holder.wrapper.setOnClickListener(v -> mListener.mapSelected(holder.getAdapterPosition(), map));
		}
	}

	@Override
	public int getItemCount() {
		return unlockedMaps.size();
	}

	public interface MapCycleSelectedListener {
		void mapSelected(final int position, final LicenseeMap map);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private final ConstraintLayout wrapper;
		private final CircleImageView mapImage;
		private final ImageView outdoorMapImage;
		private final TextView mapName;
		private final TextView mapsTasks;
		private final TextView redCounter;

		ViewHolder(final View view, final Context context) {
			super(view);

			wrapper           = view.findViewById(R.id.cycleMapWrapper);
			mapImage          = view.findViewById(R.id.cycleMapImage);
			outdoorMapImage   = view.findViewById(R.id.outdoorMapImage);
			mapName           = view.findViewById(R.id.cycleMapName);
			mapsTasks         = view.findViewById(R.id.cycleMapTasks);
			redCounter        = view.findViewById(R.id.red_map_counter);
		}
	}
}

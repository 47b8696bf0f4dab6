/*
 * Lists teams or tribes as rows, each with a circular image, a coloured ring, a name and a
 * selection tick. getView draws each Team from its colour, its s3Key and its selected and disabled
 * flags. The s3Key is either an asset key or one of two special values for the manager and all
 * rows. isEnabled makes disabled rows unselectable, and getTeams returns the list shared with the
 * superclass.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.utils.CircularBitmapLoader;
import uk.co.ixbeza.app.utils.FileUtils;

public class PlayerTribeAdapter extends ArrayAdapter<PlayerTribeAdapter.Team> {

    /**
     * Team object Can also be used for tribes as they have the same properties
     */
    public static class Team {
        /**
         * Special s3Key values: rows using them show the built-in manager or all image instead of
         * loading an asset, and the image view is tagged with the value.
         */
        public static final String SHOW_AS_MANAGER = "SHOW_AS_MANAGER";
        public static final String SHOW_AS_ALL     = "SHOW_AS_ALL";

        public String name         = null;
        public String s3Key        = null;
        public String tribeColour  = null;
        public boolean selected    = false;
        public boolean disabled    = false;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }
    }

    final private List<Team> teams;
    final int strokeWidth;

    public PlayerTribeAdapter(Context context, int rowLayoutResourceId, List<Team> teams) {
        super(context, rowLayoutResourceId, teams);
        this.teams = teams;

        // Determine screen density so border width is consistent across devices
        final float scale = context.getResources().getDisplayMetrics().density;
        // 2dp converted to pixels and rounded: a density of 2.625 gives 5.25 + 0.5 = 5.75, which
        // the cast turns into 5 px.
        strokeWidth = (int) (2 * scale + 0.5f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.player_tribe_item, parent, false);
        }

        ImageView image = convertView.findViewById(R.id.image);
        TextView name = convertView.findViewById(R.id.name);
        ImageView tick = convertView.findViewById(R.id.selected_tick);

        Team team = getItem(position);

        if (null != team) {
            name.setText(team.name);
        }

        // Coloured ring and fill around the team image
        GradientDrawable imageBackground = (GradientDrawable) image.getBackground().mutate();
        // The background is mutated above so that tinting one row does not change the drawable
        // other rows share. colorInt starts at -1, which as an ARGB int is opaque white, and stays
        // so when the colour is missing or fails to parse.
        int colorInt = -1;

        if (null != team.tribeColour) {

            // The colour parse is guarded; an invalid colour leaves the fill below white when
            // s3Key is null.
            try {
                // A malformed colour string raises one of the two caught exceptions, and the ring
                // then keeps whatever stroke the background already had.
                colorInt = Color.parseColor(team.tribeColour);
                imageBackground.setStroke(strokeWidth, colorInt);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // background of the icon
            if (null == team.s3Key) {
                // Only rows without an image key have their fill tinted with the team colour; rows
                // with a key leave the fill's filter unchanged.
                imageBackground.setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);
            }

            // stroke
            if (team.s3Key != null && team.s3Key.equals(Team.SHOW_AS_MANAGER)) {
                // Manager rows replace the tribe-coloured ring with a white one.
                imageBackground.setStroke(strokeWidth, Color.WHITE);
            }

        } else {
            imageBackground.setStroke(strokeWidth, Color.WHITE);

            // white background
            imageBackground.setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);
        }

        if (team.s3Key != null) {
            if (team.s3Key.equals(Team.SHOW_AS_MANAGER)) {
                image.setTag(Team.SHOW_AS_MANAGER);
                image.setImageResource(R.drawable.image_manager_notifs);

            } else if (team.s3Key.equals(Team.SHOW_AS_ALL)) {
                image.setTag(Team.SHOW_AS_ALL);
                image.setImageResource(R.drawable.image_all);

            } else {
                // Team's own image
                image.setTag(null);
                image.setImageDrawable(null);
                CircularBitmapLoader.loadBitmapAsync(image, FileUtils.resolveAssetPath(getContext(), "game/" + team.s3Key));
            }

        } else {
            // No image
            image.setImageDrawable(null);
        }

        // Disabled takes precedence: a disabled team shows the grey tick even when it is also
        // selected.
        if (team.disabled) {
            tick.setVisibility(View.VISIBLE);
            tick.setImageResource(R.drawable.grey_tick);

        } else if (team.selected) {
            tick.setVisibility(View.VISIBLE);
            tick.setImageResource(R.drawable.green_tick);

        } else {
            tick.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Get a list of teams for this adapter. Should be the same list that was passed into the constructor
     * @return list of teams or null
     */
    public List<Team> getTeams() {
        return teams;
    }

    /**
     * Rows of disabled teams cannot be selected
     */
    @Override
    public boolean isEnabled(int position) {
        // A missing item counts as disabled.
        Team team = getItem(position);
        if (null != team) {
            return !team.disabled;
        }
        return false;
    }
}

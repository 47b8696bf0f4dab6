/*
 * Feeds an expandable leaderboard where each group is a tribe of the current game that still has
 * active players, and each child is one of that tribe's active players. The group list comes from
 * getActiveTribes, which filters the game's tribes in scoreboard order and reuses its result for
 * ten seconds. Child lookups share a one-tribe member cache (activeTribeServerId plus
 * activeTribeMembers) that getChildrenCount always refreshes and that getChild and getChildView
 * refresh whenever a different tribe is asked for. Whether tribe and player scores appear depends
 * on the game's score flags, its disableScoreboard value and whether the viewer is an admin or
 * manager.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.TribeManager;
import uk.co.ixbeza.app.utils.CircularBitmapLoader;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.zzunused.FontHelper;

public class LeaderboardTribeAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final GameManager gameManager;
	/**
	 * Members of the tribe whose server id is held in activeTribeServerId; both fields are
	 * replaced together so the list always matches that id.
	 */
	private ArrayList<Player> activeTribeMembers = new ArrayList<>();
	private int activeTribeServerId = 0;
	private final int strokeWidth;
	/**
	 * Time in milliseconds of the last getActiveTribes computation; 0 means nothing has been
	 * computed yet, so the cache is treated as stale.
	 */
	private long lastSync = 0;
	private ArrayList<Tribe> lastSyncedTribes = new ArrayList<>();
	
	public LeaderboardTribeAdapter(Context context) {
		this.context = context;
		gameManager = GameManager.getInstance(context);
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts 2dp to whole pixels, rounding to nearest: density 3.0 gives 6.5, cast to 6 px;
		// density 1.5 gives 3.5, cast to 3 px.
		strokeWidth = (int) (2 * scale + 0.5f);
	}
	
	@Override
	public int getGroupCount() {
		return getActiveTribes().size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Always reloads so the getChild and getChildView calls that follow for this group find
		// the members already cached.
		activeTribeServerId = getGroup(groupPosition).getServerId();
		activeTribeMembers = PlayerManager.getActivePlayersForTribe(context, activeTribeServerId);
		return activeTribeMembers.size();
	}
	
	@Override
	public Tribe getGroup(int i) {
		return getActiveTribes().get(i);
	}
	
	@Override
	public Player getChild(int groupPosition, int childPosition) {
		// Any index error, whether from the group lookup or from a child position past a list that
		// shrank since it was counted, gives null; getChildView then blanks the row.
		try {
			int tribeServerId = getGroup(groupPosition).getServerId();
			if (tribeServerId != activeTribeServerId) {
				activeTribeServerId = tribeServerId;
				activeTribeMembers = PlayerManager.getActivePlayersForTribe(context, activeTribeServerId);
			}
			return activeTribeMembers.get(childPosition);
		}
		catch (IndexOutOfBoundsException e) {
			return null;
		}
	}
	
	@Override
	public long getGroupId(int i) {
		// Every id is 0, which is only acceptable because hasStableIds reports false.
		return 0;
	}
	
	@Override
	public long getChildId(int i, int i1) {
		return 0;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
		View v = convertView;
		TribeViewHolder holder;
		
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.leaderboard_header, viewGroup, false);
			holder = new TribeViewHolder();
			holder.name = v.findViewById(R.id.name);
			holder.points = v.findViewById(R.id.points);
			v.setTag(holder);
		}
		else {
			holder = (TribeViewHolder) v.getTag();
		}
		
		Tribe tribe = getGroup(i);
		holder.name.setText(tribe.getName());
		Boolean disableScoreboard = gameManager.getCurrentGame().getDisableScoreboard();
		Player currentPlayer = gameManager.getCurrentPlayer();
		
		// Scores show when tribe scores are on and the scoreboard is explicitly not disabled (a
		// null flag counts as disabled), or when the viewer is an admin or manager.
		if ((gameManager.isShowTribeScores() && disableScoreboard != null && !disableScoreboard)
				|| currentPlayer.isAdmin() || currentPlayer.isManager()) {
			
			// show team scores eh
			holder.points.setText(String.valueOf(TribeManager.getScoreForTribeServerId(context, tribe.getServerId())));
		}
		else if (!gameManager.isShowTribeScores() && !gameManager.isShowGameUserScores()
				&& currentPlayer.getTribe() != null && currentPlayer.getTribe().getServerId() == tribe.getServerId()) {
			
			// With both score flags off, the viewer still sees the score of their own tribe.
			holder.points.setText(String.valueOf(TribeManager.getScoreForTribeServerId(context, tribe.getServerId())));
		}
		else if (!gameManager.isShowTribeScores() && !gameManager.isShowGameUserScores()) {
			// Other tribes get a placeholder instead of a number under the same flags.
			holder.points.setText("???");
		}
		else {
			// getting here this game must hide scores
			holder.points.setVisibility(View.GONE);
		}
		
		holder.points.setTypeface(FontHelper.getNormalTypeFace(context));
		holder.name.setTypeface(FontHelper.getNormalTypeFace(context));
		
		// mutate gives this view its own drawable state, so recoloring the stroke does not change
		// other headers sharing the same background resource.
		GradientDrawable drawable = (GradientDrawable) holder.points.getBackground().mutate();
		try {
			// A failure converting the tribe's colour of either caught type is only printed, and
			// the header keeps its previous stroke.
			drawable.setStroke(strokeWidth, tribe.hexToColor());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		return v;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		TeamViewHolder holder;
		
		Tribe tribe = getGroup(groupPosition);
		
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.leaderboard_tribe_item, parent, false);
			holder = new TeamViewHolder();
			holder.name = v.findViewById(R.id.name);
			holder.points = v.findViewById(R.id.points);
			holder.image = v.findViewById(R.id.image);
			holder.captain = v.findViewById(R.id.captain);
			v.setTag(holder);
		}
		else {
			holder = (TeamViewHolder) v.getTag();
		}
		
		// Repeats the cache check because a child view can be bound without a preceding
		// getChildrenCount for this same group.
		int tribeServerId = getGroup(groupPosition).getServerId();
		if (tribeServerId != activeTribeServerId) {
			activeTribeServerId = tribeServerId;
			activeTribeMembers = PlayerManager.getActivePlayersForTribe(context, activeTribeServerId);
		}
		// An empty tribe leaves a blank row, clearing text and images left from a recycled view.
		if (!activeTribeMembers.isEmpty()) {
			Player player = getChild(groupPosition, childPosition);
			if (player != null) {
				holder.name.setText(player.getName());
				Boolean disableScoreboard = gameManager.getCurrentGame().getDisableScoreboard();
				int myTribeId;
				
				if (gameManager.getCurrentPlayer().isAdmin()) {
					myTribeId = 0;
				}
				else {
					myTribeId = gameManager.getCurrentPlayer().getTribe() != null ? gameManager.getCurrentPlayer().getTribe().getServerId() : 0;
				}
				
				Player currentPlayer = gameManager.getCurrentPlayer();
				
				// Player points follow the same rule as the header but keyed on the user-score
				// flag; otherwise the text is cleared.
				if ((gameManager.isShowGameUserScores() && disableScoreboard != null && !disableScoreboard)
						||
						currentPlayer.isAdmin() || currentPlayer.isManager()) {
					// show player scores
					holder.points.setText(String.valueOf(player.getPoints()));
				}
				else {
					holder.points.setText("");
				}
				
				holder.points.setTypeface(FontHelper.getNormalTypeFace(context));
				holder.name.setTypeface(FontHelper.getNormalTypeFace(context));
				
				GradientDrawable drawable = (GradientDrawable) holder.image.getBackground().mutate();
				drawable.setColor(Color.WHITE);
				
				drawable.setStroke(strokeWidth, tribe.hexToColor());
				
				
				// The local player's row uses the theme's primary colour when it is dark and black
				// when it is light; all other rows use white.
				if (player.isLocal()) {
					if (!CommonUtils.isColorDark(Color.parseColor(gameManager.currentTheme.getPrimaryColour()))){
						v.setBackgroundColor(context.getResources().getColor(R.color.black));
					} else {
						v.setBackgroundColor(Color.parseColor(GameManager.getInstance(context).currentTheme.getPrimaryColour()));
					}
				}
				else {
					v.setBackgroundColor(context.getResources().getColor(R.color.white));
				}
				
				// 255 × 0.161 = 41.055, truncated to 41, so the background just set shows at about
				// 16% opacity.
				int alpha = (int) (255 * 0.161f);
				
				v.getBackground().setAlpha(alpha);
				
				// Avatar order: the asset named by the player's key, then the locally saved team
				// image for the local player, else the default rank drawable.
				if (!TextUtils.isEmpty(player.getS3Key())) {
					CircularBitmapLoader.loadBitmapAsync(holder.image, FileUtils.resolveAssetPath(context, "game/" + player.getS3Key()));
				}
				else {
					if (player.isLocal()) {
						SharedPreferences prefs = context.getSharedPreferences("WG_PREFS", 0);
						String image = prefs.getString("TEAM_IMAGE_FILE", "");
						CircularBitmapLoader.loadBitmapAsync(holder.image, image);
					}
					else {
						holder.image.setImageResource(R.drawable.image_team_rank);
					}
				}
				
				// The badge shows only when the player's server id equals the captain's; a null
				// player server id never matches.
				Player captain = PlayerManager.getCaptainForTribe(context, player.getTribe().getServerId());
				if (captain != null && player.getServerId() != null && player.getServerId().equals(captain.getServerId())) {
					holder.captain.setVisibility(View.VISIBLE);
				}
				else {
					holder.captain.setVisibility(View.GONE);
				}
			} else {
				holder.name.setText("");
				holder.points.setText("");
				holder.image.setImageDrawable(null);
				holder.captain.setImageDrawable(null);
			}
		}
		else {
			holder.name.setText("");
			holder.points.setText("");
			holder.image.setImageDrawable(null);
			holder.captain.setImageDrawable(null);
		}
		return v;
	}
	
	@Override
	public boolean isChildSelectable(int i, int i1) {
		return true;
	}
	
	public ArrayList<Tribe> getActiveTribes() {
		// Results are reused for 10000 ms: with lastSync 1000, a call at 11000 returns the cached
		// list and a call at 11001 recomputes.
		if (lastSync != 0 && (lastSync + 10000) >= System.currentTimeMillis()) {
			return lastSyncedTribes;
		}
		
		ArrayList<Tribe> inactiveTribes = new ArrayList<>();
		// Copying lets tribes be removed without changing the list the game manager returned.
		ArrayList<Tribe> activeTribes = new ArrayList<>(gameManager.getTribesForCurrentGameInScoreboardOrder());
		
		for (Tribe tribe : activeTribes) {
			// Empty tribes are gathered first and removed after the loop, since removing inside a
			// for-each over the same list would throw ConcurrentModificationException.
			if (PlayerManager.getActivePlayerCountForTribe(context, tribe.getServerId()) == 0) {
				inactiveTribes.add(tribe);
			}
		}
		
		activeTribes.removeAll(inactiveTribes);
		lastSyncedTribes = activeTribes;
		lastSync = System.currentTimeMillis();
		return activeTribes;
	}
	
	static class TeamViewHolder {
		TextView name;
		TextView points;
		ImageView image;
		ImageView captain;
	}
	
	static class TribeViewHolder {
		TextView name;
		TextView points;
	}
}

/*
 * Shows the game's scoreboard. Collaborative games get an expandable list of tribes, and other
 * games get a cursor-backed list of teams. onCreateView binds the views and picks the list mode
 * once through setUpTribeOrPlayerList. redrawScores then refreshes totals and visibility on
 * resume, when a local broadcast arrives between onStart and onStop, and after a team-controls
 * screen returns. For the team list, updateLeaderboard runs getLeaderboardCursor on a pool thread
 * and passes the cursor to the UI thread, where the adapter holds it until onPause closes it.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.LeaderboardCursorAdapter;
import uk.co.ixbeza.app.adapters.LeaderboardTribeAdapter;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

/**
 * The view fields are set in onCreateView, and mGameManager is read by onPause and redrawScores,
 * so those methods assume onCreateView has already run.
 */
public class LeaderboardFragment extends Fragment {
	ListView lvLeaderboard;
	TextView txtScoreboardDisabled;
	GameManager mGameManager;
	ExpandableListView tribeScores;
	TextView totalPoints, numberOfPlayers, total, title;
	BroadcastReceiver receiver;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View leaderboard = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        txtScoreboardDisabled = leaderboard.findViewById(R.id.txtScoreboardDisabledFromStart);

		lvLeaderboard = leaderboard.findViewById(R.id.lvLeaderboard);
		title = leaderboard.findViewById(R.id.title);
		total = leaderboard.findViewById(R.id.total);
		totalPoints = leaderboard.findViewById(R.id.totalPoints);
		tribeScores = leaderboard.findViewById(R.id.tribeScores);
		numberOfPlayers = leaderboard.findViewById(R.id.numberOfPlayersScoreboard);

		title.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.scoreboard_title, "scoreboard_title", null));

		mGameManager = GameManager.getInstance(getActivity());
		setUpTribeOrPlayerList();
		applyWindowInsetsToLeaderboard(leaderboard);
		return leaderboard;
	}

	/**
	 * The root and scoreboardParent listeners return the insets unchanged so they still reach the
	 * list views below them.
	 */
	private void applyWindowInsetsToLeaderboard(View root) {
		// Prevent parent from consuming insets so our list views can apply bottom padding.
		ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> insets);
		View scoreboardParent = root.findViewById(R.id.scoreboardParent);
		if (scoreboardParent != null) {
			ViewCompat.setOnApplyWindowInsetsListener(scoreboardParent, (v, insets) -> insets);
		}

		ViewCompat.setOnApplyWindowInsetsListener(lvLeaderboard, (v, insets) -> {
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			// The bottom padding is set to the inset itself, not added to it, so repeated inset
			// passes do not make it grow.
			v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bars.bottom);
			return insets;
		});
		ViewCompat.setOnApplyWindowInsetsListener(tribeScores, (v, insets) -> {
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bars.bottom);
			return insets;
		});
		ViewCompat.setOnApplyWindowInsetsListener(numberOfPlayers, (v, insets) -> {
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			// The margin is the bar inset plus 24dp, for example 48 px of bar at density 2.0 gives
			// 48 + 48 = 96 px.
			int defaultMargin = (int) (24 * getResources().getDisplayMetrics().density);
			lp.bottomMargin = bars.bottom + defaultMargin;
			v.setLayoutParams(lp);
			return insets;
		});
		// Starts an inset pass now so the listeners above apply without waiting for the next
		// layout change.
		ViewCompat.requestApplyInsets(root);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The receiver is built once here so onStart registers, and onStop unregisters, the same
		// instance.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				redrawScores();
			}
		};
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		redrawScores();
	}

	@Override
	public void onPause() {
		// Only non-collaborative games put a CursorAdapter on lvLeaderboard. swapCursor(null)
		// hands back the old cursor without closing it, so it is closed here, and onResume queries
		// a fresh one through redrawScores.
		if (mGameManager.getCurrentGame() != null && !mGameManager.getCurrentGame().isCollaborative() && lvLeaderboard != null) {
			Cursor cursor = ((CursorAdapter) lvLeaderboard.getAdapter()).swapCursor(null);
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(requireActivity()).registerReceiver((receiver), new IntentFilter("uk.co.ixbeza.app.LEADERBOARD_UPDATE"));
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver);
		super.onStop();
	}

	public void setUpTribeOrPlayerList(){
		// The mode is chosen once per view, and this assumes a current game exists.
		if (mGameManager.getCurrentGame().isCollaborative()) {
			final LeaderboardTribeAdapter adapter = new LeaderboardTribeAdapter(requireActivity().getApplicationContext());
			tribeScores.setAdapter(adapter);
			tribeScores.setVisibility(View.VISIBLE);
			lvLeaderboard.setVisibility(View.GONE);

			// A null flag counts as disabled, and redrawScores may later switch these views to
			// GONE.
			Boolean grand_total_enabled = mGameManager.getCurrentGame().getGrandTotalEnabled();
			if (grand_total_enabled != null && grand_total_enabled && mGameManager.getCurrentGame().isCollaborative()) {
				totalPoints.setVisibility(View.VISIBLE);
			} else {
				totalPoints.setVisibility(View.INVISIBLE);
			}

			if (mGameManager.getCurrentPlayer().isManager()) {
				tribeScores.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
						// The small_screen boolean resource picks the phone variant, and the
						// result comes back through onActivityResult, which redraws the scores.
						Intent goToTeamIntent = new Intent(getActivity(), GMTeamControlsActivity.class);
						if (getResources().getBoolean(R.bool.small_screen)) {
							goToTeamIntent = new Intent(getActivity(), PhoneGMTeamControlsActivity.class);
						}
						goToTeamIntent.putExtra("PLAYER_ID", adapter.getChild(groupPosition, childPosition).getServerId());
						startActivityForResult(goToTeamIntent, 0); //TODO: Check if anything in this screen changes the team scores
						return true;
					}
				});

				// Active players are summed across every tribe, for example tribes with 3 and 5
				// active players show 8.
				int totalPlayerCount = 0;
				List<Tribe> tribes = mGameManager.getTribesForCurrentGameInScoreboardOrder();
				for (Tribe tribe : tribes) {
					totalPlayerCount += PlayerManager.getActivePlayerCountForTribe(getActivity(), tribe.getServerId());
				}

				numberOfPlayers.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.active_teams_count, "active_teams", totalPlayerCount));

			}
		} else {
			// The adapter starts with no cursor, and redrawScores fills it asynchronously.
			LeaderboardCursorAdapter leaderboardAdapter = new LeaderboardCursorAdapter(getActivity(), null, false);
			lvLeaderboard.setAdapter(leaderboardAdapter);
			redrawScores();
			if (mGameManager.getCurrentPlayer().isManager()) {
				lvLeaderboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
						Intent goToTeamIntent = new Intent(getActivity(), GMTeamControlsActivity.class);
						if (getResources().getBoolean(R.bool.small_screen)) {
							goToTeamIntent = new Intent(getActivity(), PhoneGMTeamControlsActivity.class);
						}
						// getItem on a CursorAdapter returns the shared cursor moved to row i, so
						// server_id is read from that row.
						Cursor cursorAtPos = (Cursor) lvLeaderboard.getAdapter().getItem(i);
						goToTeamIntent.putExtra("PLAYER_ID", CommonUtils.getInteger(cursorAtPos, "server_id"));
						startActivityForResult(goToTeamIntent, 0); //TODO: Check if anything in this screen changes the team scores
					}
				});
				numberOfPlayers.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.active_teams_count, "active_teams", PlayerManager.getActivePlayerCount(getActivity())));
			} else {
				// Non-managers get no click listener, and the transparent selector keeps rows from
				// showing a press highlight.
				lvLeaderboard.setSelector(android.R.color.transparent);
			}
		}

        txtScoreboardDisabled.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.empty_scoreboard_label, "empty_scoreboard_label"));
	}

	private void redrawScores() {
		// Broadcasts and activity results can arrive while the fragment is not added, when the
		// views and the activity are not usable.
		if (!isAdded() || isDetached()) return;

		// Boolean.TRUE.equals treats a null flag as false.
		if (Boolean.TRUE.equals(mGameManager.getCurrentGame().getGrandTotalEnabled()) && mGameManager.getCurrentGame().isCollaborative()) {
			totalPoints.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.points_plural_int, "points_plural_int", PlayerManager.getGrandTotalPoints(getActivity())));
			total.setVisibility(View.VISIBLE);
			totalPoints.setVisibility(View.VISIBLE);
		} else {
			total.setVisibility(View.GONE);
			totalPoints.setVisibility(View.GONE);
		}

        if(mGameManager.getCurrentPlayer() != null) {
            if (!mGameManager.getCurrentPlayer().isManager()) {
                // The disabled label is only ever made visible here, for non-managers, and is
                // never hidden again by this method.
                if (mGameManager.getCurrentGame().getDisableScoreboard()) {
                    txtScoreboardDisabled.setVisibility(View.VISIBLE);
                }
            }
            if (mGameManager.getCurrentGame().isCollaborative()) {
                // The tribe adapter refreshes itself from notifyDataSetChanged, with no cursor to
                // swap.
                LeaderboardTribeAdapter adapter = (LeaderboardTribeAdapter)tribeScores.getExpandableListAdapter();

                adapter.notifyDataSetChanged();
            }
            else {
                updateLeaderboard();
            }
            //If user is Game Master make lower strip visible for showing total user count
            if (mGameManager.getCurrentPlayer().isManager()) {
                numberOfPlayers.setVisibility(View.VISIBLE);
            }
            else {
                numberOfPlayers.setVisibility(View.GONE);
            }

        }
	}

	/**
	 * Runs on a pool thread from updateLeaderboard and returns a cursor the caller must close or
	 * hand to the adapter.
	 */
	public Cursor getLeaderboardCursor() {
		SQLiteDatabase db = GameManager.getInstance(getActivity()).getDatabaseHelper().getReadableDatabase();

		Cursor teams;
		if (mGameManager.getCurrentGame().getDisableScoreboard()) {
			// A null server id is sent as "0", so the query still binds a value.
			Integer serverId = mGameManager.getCurrentPlayer().getServerId();
			String[] params = {serverId == null ? "0" : Integer.toString(serverId)};
			teams = db.rawQuery("SELECT _id, local, name, points, s3_key, server_id, rejoin_pin, device_battery " +
					"FROM teams WHERE server_id = ? ", params);
		} else {
			// The current player's row gets a NULL theorder, and SQLite sorts NULL before other
			// values in ascending order, so that row comes first and the other active non-manager
			// teams follow by name. UNION also removes duplicate rows.
			if (!mGameManager.isShowGameUserScores() && !mGameManager.getCurrentPlayer().isManager()) {
				Integer currentUserServerId = mGameManager.getCurrentPlayer().getServerId();
				String currentUserStringInt = currentUserServerId == null ? "0" : Integer.toString(currentUserServerId);
				String[] params = {currentUserStringInt, currentUserStringInt};
				teams = db.rawQuery("SELECT _id, local, name, points, s3_key, server_id, rejoin_pin, device_battery, " +
						"NULL theorder FROM teams where server_id = ?  " +
						"UNION " +
						"SELECT _id, local, name, points, s3_key, server_id, rejoin_pin, device_battery, " +
						"name theorder FROM teams where server_id <> ? AND manager = 0 AND active = 1 ORDER BY theorder"
						, params);
			} else {
				// Only the value "name", in any case, gives alphabetical order, while null or any
				// other value falls through to ordering by points.
				if (mGameManager.getCurrentGame().getScoreboardSortingOrder() != null && mGameManager.getCurrentGame().getScoreboardSortingOrder().equalsIgnoreCase("name")) {
					teams = db.rawQuery("SELECT _id, local, name, points, s3_key, server_id, rejoin_pin, device_battery " +
							"FROM teams WHERE manager = 0 AND active = 1 ORDER BY local DESC, name ASC", new String[]{});
				} else {
					// Ties on points are broken by local descending and then by name.
					teams = db.rawQuery("SELECT _id, local, name, points, s3_key, server_id, rejoin_pin, device_battery " +
							"FROM teams WHERE manager = 0 AND active = 1 ORDER BY points DESC, local DESC, name ASC", new String[]{});
				}
			}
		}

		return teams;
	}

	public void updateLeaderboard() {
		ThreadManager.getThreadPoolInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The query runs at background priority so it does not compete with the UI thread.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				final Cursor cursor = getLeaderboardCursor();
				// The fragment may have detached before the query finishes; the cursor is then closed.
				final FragmentActivity activity = getActivity();
				if (activity == null) {
					if (cursor != null) {
						cursor.close();
					}
					return;
				}
				// Views may only be touched on the UI thread, so the cursor is passed there for
				// the adapter.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateLeaderboardWithCursor(cursor);
					}
				});
			}
		});
	}

	/**
	 * Called on the UI thread with a cursor queried in the background. changeCursor closes the
	 * cursor it replaces. onPause closes the cursor the adapter currently holds.
	 */
	void updateLeaderboardWithCursor(Cursor cursor) {
		CursorAdapter adapter = (CursorAdapter) lvLeaderboard.getAdapter();
		// changeCursor closes the cursor it replaces, so repeated refreshes do not leave the
		// earlier cursors open.
		adapter.changeCursor(cursor);
		if (lvLeaderboard != null) {
			adapter.notifyDataSetChanged();
			// Resets the list to the top after the data changes.
			lvLeaderboard.scrollTo(0,0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, whatever its request or result code, triggers a full redraw.
		redrawScores();
	}
}

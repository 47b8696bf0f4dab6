/*
 * Shows the game's notifications in one list and, for managers, a second list of submitted but
 * unmarked entries, with a toggle that swaps which list is visible. Each list is filled by running
 * a raw SQL query on a thread-pool thread; the cursor is then passed to the UI thread, where
 * changeCursor puts it into that list's adapter. The adapters must be installed by
 * setupNotifications and setupManagerNotifications in onCreateView before callRedraws casts and
 * refreshes them. Redraws run on start, on resume, after the marking activity returns, and on each
 * NOTIFICATIONS_UPDATE local broadcast received between onStart and onStop. Clicking a submitted,
 * unmarked entry opens GMMarkChallengeActivity, and onPause detaches and closes both cursors.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.sql.SQLException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.MessagesCursorAdapter;
import uk.co.ixbeza.app.data.db.models.NotificationEntry;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

public class MessageListFragment extends Fragment {
	private final static String TAG = MessageListFragment.class.getSimpleName();
	/**
	 * Request code for the marking screen; onActivityResult does not check it and redraws on any
	 * result.
	 */
	private static final int MARK_RESULT = 11;

	GameManager mGameManager;
	BroadcastReceiver receiver;
	ListView messagesList;
	ListView managerMessagesList;
	ToggleButton toggleMessagesFilter;

	/**
	 * Read only in onCreateView, so setShowFilteredOnly takes effect only if called before the
	 * view is created.
	 */
	boolean showFilteredOnly = false;

	TextView title;
	ImageView newMessage;
	TextView emptyState;

	private SharedPreferences prefs;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{

		// Views and listeners are set up before the no-player check below, so the toggle and
		// button are wired even when no view is returned.
		final View view = inflater.inflate(R.layout.fragment_message_list, container, false);

		messagesList = view.findViewById(R.id.messagesList);
		managerMessagesList = view.findViewById(R.id.managerMessagesList);
		toggleMessagesFilter = view.findViewById(R.id.btnToggleMessagesFilter);

		title = view.findViewById(R.id.title);
		newMessage = view.findViewById(R.id.newMessage);
		emptyState = view.findViewById(R.id.empty);

		title.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_messaging, "menu_messaging", null));

		newMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(getActivity(), SendMessageActivity.class);
				startActivity(intent);
			}
		});

		// Checked shows the manager list plus the empty state when it has no rows; unchecked shows
		// the full list and always hides the empty state.
		toggleMessagesFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (isChecked) {
					managerMessagesList.setVisibility(View.VISIBLE);
					// The adapter is installed by setupManagerNotifications only for managers. For
					// other players getAdapter() is null here, and the list is treated as empty.
					if (managerMessagesList.getVisibility() == View.VISIBLE && (managerMessagesList.getAdapter() == null || managerMessagesList.getAdapter().getCount() == 0)) {
						emptyState.setVisibility(View.VISIBLE);
					} else {
						emptyState.setVisibility(View.GONE);
					}
					messagesList.setVisibility(View.GONE);
				} else {
					messagesList.setVisibility(View.VISIBLE);
					managerMessagesList.setVisibility(View.GONE);
					emptyState.setVisibility(View.GONE);
				}
			}
		});

		mGameManager = GameManager.getInstance(getActivity());

		// With no current player the fragment has no view; callRedraws and onResume bail out on
		// the same check.
		if (mGameManager.getCurrentPlayer() == null) {
			return null;
		}

		final boolean disabledMessaging = mGameManager.getCurrentGame().getMessagingOption().equals("disabled");

		// The new-message button is hidden for non-admins when the game's messaging option is
		// "disabled", or when the manager list is visible with no rows.
		if ((!mGameManager.getCurrentPlayer().isAdmin() && disabledMessaging) || (managerMessagesList.getVisibility() == View.VISIBLE && managerMessagesList.getAdapter().getCount() == 0)) {
			newMessage.setVisibility(View.GONE);
		}

		// The main list's adapter is installed for every player; the manager list gets one only
		// inside the isManager branch.
		setupNotifications();

		if (mGameManager.getCurrentPlayer().isManager()) {
			setupManagerNotifications();

			// Filtered mode shows only the manager list and retitles the screen with the
			// score-tasks string.
			if (showFilteredOnly) {
				managerMessagesList.setVisibility(View.VISIBLE);
				messagesList.setVisibility(View.GONE);
				title.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.gm_action_score_tasks_button, "gm_action_score_tasks_button", null));
			}

		}

		this.prefs = requireActivity().getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);

		// The coachmark is requested only when the game enables it and neither the shown nor the
		// skipped flag is set in WG_PREFS.
		if (mGameManager.getCurrentGame().isCoachmarkEnabled() && !this.prefs.getBoolean("MESSAGE_COACHMARK_SHOWN", false) && !this.prefs.getBoolean("COACHMARKS_SKIPPED", false)) {
			showSendMessageCoachmark();
		}

		applyWindowInsetsToMessageList(view);

		return view;
	}

	/**
	 * Pads the bottom of the message {@link ListView}s by the system bar insets.
	 */
	private void applyWindowInsetsToMessageList(View root) {
		// The root listener passes the insets on unchanged in place of the root's default
		// handling, so the two lists below still receive them.
		ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> insets);
		if (messagesList != null) {
			ViewCompat.setOnApplyWindowInsetsListener(messagesList, (v, insets) -> {
				Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				// Only the bottom padding changes, and the layout's left, top and right values are
				// kept; a 48px navigation bar gives 48px bottom padding, so the last row can
				// scroll above the bar.
				v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bars.bottom);
				return insets;
			});
		}
		if (managerMessagesList != null) {
			ViewCompat.setOnApplyWindowInsetsListener(managerMessagesList, (v, insets) -> {
				Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bars.bottom);
				return insets;
			});
		}
		// Asks for an inset pass now so the listeners run without waiting for the next layout
		// change.
		ViewCompat.requestApplyInsets(root);
	}

	/**
	 * Reads the row's _id from the manager list's cursor, loads the entry through the DAO and
	 * opens the marking screen only for a submitted, unmarked entry; null values and SQL errors
	 * are logged.
	 */
	AdapterView.OnItemClickListener managerClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {

			final int entryId = CommonUtils.getInteger((Cursor)managerMessagesList.getAdapter().getItem(position), "_id");

			try {
				final NotificationEntry n = mGameManager.getDatabaseHelper().getNotificationEntryDataDao().queryForId(entryId);

				if (n.getVerb().equals("submitted") && (n.getMarked() == false)) {

					final Intent intent = new Intent(getActivity(), GMMarkChallengeActivity.class);
					intent.putExtra("PLAYER_ID", n.getActor().getServerId());
					intent.putExtra("STEP", n.getStep().getServerId());
					intent.putExtra("S3_KEY", n.getS3Key());
					intent.putExtra("NOTIFICATION_ID", n.getId());

					startActivityForResult(intent, MARK_RESULT);
				}
			} catch (final NullPointerException npe) {
				Log.e(TAG, "Null found on " + entryId, npe);
			} catch (final SQLException sqle) {
				Log.e(TAG, "Getting notification entry " + entryId, sqle);
			}

		}
	};

	/**
	 * Same steps as managerClickListener, but reads from messagesList and catches only
	 * SQLException.
	 */
	AdapterView.OnItemClickListener unfilteredManagerClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			Log.d(TAG, "Touched Notification");

			final int entryId = CommonUtils.getInteger((Cursor)messagesList.getAdapter().getItem(position), "_id");

			try {
				final NotificationEntry n = mGameManager.getDatabaseHelper().getNotificationEntryDataDao().queryForId(entryId);

				if (n.getVerb().equals("submitted") && (n.getMarked() == false)) {

					final Intent intent = new Intent(getActivity(), GMMarkChallengeActivity.class);
					intent.putExtra("PLAYER_ID", n.getActor().getServerId());
					intent.putExtra("STEP", n.getStep().getServerId());
					intent.putExtra("S3_KEY", n.getS3Key());
					intent.putExtra("NOTIFICATION_ID", n.getId());

					startActivityForResult(intent, MARK_RESULT);
				}
			} catch (final SQLException sqle) {
				Log.e(TAG, "Getting notification entry " + entryId, sqle);
			}

		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		GameManager.getInstance(getActivity()).getDatabaseHelper();

		mGameManager = GameManager.getInstance(getActivity());

		// Created once here so the same instance is registered in onStart and unregistered in
		// onStop; it stores the broadcast's REDRAW_CALLER extra as a crash-report key before
		// redrawing.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				FirebaseUtils.crashSetString("REDRAW_CALLER", intent.getStringExtra("REDRAW_CALLER"));
				callRedraws();
			}
		};

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Updates are received only while the fragment is started.
		LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(receiver, new IntentFilter("uk.co.ixbeza.app.NOTIFICATIONS_UPDATE"));

		callRedraws();
	}

	@Override
	public void onResume() {
		super.onResume();

		// onResume follows onStart, so a normal start queues two query rounds per list; each
		// redraw simply replaces the previous cursor.
		callRedraws();

		if (mGameManager.getCurrentPlayer() == null) {
			return;
		}

		final boolean disabledMessaging = mGameManager.getCurrentGame().getMessagingOption().equals("disabled");

		// Same rule as in onCreateView, with a null check because non-managers have no adapter on
		// the manager list.
		if ((!mGameManager.getCurrentPlayer().isAdmin() && disabledMessaging) || (managerMessagesList.getVisibility() == View.VISIBLE && (managerMessagesList.getAdapter() == null || managerMessagesList.getAdapter().getCount() == 0))) {
			newMessage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		// swapCursor returns the old cursor without closing it, so clearCursor closes it here; the
		// redraw on the next start or resume fills the lists again.
		clearCursor((CursorAdapter) messagesList.getAdapter());
		clearCursor((CursorAdapter) managerMessagesList.getAdapter());
		super.onPause();

	}

	private void clearCursor(final CursorAdapter adapter) {
		// A null adapter, as on the manager list for non-managers, is skipped.
		if (null != adapter) {
			final Cursor oldCursor = adapter.swapCursor(null);
			if (oldCursor != null && !oldCursor.isClosed()) {
				oldCursor.close();
			}
		}
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver);

		super.onStop();
	}

	private void setupNotifications() {
		// Skipped when the fragment is not attached, since the adapter needs the activity as its
		// context.
		if (isAdded() && !isDetached()) {
			final MessagesCursorAdapter adapter = new MessagesCursorAdapter(getActivity(), null, false);
			messagesList.setAdapter(adapter);
			updateCursorAdapter(adapter);

			// Only managers can click through to marking from the main list.
			if (mGameManager.getCurrentPlayer() != null && mGameManager.getCurrentPlayer().isManager()) {
				messagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {

						final Cursor cursor = (Cursor)messagesList.getAdapter().getItem(position);
						markChallenge(cursor);
					}
				});
			}
		}

	}

	private void setupManagerNotifications() {
		// Called only for managers, so the isManager check inside repeats the caller's condition.
		if (isAdded() && !isDetached()) {

			final MessagesCursorAdapter adapter = new MessagesCursorAdapter(getActivity(), null, false);
			managerMessagesList.setAdapter(adapter);
			updateManagerCursorAdapter(adapter);

			if (mGameManager.getCurrentPlayer().isManager()) {
				managerMessagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {

						final Cursor cursor = (Cursor)managerMessagesList.getAdapter().getItem(position);

						markChallenge(cursor);
					}
				});
			}
		}
	}

	public void markChallenge(final Cursor cursor) {
		// Example: a row whose entry has verb "submitted" and marked false opens
		// GMMarkChallengeActivity with the actor's and step's server ids, the S3 key and the local
		// notification id; any other verb, or a marked entry, does nothing.
		final int entryId = CommonUtils.getInteger(cursor, "_id");

		try {
			final NotificationEntry n = mGameManager.getDatabaseHelper().getNotificationEntryDataDao().queryForId(entryId);

			if (n.getVerb().equals("submitted") && (n.getMarked() == false)) {

				final Intent intent = new Intent(getActivity(), GMMarkChallengeActivity.class);
				intent.putExtra("PLAYER_ID", n.getActor().getServerId());
				intent.putExtra("STEP", n.getStep().getServerId());
				intent.putExtra("S3_KEY", n.getS3Key());
				intent.putExtra("NOTIFICATION_ID", n.getId());

				startActivityForResult(intent, MARK_RESULT);
			}
		} catch (final NullPointerException npe) {
			Log.e(TAG, "Null found on " + entryId, npe);
		} catch (final SQLException sqle) {
			Log.e(TAG, "Getting notification entry " + entryId, sqle);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Redraws whatever the result, so an entry marked in that screen leaves the unmarked list.
		callRedraws();
	}

	/**
	 * Every player's list leaves out submitted entries, and managers also lose activated ones; the
	 * LEFT OUTER JOIN keeps notifications whose actor has no team row, with null player columns,
	 * and _id desc puts the newest first.
	 */
	private Cursor createNotificationListCursor() {
		final SQLiteDatabase db = GameManager.getInstance(getActivity()).getDatabaseHelper().getReadableDatabase();

		if (mGameManager.getCurrentPlayer() != null && mGameManager.getCurrentPlayer().isManager()) {
			return db.rawQuery("SELECT notifications._id _id, verb, message, marked, time, actor_id, teams.name player_name, teams.s3_key player_s3key, teams.local player_local, teams.manager player_manager, teams.tribe_id tribe_id  FROM notifications LEFT OUTER JOIN teams ON notifications.actor_id = teams._id WHERE notifications.verb != 'submitted' AND notifications.verb != 'activated' ORDER BY _id desc", new String[]{});
		} else {
			return db.rawQuery("SELECT notifications._id _id, verb, message, marked, time, actor_id, teams.name player_name, teams.s3_key player_s3key, teams.local player_local, teams.manager player_manager, teams.tribe_id tribe_id  FROM notifications LEFT OUTER JOIN teams ON notifications.actor_id = teams._id WHERE notifications.verb != 'submitted' ORDER BY _id desc", new String[]{});
		}
	}

	private Cursor createManagerNotificationListCursor() {
		final SQLiteDatabase db = GameManager.getInstance(getActivity()).getDatabaseHelper().getReadableDatabase();

		// Only submitted entries with marked = 0, with the verb bound as a query argument.
		return db.rawQuery("SELECT notifications._id _id, verb, message, marked, time, actor_id, teams.name player_name, teams.s3_key player_s3key, teams.local player_local, teams.manager player_manager, teams.tribe_id tribe_id  FROM notifications LEFT OUTER JOIN teams ON notifications.actor_id = teams._id WHERE verb = ? AND marked = 0 ORDER BY _id desc", new String[] {
				"submitted"
		});
	}

	public void updateCursorAdapter(final CursorAdapter adapter) {
		// The cursor is built off the UI thread; redrawNotifications then looks up the adapter
		// from messagesList.
		ThreadManager.getThreadPoolInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Lowers this pool thread's priority so the query competes less with UI work.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				final Cursor c = createNotificationListCursor();

				// If the fragment has already detached, the cursor is closed instead.
				final FragmentActivity a = getActivity();
				if (a != null) {
					a.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							redrawNotifications(c);
						}
					});
				} else if (c != null) {
					c.close();
				}
			}
		});

	}

	public void redrawNotifications(final Cursor c) {
		// scrollTo(0, 0) brings the list back to its first row after the data changes.
		if (messagesList != null) {
			final CursorAdapter adapter = (CursorAdapter)messagesList.getAdapter();
			// changeCursor closes the previous cursor, so each redraw releases the one it
			// replaces.
			adapter.changeCursor(c);
			adapter.notifyDataSetChanged();

			messagesList.scrollTo(0, 0);
		}
	}

	public void updateManagerCursorAdapter(final CursorAdapter adapter) {
		// Same off-thread pattern as updateCursorAdapter, using the submitted-and-unmarked query.
		ThreadManager.getThreadPoolInstance().execute(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				final Cursor c = createManagerNotificationListCursor();

				final FragmentActivity a = getActivity();
				if (a != null) {
					a.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							redrawManagerNotifications(c);
						}
					});
				} else if (c != null) {
					c.close();
				}
			}
		});

	}

	public void redrawManagerNotifications(final Cursor c) {
		// No null check: this runs only after setupManagerNotifications has installed the adapter.
		final CursorAdapter adapter = (CursorAdapter)managerMessagesList.getAdapter();
		adapter.changeCursor(c);
		adapter.notifyDataSetChanged();

		managerMessagesList.scrollTo(0, 0);

		// The empty state is recomputed after each refresh, so it tracks the new row count while
		// the manager list is visible.
		if (managerMessagesList.getVisibility() == View.VISIBLE && adapter.getCount() == 0) {
			emptyState.setVisibility(View.VISIBLE);
		} else {
			emptyState.setVisibility(View.GONE);
		}
	}

	void callRedraws() {
		// Does nothing without a current player; the manager list is refreshed only for managers,
		// the only players whose list has an adapter.
		if (mGameManager.getCurrentPlayer() != null) {
			updateCursorAdapter((CursorAdapter)messagesList.getAdapter());

			if (mGameManager.getCurrentPlayer().isManager()) {
				updateManagerCursorAdapter((MessagesCursorAdapter)managerMessagesList.getAdapter());
			}
		}
	}

	public void setShowFilteredOnly(final boolean showFilteredOnly) {
		this.showFilteredOnly = showFilteredOnly;
	}

	public void showSendMessageCoachmark() {
	}
}

/*
 * Opens the app's SQLite database through ORMLite, builds its schema and hands out one cached DAO
 * per model class. A fresh install runs onCreate, which creates a table for each of the 23 model
 * classes. An existing file with a lower stored version runs onUpgrade instead. onUpgrade applies,
 * in ascending order, each versioned step newer than the stored one: mostly ALTER TABLE
 * statements, plus two table rebuilds and a few data migrations that read and write through the
 * DAO getters. The getters fill the DAO fields lazily, and close and reset set them back to null
 * so a later call fetches a fresh DAO. reset wipes stored data by dropping and recreating the
 * model tables inside one transaction.
 */
package uk.co.ixbeza.app.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.ixbeza.app.data.db.models.Asset;
import uk.co.ixbeza.app.data.db.models.Collectable;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.GameInterstitial;
import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.data.db.models.GoalPageStatus;
import uk.co.ixbeza.app.data.db.models.ImageAnswer;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.Location;
import uk.co.ixbeza.app.data.db.models.MapRoute;
import uk.co.ixbeza.app.data.db.models.MapRouteLocation;
import uk.co.ixbeza.app.data.db.models.NotificationEntry;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Prerequisite;
import uk.co.ixbeza.app.data.db.models.ScheduledMessage;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.db.models.Theme;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.data.db.models.TutorialAsset;
import uk.co.ixbeza.app.data.db.models.TutorialObject;
import uk.co.ixbeza.app.utils.FirebaseUtils;

/**
 * Extends ORMLite's Android open helper, which supplies connectionSource and getDao used
 * throughout. The fields below cache one DAO per model class, each keyed by an Integer id.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	// name of the database file for your application
	private static final String DATABASE_NAME = "wildgoose.db";
	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 48;

	/**
	 * Each DAO field starts null and is filled by its getter on first use. A null value means the
	 * next getter call asks getDao again.
	 */
	private Dao<Theme, Integer> themeDao = null;
	private Dao<Asset, Integer> assetDao = null;
	private Dao<Game, Integer> gameDao = null;
	private Dao<TaskGroup, Integer> taskGroupDao = null;
	private Dao<SequencedLocation, Integer> sequencedLocationDao = null;
	private Dao<Location, Integer> locationDao = null;
	private Dao<Task, Integer> taskDao = null;
	private Dao<Step, Integer> stepDao = null;
	private Dao<LicenseeMap, Integer> licenseeMapDao = null;
	private Dao<Player, Integer> playerDao = null;
	private Dao<NotificationEntry, Integer> notificationEntryDao = null;
	private Dao<Tribe, Integer> tribeDao = null;
	private Dao<GameVideo, Integer> gameVideoDao = null;
	private Dao<ImageAnswer, Integer> imageAnswerDao = null;
	private Dao<ScheduledMessage, Integer> scheduledMessageDao = null;
	private Dao<TutorialObject, Integer> tutorialObjectDao = null;
	private Dao<TutorialAsset, Integer> tutorialAssetDao = null;
	private Dao<GameInterstitial, Integer> gameInterstitialDao = null;
	private Dao<GoalPageStatus, Integer> goalPageStatusDao = null;
	private Dao<MapRoute, Integer> mapRouteDao = null;
	private Dao<MapRouteLocation, Integer> mapRouteLocationDao = null;
	private Dao<Collectable, Integer> collectableDao = null;
	private Dao<Prerequisite, Integer> prerequisitesDao = null;

	public DatabaseHelper(Context context) {
		// The version stored in the file is compared with DATABASE_VERSION when the database is
		// first opened. No file means onCreate runs; a lower stored number means onUpgrade runs
		// with both numbers. Null selects the default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// this is called when the database is first created. usually you should call createTable statements here to create
	/// the tables that will store your data
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// New installs never pass through onUpgrade. A model added later must therefore be created
		// here as well as in its own upgrade step, or only one of the two paths gets its table.
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, Theme.class);
			TableUtils.createTable(connectionSource, Asset.class);
			TableUtils.createTable(connectionSource, Game.class);
			TableUtils.createTable(connectionSource, Tribe.class);
			TableUtils.createTable(connectionSource, GameVideo.class);
			TableUtils.createTable(connectionSource, TaskGroup.class);
			TableUtils.createTable(connectionSource, SequencedLocation.class);
			TableUtils.createTable(connectionSource, Location.class);
			TableUtils.createTable(connectionSource, Task.class);
			TableUtils.createTable(connectionSource, Step.class);
			TableUtils.createTable(connectionSource, LicenseeMap.class);
			TableUtils.createTable(connectionSource, Player.class);
			TableUtils.createTable(connectionSource, NotificationEntry.class);
			TableUtils.createTable(connectionSource, ImageAnswer.class);
			TableUtils.createTable(connectionSource, ScheduledMessage.class);
			TableUtils.createTable(connectionSource, TutorialObject.class);
			TableUtils.createTable(connectionSource, TutorialAsset.class);
			TableUtils.createTable(connectionSource, GameInterstitial.class);
			TableUtils.createTable(connectionSource, GoalPageStatus.class);
			TableUtils.createTable(connectionSource, MapRoute.class);
			TableUtils.createTable(connectionSource, MapRouteLocation.class);
			TableUtils.createTable(connectionSource, Collectable.class);
			TableUtils.createTable(connectionSource, Prerequisite.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// Rethrown unchecked because the override cannot declare SQLException. The database
			// open that triggered creation then fails, and since SQLiteOpenHelper runs onCreate
			// inside a transaction, no partial schema is kept.
			throw new RuntimeException(e);
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
	 * the various data to match the new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Each block runs when the stored version is below its number, and the blocks run top to
		// bottom, so an upgrade walks through every step it missed in order. From 45 to 48 the
		// steps for 46, 47 and 48 run; from 1, all 47 steps run. SQLiteOpenHelper calls onUpgrade
		// inside a transaction, so an exception rolls back the steps already applied and leaves
		// the stored version unchanged.
		try {
			if (oldVersion < 2) {
				// The DAO here only serves as a handle for raw SQL. The table that gets altered is
				// the one named in the statement, whichever getter issued it.
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN custom_pin INTEGER;");
			}
			if (oldVersion < 3) {
				// DEFAULT 0 fills the new column for rows already in the table. Columns added
				// without a default read back as NULL for those existing rows.
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN complete SMALLINT DEFAULT 0;");
			}
			if (oldVersion < 4) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN clock_hidden SMALLINT DEFAULT 0;");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN enhanced SMALLINT DEFAULT 0;");
			}
			if (oldVersion < 5) {
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN sharing_points SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN photo_sharing_text VARCHAR(255) DEFAULT ''");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN photo_sharing SMALLINT DEFAULT 0");
				getNotificationEntryDataDao().executeRaw("ALTER TABLE `notifications` ADD COLUMN step_shared SMALLINT DEFAULT 0");
			}
			if (oldVersion < 6) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN auto_scoring SMALLINT DEFAULT 0");
			}
			if (oldVersion < 7) {
				// Only this step is wrapped. A failed ALTER is reported through
				// FirebaseUtils.crashLogMessage, and the upgrade carries on to the version 8 step
				// and later instead of aborting.
				try {
					getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN shared SMALLINT DEFAULT 0");
				} catch (SQLException e) {
					FirebaseUtils.crashLogMessage("Sql Exception in version 7 upgrade");
				}
			}
			if (oldVersion < 8) {
				getNotificationEntryDataDao().executeRaw("ALTER TABLE `notifications` ADD COLUMN serverUniqueId VARCHAR(255) DEFAULT ''");
			}
			// Rebuilding lets the table take the current model's definition. The copy below
			// carries the old rows across, with the old id column feeding the new _id column.
			if (oldVersion < 9) {
				// rename the table, add the new one, then copy
				getNotificationEntryDataDao().executeRaw("ALTER TABLE `notifications` RENAME TO `notifications_temp`;");
				// createTable builds the table from the NotificationEntry model under its original
				// name, which is free only because of the rename just above.
				TableUtils.createTable(connectionSource, NotificationEntry.class);
				// Columns are listed by name on both sides, so they line up whatever their order
				// in either table. Any column of the new table missing from this list is left to
				// its default or NULL.
				getNotificationEntryDataDao().executeRaw("INSERT INTO `notifications` (_id, verb, actor_id, player_id, step_id, taskGroup_id, message, points_won, time, local, marked, s3Key, game_name, step_shared, serverUniqueId )" + "SELECT id, verb, actor_id, player_id, step_id, taskGroup_id, message, points_won, time, local, marked, s3Key, game_name, step_shared, serverUniqueId from `notifications_temp`");
				// The temporary table is dropped only after the copy has succeeded, so a failing
				// INSERT leaves the old rows in notifications_temp.
				getNotificationEntryDataDao().executeRaw("DROP TABLE `notifications_temp`");
			}
			if (oldVersion < 10) {
				// rename the table, add the new one, then copy
				getPlayerDataDao().executeRaw("ALTER TABLE `teams` RENAME TO `teams_temp`;");
				TableUtils.createTable(connectionSource, Player.class);
				// teams is the Player model's table. As with notifications, rows are copied by
				// column name and old id values move into _id.
				getPlayerDataDao().executeRaw("INSERT INTO `teams` (_id, name, points, local, latitude, longitude, lastLocatedAt, access_token, manager, server_id, s3_key, admin, active) " + "SELECT id, name, points, local, latitude, longitude, lastLocatedAt, access_token, manager, server_id, s3_key, admin, active " + "FROM `teams_temp`");
				getPlayerDataDao().executeRaw("DROP TABLE `teams_temp`");
			}
			if (oldVersion < 11) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN tutorial SMALLINT DEFAULT 0");
			}
			if (oldVersion < 12) {
				getGameDataDao().executeRaw("ALTER TABLE `teams` ADD COLUMN rejoin_pin VARCHAR(255)");
			}
			if (oldVersion < 13) {
				getGameDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN ar_type VARCHAR(255) DEFAULT ''");
			}
			if (oldVersion < 14) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN game_information_enabled SMALLINT DEFAULT 0");
			}
			if (oldVersion < 15) {
				getTaskDataDao().executeRaw("ALTER TABLE `tasks` ADD COLUMN position INTEGER");
				// Set all existing tasks to the same position as their ID
				List<Task> tasks = getTaskDataDao().queryForAll();
				for (Task task : tasks) {
					task.setPosition(task.getId());
					getTaskDataDao().update(task);
				}
			}
			if (oldVersion < 16) {
				// LIMIT 0,1 reads at most one row, but the cursor still reports the table's column
				// names when it has no rows. getColumnIndex returns -1 when finish_message is
				// absent, so the column is added only when missing, and the step also works on a
				// table that already has it.
				Cursor cursor = db.rawQuery("SELECT * from `games` LIMIT 0,1", null);
				if (cursor.getColumnIndex("finish_message") == -1) {
					getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN finish_message VARCHAR(255)");
				}
				cursor.close();
			}
			if (oldVersion < 17) {
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN visibility_criteria_after_n_task_groups INTEGER");
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN visibility_criteria_end_of_game SMALLINT DEFAULT 0");
			}
			if (oldVersion < 18) {
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN ar_type_file VARCHAR(255) DEFAULT ''");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN ar_preview_file VARCHAR(255) DEFAULT ''");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN ar_wtc_file VARCHAR(255) DEFAULT ''");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN ar_asset_file VARCHAR(255) DEFAULT ''");
			}
			if (oldVersion < 19) {
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN ir_package_file VARCHAR(255) DEFAULT ''");
			}
			if (oldVersion < 20) {
				// Tables for models introduced at a version are created inside that version's
				// block. The same classes also appear in onCreate, so new installs get them too.
				TableUtils.createTable(connectionSource, Tribe.class);
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN tribes BLOB;");
				getPlayerDataDao().executeRaw("ALTER TABLE `teams` ADD COLUMN tribe_id");
				TableUtils.createTable(connectionSource, GameVideo.class);
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN grand_total SMALLINT DEFAULT 0;");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN team_messaging SMALLINT DEFAULT 0;");
				getTaskDataDao().executeRaw("ALTER TABLE `tasks` ADD COLUMN shareable SMALLINT DEFAULT 0;");
				getTaskDataDao().executeRaw("ALTER TABLE `tasks` ADD COLUMN shared SMALLINT DEFAULT 0;");
				getTaskDataDao().executeRaw("ALTER TABLE `tasks` ADD COLUMN share_received SMALLINT DEFAULT 0;");
			}
			if (oldVersion < 21) {
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN visibility_type VARCHAR(255) DEFAULT ''");
				getTaskGroupDataDao().executeRaw("ALTER TABLE 'task_groups' ADD COLUMN elected SMALLINT DEFAULT 0");
				getNotificationEntryDataDao().executeRaw("ALTER TABLE 'notifications' ADD COLUMN game_users BLOB");
			}
			if (oldVersion < 22) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN media_quality VARCHAR(255) DEFAULT ''");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN facebook_sharing SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN facebook_sharing_text VARCHAR(255) DEFAULT ''");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN instagram_sharing SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN instagram_sharing_text VARCHAR(255) DEFAULT ''");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN twitter_sharing SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN twitter_sharing_text VARCHAR(255) DEFAULT ''");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN game_managers_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN game_manager_videos SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN rejoin_pin_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN send_answers_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN stream SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN team_locations SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN facebook_sharing_text VARCHAR(255) DEFAULT ''");
				getGameDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN twitter_sharing_text VARCHAR(255) DEFAULT ''");
				getGameDataDao().executeRaw("ALTER TABLE 'games' ADD COLUMN translation_strings_as_string BLOB");
			}
			if (oldVersion < 23) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN sounds VARCHAR(255) DEFAULT 'active'");
			}
			if (oldVersion < 24) {
				getTaskDataDao().executeRaw("ALTER TABLE `tasks` ADD COLUMN permanent SMALLINT DEFAULT 0;");
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN position INTEGER;");
				// SQLite accepts a column added with no declared type; its values are stored as
				// written.
				getPlayerDataDao().executeRaw("ALTER TABLE `teams` ADD COLUMN starting_task_group_id");
			}
			if (oldVersion < 25) {
				getGameDataDao().executeRaw("ALTER TABLE 'games' ADD COLUMN sequenced_hotspots_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE 'games' ADD COLUMN sequenced_hotspots_permit_skip SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE 'games' ADD COLUMN sequenced_hotspots_points SMALLINT DEFAULT 0");
				TableUtils.createTable(connectionSource, SequencedLocation.class);
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN sequenced SMALLINT DEFAULT 0");
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN sequenced_location_id");
			}
			if (oldVersion < 26) {
				// Games and task groups move from a single map reference to a list of map ids. The
				// columns are added first because the DAO updates further down write the new list
				// values.
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN map_ids BLOB;");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN referenced_maps BLOB;");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN messaging_option VARCHAR(255) DEFAULT ''");
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN multiple_maps SMALLINT DEFAULT 0");
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN map_ids BLOB;");

				// The countOf check keeps get(0) from throwing on an empty games table. Only the
				// first game returned by queryForAll is migrated.
				if (getGameDataDao().countOf() > 0) {
					Game game = getGameDataDao().queryForAll().get(0);

					ArrayList<Integer> mapIdArray = new ArrayList<>();
					// Each used map id is copied into the new list. For each id equal to 0, the
					// first LicenseeMap whose server id is still null is given server id 0, and
					// the scan stops there. For example, used maps [0, 12] give mapIds [0, 12],
					// and one map with a null server id now holds 0.
					for (Integer map : game.getUsedMaps()) {
						mapIdArray.add(map);
						if (map == 0) {
							for (LicenseeMap currentMap : getLicenseeMapDataDao().queryForAll()) {
								if (currentMap.getServerId() == null) {
									currentMap.setServerId(0);
									getLicenseeMapDataDao().update(currentMap);
									break;
								}
							}
						}
					}
					game.setMapIds(mapIdArray);
					getGameDataDao().update(game);
				}

				List<TaskGroup> taskGroups = getTaskGroupDataDao().queryForAll();

				// A task group with map id 5 gets the list [5], and one with no map id gets [0].
				// Each task group is saved with a one-element list.
				for (TaskGroup taskGroup : taskGroups) {
					if (taskGroup.getMapId() != null) {
						Integer map = taskGroup.getMapId();

						ArrayList<Integer> mapIdArray = new ArrayList<>();
						mapIdArray.add(map);
						taskGroup.setMapIdArray(mapIdArray);
					} else {
						ArrayList<Integer> mapIdArray = new ArrayList<>();
						mapIdArray.add(0);
						taskGroup.setMapIdArray(mapIdArray);
					}

					getTaskGroupDataDao().update(taskGroup);

				}
			}
			if (oldVersion < 27) {
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN possible_image_answers BLOB;");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN answers BLOB;");
				// This flag defaults to 1 rather than 0, so rows that existed before the upgrade
				// get 1. Several later steps do the same.
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN team_locations_enabled SMALLINT DEFAULT 1");
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN visibility_passcode_supporting_text VARCHAR(255)");
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN visibility_passcode_value VARCHAR(255)");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN passcode_pin INTEGER;");
			}
			if (oldVersion < 28) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN version INTEGER;");
			}
			if (oldVersion < 29) {
				TableUtils.createTable(connectionSource, ScheduledMessage.class);
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN disable_scoreboard_minutes INTEGER;");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN gameplay_duration_minutes INTEGER;");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN scheduled_messages BLOB;");
				getPlayerDataDao().executeRaw("ALTER TABLE `teams` ADD COLUMN started_game_at VARCHAR(255)");
			}
			if (oldVersion < 30) {
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN permit_later SMALLINT DEFAULT 1");
			}
			if (oldVersion < 31) {
				TableUtils.createTable(connectionSource, TutorialObject.class);
				TableUtils.createTable(connectionSource, TutorialAsset.class);
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN event_start VARCHAR(255)");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN coachmark SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN show_tutorial SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN tutorial_object_id");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN support_contact_number VARCHAR(255)");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN force_rejoin_on_low_battery SMALLINT DEFAULT 0;");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN end_of_game_store_review SMALLINT DEFAULT 1;");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN passed_question_text VARCHAR(255)");
				getPlayerDataDao().executeRaw("ALTER TABLE `teams` ADD COLUMN device_battery VARCHAR(255)");
			}
			if (oldVersion < 32) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN indoor_map_preview_enabled SMALLINT DEFAULT 1");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN show_new_tasks_notification SMALLINT DEFAULT 1");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN live_gameplay SMALLINT DEFAULT 0");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN secondary_alternative_background_id");
				getTaskDataDao().executeRaw("ALTER TABLE `tasks` ADD COLUMN live_gameplay SMALLINT DEFAULT 0");
				getTaskDataDao().executeRaw("ALTER TABLE `tasks` ADD COLUMN live_gameplay_countdown SMALLINT DEFAULT 0");
				getTaskDataDao().executeRaw("ALTER TABLE `tasks` ADD COLUMN live_gameplay_player_type VARCHAR(255)");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN live_gameplay_review_countdown SMALLINT DEFAULT 0");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN live_gameplay_point_distribution VARCHAR(255)");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN permit_pass SMALLINT DEFAULT 1");
				getPlayerDataDao().executeRaw("ALTER TABLE `teams` ADD COLUMN realtime_auth_token_string VARCHAR(255)");
			}
			if (oldVersion < 33) {
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN exclude_from_visibility_criteria_counts SMALLINT DEFAULT 0");
			}
			if (oldVersion < 34) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN scoreboard_visibility_for_game_users SMALLINT DEFAULT 1");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN scoreboard_visibility_for_tribes SMALLINT DEFAULT 1");

			}
			if (oldVersion < 35) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN anonymous_team_locations SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN photo_wall_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN game_user_import_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN routes_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN goal_page_enabled SMALLINT DEFAULT 0");
				// Four model tables are created in this step together with the new games, themes,
				// task_groups, teams, locations, tribes, tasks and steps columns. They must also
				// stay in onCreate's list.
				TableUtils.createTable(connectionSource, GameInterstitial.class);
				TableUtils.createTable(connectionSource, GoalPageStatus.class);
				TableUtils.createTable(connectionSource, MapRoute.class);
				TableUtils.createTable(connectionSource, MapRouteLocation.class);
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_alert_enabled SMALLINT DEFAULT 1;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_complete_enabled SMALLINT DEFAULT 1;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_yay_enabled SMALLINT DEFAULT 1;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_countdown_enabled SMALLINT DEFAULT 1;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_ding_enabled SMALLINT DEFAULT 1;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_boo_enabled SMALLINT DEFAULT 1;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_unlock_enabled SMALLINT DEFAULT 1;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_whistle_enabled SMALLINT DEFAULT 1;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_alert INTEGER;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_complete INTEGER;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_yay INTEGER;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_countdown INTEGER;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_ding INTEGER;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_boo INTEGER;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN info_pin INTEGER;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_unlock INTEGER;");
				getThemeDataDao().executeRaw("ALTER TABLE `themes` ADD COLUMN sound_whistle INTEGER;");

				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN expiration_criteria_minutes INTEGER;");
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN informational SMALLINT DEFAULT 0");
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN informational_action_url VARCHAR(255)");
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN informational_description_text VARCHAR(255)");
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN informational_images BLOB;");

				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN interstitials BLOB;");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN goal_page_status");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN routes BLOB;");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN checkpoints_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN captains_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN open_tasks_from_map_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN tribe_selection_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN reengagement_notifications_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN reengagement_notifications_text VARCHAR(255)");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN reengagement_notifications_title VARCHAR(255)");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN join_via_tribe_code_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN checkpoints_skip_enabled SMALLINT DEFAULT 0");

				getPlayerDataDao().executeRaw("ALTER TABLE `teams` ADD COLUMN captain SMALLINT DEFAULT 0");

				getLocationDataDao().executeRaw("ALTER TABLE `locations` ADD COLUMN server_id INTEGER");

				getTribeDataDao().executeRaw("ALTER TABLE `tribes` ADD COLUMN code VARCHAR(255)");

				getTaskDataDao().executeRaw("ALTER TABLE `tasks` ADD COLUMN checkpoint_code VARCHAR(255)");
				getTaskDataDao().executeRaw("ALTER TABLE `tasks` ADD COLUMN allow_player_answers SMALLINT DEFAULT 0");

				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN text_player_only VARCHAR(255)");
			}
			if (oldVersion < 36) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN driving_navigation_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN navigation_enabled SMALLINT DEFAULT 0");
			}
			if (oldVersion < 37) {
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN maximum_points INTEGER;");
			}
			if (oldVersion < 38) {
				getTaskGroupDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN duration DOUBLE;");
			}
			if (oldVersion < 39) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN scoreboard_sorting_order VARCHAR(255)");
			}
			if (oldVersion < 40) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN request_captain_enabled SMALLINT DEFAULT 1");
			}
			if (oldVersion < 41) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN skip_scanning_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN unlock_via_tap_enabled SMALLINT DEFAULT 0");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN team_locations_captains_only_enabled SMALLINT DEFAULT 0");
			}
			if (oldVersion < 42) {
				TableUtils.createTable(connectionSource, Collectable.class);
				TableUtils.createTable(connectionSource, Prerequisite.class);
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN collectables_enabled SMALLINT DEFAULT 0");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN awarded_collectable_ids BLOB;");
				getTaskDataDao().executeRaw("ALTER TABLE `tasks` ADD COLUMN awarded_collectable_ids BLOB;");
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN prerequisite_id");
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN visibility_criteria_tribe_points INTEGER;");
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN awarded_collectable_ids BLOB;");
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN event_is_core_site_booking SMALLINT DEFAULT 0");
			}
			if (oldVersion < 43) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN score_view_mode VARCHAR(255)");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN enable_point_feedback SMALLINT DEFAULT 0");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN multi_choice_reward_type VARCHAR(255)");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN negative_point_label VARCHAR(255)");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN positive_point_label VARCHAR(255)");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN possible_answer_points BLOB;");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN possible_image_answer_points BLOB;");
			}
			if (oldVersion < 44) {
				// The game_videos table itself was created in the version 20 step, so these ALTERs
				// assume that step ran earlier in the same pass or in an earlier upgrade.
				getGameVideoDataDao().executeRaw("ALTER TABLE `game_videos` ADD COLUMN visibility_criteria_after_n_task_groups INTEGER");
				getGameVideoDataDao().executeRaw("ALTER TABLE `game_videos` ADD COLUMN visibility_criteria_minutes INTEGER");
			}
			if (oldVersion < 45) {
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN ar_dat_file VARCHAR(255) DEFAULT ''");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN ar_platform VARCHAR(255) DEFAULT ''");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN ar_experience_url VARCHAR(255) DEFAULT ''");
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN ir_platform VARCHAR(255) DEFAULT ''");
				// The sequenced_locations table was created in the version 25 step, which precedes
				// this one in the block order.
				getSequencedLocationDao().executeRaw("ALTER TABLE `sequenced_locations` ADD COLUMN ir_platform VARCHAR(255) DEFAULT ''");
			}
			if (oldVersion < 46) {
				getGameDataDao().executeRaw("ALTER TABLE `games` ADD COLUMN skip_menu SMALLINT DEFAULT 0");
			}
			if (oldVersion < 47) {
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN upload_media_selection VARCHAR(255) DEFAULT ''");
				getStepDataDao().executeRaw("ALTER TABLE `steps` ADD COLUMN web_challenge_url VARCHAR(255) DEFAULT ''");
			}
			if (oldVersion < 48) {
				// This is the step for the current DATABASE_VERSION. The next schema change goes
				// in a new block after it, guarded by the new version number.
				getTaskGroupDataDao().executeRaw("ALTER TABLE `task_groups` ADD COLUMN passcode_asset INTEGER;");
			}

			// Reached only after every step that applied to this upgrade completed without
			// throwing.
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
		} catch (SQLException e) {
			// A failing step skips the remaining ones. Throwing makes the database open fail, so
			// the helper is not used against a partly upgraded schema.
			Log.e(DatabaseHelper.class.getName(), "Can't upgrade database from " + oldVersion + " to " + newVersion, e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the Database Access Object (DAO) for our Theme class. It will create it or just give the cached
	 * value.
	 */
	public Dao<Theme, Integer> getThemeDataDao() throws SQLException {
		// The first call asks getDao for the Theme DAO and stores it; later calls return the
		// stored one. This lasts until close or reset sets the field back to null.
		if (this.themeDao == null) {
			this.themeDao = getDao(Theme.class);
		}
		return this.themeDao;
	}

	public Dao<Asset, Integer> getAssetDataDao() throws SQLException {
		if (this.assetDao == null) {
			this.assetDao = getDao(Asset.class);
		}
		return this.assetDao;
	}

	/**
	 * Besides serving as a raw-SQL handle for many onUpgrade steps, this DAO reads and updates the
	 * first game in the version 26 map migration.
	 */
	public Dao<Game, Integer> getGameDataDao() throws SQLException {
		if (this.gameDao == null) {
			this.gameDao = getDao(Game.class);
		}
		return this.gameDao;
	}

	/**
	 * In the version 26 step, onUpgrade uses this DAO to query each task group and save its new
	 * map list.
	 */
	public Dao<TaskGroup, Integer> getTaskGroupDataDao() throws SQLException {
		if (this.taskGroupDao == null) {
			this.taskGroupDao = getDao(TaskGroup.class);
		}
		return this.taskGroupDao;
	}

	public Dao<SequencedLocation, Integer> getSequencedLocationDao() throws SQLException {
		if (this.sequencedLocationDao == null) {
			this.sequencedLocationDao = getDao(SequencedLocation.class);
		}
		return this.sequencedLocationDao;
	}

	public Dao<Location, Integer> getLocationDataDao() throws SQLException {
		if (this.locationDao == null) {
			this.locationDao = getDao(Location.class);
		}
		return this.locationDao;
	}

	/**
	 * The version 15 step uses this DAO to load every task and write back its position.
	 */
	public Dao<Task, Integer> getTaskDataDao() throws SQLException {
		if (this.taskDao == null) {
			this.taskDao = getDao(Task.class);
		}
		return this.taskDao;
	}

	public Dao<Step, Integer> getStepDataDao() throws SQLException {
		if (this.stepDao == null) {
			this.stepDao = getDao(Step.class);
		}
		return this.stepDao;
	}

	/**
	 * The version 26 step uses this DAO to find the first map with a null server id for each used
	 * map id of 0.
	 */
	public Dao<LicenseeMap, Integer> getLicenseeMapDataDao() throws SQLException {
		if (this.licenseeMapDao == null) {
			this.licenseeMapDao = getDao(LicenseeMap.class);
		}
		return this.licenseeMapDao;
	}

	/**
	 * Issues the raw teams statements in onUpgrade, including the version 10 table rebuild, since
	 * teams is this model's table.
	 */
	public Dao<Player, Integer> getPlayerDataDao() throws SQLException {
		if (this.playerDao == null) {
			this.playerDao = getDao(Player.class);
		}
		return this.playerDao;
	}

	public Dao<NotificationEntry, Integer> getNotificationEntryDataDao() throws SQLException {
		if (this.notificationEntryDao == null) {
			this.notificationEntryDao = getDao(NotificationEntry.class);
		}
		return this.notificationEntryDao;
	}

	public Dao<Tribe, Integer> getTribeDataDao() throws SQLException {
		if (this.tribeDao == null) {
			this.tribeDao = getDao(Tribe.class);
		}
		return this.tribeDao;
	}

	/**
	 * onUpgrade calls this for the version 44 game_videos columns.
	 */
	public Dao<GameVideo, Integer> getGameVideoDataDao() throws SQLException {
		if (this.gameVideoDao == null) {
			this.gameVideoDao = getDao(GameVideo.class);
		}
		return this.gameVideoDao;
	}

	public Dao<ImageAnswer, Integer> getImageAnswerDataDao() throws SQLException {
		if (this.imageAnswerDao == null) {
			this.imageAnswerDao = getDao(ImageAnswer.class);
		}
		return this.imageAnswerDao;
	}

	/**
	 * Follows the same lazy pattern as the getters above. The field it fills is among those
	 * cleared by close and reset.
	 */
	public Dao<ScheduledMessage, Integer> getScheduledMessageDao() throws SQLException {
		if (this.scheduledMessageDao == null) {
			this.scheduledMessageDao = getDao(ScheduledMessage.class);
		}
		return this.scheduledMessageDao;
	}

	public Dao<TutorialObject, Integer> getTutorialObjectDao() throws SQLException {
		if (this.tutorialObjectDao == null) {
			this.tutorialObjectDao = getDao(TutorialObject.class);
		}
		return this.tutorialObjectDao;
	}

	public Dao<TutorialAsset, Integer> getTutorialAssetDao() throws SQLException {
		if (this.tutorialAssetDao == null) {
			this.tutorialAssetDao = getDao(TutorialAsset.class);
		}
		return this.tutorialAssetDao;
	}

	public Dao<GameInterstitial, Integer> getGameInterstitialDao() throws SQLException {
		if (this.gameInterstitialDao == null) {
			this.gameInterstitialDao = getDao(GameInterstitial.class);
		}
		return this.gameInterstitialDao;
	}

	public Dao<GoalPageStatus, Integer> getGoalPageStatusDao() throws SQLException {
		if (this.goalPageStatusDao == null) {
			this.goalPageStatusDao = getDao(GoalPageStatus.class);
		}
		return this.goalPageStatusDao;
	}

	public Dao<MapRoute, Integer> getMapRouteDao() throws SQLException {
		if (this.mapRouteDao == null) {
			this.mapRouteDao = getDao(MapRoute.class);
		}
		return this.mapRouteDao;
	}

	public Dao<MapRouteLocation, Integer> getMapRouteLocationDao() throws SQLException {
		if (this.mapRouteLocationDao == null) {
			this.mapRouteLocationDao = getDao(MapRouteLocation.class);
		}
		return this.mapRouteLocationDao;
	}

	public Dao<Collectable, Integer> getCollectableDao() throws SQLException {
		if (this.collectableDao == null) {
			this.collectableDao = getDao(Collectable.class);
		}
		return this.collectableDao;
	}

	/**
	 * Filled lazily like the others. The Prerequisite table it reads is created in onCreate, in
	 * the version 42 step and in reset.
	 */
	public Dao<Prerequisite, Integer> getPrerequisitesDao() throws SQLException {
		if (this.prerequisitesDao == null) {
			this.prerequisitesDao = getDao(Prerequisite.class);
		}
		return this.prerequisitesDao;
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		// super.close() releases the underlying connection first. The DAO fields listed after it
		// are then nulled, so a later getter call fetches a new DAO rather than reusing one bound
		// to the closed helper.
		super.close();
		themeDao = null;
		assetDao = null;
		gameDao = null;
		tribeDao = null;
		taskGroupDao = null;
		sequencedLocationDao = null;
		locationDao = null;
		taskDao = null;
		stepDao = null;
		licenseeMapDao = null;
		playerDao = null;
		notificationEntryDao = null;
		scheduledMessageDao = null;
		tutorialObjectDao = null;
		tutorialAssetDao = null;
		gameInterstitialDao = null;
        goalPageStatusDao = null;
        mapRouteDao = null;
        mapRouteLocationDao = null;
        collectableDao = null;
    }

	/**
	 * Clears stored data while keeping a usable schema. The DAO fields are nulled first, then,
	 * inside one transaction, each listed table is dropped and created again from its current
	 * model class.
	 */
	public void reset() {
		try {
			themeDao = null;
			assetDao = null;
			gameDao = null;
			tribeDao = null;
			taskGroupDao = null;
			sequencedLocationDao = null;
			locationDao = null;
			taskDao = null;
			stepDao = null;
			licenseeMapDao = null;
			playerDao = null;
			notificationEntryDao = null;
			scheduledMessageDao = null;
			tutorialObjectDao = null;
			tutorialAssetDao = null;
			gameInterstitialDao = null;
			goalPageStatusDao = null;
			mapRouteDao = null;
			mapRouteLocationDao = null;
			collectableDao = null;
            prerequisitesDao = null;

			// callInTransaction commits when call returns and rolls back when it throws. Either
			// the whole drop-and-recreate sequence takes effect or none of it does.
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// The true argument makes dropTable ignore errors, such as a table that does
					// not exist, so a missing table does not abort the reset.
					TableUtils.dropTable(connectionSource, Theme.class, true);
					TableUtils.dropTable(connectionSource, Asset.class, true);
					TableUtils.dropTable(connectionSource, Game.class, true);
					TableUtils.dropTable(connectionSource, Tribe.class, true);
					TableUtils.dropTable(connectionSource, GameVideo.class, true);
					TableUtils.dropTable(connectionSource, TaskGroup.class, true);
					TableUtils.dropTable(connectionSource, SequencedLocation.class, true);
					TableUtils.dropTable(connectionSource, Location.class, true);
					TableUtils.dropTable(connectionSource, Task.class, true);
					TableUtils.dropTable(connectionSource, Step.class, true);
					TableUtils.dropTable(connectionSource, LicenseeMap.class, true);
					TableUtils.dropTable(connectionSource, Player.class, true);
					TableUtils.dropTable(connectionSource, NotificationEntry.class, true);
					TableUtils.dropTable(connectionSource, ScheduledMessage.class, true);
					TableUtils.dropTable(connectionSource, TutorialObject.class, true);
					TableUtils.dropTable(connectionSource, TutorialAsset.class, true);
					TableUtils.dropTable(connectionSource, GameInterstitial.class, true);
					TableUtils.dropTable(connectionSource, GoalPageStatus.class, true);
					TableUtils.dropTable(connectionSource, MapRoute.class, true);
					TableUtils.dropTable(connectionSource, MapRouteLocation.class, true);
					TableUtils.dropTable(connectionSource, Collectable.class, true);
					TableUtils.dropTable(connectionSource, Prerequisite.class, true);

					// Recreated from the current model classes, so each table gets its model's
					// columns directly rather than through the ALTER steps in onUpgrade.
					TableUtils.createTable(connectionSource, Theme.class);
					TableUtils.createTable(connectionSource, Asset.class);
					TableUtils.createTable(connectionSource, Game.class);
					TableUtils.createTable(connectionSource, Tribe.class);
					TableUtils.createTable(connectionSource, GameVideo.class);
					TableUtils.createTable(connectionSource, TaskGroup.class);
					TableUtils.createTable(connectionSource, SequencedLocation.class);
					TableUtils.createTable(connectionSource, Location.class);
					TableUtils.createTable(connectionSource, Task.class);
					TableUtils.createTable(connectionSource, Step.class);
					TableUtils.createTable(connectionSource, LicenseeMap.class);
					TableUtils.createTable(connectionSource, Player.class);
					TableUtils.createTable(connectionSource, NotificationEntry.class);
					TableUtils.createTable(connectionSource, ScheduledMessage.class);
					TableUtils.createTable(connectionSource, TutorialObject.class);
					TableUtils.createTable(connectionSource, TutorialAsset.class);
					TableUtils.createTable(connectionSource, GameInterstitial.class);
					TableUtils.createTable(connectionSource, GoalPageStatus.class);
					TableUtils.createTable(connectionSource, MapRoute.class);
					TableUtils.createTable(connectionSource, MapRouteLocation.class);
					TableUtils.createTable(connectionSource, Collectable.class);
					TableUtils.createTable(connectionSource, Prerequisite.class);
					return null;
				}
			});
		} catch (
				SQLException e) {
			// Failures are only logged and reset returns normally either way. After a rollback the
			// earlier rows are still present.
			Log.e(DatabaseHelper.class.getSimpleName(), "Couldn't clear database", e);
		}

	}
}

/*
 * Builds and displays the list of in-game settings actions, either for a regular player or for a
 * game manager, and reports taps back to a listener as integer identifiers. The constructor reads
 * the current game and player from GameManager once and decides which rows exist and in what
 * order. Binding rereads live game-manager state to swap toggle rows between their enable and
 * disable wording, and for manager players it counts pending submissions from the local database.
 * Rows are identified by their localized label text throughout, so the label fetched at
 * construction, the label compared at bind time and the label compared on click must all come from
 * the same translation keys.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * Each row is a SettingsInfo built in the constructor; the list never changes afterwards, so
 * adding or removing a setting means changing the constructor conditions together with the label
 * checks in onBindViewHolder and the click dispatch chain.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    /**
     * Holds the four views of one settings_item row, looked up once per inflated view so rebinding
     * only sets text, icon and listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final ImageView icon;
        public final RelativeLayout wrapper;
        public final TextView custom;

        /**
         * The ids name, icon, wrapper and custom must exist in R.layout.settings_item, because the
         * fields are final and are used without null checks during binding.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            wrapper = itemView.findViewById(R.id.wrapper);
            custom = itemView.findViewById(R.id.custom);
        }
    }

    /**
     * Used on every bind to reach GameManager, StringTranslator and the database, so the adapter
     * keeps the context for its whole lifetime.
     */
    private final Context context;
    /**
     * May be null; in that case onBindViewHolder attaches no click listener and rows are
     * display-only.
     */
    private final SettingsListener callback;

    /**
     * Labels cached once in the constructor; they double as row identities, since the click
     * handler finds a row's identifier by comparing its name with these exact strings.
     */
    private final String actionEnableSounds;
    private final String actionShowTeamCode;
    private final String actionShowCheckpointsCode;
    private final String actionShowRejoinPin;
    private final String actionShowDiagnostics;
    private final String toggleTeamMapPins;
    private final String alertTransferOption;
    private final String alertRequestCaptain;
    private final String alertTitleLeaveGame;
    private final String gmActionPauseTitle;
    private final String gmActionEnableScoresTitle;
    private final String gmActionAdjustFinishTimeButton;
    private final String gmActionScoreTasksButton;
    private final String gmActionActivateGameVideo;
    private final String gmActionSkipHotspotsPermitted;
    private final String toggleTotaliser;
    private final String gmActionEnableGmMessaging;
    private final String gmActionTeamMessaging;

    /**
     * One row's label, drawable resource id and extra text; the name is both what is shown by
     * default and the key used to recognise the row later.
     */
    public static class SettingsInfo {
        public final String name;
        public final int icon;
        public final String custom;

        /**
         * Package-private, so rows can only be created by this adapter.
         */
        SettingsInfo(String name, int icon, String custom) {
            this.name = name;
            this.icon = icon;
            this.custom = custom;
        }
    }

    /**
     * Values for the constructor's mode argument; MODE_STANDARD builds the player list.
     */
    public final static int MODE_STANDARD = 1;
    public final static int MODE_COLLABORATION = 2;
    /**
     * These share values with the two constants above, so MODE_SETTINGS equals MODE_STANDARD (1)
     * and MODE_GAME_MANAGER equals MODE_COLLABORATION (2); the constructor compares its mode
     * argument against MODE_GAME_MANAGER, so any mode of 2 builds the manager list.
     */
    public final static int MODE_SETTINGS = 1;
    public final static int MODE_GAME_MANAGER = 2;

    /**
     * Identifiers passed to SettingsListener.settingClicked for player rows; each must stay
     * distinct from every other identifier because the listener switches on the value alone.
     */
    public final static int SOUND_TOGGLE = 1;
    public final static int SHOW_REJOIN_PIN = 2;
    public final static int SHOW_DIAGNOSTICS = 3;
    public final static int SHOW_LEAVE_GAME = 4;

    /**
     * Identifiers for manager rows, continuing the player sequence so every tap maps to one unique
     * integer.
     */
    public final static int GM_SCOREBOARD_TOGGLE = 5;
    public final static int GM_PAUSE_GAME_TOGGLE = 6;
    public final static int GM_ADJUST_FINISH_TIME = 7;
    public final static int GM_SCORE_TASKS = 8;
    public final static int GM_SKIP_HOTSPOTS_TOGGLE = 9;
    public final static int GM_ACTIVATE_GAME_VIDEO = 10;
    public final static int GM_TOTALIZER = 11;
    /**
     * These two do not follow the small sequential numbering, but they remain distinct from every
     * other identifier, which is all the listener relies on.
     */
    public final static int GM_ENABLE_TEAM_MESSAGING = 1325;
    public final static int GM_ENABLE_GM_MESSAGING = 143226;
    public final static int SHOW_HIDE_PINS = 12;
    public final static int SHOW_TRANSFER_OPTION = 13;
    public final static int SHOW_TEAM_CODE = 14;
    public final static int SHOW_CHECKPOINTS_CODE = 15;
    public final static int SHOW_REQUEST_CAPTAIN = 16;

    /**
     * With open = true, lint accepts values outside this set as well, and SOURCE retention means
     * the annotation is only a compile-time check and is not kept in the compiled class.
     */
    @IntDef(value = {
            MODE_STANDARD, MODE_COLLABORATION
    }, open = true)
    @Retention(RetentionPolicy.SOURCE)
    public @interface SettingsMode {
    }

    /**
     * Constrains the gmMode argument; only MODE_GAME_MANAGER adds the totaliser row.
     */
    @IntDef(value = {
            MODE_SETTINGS, MODE_GAME_MANAGER
    }, open = true)
    @Retention(RetentionPolicy.SOURCE)
    public @interface GameMode {
    }

    /**
     * Lists every identifier the click handler can send, so a new identifier constant should also
     * be added here for lint to accept it at call sites.
     */
    @IntDef(value = {
            SOUND_TOGGLE, SHOW_REJOIN_PIN, SHOW_DIAGNOSTICS,
            SHOW_LEAVE_GAME, GM_SCOREBOARD_TOGGLE, GM_PAUSE_GAME_TOGGLE,
            GM_ADJUST_FINISH_TIME, GM_SCORE_TASKS, GM_SKIP_HOTSPOTS_TOGGLE,
            GM_ACTIVATE_GAME_VIDEO, GM_TOTALIZER, SHOW_HIDE_PINS,
            SHOW_TEAM_CODE, SHOW_TRANSFER_OPTION, SHOW_CHECKPOINTS_CODE,
            SHOW_REQUEST_CAPTAIN, GM_ENABLE_TEAM_MESSAGING,GM_ENABLE_GM_MESSAGING
    }, open = true)
    @Retention(RetentionPolicy.SOURCE)
    public @interface SettingsIdentifier {
    }

    /**
     * Implemented by the screen hosting the list; it receives the identifier of the tapped row
     * plus its holder, so it can, for example, refresh that row's text after toggling.
     */
    public interface SettingsListener {
        void settingClicked(@SettingsIdentifier int identifier, ViewHolder holder);
    }

    /**
     * Rows in display order; position in RecyclerView maps straight to an index here.
     */
    private final ArrayList<SettingsInfo> records;

    /**
     * Rows are chosen from a snapshot of the current game and player taken at construction time,
     * so if those later change, a new adapter is needed for rows to appear or disappear; only the
     * toggle wording refreshes on rebind.
     */
    public SettingsAdapter(Context context, SettingsListener callback,
                           @SettingsMode int mode, @GameMode int gmMode) {
        records = new ArrayList<>();
        this.context = context;
        this.callback = callback;

        // Either value may be null, for example before a game is joined; every condition below
        // checks for null first, and with no game the standard list holds only Diagnostics and
        // Leave Game.
        Game currentGame = GameManager.getInstance(context).getCurrentGame();
        Player currentPlayer = GameManager.getInstance(context).getCurrentPlayer();
        // Every label is fetched before any row is built, because the rows and the click chain
        // both use these fields as identities.
        actionEnableSounds = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.action_enable_sounds,
                        "action_enable_sounds",
                        null);
        actionShowTeamCode = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.action_show_team_code,
                        "action_show_team_code",
                        null);
        actionShowCheckpointsCode = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.action_show_checkpoints,
                        "action_show_checkpoints",
                        null);
        actionShowRejoinPin = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.action_show_rejoin_pin,
                        "action_show_rejoin_pin",
                        null);
        actionShowDiagnostics = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.action_show_diagnostics,
                        "action_show_diagnostics",
                        null);
        toggleTeamMapPins = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.toggle_team_map_pins,
                        "toggle_team_map_pins",
                        null);
        alertTransferOption = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.action_transfer,
                        "action_transfer",
                        null);
        alertRequestCaptain = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.action_request_captain,
                        "action_request_captain",
                        null);
        alertTitleLeaveGame = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.alert_title_leave_game,
                        "alert_title_leave_game",
                        null);

        // Manager labels are fetched in both modes, so the click chain can compare against them
        // even when the player list is shown.
        gmActionPauseTitle = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.gm_action_pause_title, "gm_action_pause_title", null);
        gmActionEnableScoresTitle = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.gm_action_enable_scores_title, "gm_action_enable_scores_title", null);
        gmActionAdjustFinishTimeButton = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.gm_action_adjust_finish_time_button, "gm_action_adjust_finish_time_button", null);
        gmActionScoreTasksButton = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.gm_action_score_tasks_button, "gm_action_score_tasks_button", null);
        gmActionActivateGameVideo = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.gm_action_activate_game_video, "gm_action_activate_game_video", null);
        gmActionSkipHotspotsPermitted = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.gm_action_enable_skip, "gm_action_enable_skip", null);
        toggleTotaliser = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.gm_action_enable_totaliser_title, "gm_action_enable_totaliser_title", null);
        gmActionEnableGmMessaging = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.gm_action_enable_gm_messaging_title,
                        "gm_action_enable_gm_messaging_title", null);
        gmActionTeamMessaging = StringTranslator
                .getInstance(context)
                .localizedStringForKey(R.string.gm_action_enable_team_messaging_title,
                        "gm_action_enable_team_messaging_title", null);

        // Standard rows are appended in a fixed order: sounds, team code, checkpoints code, rejoin
        // PIN, diagnostics, transfer, request captain, leave game.
        if (mode == MODE_STANDARD) {
            // The sounds row appears only when the game's sounds value is exactly active or
            // inactive; any other value hides it, and binding later shows the disable wording only
            // for active.
            if ((currentGame != null && currentGame.getSounds().equals("active"))
                    || (currentGame != null && currentGame.getSounds().equals("inactive"))) {
                records.add(new SettingsInfo(actionEnableSounds, R.drawable.circle_icon_sounds, ""));
            }
            // Team code requires captains enabled, teams not self-selected, a player with a team,
            // a captain recorded for that team through PlayerManager, and the current player being
            // that captain; if any of these is false the row is left out.
            if (currentGame != null
                    && currentGame.isCaptainsEnabled()
                    && !currentGame.isPlayerSelectsTribe()
                    && currentPlayer != null
                    && currentPlayer.getTribe() != null
                    && PlayerManager.getCaptainForTribe(context, currentPlayer.getTribe().getServerId()) != null
                    && currentPlayer.isCaptain()) {
                records.add(new SettingsInfo(actionShowTeamCode, R.drawable.circle_icon_diagnostics, ""));
            }
            // Same captain checks as above, but gated by captain checkpoints instead of
            // self-selected teams, so a captain can get both code rows.
            if (currentGame != null
                    && currentGame.isCaptainsEnabled()
                    && currentGame.isCaptainCheckpointsEnabled()
                    && currentPlayer != null
                    && currentPlayer.getTribe() != null
                    && PlayerManager.getCaptainForTribe(context, currentPlayer.getTribe().getServerId()) != null
                    && currentPlayer.isCaptain()) {
                records.add(new SettingsInfo(actionShowCheckpointsCode, R.drawable.circle_icon_diagnostics, ""));
            }
            // The rejoin PIN flag controls two rows, this one and the transfer row after
            // Diagnostics, so both appear or neither does.
            if (currentGame != null && currentGame.isRejoinPinEnabled()) {
                records.add(new SettingsInfo(actionShowRejoinPin, R.drawable.circle_icon_rejoin_pin, ""));
            }
            // Diagnostics is added unconditionally, so the standard list is never empty.
            records.add(new SettingsInfo(actionShowDiagnostics, R.drawable.circle_icon_diagnostics, ""));
            // Placed after Diagnostics to keep the transfer row below it, although it uses the
            // same flag as the rejoin PIN row.
            if (currentGame != null && currentGame.isRejoinPinEnabled()) {
                records.add(new SettingsInfo(alertTransferOption, R.drawable.ic_transfer_device, ""));
            }
            // Needs both the request-captain flag and captains enabled; either one alone adds
            // nothing.
            if (currentGame != null
                    && currentGame.isRequestCaptainEnabled()
                    && currentGame.isCaptainsEnabled()) {
                records.add(new SettingsInfo(alertRequestCaptain, R.drawable.circle_icon_gm_messaging, ""));
            }
            // Leave Game is always added and always last in the standard list.
            records.add(new SettingsInfo(alertTitleLeaveGame, R.drawable.circle_icon_leave_game, ""));
        }

        // If a Game Manager, add custom settings too
        if (mode == MODE_GAME_MANAGER) {
            // A game play duration of zero gates both the pause row here and the finish-time row
            // below, so they appear together.
            if (currentGame != null && currentGame.getGamePlayDurationMinutes() == 0) {
                records.add(new SettingsInfo(gmActionPauseTitle, R.drawable.circle_icon_pause, ""));
            }
            // The scoreboard toggle appears only when the disable-scoreboard minutes value is
            // exactly zero.
            if (currentGame != null && currentGame.getDisableScoreboardMinutes() == 0) {
                records.add(new SettingsInfo(gmActionEnableScoresTitle, R.drawable.circle_icon_diagnostics, ""));
            }
            // Kept separate from the pause check so the finish-time row sits after the scoreboard
            // row.
            if (currentGame != null && currentGame.getGamePlayDurationMinutes() == 0) {
                records.add(new SettingsInfo(gmActionAdjustFinishTimeButton, R.drawable.circle_icon_timer, ""));
            }
            // Always present in manager mode; the "0" custom text is stored here, but the badge
            // shown comes from the database count computed at bind time.
            records.add(new SettingsInfo(gmActionScoreTasksButton, R.drawable.circle_icon_score, "0"));
            // Skipping is offered only for games with sequenced hotspots.
            if (currentGame != null && currentGame.isSequencedHotspotsEnabled()) {
                records.add(new SettingsInfo(gmActionSkipHotspotsPermitted, R.drawable.circle_icon_ff, ""));
            }
            if (currentGame != null && currentGame.isGameManagerVideos()) {
                records.add(new SettingsInfo(gmActionActivateGameVideo, R.drawable.circle_icon_film, ""));
            }
            // Keyed on the second argument, not on mode, so the totaliser row is added only when
            // gmMode is MODE_GAME_MANAGER.
            if (gmMode == MODE_GAME_MANAGER) {
                records.add(new SettingsInfo(toggleTotaliser, R.drawable.circle_icon_toggle, ""));
            }
            // Both messaging rows are always added and always end the manager list; with no
            // current game the manager list is Score Tasks, optionally Totaliser, then these two.
            records.add(new SettingsInfo(gmActionTeamMessaging, R.drawable.circle_icon_team_messaging, ""));
            records.add(new SettingsInfo(gmActionEnableGmMessaging, R.drawable.circle_icon_gm_messaging, ""));
        }
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    @NonNull
    @Override
    public SettingsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; passing parent
        // still gives the inflated root the parent's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Sets the label, swapping it for state-dependent wording on toggle rows, sets the icon, fills
     * the badge for manager players, and attaches a click listener that maps the row back to an
     * identifier.
     */
    @Override
    public void onBindViewHolder(@NonNull final SettingsAdapter.ViewHolder holder, int position) {
        // Only the displayed text is changed below; settingsInfo.name keeps the original enable
        // wording, which is why the click handler still recognises a toggle row after its text
        // flips.
        final SettingsInfo settingsInfo = records.get(position);
        holder.name.setText(settingsInfo.name);
        // Game and manager state are read on every bind, unlike the constructor's snapshot, so
        // calling notifyItemChanged after a toggle updates the wording.
        Game currentGame = GameManager.getInstance(context).getCurrentGame();
        GameManager gman = GameManager.getInstance(context);

        // Labels are fetched again here instead of using the cached fields; both use the same
        // keys, so the equality check matches the row built in the constructor.
        String sounds = StringTranslator.getInstance(context).localizedStringForKey(R.string.action_enable_sounds, "action_enable_sounds", null);
        if (settingsInfo.name.equals(sounds)) {
            String disable_sounds = StringTranslator.getInstance(context).localizedStringForKey(R.string.action_disable_sounds, "action_disable_sounds", null);
            String enable_sounds = StringTranslator.getInstance(context).localizedStringForKey(R.string.action_enable_sounds, "action_enable_sounds", null);
            // Shows the disable wording only when the game's sounds value is active, so an
            // inactive game or no current game shows the enable wording.
            String sound_name = (currentGame != null && currentGame.getSounds().equals("active")) ? disable_sounds : enable_sounds;
            holder.name.setText(sound_name);
        }
        // Each toggle follows the same pattern: the row is stored under its enable or pause
        // wording, and the shown text becomes the opposite action when the GameManager flag is
        // already on.
        if (settingsInfo.name.equals(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_scores_title, "gm_action_enable_scores_title", null))) {
            String disable_scores = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_disable_scores_title, "gm_action_disable_scores_title", null);
            String enable_scores = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_scores_title, "gm_action_enable_scores_title", null);
            // When user scores are shown, the row offers to disable them; otherwise it offers to
            // enable them.
            String scores_name = (gman.isShowGameUserScores()) ? disable_scores : enable_scores;
            holder.name.setText(scores_name);
        }
        // Reversed wording: a paused game shows the resume title, and a running game keeps the
        // pause title it was stored with.
        if (settingsInfo.name.equals(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_pause_title, "gm_action_pause_title", null))) {
            String gm_action_pause_title = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_pause_title, "gm_action_pause_title", null);
            String gm_action_resume_title = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_resume_title, "gm_action_resume_title", null);
            String pause_name = (gman.isGamePaused()) ? gm_action_resume_title : gm_action_pause_title;
            holder.name.setText(pause_name);
        }
        // Matched against the team map pins label; no row with this label is added by the
        // constructor.
        if (settingsInfo.name.equals(StringTranslator.getInstance(context).localizedStringForKey(R.string.toggle_team_map_pins, "toggle_team_map_pins", null))) {
            String disable_team_pins = StringTranslator.getInstance(context).localizedStringForKey(R.string.disable_team_pins, "disable_team_pins", null);
            String enable_team_pins = StringTranslator.getInstance(context).localizedStringForKey(R.string.enable_team_pins, "enable_team_pins", null);
            String toggle_team_pins = (gman.isTeamPinsAllowed()) ? disable_team_pins : enable_team_pins;
            holder.name.setText(toggle_team_pins);
        }
        // When skipping is already allowed the row shows the disable wording.
        if (settingsInfo.name.equals(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_skip, "gm_action_enable_skip", null))) {
            String disable_skip_permitted = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_disable_skip, "gm_action_disable_skip", null);
            String enable_skip_permitted = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_skip, "gm_action_enable_skip", null);
            String skip_permitted = (gman.isSkipHotspotsAllowed()) ? disable_skip_permitted : enable_skip_permitted;
            holder.name.setText(skip_permitted);
        }

        // The totaliser row only exists when gmMode was MODE_GAME_MANAGER, so this branch matches
        // only in that case.
        String gm_action_enable_totaliser_title = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_totaliser_title,
                "gm_action_enable_totaliser_title", null);
        if (settingsInfo.name.equals(gm_action_enable_totaliser_title)) {
            String disable_grand_total = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_disable_totaliser_title,
                    "gm_action_disable_totaliser_title", null);
            String enable_grand_total = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_totaliser_title,
                    "gm_action_enable_totaliser_title", null);
            String grand_total = (gman.isGrandTotal()) ? disable_grand_total : enable_grand_total;
            holder.name.setText(grand_total);
        }

        // Messaging toggles use the same rule, showing the disable wording while the feature is
        // on.
        String gm_action_enable_gm_messaging_title = StringTranslator.getInstance(context)
                .localizedStringForKey(R.string.gm_action_enable_gm_messaging_title,
                        "gm_action_enable_gm_messaging_title", null);
        if (settingsInfo.name.equals(gm_action_enable_gm_messaging_title)) {
            String disable_gm_messaging = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_disable_gm_messaging_title,
                    "gm_action_disable_gm_messaging_title", null);
            String enable_gm_messaging = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_gm_messaging_title,
                    "gm_action_enable_gm_messaging_title", null);
            String gm_messaging_name = (gman.isGmMessagingEnabled()) ? disable_gm_messaging : enable_gm_messaging;
            holder.name.setText(gm_messaging_name);
        }

        // Team messaging is checked last, and each toggle branch tests a distinct label, so at
        // most one of them rewrites the text.
        String gm_action_enable_team_messaging_title = StringTranslator.getInstance(context)
                .localizedStringForKey(R.string.gm_action_enable_team_messaging_title,
                        "gm_action_enable_team_messaging_title", null);
        if (settingsInfo.name.equals(gm_action_enable_team_messaging_title)) {
            String gmActionDisableTeamMessaging = StringTranslator.getInstance(context)
                    .localizedStringForKey(R.string.gm_action_disable_team_messaging_title,
                            "gm_action_disable_team_messaging_title", null);
            String gmActionEnableTeamMessaging = StringTranslator.getInstance(context)
                    .localizedStringForKey(R.string.gm_action_enable_team_messaging_title,
                            "gm_action_enable_team_messaging_title", null);
            String teamMessageText = (gman.isTeamMessagingEnabled()) ?
                    gmActionDisableTeamMessaging : gmActionEnableTeamMessaging;
            holder.name.setText(teamMessageText);
        }

        // The icon is always set from the row, so recycled holders never keep a previous row's
        // icon.
        holder.icon.setImageResource(settingsInfo.icon);
        // The badge count is queried only when the current player is a manager; for other players
        // the custom text is not touched here.
        if (gman.getCurrentPlayer() != null && gman.getCurrentPlayer().isManager()) {
            // The shared database is not closed here: the ORM keeps using the same connection.
            {
                // Opened through the shared helper; closing only the cursor keeps the connection
                // usable, as the existing note explains.
                SQLiteDatabase db = GameManager.getInstance(context).getDatabaseHelper().getReadableDatabase();
                // Selects unmarked notifications with a given verb, each joined to its actor's
                // team row, newest first; only the number of rows is used here.
                String NOTIFICATIONS_ALL_FOR_PANEL_FILTER_SQL = "SELECT notifications._id _id, verb, message, marked, time, actor_id, teams.name player_name, teams.s3_key player_s3key, teams.local player_local, teams.manager player_manager, teams.tribe_id tribe_id  FROM notifications LEFT OUTER JOIN teams ON notifications.actor_id = teams._id WHERE verb = ? AND marked = 0 ORDER BY _id desc";
                String verb = "submitted";
                String[] sqlArgs = new String[]{verb};
                Cursor cursor = db.rawQuery(NOTIFICATIONS_ALL_FOR_PANEL_FILTER_SQL, sqlArgs);
                // The query runs for every row bound by a manager player, although only the Score
                // Tasks row shows the result; with three submitted, unmarked notifications the
                // badge reads 3.
                int count = cursor.getCount();
                cursor.close();

                String score_tasks_button = StringTranslator.getInstance(context).
                        localizedStringForKey(R.string.gm_action_score_tasks_button,
                                "gm_action_score_tasks_button",
                                null);
                // Other rows get an empty string so a recycled holder that last showed the Score
                // Tasks badge does not keep the number.
                if (settingsInfo.name.equals(score_tasks_button)) {
                    holder.custom.setText(Integer.toString(count));
                } else {
                    holder.custom.setText("");
                }
            }
        }
        // A new listener is attached on every bind, capturing that bind's settingsInfo, so a
        // recycled holder reports the row it now shows.
        if (callback != null) {
            holder.wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in a fixed order and stop at the first label that equals the
                    // row's stored name, so if two labels ever translated to identical text the
                    // earlier branch would always win; a name matching no label does nothing.
                    if (settingsInfo.name.equals(actionEnableSounds)) {
                        callback.settingClicked(SettingsAdapter.SOUND_TOGGLE, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(actionShowTeamCode)) {
                        callback.settingClicked(SettingsAdapter.SHOW_TEAM_CODE, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(actionShowCheckpointsCode)) {
                        callback.settingClicked(SettingsAdapter.SHOW_CHECKPOINTS_CODE, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(actionShowRejoinPin)) {
                        callback.settingClicked(SettingsAdapter.SHOW_REJOIN_PIN, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(actionShowDiagnostics)) {
                        callback.settingClicked(SettingsAdapter.SHOW_DIAGNOSTICS, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(toggleTeamMapPins)) {
                        callback.settingClicked(SettingsAdapter.SHOW_HIDE_PINS, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(alertTransferOption)) {
                        callback.settingClicked(SettingsAdapter.SHOW_TRANSFER_OPTION, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(alertTitleLeaveGame)) {
                        callback.settingClicked(SettingsAdapter.SHOW_LEAVE_GAME, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(alertRequestCaptain)) {
                        callback.settingClicked(SettingsAdapter.SHOW_REQUEST_CAPTAIN, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(gmActionPauseTitle)) {
                        callback.settingClicked(SettingsAdapter.GM_PAUSE_GAME_TOGGLE, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(gmActionEnableScoresTitle)) {
                        callback.settingClicked(SettingsAdapter.GM_SCOREBOARD_TOGGLE, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(gmActionAdjustFinishTimeButton)) {
                        callback.settingClicked(SettingsAdapter.GM_ADJUST_FINISH_TIME, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(gmActionScoreTasksButton)) {
                        callback.settingClicked(SettingsAdapter.GM_SCORE_TASKS, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(gmActionSkipHotspotsPermitted)) {
                        callback.settingClicked(SettingsAdapter.GM_SKIP_HOTSPOTS_TOGGLE, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(gmActionActivateGameVideo)) {
                        callback.settingClicked(SettingsAdapter.GM_ACTIVATE_GAME_VIDEO, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(toggleTotaliser)) {
                        callback.settingClicked(SettingsAdapter.GM_TOTALIZER, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(gmActionEnableGmMessaging)) {
                        callback.settingClicked(SettingsAdapter.GM_ENABLE_GM_MESSAGING, holder);
                        return;
                    }
                    if (settingsInfo.name.equals(gmActionTeamMessaging)) {
                        callback.settingClicked(SettingsAdapter.GM_ENABLE_TEAM_MESSAGING, holder);
                        return;
                    }
                }
            });
        }
    }

    /**
     * Fixed after construction, since no shown method changes the list.
     */
    @Override
    public int getItemCount() {
        return records.size();
    }
}

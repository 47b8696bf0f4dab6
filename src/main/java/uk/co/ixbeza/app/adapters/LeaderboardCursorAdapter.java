/*
 * Binds leaderboard rows from a database Cursor: team name, score, rank and team image, plus
 * battery level, rejoin PIN and an edit button for managers. Each bind reads the row's columns,
 * then walks the cursor back over equal scores to find a shared rank and restores it before
 * reading further. What a row reveals depends on the current player's role from GameManager and on
 * the game's score settings. The local team's row is tinted by the theme colour and always shows
 * its own score.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.navdraweroptions.GMAdjustPointsActivity;
import uk.co.ixbeza.app.utils.CircularBitmapLoader;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.zzunused.FontHelper;

public class LeaderboardCursorAdapter extends CursorAdapter {
    private final LayoutInflater inflater;
    /**
     * Fetched once, but the current player, game and theme are read from it on every bind, so
     * later changes apply at the next bind.
     */
    private final GameManager mGameManager;

    public LeaderboardCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        inflater =
        		( LayoutInflater ) context
        		.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        mGameManager = GameManager.getInstance(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with a null parent, so the root's layout_ attributes from the XML are not
        // applied against the list. The content is filled in bindView.
        return inflater.inflate(R.layout.leaderboard_item,null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // All columns for this row are read before the rank loop moves the cursor.
        boolean local = CommonUtils.getBoolean(cursor, "local");
        String teamName = CommonUtils.getString(cursor, "name");
        String s3Key = CommonUtils.getString(cursor, "s3_key");
        String deviceBattery = CommonUtils.getString(cursor, "device_battery");
        String rejoinPin = CommonUtils.getString(cursor, "rejoin_pin");

        View rlLeadBoardRow =  view.findViewById( R.id.rl_leadboard_row);
        View llScoreZone =  view.findViewById( R.id.llScoreZone);

        TextView txtScoreLabel = view.findViewById( R.id.txtUnits);
        TextView tvOverallPosition = view.findViewById( R.id.overallPositionTv);
        ImageView editRowIcon = view.findViewById(R.id.edit_points_iv);
        // This row's index is saved here because the rank loop moves the cursor to earlier rows.
        int position = cursor.getPosition();
        int score = CommonUtils.getInteger(cursor, "points");
        int rankPosition = position;
        // Every row above with the same score is stepped over, so tied rows share the rank of the
        // first of them.
        while (rankPosition > 0 && cursor.moveToPosition(rankPosition - 1)) {
            // Is the score of the row above the same as ours?
            int prevScore = CommonUtils.getInteger(cursor, "points");
            // Only adjacent equal scores are merged, so ranks follow score order only if the
            // cursor is sorted by points. With scores 30, 20, 20, 10 the rows show #1, #2, #2, #4.
            if (prevScore != score) {
                break;
            }
            rankPosition--;
        }
        // Restore the cursor to the original position
        cursor.moveToPosition(position);
        // Managers and admins see the rank; for everyone else it is hidden.
        if(mGameManager.getCurrentPlayer().isManager()||mGameManager.getCurrentPlayer().isAdmin()){
            tvOverallPosition.setVisibility(View.VISIBLE);
            // Rank is the position of the first row with this score, plus one. Scores 10,10,10 at
            // positions 0,1,2 show #1, #1, #1.
            tvOverallPosition.setText("#" + (rankPosition + 1));
        }else{
            tvOverallPosition.setVisibility(View.GONE);
        }

        if(local){
            // Picks the local row colours from the theme's primary colour. A light theme gives a
            // black row with a light grey score zone; a dark theme uses the theme colour for both.
            boolean isColorDark = CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));
            if(!isColorDark) {
                rlLeadBoardRow.setBackgroundColor(context.getResources().getColor(R.color.black));
                llScoreZone.setBackgroundColor(context.getResources().getColor(R.color.light_grey_background));
            }else{
                rlLeadBoardRow.setBackgroundColor(Color.parseColor(GameManager.getInstance(context).currentTheme.getPrimaryColour()));
                llScoreZone.setBackgroundColor(Color.parseColor(GameManager.getInstance(context).currentTheme.getPrimaryColour()));
            }
           // Alpha 90 of 255, about 35 percent, applied to the score zone only on the local team's
           // row.
           llScoreZone.getBackground().setAlpha(90);

        }else{
            rlLeadBoardRow.setBackgroundColor(context.getResources().getColor(R.color.white));
            llScoreZone.setBackgroundColor(context.getResources().getColor(R.color.score_zone));
        }
        // Alpha 41 of 255, about 16 percent, applied to every row's background after its colour is
        // set in either branch.
        rlLeadBoardRow.getBackground().setAlpha(41);
        // scores are hidden unless they are shown for the game and the scoreboard
        // is not disabled, except for a manager
        TextView txtScore = view.findViewById( R.id.txtScore);
        // Worked cases: a non-manager with scores shown and getDisableScoreboard false sees the
        // number. If getDisableScoreboard is null or true, or scores are not shown, the
        // non-manager sees "???".
        if((!(mGameManager.isShowGameUserScores() && mGameManager.getCurrentGame().getDisableScoreboard() != null && !mGameManager.getCurrentGame().getDisableScoreboard()) && !mGameManager.getCurrentPlayer().isManager())){
            txtScore.setText( "???" );
            // The hidden placeholder always takes the plural label.
            txtScoreLabel.setText(StringTranslator.getInstance(context).localizedStringForKey(R.string.scoreboard_points_plural,"scoreboard_points_plural",null));
        }else {
            txtScore.setText( String.valueOf( score ) );
            // Only a score of exactly 1 uses the singular label; 0 and negative scores take the
            // plural.
            if(score == 1) {
                txtScoreLabel.setText(StringTranslator.getInstance(context).localizedStringForKey(R.string.scoreboard_points_singular,"scoreboard_points_singular",null));
            }else {
                txtScoreLabel.setText(StringTranslator.getInstance(context).localizedStringForKey(R.string.scoreboard_points_plural,"scoreboard_points_plural",null));
            }
        }
        // the local team always sees its own score
        if(local){
            // Overrides whatever the visibility check above chose, so the local row always shows
            // its real score.
            txtScore.setText( String.valueOf( score ) );

            if(score == 1) {
                txtScoreLabel.setText(StringTranslator.getInstance(context).localizedStringForKey(R.string.scoreboard_points_singular,"scoreboard_points_singular",null));
            }else {
                txtScoreLabel.setText(StringTranslator.getInstance(context).localizedStringForKey(R.string.scoreboard_points_plural,"scoreboard_points_plural",null));
            }
        }

        if("wildgoose".equals("mini")){
            txtScore.setTypeface(FontHelper.getMiniBoldTypeFace(context));
            txtScoreLabel.setTypeface(FontHelper.getMiniRegularTypeFace(context));
        }else {
            txtScore.setTypeface(FontHelper.getBoldTypeFace(context));
            txtScoreLabel.setTypeface(FontHelper.getNormalTypeFace(context));
        }

        TextView txtTeamName =  view.findViewById( R.id.txtTeamName);
        txtTeamName.setText( teamName );

        if("wildgoose".equals("mini")){
            txtTeamName.setTypeface(FontHelper.getMiniRegularTypeFace(context));

        }else {
            txtTeamName.setTypeface(FontHelper.getNormalTypeFace(context));
        }

        ImageView imgTeamImage =  view.findViewById( R.id.imgTeamImage);
        // set team img
        if(!TextUtils.isEmpty(s3Key)) {
            // A team with an s3 key loads its image from the asset path under "game/".
            CircularBitmapLoader.loadBitmapAsync(imgTeamImage,
					FileUtils.resolveAssetPath(context, "game/" + s3Key));

        }else{
            if(local) {
                SharedPreferences settings = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
                // The local team without an s3 key falls back to the image path saved in WG_PREFS.
                // An empty string is passed when nothing was saved.
                String teamImageFile = settings.getString("TEAM_IMAGE_FILE", "");
                CircularBitmapLoader.loadBitmapAsync(imgTeamImage, teamImageFile);
            }else{
                // Other teams without an s3 key show the placeholder rank image.
                imgTeamImage.setImageResource(R.drawable.image_team_rank);
            }
        }
        TextView txtBatteryLevel =  view.findViewById( R.id.txtBatteryLevel);
        // Both labels are built before the role checks, so they are formatted even when their
        // views end up hidden.
        String strBatteryLabel = StringTranslator.getInstance(context).localizedStringForKey(R.string.battery_label,"battery_label", deviceBattery);
        TextView txtRejoinPin =  view.findViewById( R.id.txtRejoinPin);
        String strTeamRejoin = StringTranslator.getInstance(context).localizedStringForKey(R.string.team_info_rejoin_pin,"team_info_rejoin_pin", rejoinPin);
        // Battery level shows only for managers, and only when the device_battery column is not
        // null.
        if(mGameManager.getCurrentPlayer().isManager() && deviceBattery != null){
            txtBatteryLevel.setVisibility(View.VISIBLE);
            txtBatteryLevel.setText(strBatteryLabel);
            editRowIcon.setVisibility(View.VISIBLE);
        }else{
            txtBatteryLevel.setVisibility(View.GONE);
            editRowIcon.setVisibility(View.GONE);
        }

        // This block sets the edit icon's final visibility: visible for any manager and gone
        // otherwise, replacing what the battery block chose. Admins who are not managers see the
        // rank but not the PIN or the edit icon.
        if (mGameManager.getCurrentPlayer().isManager()){
            txtRejoinPin.setVisibility(View.VISIBLE);
            txtRejoinPin.setText(strTeamRejoin);
            editRowIcon.setVisibility(View.VISIBLE);
            // Read after the cursor was restored, so the ID belongs to this row. It is captured in
            // the lambda because by tap time the cursor will have moved on to other rows.
            int serverId = CommonUtils.getInteger(cursor, "server_id");
            editRowIcon.setOnClickListener(v -> context.startActivity(new Intent(context, GMAdjustPointsActivity.class).putExtra("PLAYER_ID", serverId)));
        }else{
            txtRejoinPin.setVisibility(View.GONE);
            editRowIcon.setVisibility(View.GONE);
        }
    }


    @Override
    public int getCount() {
        // Returns the base CursorAdapter count: the cursor's row count, or 0 when there is no
        // valid cursor.
        return super.getCount();
    }
}

/*
 * Binds message rows from a cursor into a chat view: a row whose actor_id equals the current
 * player's id uses the sent layout, any other row the received layout. Each half fills the message
 * text, an HH:mm time, the sender name, a tribe-coloured ring around the avatar, and an avatar
 * taken from the asset key, the locally saved team image, or a manager or team default. Received
 * rows also show a marking indicator on submissions when the viewer is a manager, and fall back to
 * "Game Master" when the row carries no player name.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TribeManager;
import uk.co.ixbeza.app.utils.CircularBitmapLoader;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;

public class MessagesCursorAdapter extends CursorAdapter {
	private final LayoutInflater inflater;
	private static final String TAG = "MessagesCursorAdapter";
	
	/**
	 * The initial 2 is replaced in the constructor by 2dp converted to pixels, rounded to nearest.
	 */
	private int strokeWidth = 2;
	
	public MessagesCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		float scale = context.getResources().getDisplayMetrics().density;
		strokeWidth = (int) (2 * scale + 0.5f);
	}
	
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.message_item, null);
	}
	
	public void bindView(View view, Context context, Cursor cursor) {
		GameManager gameManager = GameManager.getInstance(context);
		
		// The sender side is decided by comparing the row's actor with the current player's local
		// id.
		if (CommonUtils.getInteger(cursor, "actor_id") == gameManager.getCurrentPlayer().getId()) {
			view.findViewById(R.id.receivedMessage).setVisibility(View.GONE);
			view.findViewById(R.id.sentMessage).setVisibility(View.VISIBLE);
			TextView txtMessageSent = view.findViewById(R.id.txtMessageSent);
			txtMessageSent.setText(CommonUtils.getString(cursor, "message"));
			
			TextView txtTimeSent = view.findViewById(R.id.txtTimeSent);
			Date time = CommonUtils.stringToDate(CommonUtils.getString(cursor, "time"));
			// A new formatter on each bind using the default locale and time zone, giving 24-hour
			// time such as 14:05.
			txtTimeSent.setText(new SimpleDateFormat("HH:mm").format(time));
			
			TextView txtTeamNameSent = view.findViewById(R.id.txtTeamNameSent);
			txtTeamNameSent.setText(CommonUtils.getString(cursor, "player_name"));
			
			ImageView imgTeamImageSent = view.findViewById(R.id.imgNotifTypeSent);
			int tribeId = 0;
			// Any exception reading tribe_id leaves 0, which sends the avatar to the white-ring
			// branch.
			try {
				tribeId = CommonUtils.getInteger(cursor, "tribe_id");
			}
			catch (Exception e) {
			}
			// Tribe members who are not managers get a ring in their tribe's colour, looked up by
			// local id; if no tribe is found the ring keeps its previous colour.
			if (tribeId != 0 && !CommonUtils.getBoolean(cursor, "player_manager")) {
				Tribe tribe = TribeManager.getTribeForLocalId(context, tribeId);
				// mutate stops the stroke change from affecting other rows sharing the same
				// background resource.
				GradientDrawable drawable = (GradientDrawable) imgTeamImageSent.getBackground().mutate();
				if (tribe != null) {
					drawable.setStroke(strokeWidth, tribe.hexToColor());
				}
			}
			else {
				GradientDrawable drawable = (GradientDrawable) imgTeamImageSent.getBackground().mutate();
				drawable.setStroke(strokeWidth, Color.WHITE);
			}
			
			String s3Key = CommonUtils.getString(cursor, "player_s3key");
			boolean isLocal = CommonUtils.getBoolean(cursor, "player_local");
			// Avatar order: the asset named by the key, then the local player's saved team image,
			// then the manager or team default drawable.
			if (!TextUtils.isEmpty(s3Key)) {
				CircularBitmapLoader.loadBitmapAsync(imgTeamImageSent, FileUtils.resolveAssetPath(context, "game/" + s3Key));
			}
			else if (isLocal) {
				SharedPreferences prefs = context.getSharedPreferences("WG_PREFS", 0);
				// An empty string is passed on when no team image has been saved.
				String image = prefs.getString("TEAM_IMAGE_FILE", "");

				CircularBitmapLoader.loadBitmapAsync(imgTeamImageSent, image);
			}
			else if (CommonUtils.getBoolean(cursor, "player_manager")) {
				imgTeamImageSent.setImageResource(R.drawable.image_manager_notifs);
			}
			else {
				imgTeamImageSent.setImageResource(R.drawable.image_team_notifs);
			}
		}
		else {
			view.findViewById(R.id.receivedMessage).setVisibility(View.VISIBLE);
			view.findViewById(R.id.sentMessage).setVisibility(View.GONE);
			TextView txtMessage = view.findViewById(R.id.txtMessage);
			String verb = CommonUtils.getString(cursor, "verb");
			String message = CommonUtils.getString(cursor, "message");
			
			ImageView imgMarker = view.findViewById(R.id.imgMarker);
			// Hidden first so a recycled row does not keep a marker from an earlier message.
			imgMarker.setVisibility(View.GONE);
			
			txtMessage.setText(message);
			
			// For submissions seen by a manager, the marked column picks the done icon or the
			// to-be-confirmed icon.
			if ("submitted".equals(verb) && gameManager.getCurrentPlayer().isManager()) {
				imgMarker.setVisibility(View.VISIBLE);
				
				if (CommonUtils.getBoolean(cursor, "marked")) {
					imgMarker.setImageResource(R.drawable.btn_markscore_done);
				}
				else {
					imgMarker.setImageResource(R.drawable.btn_markscore_tbc);
				}
			}
			
			TextView txtTime = view.findViewById(R.id.txtTime);
			Date time = CommonUtils.stringToDate(CommonUtils.getString(cursor, "time"));
			txtTime.setText(new SimpleDateFormat("HH:mm").format(time));
			
			String actorName = CommonUtils.getString(cursor, "player_name");
			// A row with no player name is treated as a message from the game master; the early
			// return skips the tribe ring and avatar lookup, leaving the ring as the recycled view
			// had it.
			if (TextUtils.isEmpty(actorName)) {
				TextView txtTeamName = view.findViewById(R.id.txtTeamName);
				txtTeamName.setText("Game Master");
				
				ImageView imgTeamImage = view.findViewById(R.id.imgTeamImage);
				imgTeamImage.setImageResource(R.drawable.image_manager_notifs);
				
				Log.e(TAG, "Actor is null");
				
				return;
			}
			
			TextView txtTeamName = view.findViewById(R.id.txtTeamName);
			txtTeamName.setText(actorName);
			
			ImageView imgTeamImage = view.findViewById(R.id.imgTeamImage);
			int tribeId = 0;
			try {
				tribeId = CommonUtils.getInteger(cursor, "tribe_id");
			}
			catch (Exception e) {
			}
			// Same ring rule as the sent side: tribe colour for non-manager tribe members, white
			// for managers and actors without a tribe.
			if (tribeId != 0 && !CommonUtils.getBoolean(cursor, "player_manager")) {
				Tribe tribe = TribeManager.getTribeForLocalId(context, tribeId);
				GradientDrawable drawable = (GradientDrawable) imgTeamImage.getBackground().mutate();
				if (tribe != null) {
					drawable.setStroke(strokeWidth, tribe.hexToColor());
				}
			}
			else {
				GradientDrawable drawable = (GradientDrawable) imgTeamImage.getBackground().mutate();
				drawable.setStroke(strokeWidth, Color.WHITE);
			}
			
			String s3Key = CommonUtils.getString(cursor, "player_s3key");
			boolean isLocal = CommonUtils.getBoolean(cursor, "player_local");
			if (!TextUtils.isEmpty(s3Key)) {
				CircularBitmapLoader.loadBitmapAsync(imgTeamImage, FileUtils.resolveAssetPath(context, "game/" + s3Key));
			}
			else if (isLocal) {
				SharedPreferences prefs = context.getSharedPreferences("WG_PREFS", 0);
				String image = prefs.getString("TEAM_IMAGE_FILE", "");
				
				CircularBitmapLoader.loadBitmapAsync(imgTeamImage, image);
			}
			else if (CommonUtils.getBoolean(cursor, "player_manager")) {
				imgTeamImage.setImageResource(R.drawable.image_manager_notifs);
			}
			else {
				imgTeamImage.setImageResource(R.drawable.image_team_notifs);
			}
		}
	}
}

/*
 * Shows in-app notification alerts in a RecyclerView, either as one stacked summary row or as one
 * row per alert. The isExpanded flag, set through expandOrCollapse, decides both the row count and
 * how row 0 is drawn. The alert list is shared with the caller and is replaced in place by
 * setData. Each bound row takes its style from the current theme colour, whether the sender is a
 * manager, and the game's messaging option. Expand, delete and action clicks go to the
 * NotificationAlertListener, which may be null.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.NotifAlert;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.CircularBitmapLoader;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.constants.Extras;

public class NotificationAlertAdapter extends RecyclerView.Adapter<NotificationAlertAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The list passed to the constructor; setData clears and refills this same object rather than
     * replacing it.
     */
    private final ArrayList<NotifAlert> mNotifAlertArrayList;
    private final NotificationAlertListener mListener;
    /**
     * False until expandOrCollapse(true) is called; while collapsed, getItemCount returns at most
     * one row.
     */
    private boolean isExpanded;

    public NotificationAlertAdapter(Context context, ArrayList<NotifAlert> notifAlertArrayList, NotificationAlertListener listener){
        mContext = context;
        mNotifAlertArrayList = notifAlertArrayList;
        mListener = listener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_alert_item, parent, false);
        return new ViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //get theme color
        GameManager gameManager = GameManager.getInstance(mContext);
        // The current theme's primary colour string parsed to an int, used for the stripe, the
        // action text and the default colouring.
        int themeColor = Color.parseColor(GameManager.getInstance(mContext).currentTheme.getPrimaryColour());
        holder.horizontalStripe.setBackgroundColor(themeColor);
        int redColor = Color.parseColor("#cc0000");
        int greyColor = Color.parseColor("#545454");
        boolean isManager;
        // reserved sender id for messages from the game manager
        if(  mNotifAlertArrayList.get(position).getSenderId() == Extras.FAKE_GAME_MASTER_USER_ID){
            isManager = true;
        } else{
            // Any other sender is looked up by server id and its manager flag is used; the
            // reserved game-manager id above skips this lookup.
            isManager = PlayerManager.getPlayerByServerId(mContext,mNotifAlertArrayList.get(position).getSenderId()).isManager();
        }

        // Collapsed with several alerts, row 0 becomes a summary. For example, 4 alerts give a
        // new_notifications title with 4, a grouped action link, and no message, sender image or
        // close cross. Collapsed with exactly one alert falls to the else branch and shows that
        // alert in full.
        if(!isExpanded && mNotifAlertArrayList.size() != 1){
            holder.alertTitle.setText(StringTranslator.getInstance(mContext).localizedStringForKey(R.string.new_notifications,"new_notifications", mNotifAlertArrayList.size()));
            holder.alertMessage.setVisibility(View.GONE);
            holder.alertAction.setVisibility(View.VISIBLE);
            holder.alertAction.setText(StringTranslator.getInstance(mContext).localizedStringForKey(R.string.grouped_notifications_action,"grouped_notifications_action", null));
            holder.alertAction.setTextColor(themeColor);
            holder.alertTitle.setTextColor(mContext.getResources().getColor(R.color.dark_grey_text));
            holder.alertBellImage.setColorFilter(greyColor);

            holder.alertAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null) mListener.expandAndCollapseNotifications();
                }
            });
            holder.senderImage.setVisibility(View.GONE);
            holder.alertCross.setVisibility(View.GONE);
        } else {
            NotifAlert currentNotifAlert = mNotifAlertArrayList.get(position);
            holder.alertTitle.setText(currentNotifAlert.getNotifAlertTitle());
            holder.alertMessage.setVisibility(View.VISIBLE);
            holder.alertMessage.setText(currentNotifAlert.getNotifAlertMessage());

            // Alerts with no action text hide the action link. With action text, reply_to_message
            // alerts get visibility and an image based on the sender, and all other alerts always
            // show the link.
            if(currentNotifAlert.getNotifAlertAction() != null) {
                if("reply_to_message".equals(currentNotifAlert.getNotifAlertActionType())) {
                    holder.alertAction.setText(currentNotifAlert.getNotifAlertAction());
                    String messagingOption = gameManager.getMessagingOption();
                    // Reply link visibility by messaging option. "all" shows it; "gm_only" and
                    // "team messaging removed" show it only for manager senders; "team_only" and
                    // "gm messaging removed" show it only for non-managers; "disabled" hides it.
                    // Any other value leaves the visibility as the view already had it.
                    switch (messagingOption) {
                        case "all":
                            holder.alertAction.setVisibility(View.VISIBLE);
                            break;
                        case "gm_only":
                        case "team messaging removed":
                            if(isManager){
                                holder.alertAction.setVisibility(View.VISIBLE);
                            } else {
                                holder.alertAction.setVisibility(View.GONE);
                            }
                            break;
                        case "team_only":
                        case "gm messaging removed":
                            if(isManager){
                                holder.alertAction.setVisibility(View.GONE);
                            } else {
                                holder.alertAction.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "disabled":
                            holder.alertAction.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                    holder.senderImage.setVisibility(View.VISIBLE);
                    // Non-manager senders show their player image, loaded asynchronously from the
                    // game asset path built from the s3 key, or the team placeholder when the key
                    // is empty. Manager senders show the manager image.
                    if(!isManager){
                        String s3Key = PlayerManager.getPlayerByServerId(mContext, currentNotifAlert.getSenderId()).getS3Key();
                        if (!TextUtils.isEmpty(s3Key)) {
                            CircularBitmapLoader.loadBitmapAsync(holder.senderImage, FileUtils.resolveAssetPath(mContext,"game/" + s3Key));
                        } else {
                            holder.senderImage.setImageResource(R.drawable.image_team_notifs);
                        }
                    } else {
                        holder.senderImage.setImageResource(R.drawable.image_manager_notifs);
                    }
                } else{
                    holder.senderImage.setVisibility(View.GONE);
                    holder.alertAction.setVisibility(View.VISIBLE);
                    holder.alertAction.setText(currentNotifAlert.getNotifAlertAction());
                }
                // Device transfer alerts are drawn in dark red across the action, stripe, title
                // and bell; every other action sets these back to the theme colour and grey.
                if("start_device_transfer".equals(currentNotifAlert.getNotifAlertActionType())){
                    holder.alertAction.setTextColor(mContext.getResources().getColor(R.color.dark_red));
                    holder.horizontalStripe.setBackgroundColor(mContext.getResources().getColor(R.color.dark_red));
                    holder.alertTitle.setTextColor(mContext.getResources().getColor(R.color.dark_red));
                    holder.alertBellImage.setColorFilter(redColor);
                } else{
                    holder.alertAction.setTextColor(themeColor);
                    holder.horizontalStripe.setBackgroundColor(themeColor);
                    holder.alertTitle.setTextColor(mContext.getResources().getColor(R.color.dark_grey_text));
                    holder.alertBellImage.setColorFilter(greyColor);
                }

                holder.alertAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the adapter position at click time, so the sender id and action
                        // type belong to whatever alert the row shows at that moment.
                        if(mListener != null) mListener.actionNotificationAlert(mNotifAlertArrayList.get(holder.getAdapterPosition()).getSenderId(),mNotifAlertArrayList.get(holder.getAdapterPosition()).getNotifAlertActionType());
                    }
                });
            }else{
                holder.alertAction.setVisibility(View.GONE);
            }
            holder.alertCross.setVisibility(View.VISIBLE);
            holder.alertCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // Passes the unique id of the alert the row shows at click time, not the
                        // one it showed when bound.
                        if(mListener != null) mListener.deleteNotificationAlert(mNotifAlertArrayList.get(holder.getAdapterPosition()).getUniqueID());
                }
            });

        }

        // In the collapsed summary, a tap anywhere on the card also asks the listener to expand or
        // collapse.
        if (!isExpanded && mNotifAlertArrayList.size() > 1){
            //for stacked notifications shown as a single row
            holder.wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null) mListener.expandAndCollapseNotifications();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Row count is 0 for no alerts, every alert when expanded, and otherwise 1; for example, 5
        // alerts collapsed give 1 row.
        if (mNotifAlertArrayList.isEmpty()) {
            return 0;
        } else {
            if (isExpanded) {
                return mNotifAlertArrayList.size();
            } else {
                return 1;
            }
        }
    }

    /**
     * Replaces the contents in place and rebinds, then lets the listener adjust its header for the
     * new contents.
     */
    public void setData(ArrayList<NotifAlert> notifAlertArrayList) {
        mNotifAlertArrayList.clear();
        mNotifAlertArrayList.addAll(notifAlertArrayList);
        notifyDataSetChanged();
        if(mListener != null) mListener.stickHeaderTopIfNecc();
    }

    /**
     * Only sets the flag and rebinds; getItemCount and onBindViewHolder read it.
     */
    public void expandOrCollapse(boolean isExpanded) {
        this.isExpanded = isExpanded; //If it's true then expand, if it's false collapse
        notifyDataSetChanged();
    }

    /**
     * Indexes the full alert list, so while collapsed, position 0 maps to the first alert.
     */
    public int getNotifAlertIdFromPosition(int position){
        return mNotifAlertArrayList.get(position).getUniqueID();
    }

    /**
     * Holds the card's child views, found once for each inflated row.
     */
    static public class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView wrapper;
        private final TextView alertTitle;
        private final TextView alertMessage;
        private final TextView alertAction;
        private final ImageView alertCross;
        private final ImageView senderImage;
        private final View horizontalStripe;
        private final ImageView alertBellImage;

        ViewHolder(View v, Context mContext){
            super(v);
            wrapper = v.findViewById(R.id.notif_alert_wrapper);
            alertTitle = v.findViewById(R.id.notif_alert_title);
            alertMessage = v.findViewById(R.id.notif_alert_message);
            alertAction = v.findViewById(R.id.notif_alert_action);
            alertCross = v.findViewById(R.id.notif_alert_cross);
            senderImage = v.findViewById(R.id.sender_image);
            horizontalStripe = v.findViewById(R.id.horizontal_stripe);
            alertBellImage = v.findViewById(R.id.alert_bell_image);
        }
    }

    /**
     * Callbacks the host provides: toggling the stacked view, deleting an alert by unique id,
     * adjusting its header after new data, and acting on an alert given a sender id and action
     * type.
     */
    public interface NotificationAlertListener{
        void expandAndCollapseNotifications();
        void deleteNotificationAlert(int alertId);
        void stickHeaderTopIfNecc();
        void actionNotificationAlert(int senderId,String actionType);
    }
}

/*
 * Shows a list of error-resolution messages in a RecyclerView, one text row per integer key. The
 * constructor builds a map from each key constant in Extras to its localized string through
 * StringTranslator, and onBindViewHolder looks up each row's key in that map. The strings are
 * fetched once, when the adapter is constructed, and reused for every bind. setData swaps in a new
 * key list and refreshes every row, but leaves the map as it was built.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.constants.Extras;

/**
 * Adapter that provides the views for the error messages currently being presented to the user
 */

@SuppressWarnings("deprecation")
public class ErrorMessageAdapter extends RecyclerView.Adapter<ErrorMessageAdapter.ViewHolder> {

    /**
     * Passed to every StringTranslator lookup in createErrorMessageMap and handed to each
     * ViewHolder.
     */
    private final Context mContext;
    /**
     * Ordered keys, one row per key. It may be null, which getItemCount treats as an empty list.
     * The caller's list is held by reference, so changes the caller makes to it show only after a
     * notify call.
     */
    private ArrayList<Integer> mErrorMessageKeyList;
    /**
     * Maps an error key to its display text. It is filled by createErrorMessageMap; a key with no
     * entry gives null from get.
     */
    private Map<Integer, String> errorMessagesMap;

    public ErrorMessageAdapter(Context context, ArrayList<Integer> errorMessageKeyList) {
        mContext = context;
        mErrorMessageKeyList = errorMessageKeyList;
        // mContext is assigned before this call because every lookup in createErrorMessageMap
        // passes mContext to StringTranslator.getInstance.
        createErrorMessageMap();
   }
    // Create new views (invoked by the layout manager)
    @Override
    public ErrorMessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.error_message_item, parent, false);

        // The inflated error_message_item layout must contain R.id.errorMessageTv, which the
        // ViewHolder looks up.
        return new ErrorMessageAdapter.ViewHolder(v,mContext);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ErrorMessageAdapter.ViewHolder holder, final int position) {
        // A key that appears twice in the list shows the same message on two rows.
        final Integer stringMessageKey = mErrorMessageKeyList.get(position);

        // A key that createErrorMessageMap never added gives null here.
        holder.errorMessageTv.setText(errorMessagesMap.get(stringMessageKey));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than an exception.
        return mErrorMessageKeyList != null ? mErrorMessageKeyList.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView errorMessageTv;
        public ViewHolder(View view, Context context) {
            super(view);
            errorMessageTv = view.findViewById(R.id.errorMessageTv);

        }

    }


    /**
     * Each call builds a new map and replaces the old one. Each entry pairs a resource ID with its
     * key name as the second argument and null as the third. If two Extras constants had equal
     * values, the later put would replace the earlier entry.
     */
    public void createErrorMessageMap(){
        this.errorMessagesMap = new HashMap<>();

        this.errorMessagesMap.put(Extras.TRY_AGAIN, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.try_again,"try_again",null));
        this.errorMessagesMap.put(Extras.CHECK_GAME_CODE_IS_VALID, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.error_game_not_found_resolution_2,"error_game_not_found_resolution_2",null));
        this.errorMessagesMap.put(Extras.CONTACT_ORGANISER_TO_CONFIRM, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.error_game_not_found_resolution_3,"error_game_not_found_resolution_3",null));
        this.errorMessagesMap.put(Extras.CONTACT_ORGANISER_FOR_SUPPORT, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.error_service_unavailable_resolution_2,"error_service_unavailable_resolution_2",null));
        this.errorMessagesMap.put(Extras.CHECK_ACTIVITY_START, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.error_game_not_active_resolution_1,"error_game_not_active_resolution_1",null));
        this.errorMessagesMap.put(Extras.TRY_AGAIN_LATER, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.error_service_unavailable_resolution_1,"error_service_unavailable_resolution_1",null));
        this.errorMessagesMap.put(Extras.CONTACT_ORGANISER_TO_RESOLVE, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.error_session_too_many_teams_resolution_1,"error_session_too_many_teams_resolution_1",null));
        this.errorMessagesMap.put(Extras.CONTACT_ORGANISER_TO_CHECK_WHY, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.error_game_not_active_resolution_2,"error_game_not_active_resolution_2",null));

        this.errorMessagesMap.put(Extras.CHECK_INTERNET_CONNECTION, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.error_poor_internet_resolution_1,"error_poor_internet_resolution_1",null));
        this.errorMessagesMap.put(Extras.TRY_MOVING_OR_OTHER_NETWORK, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.error_poor_internet_resolution_2,"error_poor_internet_resolution_2",null));
        this.errorMessagesMap.put(Extras.ENABLE_LOCATION_SERVICES, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.error_location_services_disabled_resolution_1,"error_location_services_disabled_resolution_1",null));


        this.errorMessagesMap.put(Extras.MOVE_IN_FIGURE_OF_EIGHT, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.suggestion_move_in_figure_of_eight,"suggestion_move_in_figure_of_eight",null));
        // Uses the same string as TRY_MOVING_OR_OTHER_NETWORK, so these two keys show identical
        // text.
        this.errorMessagesMap.put(Extras.MOVE_ELSEWHERE, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.error_poor_internet_resolution_2,"error_poor_internet_resolution_2",null));

        this.errorMessagesMap.put(Extras.TRY_ENTERING_CODE_MANUALLY, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.error_scanning_qr_code,"error_scanning_qr_code",null));

        this.errorMessagesMap.put(Extras.CHECK_YOUR_PIN, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.error_incorrect_pin_resolution_1,"error_incorrect_pin_resolution_1",null));


        this.errorMessagesMap.put(Extras.CHECK_LOGIN, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.error_user_unsuccessful_resolution_1,"error_user_unsuccessful_resolution_1",null));
        this.errorMessagesMap.put(Extras.CONTACT_ORGANISER_FOR_LOGIN, StringTranslator.getInstance(mContext).localizedStringForKey(R.string.error_user_unsuccessful_resolution_2,"error_user_unsuccessful_resolution_2",null));


    }

    /**
     * Only the key list reference changes; the message map is not rebuilt. notifyDataSetChanged
     * rebinds every visible row, because no per-item change is reported.
     */
    public void setData(ArrayList<Integer> errorMessageKeyList) {
        mErrorMessageKeyList = errorMessageKeyList;
        notifyDataSetChanged();
    }

}

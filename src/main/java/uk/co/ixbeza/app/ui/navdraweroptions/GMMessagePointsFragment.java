/*
 * Lets a game manager change one player's points and send that player a text message, each through
 * a server call made on a background thread. Button clicks call setSubmitPoints or sendMessage.
 * Each shows a progress dialog that cannot be cancelled, then hands off to requestAdjustPoints or
 * requestSendMessage. Both requests wrap their data in a ManagerResponse and pass it to
 * GameManager.performManagerAction with the REST service built in onCreate. They then dismiss the
 * dialog, hide the keyboard and report the outcome in a toast on the UI thread. The fields points,
 * playerServerId and pd carry state from the click handlers to the worker threads.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Objects;

import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.BaseResponse;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

public class GMMessagePointsFragment extends Fragment {

    EditText editPoints, editMessage;
    ToggleButton toggleAdd;
    Button submitPoints, sendMessage;
    CheckBox chkRequireAcknowledgement;
    /**
     * Progress dialog for the request in flight; setSubmitPoints and sendMessage each create a new
     * one, and the matching worker dismisses it.
     */
    ProgressDialog pd;
    GameManager mGameManager;
    Player player;
    /**
     * points holds the signed change worked out in setSubmitPoints, negative when removing.
     * playerServerId holds the target player's server id. requestAdjustPoints and its worker read
     * both.
     */
    Integer points, playerServerId;
    private RESTService restService;

    /**
     * Stores the player's server id under "PLAYER_ID"; onCreateView reads it back and looks the
     * player up by that server id.
     */
    public static GMMessagePointsFragment create(int playerId) {
        GMMessagePointsFragment fragment = new GMMessagePointsFragment();
        Bundle args = new Bundle();
        args.putInt("PLAYER_ID", playerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One REST service proxy per fragment instance, shared by the points and message requests.
        restService = RESTClient.getClient().create(RESTService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gm_message_points, container, false);

        editPoints = rootView.findViewById(R.id.etPoints);
        toggleAdd = rootView.findViewById(R.id.btn_add_toggle);
        submitPoints = rootView.findViewById(R.id.submitPoints);
        editMessage = rootView.findViewById(R.id.editMessage);
        sendMessage = rootView.findViewById(R.id.buttonSendMessage);
        chkRequireAcknowledgement = rootView.findViewById(R.id.chkAcknowledgeRequired);

        submitPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSubmitPoints();
            }
        });

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        editMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the message field holds text; the points
                // field below keeps the submit button in step the same way.
                sendMessage.setEnabled(!editMessage.getText().toString().isEmpty());
            }
        });
        editMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                // After a 200 ms delay the field asks its parent to handle its focus again. A
                // scrolling parent then scrolls to the field once the layout has settled, for
                // example after the keyboard opens.
                if (hasFocus) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewParent parent = v.getParent();
                            parent.requestChildFocus(v, v);
                        }
                    }, 200);
                }
            }
        });
        editPoints.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                submitPoints.setEnabled(!editPoints.getText().toString().isEmpty());
            }
        });

        // GameManager carries out the server call for both requests.
        mGameManager = GameManager.getInstance(getActivity());
        if (getArguments() != null) {
            player = PlayerManager.getPlayerByServerId(getActivity(), getArguments().getInt("PLAYER_ID"));
        }
        // The server id is cached in a field so the points request can use it without the Player
        // object.
        playerServerId = player.getServerId();
        StringTranslator translator = StringTranslator.getInstance(getActivity());
        toggleAdd.setText(translator.localizedStringForKey(R.string.button_add, "button_add", null));

        FirebaseUtils.analyticsLogActivityOpened("GMMessagePointsFragment opened", FirebaseAnalytics.getInstance(requireActivity()));
        applyWindowInsetsToGMMessagePoints(rootView);
        return rootView;
    }

    /**
     * Apply window insets to fragment content.
     * Pads the bottom of a leading ScrollView by the system bar inset.
     */
    private void applyWindowInsetsToGMMessagePoints(View rootView) {
        // The root's listener hands the insets back unchanged, so the root takes no padding and
        // the insets still reach its children.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> insets);

        // Find content view (first child, only if it is a ScrollView)
        View contentView = null;
        if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView;
            if (viewGroup.getChildCount() > 0) {
                contentView = viewGroup.getChildAt(0); // ScrollView
            }
            // The check matches the class's simple name exactly. A ScrollView subclass, or any
            // other first child, leaves contentView null, and then no inset padding is applied.
            if (contentView == null || !contentView.getClass().getSimpleName().equals("ScrollView")) {
                contentView = null;
            }
        }

        // Apply insets to content view if found
        if (contentView != null) {
            // Only the bottom padding is replaced, with the system bar height, so the last
            // controls can scroll clear of the bar; the other three sides keep their current
            // padding.
            ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Bottom padding only
                v.setPadding(
                        v.getPaddingLeft(),
                        v.getPaddingTop(),
                        v.getPaddingRight(),
                        systemBars.bottom
                );
                return insets;
            });
        }

        // Trigger insets application
        ViewCompat.requestApplyInsets(rootView);
    }

    /**
     * Reads the amount and sign from the form, shows the progress dialog and starts the server
     * request. Input that is not a number returns before any dialog appears.
     */
    void setSubmitPoints() {
        boolean toggleAddPoints = toggleAdd.isChecked(); //true is adding, false is taking away
        // Non-numeric or out-of-range text such as a lone "-" is ignored; this runs before the
        // dialog is shown.
        try {
            points = Integer.valueOf(editPoints.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }

        //Ensure points command is positive or negative depending on toggle button
        //positive = add, negative = remove
        pd = new ProgressDialog(getActivity());
        StringTranslator translator = StringTranslator.getInstance(getActivity());
        pd.setMessage(translator.localizedStringForKey(R.string.msg_assigning_points, "msg_assigning_points", null));
        pd.setCancelable(false);
        // Because the dialog cannot be cancelled, it blocks the form until the worker in
        // requestAdjustPoints dismisses it.
        pd.show();
        // Example: the text "15" with the toggle unchecked leaves points at 15 after parsing and
        // at -15 here, so the server receives a decrease of 15.
        if (!toggleAddPoints) {
            points = -points;
        }
        requestAdjustPoints();
    }


    /**
     * Collects the message text and the acknowledgement flag, shows the progress dialog and passes
     * both to requestSendMessage.
     */
    void sendMessage() {
        boolean acknowledgementRequired = chkRequireAcknowledgement.isChecked();
        String message = editMessage.getText().toString();
        pd = new ProgressDialog(getActivity());
        StringTranslator translator = StringTranslator.getInstance(getActivity());
        pd.setMessage(translator.localizedStringForKey(R.string.msg_sending_message, "msg_sending_message", null));
        pd.setCancelable(false);
        pd.show();
        requestSendMessage(message, acknowledgementRequired);
    }

    /**
     * Sends the text to this fragment's player only. The recipient list holds exactly one server
     * id, taken from the player loaded in onCreateView.
     */
    void requestSendMessage(String messageText, boolean acknowledgementRequired) {
        ArrayList<Integer> recipients = new ArrayList<>();
        recipients.add(player.getServerId());

        final ManagerResponse response = new ManagerResponse();
        BaseResponse.Message message = new BaseResponse.Message();
        message.setRecipients(recipients);
        message.setText(messageText);
        message.setAcknowledgement(acknowledgementRequired);
        response.setMessage(message);

        // The activity is captured here, while the fragment is attached, so the worker and its
        // UI-thread posts use this one reference.
        final Activity activity = requireActivity();
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs the network call at background priority so it competes less with the UI
                // thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    // Sending message data to the server
                    mGameManager.performManagerAction(response, restService);
                } catch (RestClientException e) {
                    // On a REST failure an error toast is posted and the worker returns. The
                    // finally block still runs, so the dialog is dismissed and the typed text is
                    // kept.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StringTranslator translator = StringTranslator.getInstance(activity);
                            Toast.makeText(activity, translator.localizedStringForKey(R.string.message_send_error, "message_send_error", null), Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                } finally {
                    pd.dismiss();
                    hideSoftKeyboard();
                }
                // Reached only after a successful send. It clears the message field and shows the
                // success toast.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        editMessage.setText("");
                        StringTranslator translator = StringTranslator.getInstance(activity);
                        Toast.makeText(activity, translator.localizedStringForKey(R.string.message_send_success, "message_send_success", null), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Sends the signed point change for playerServerId to the server. On success it applies the
     * same change locally and asks the leaderboard to refresh.
     */
    void requestAdjustPoints() {
        final ManagerResponse response = new ManagerResponse();
        // A fresh Player carries only the server id and the increment for the request, so no other
        // player data is sent. It hides the field of the same name.
        Player player = new Player();
        player.setServerId(playerServerId);
        player.setIncrementPointsBy(points);
        response.setPlayer(player);

        final Activity activity = requireActivity();
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    // The local point change is made only after the server call returns without a
                    // RestClientException.
                    mGameManager.performManagerAction(response, restService);
                    //Add points to team in local db
                    PlayerManager.addPointsToSpecificTeam(activity, points, playerServerId);
                } catch (RestClientException e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            StringTranslator translator = StringTranslator.getInstance(activity);
                            Toast.makeText(activity, translator.localizedStringForKey(R.string.gm_action_edit_points_failure, "gm_action_edit_points_failure", null), Toast.LENGTH_LONG).show();
                        }
                    });

                    // The finally block still runs after this return, so the dialog closes and the
                    // points field is cleared on failure as well as on success.
                    return;
                } finally {
                    //Affected the UI, so run on the UI thread
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            editPoints.setText("");
                            hideSoftKeyboard();
                        }
                    });
                }
                //Use this to then update the leaderboard immediately
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("uk.co.ixbeza.app.LEADERBOARD_UPDATE"));
                // Runs only on success, after the leaderboard broadcast, which is also skipped on
                // failure.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StringTranslator translator = StringTranslator.getInstance(activity);
                        Toast.makeText(activity, translator.localizedStringForKey(R.string.gm_action_edit_points_success, "gm_action_edit_points_success", null), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Does nothing if the fragment has no activity or nothing in it has focus; otherwise closes
     * the keyboard for the focused view's window.
     */
    public void hideSoftKeyboard() {
        Activity activity = getActivity();
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    Objects.requireNonNull(activity.getCurrentFocus()).getWindowToken(), 0);
        }
    }
}

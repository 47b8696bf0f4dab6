/*
 * Collects a new finish date and time from two pickers, confirms it is after the present moment,
 * and sends it to the server as a manager action whose body carries only the game's finish.
 * onCreate seeds the heading and pickers from the stored finish. submitClicked builds the chosen
 * instant, keeps its string form in finishTime, shows a blocking progress dialog and calls
 * requestAdjustTime. That method sends the request on a pool thread, saves the finish locally on
 * success and closes the screen; a failed request leaves the screen open with an error toast so
 * another time can be tried.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Process;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.springframework.web.client.RestClientException;

import java.util.Calendar;
import java.util.Date;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.databinding.ActivityGmAdjustTimeBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

/**
 * Screen where the games master picks a new finish date and time for the game. The pickers start
 * at the current finish time; a time that is not in the future is refused.
 */
public class GMAdjustTimeActivity extends AppCompatActivity {

    private static final String TAG = "GMAdjustTimeActivity";

    ActivityGmAdjustTimeBinding binding;
    GameManager mGameManager;
    ProgressDialog pd;
    /**
     * Formatted finish set in submitClicked; requestAdjustTime reads it for both the request body
     * and the local save, so it must be set before that call.
     */
    String finishTime;

    private RESTService restService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap outside the window does not close the screen.
        this.setFinishOnTouchOutside(false);
        binding = ActivityGmAdjustTimeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The service proxy is built once here and used only by the background request.
        restService = RESTClient.getClient().create(RESTService.class);
        mGameManager = GameManager.getInstance(this);

        StringTranslator translator = StringTranslator.getInstance(this);

        // The pickers start at the stored finish time, or now when the game has none.
        Date currentFinish = CommonUtils.stringToDate(mGameManager.getCurrentGame().getFinish());
        Calendar calendar = Calendar.getInstance();
        if (currentFinish != null) {
            calendar.setTime(currentFinish);
            // The heading joins the device's medium date format and its time format with a space,
            // such as a short date followed by 14:30 on a 24-hour device.
            binding.textView.setText(translator.localizedStringForKey(R.string.gm_action_change_finish_time_x, "gm_action_change_finish_time_x",
                    DateFormat.getMediumDateFormat(this).format(currentFinish) + " " + DateFormat.getTimeFormat(this).format(currentFinish)));
        } else {
            binding.textView.setText(translator.localizedStringForKey(R.string.gm_action_adjust_finish_time_button, "gm_action_adjust_finish_time_button", null));
        }

        // Calendar months are zero-based, the same numbering DatePicker.updateDate takes, so the
        // month is passed through unchanged.
        binding.datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        binding.timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        // setCurrentHour takes 0 to 23 whether or not the picker shows a 12-hour clock.
        binding.timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        binding.timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        binding.btnContinue.setText(translator.localizedStringForKey(R.string.button_continue, "button_continue", null));
        binding.btnCancel.setText(translator.localizedStringForKey(R.string.button_cancel, "button_cancel", null));
        binding.btnContinue.setOnClickListener(this::submitClicked);
        binding.btnCancel.setOnClickListener(this::cancel);

        // The themed background is applied only when the theme has a secondary background.
        if (mGameManager.currentTheme != null && mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, binding.rlBackground, mGameManager, TAG);
        }
    }

    public void submitClicked(View view) {
        Calendar calendar = Calendar.getInstance();
        // Seconds are set to zero here and milliseconds on the next line; set does not clear
        // milliseconds, so without that line the instant would keep the current time's
        // milliseconds.
        calendar.set(binding.datePicker.getYear(), binding.datePicker.getMonth(), binding.datePicker.getDayOfMonth(),
                binding.timePicker.getCurrentHour(), binding.timePicker.getCurrentMinute(), 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The check is strict, so a time equal to now is also refused. Example: at 14:30:20,
        // picking 14:30 today gives 14:30:00, which is not after now, so the toast shows and
        // nothing is sent.
        if (!calendar.getTime().after(new Date())) {
            Toast.makeText(this, StringTranslator.getInstance(this).localizedStringForKey(R.string.msg_finish_time_invalid, "msg_finish_time_invalid", null), Toast.LENGTH_LONG).show();
            return;
        }

        finishTime = CommonUtils.dateToString(calendar.getTime());

        pd = new ProgressDialog(this);
        pd.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.msg_updating_game_finish, "msg_updating_game_finish", null));
        // Not cancelable, so the user cannot act again until the background task dismisses it.
        pd.setCancelable(false);
        pd.show();

        requestAdjustTime();
    }

    public void cancel(View view) {
        finish();
    }

    void requestAdjustTime() {
        // The request body is a response object holding a Game with only its finish set.
        final ManagerResponse response = new ManagerResponse();
        ManagerResponse.Game game = new ManagerResponse.Game();
        game.setFinish(finishTime);
        response.setGame(game);

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    // Only a RestClientException is caught; the error toast is then posted to the
                    // UI thread and the screen stays open.
                    mGameManager.performManagerAction(response, restService);
                    // Saves the new finish locally and records it in the message list.
                    mGameManager.setGameFinishLocally(finishTime);
                } catch (RestClientException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplication(), StringTranslator.getInstance(GMAdjustTimeActivity.this).localizedStringForKey(R.string.gm_action_finish_time_error, "gm_action_finish_time_error", null), Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                } finally {
                    // Runs on both paths, including the early return from the catch, so the dialog
                    // never stays up.
                    pd.dismiss();
                }
                // Reached only when both the request and the local save completed.
                finish();
            }
        });
    }
}

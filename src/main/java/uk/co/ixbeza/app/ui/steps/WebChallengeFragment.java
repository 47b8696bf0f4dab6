/*
 * Hosts a web challenge for one game step inside a WebView and turns messages from the page into
 * point awards and step progression. onCreateView looks up the step from the "STEP" argument, then
 * configures the WebView, the buttons and the page load, and finally wires inset listeners. When a
 * page from the step's challenge origin finishes loading, a shim script maps
 * window.webkit.messageHandlers calls onto the Java bridge object, and game and player details are
 * injected as window.EggAttributes. Bridge calls move to the UI thread, re-check the origin and
 * add to cumulativePoints, which completeTask writes into the step and the team total before
 * proceeding.
 */
package uk.co.ixbeza.app.ui.steps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class WebChallengeFragment extends Fragment {
    private static final String TAG = "WebChallengeFragment";
    private WebView webView;
    private Button btnContinue;
    private Button btnCancel;
    private Step mStep;
    private GameManager mGameManager;
    private View hairline;
    /**
     * Running total of every updatePoints and completeTask amount received during this fragment
     * instance; it starts at zero and is not kept in savedInstanceState.
     */
    private int cumulativePoints = 0;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_challenge, container, false);

        webView = view.findViewById(R.id.webView);
        btnContinue = view.findViewById(R.id.btnContinue);
        btnCancel = view.findViewById(R.id.btnCancel);
        hairline = view.findViewById(R.id.splitter_hairline);

        mGameManager = GameManager.getInstance(requireActivity());

        if (getArguments() != null) {
            // mStep stays null without arguments, and setupButtons dereferences it, so the "STEP"
            // argument is required.
            mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP"));
        }

        // The client and bridge are installed before loadWebContent starts the load, so
        // onPageFinished is seen for the very first page; setupButtons needs mStep resolved above.
        setupWebView();
        setupButtons();
        loadWebContent();

        // Listeners are attached once the child views exist, and the final requestApplyInsets
        // triggers the first dispatch.
        applyWindowInsetsToWebChallenge(view);

        return view;
    }

    private void applyWindowInsetsToWebChallenge(View rootView) {
        // Root view passes insets through unchanged
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            // The root does not consume the insets, so they still reach the WebView, controls and
            // hairline listeners below.
            return insets;
        });

        // Add a top margin to the WebView to account for the app container bar
        if (webView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(webView, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                // Only adjust top margin if there are system insets
                if (systemBars.top > 0) {
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    // The fixed 52dp replaces any layout margin rather than adding the inset
                    // height, e.g. 104px at density 2.0 whatever systemBars.top is; with no top
                    // inset the layout's own margin is kept.
                    params.topMargin = dpToPx(52);
                    v.setLayoutParams(params);
                }

                return insets;
            });
        }

        View controls = rootView.findViewById(R.id.controls);
        if (controls != null) {
            ViewCompat.setOnApplyWindowInsetsListener(controls, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                // Adjust bottom margin to account for navigation bar
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                // The margin is set, not added, on each dispatch, so repeated inset passes do not
                // grow it; the buttons end up just above the navigation bar.
                params.bottomMargin = systemBars.bottom;
                v.setLayoutParams(params);

                return insets;
            });
        }

        View hairLine = rootView.findViewById(R.id.splitter_hairline);
        if (hairLine != null) {
            ViewCompat.setOnApplyWindowInsetsListener(hairLine, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                // Adjust bottom margin to account for navigation bar
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                // Same as the controls: the hairline follows the controls above the navigation
                // bar.
                params.bottomMargin = systemBars.bottom;
                v.setLayoutParams(params);

                return insets;
            });
        }

        // Request insets to be applied
        ViewCompat.requestApplyInsets(rootView);
    }

    private int dpToPx(int dp) {
        // getResources needs an attached fragment, so a detached call yields 0 rather than
        // throwing.
        if (getContext() == null) {
            return 0;
        }
        float density = getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel, e.g. 52dp at density 2.625 is 136.5, giving 137.
        return Math.round(dp * density);
    }

    private void setupButtons() {
        // Continue becomes usable only through the OK button of the completeTask dialog.
        btnContinue.setEnabled(false);

        // Timed steps hide Cancel with INVISIBLE, so it still takes up space and the layout keeps
        // its shape.
        if (mStep.getTimeLimit() > 0) {
            btnCancel.setVisibility(View.INVISIBLE);
            hairline.setVisibility(View.VISIBLE);
        }
        else if (!(mStep.getTask().getTaskGroup().getChoiceOfQuestions()
                | !mStep.getPermitLater())
                && (!mGameManager.getCurrentGame().getLiveGameplay() ||
                !mStep.getTask().getLiveGameplay())) {
            // The condition reduces to: the task group offers no choice of questions, the step
            // permits later, and live gameplay is off for the game or for the task; the single |
            // evaluates both operands.
            btnCancel.setVisibility(View.VISIBLE);
            hairline.setVisibility(View.VISIBLE);
        }
        else {
            // GONE removes both views from layout so the controls collapse to Continue alone.
            btnCancel.setVisibility(View.GONE);
            hairline.setVisibility(View.GONE);
        }

        // Cancel leaves the host activity without calling proceed; only Continue reports the step
        // as complete.
        btnCancel.setOnClickListener(v -> requireActivity().finish());
        btnContinue.setOnClickListener(v -> progress());

        // "LAST_STEP" defaults to false, so the label is "next" unless the caller marks the final
        // step.
        if (getArguments().getBoolean("LAST_STEP", false)) {
            btnContinue.setText(StringTranslator.getInstance(getActivity()).
                    localizedStringForKey(R.string.button_done, "button_done", null));
        } else {
            btnContinue.setText(StringTranslator.getInstance(getActivity()).
                    localizedStringForKey(R.string.button_next, "button_next", null));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Add JavaScript interface
        webView.addJavascriptInterface(new WebAppInterface(), "messageHandler");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Pages outside the challenge origin get neither the shim nor the game attributes.
                if (!isChallengeOrigin(url)) {
                    return;
                }

                // Make webkit.messageHandlers available
                String setupScript = "window.webkit = {" +
                        "  messageHandlers: {" +
                        "    completeTask: {" +
                        "      postMessage: function(data) { messageHandler.completeTask(data.points); }" +
                        "    }," +
                        "    updatePoints: {" +
                        "      postMessage: function(data) { messageHandler.updatePoints(data.points); }" +
                        "    }," +
                        "    closeExperience: {" +
                        "      postMessage: function() { messageHandler.closeExperience(); }" +
                        "    }" +
                        "  }" +
                        "};";
                // The shim gives the page the window.webkit.messageHandlers.name.postMessage(data)
                // form and forwards data.points to the bridge; it runs after every finished load
                // on the origin, redefining window.webkit each time.
                webView.evaluateJavascript(setupScript, null);

                // Inject game attributes
                injectGameAttributes();
            }
        });
    }


    /**
     * Computes the time left in the game and publishes game and player identity to the page as
     * window.EggAttributes.
     */
    private void injectGameAttributes() {
        Game currentGame = mGameManager.getCurrentGame();
        String gameStart = currentGame.getStart();
        String gameFinish = currentGame.getFinish();
        Date gameStartDate = CommonUtils.stringToDate(gameStart);
        Date gameFinishDate = CommonUtils.stringToDate(gameFinish);

        Date now = Calendar.getInstance().getTime();

        long nowMillis = now.getTime();

        long gameEndMillis;

        // A non-empty rolling start time selects duration-based ending; otherwise the fixed finish
        // time is used.
        if (TextUtils.isEmpty(mGameManager.getRollingGameStartTime())) {
            // Rolling start is not enabled
            gameEndMillis = gameFinishDate.getTime();
        } else {
            // The end is the game start plus the play duration, e.g. start 10:00 with 90 minutes
            // ends 11:30, so at 11:00 the remaining 1,800,000 ms formats as "30:00".
            gameEndMillis = gameStartDate.getTime() + TimeUnit.MINUTES.toMillis(currentGame.getGamePlayDurationMinutes());
        }

        // Goes negative once the end has passed; formatTimeRemaining then yields negative fields.
        long timeRemainingMillis = gameEndMillis - nowMillis;

        // Before the start, the remaining time is the whole scheduled window from start to finish,
        // in either mode.
        if (gameStartDate.getTime() > nowMillis) {
            // Game hasn't started yet
            timeRemainingMillis = gameFinishDate.getTime() - gameStartDate.getTime();
        }

        String timeRemainingFormatted = formatTimeRemaining(timeRemainingMillis);



        // Locale.US keeps digits ASCII; ids are quoted as strings, name and tribe are escaped,
        // role is one of two literals, and a missing tribe becomes an empty string.
        String gameAttributes =
                String.format(Locale.US,
                        "window.EggAttributes = {" +
                                "  game: {" +
                                "    id: '%d'," +
                                "    timeRemaining: '%s'" +
                                "  }," +
                                "  game_user: {" +
                                "    id: '%d'," +
                                "    name: '%s'," +
                                "    role: '%s'," +
                                "    tribeName: '%s'" +
                                "  }" +
                                "};",
                        currentGame.getServerId(),
                        timeRemainingFormatted,
                        mGameManager.getCurrentPlayer().getServerId(),
                        escapeForJs(mGameManager.getCurrentPlayer().getName()),
                        mGameManager.getCurrentPlayer().isCaptain() ? "captain" : "player",
                        escapeForJs(mGameManager.getCurrentPlayer().getTribe() != null ?
                                mGameManager.getCurrentPlayer().getTribe().getName() : "")
                );

        // Runs after the shim on the same load; the script result is ignored.
        webView.evaluateJavascript(gameAttributes, null);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeForJs(String value) {
        // Null passes through, so a null name is rendered by String.format as the text "null".
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and newlines are not
        // doubled again; for example it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    // Whether the given URL shares scheme, host and port with the step's challenge URL
    private boolean isChallengeOrigin(String url) {
        // Without a URL or step no origin matches, so injection and all bridge calls are dropped.
        if (url == null || mStep == null || mStep.getWebChallengeUrl() == null) {
            return false;
        }
        Uri current = Uri.parse(url);
        Uri challenge = Uri.parse(mStep.getWebChallengeUrl());
        String scheme = current.getScheme();
        String host = current.getHost();
        return scheme != null && scheme.equalsIgnoreCase(challenge.getScheme())
                && (host == null ? challenge.getHost() == null : host.equalsIgnoreCase(challenge.getHost()))
                && current.getPort() == challenge.getPort();
    }

    private void loadWebContent() {
        // With no challenge URL the WebView stays blank.
        if (mStep != null && mStep.getWebChallengeUrl() != null) {
            webView.loadUrl(mStep.getWebChallengeUrl());
        }
    }

    private class WebAppInterface {

        @JavascriptInterface
        public void completeTask(int points) {
            requireActivity().runOnUiThread(() -> {
                // The origin is re-checked at call time because the page may have navigated since
                // the shim was injected.
                if (!isChallengeOrigin(webView.getUrl())) {
                    return;
                }

                // Update cumulative points
                cumulativePoints += points;

                // Update step with new points
                mStep.setAwardedPoints(cumulativePoints);
                // The step stores the running total, e.g. updatePoints(5) then completeTask(10)
                // saves 15.
                mGameManager.updateStep(mStep);

                // Update player points
                PlayerManager.addPointsToCurrentTeam(getActivity(), cumulativePoints);

                // Send broadcast that task is complete
                Intent intent = new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE");
                // Listeners registered for this action on LocalBroadcastManager are told the task
                // group changed.
                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent);

                // Show popup message with updated totals
                AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                        .setTitle("Task Completed")
                        .setMessage(String.format(Locale.US,
                                "Points earned this round: %d\nTotal points: %d",
                                points, cumulativePoints))
                        .setPositiveButton("OK", (dialogInterface, which) -> {
                            // Continue is enabled and the step proceeds only from OK; timed steps
                            // stop the timer sound first.
                            btnContinue.setEnabled(true);
                            if (mStep.getTimeLimit() > 0) {
                                mGameManager.stopTimerSound();
                            }
                            progress();
                        })
                        .create();

                // Dismissing the dialog any other way leaves Continue disabled and the step not
                // yet progressed.
                dialog.show();
            });
        }

        @JavascriptInterface
        public void updatePoints(int points) {
            // These points change only the in-memory total; they reach the step and team only with
            // a later completeTask.
            requireActivity().runOnUiThread(() -> {
                if (!isChallengeOrigin(webView.getUrl())) {
                    return;
                }

                // Update cumulative points
                cumulativePoints += points;

                // Show popup message with updated totals
                String changeText = points >= 0 ? "+" + points : String.valueOf(points);

                AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                        .setTitle("Points Updated")
                        .setMessage(String.format(Locale.US,
                                "Points change: %s\nTotal points: %d",
                                changeText, cumulativePoints))
                        .setPositiveButton("OK", null)
                        .create();

                dialog.show();
            });
        }

        @JavascriptInterface
        public void closeExperience() {
            requireActivity().runOnUiThread(() -> {
                // The host activity closes only when the call comes from the challenge origin.
                if (isChallengeOrigin(webView.getUrl())) {
                    requireActivity().finish();
                }
            });
        }
    }

    /**
     * Reports RESULT=STEP_COMPLETE to the host; the cast requires a TaskActivity host and throws
     * ClassCastException otherwise.
     */
    private void progress() {
        Bundle result = new Bundle();
        result.putString("RESULT", "STEP_COMPLETE");
        TaskActivity taskActivity = (TaskActivity) requireActivity();
        taskActivity.proceed(result);
    }

    /**
     * Thresholds are strict, so exactly 86400 s gives "24:00:00" and 3600 s gives "60:00"; 90061 s
     * gives "1d 1h 1m 1s", and negative input falls to the last branch, e.g. -90 s gives "-1:-30".
     */
    private String formatTimeRemaining(long millis) {
        // Convert millis to seconds
        int seconds = (int) (millis / 1000);

        // If more than 1 day remaining, show days as well
        if (seconds > 86400) {
            int days = seconds / 86400;
            int hours = (seconds % 86400) / 3600;
            int minutes = (seconds % 3600) / 60;
            int remainingSeconds = seconds % 60;

            return String.format(Locale.US, "%dd %dh %dm %ds",
                    days, hours, minutes, remainingSeconds);
        }
        // If more than 1 hour remaining, show hours as well
        else if (seconds > 3600) {
            int hours = seconds / 3600;
            int minutes = (seconds % 3600) / 60;
            int remainingSeconds = seconds % 60;

            return String.format(Locale.US, "%02d:%02d:%02d",
                    hours, minutes, remainingSeconds);
        }
        // Show minutes:seconds for times less than an hour
        else {
            int minutes = seconds / 60;
            int remainingSeconds = seconds % 60;

            return String.format(Locale.US, "%02d:%02d",
                    minutes, remainingSeconds);
        }
    }
}

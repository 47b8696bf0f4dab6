/*
 * Static helpers shared across the app: parsing and formatting of ISO-style timestamps, typed
 * reads from database cursors with fallback defaults, device and screen queries, theme-based
 * colour choices, placeholder substitution in messages, and one full-screen error alert. The alert
 * is built by populateAndShowBlockingAlert and kept in two static fields, overlayInfo and
 * overlayDisplayed, which the button listeners, the dismiss listener and dismissOverlay all clear
 * together. Message templating calls timeUntilFinished, which depends on stringToDate to read the
 * game's start and finish strings. The status-bar and navigation-bar helpers pass the theme colour
 * from getPaneBackgroundColor through isColorDark.
 */
package uk.co.ixbeza.app.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.ErrorMessageAdapter;
import uk.co.ixbeza.app.managers.GameManager;

/**
 * Class containing commonly used functions across project
 */

public class CommonUtils
{

    /**
     * Convert string to date
     *
     * @param dateString
     * @return
     */
    public static Date stringToDate(String dateString)
    {
        // A null input is logged and gives the current time instead of failing, so callers cannot
        // tell a missing value from "now".
        if (dateString != null)
        {
            String pattern;
            // The fractional-seconds pattern is picked only by the presence of a dot; longer
            // fractions are cut to three digits so SimpleDateFormat reads them as milliseconds.
            if (!dateString.contains("."))
            {
                pattern = "yyyy-MM-dd'T'HH:mm:ssZ";
            } else
            {
                pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
                // Keeps the first three fractional digits and drops the rest, so ".1234567+0100"
                // becomes ".123+0100" and fits the SSS field.
                dateString = dateString.replaceAll("\\.(\\d{3})\\d+", ".$1");
            }


            // Correct string to 0000
            dateString = dateString.replaceAll("Z$", "+0000");

            // Pattern letter Z reads a numeric offset such as +0000, which is why a trailing
            // literal Z was rewritten first; Locale.ENGLISH keeps parsing independent of the
            // device language, and a new formatter per call avoids sharing a SimpleDateFormat,
            // which is not thread-safe.
            DateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);

            try
            {
                // DateFormat.parse(String) reads from the start of the text and does not require
                // that all of it be used.
                return format.parse(dateString);
            } catch (ParseException e)
            {
                Log.e("CommonUtils", "Parse exception: " + dateString + " : " + e.getMessage());
                // A malformed string falls back to the current time, so in timeUntilFinished a bad
                // start or finish acts as "now".
                return new Date();
            }
        } else
        {
            Log.e("CommonUtils", "stringToDate is null");
            return new Date();
        }
    }

    /**
     * Date to string in correct format
     *
     * @param date
     * @return
     */
    public static String dateToString(Date date)
    {
        // Writes three-digit milliseconds and a numeric offset such as +0100, which stringToDate
        // reads back.
        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

        // The formatter uses the device's default time zone, so the offset written reflects that
        // zone rather than UTC.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);


        return format.format(date);
    }

    /**
     * Get string value from database cursor
     *
     * @param c
     * @param column
     * @return String
     */
    public static String getString(Cursor c, String column)
    {
        // getColumnIndex gives -1 for a column the cursor does not have, and that case returns
        // null.
        int idx = c.getColumnIndex(column);
        if (idx == -1)
        {
            return null;
        }

        return c.getString(idx);
    }

    /**
     * Keeps the first maxWidth characters and appends one ellipsis character, so the result can be
     * maxWidth + 1 long: "abcdef" with 3 gives "abc…". A null src throws NullPointerException.
     */
    public static String abbreviate(final String src, final int maxWidth) {
        if (src.length() <= maxWidth) {
            return src;
        } else {
            return src.substring(0, maxWidth) + "\u2026";
        }
    }

    /**
     * Get boolean value from database cursor
     *
     * @param c
     * @param column
     * @return boolean
     */
    public static boolean getBoolean(Cursor c, String column)
    {
        int idx = c.getColumnIndex(column);
        if (idx == -1)
        {
            return false;
        }

        // Only a stored value of exactly 1 is true; 0, 2 or -1 all give false, as does a missing
        // column.
        return c.getInt(idx) == 1;
    }

    /**
     * Get integer value from database cursor
     *
     * @param c
     * @param column
     * @return int
     */
    public static int getInteger(Cursor c, String column)
    {
        int idx = c.getColumnIndex(column);
        if (idx == -1)
        {
            // A missing column gives 0, which cannot be told apart from a stored 0.
            return 0;
        }

        return c.getInt(idx);
    }


    /**
     * Get battery status
     *
     * @param context
     * @return float
     */
    public static float getBatteryStatus(Context context)
    {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver, registerReceiver returns the sticky battery intent without
        // registering anything, so there is nothing to unregister.
        Intent batteryStatus = context.registerReceiver(null, iFilter);

        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : 0;
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);


        // Level is scaled to a percentage: level 9 on scale 10 gives 90.0, level 45 on scale 100
        // gives 45.0.
        return (level / (float) scale) * 100f;
    }

    public static String getDeviceInfo()
    {
        // SDK_INT is the API level number, not the release name.
        return "Device: " + Build.MODEL + " Operating System: " + Build.VERSION.SDK_INT;
    }

    /**
     * Gets device name
     *
     * @param cr
     * @return
     */
    public static String getDeviceName(ContentResolver cr)
    {
        String name = "";
        // Above API 30 the device name comes from the global setting, otherwise from the secure
        // "bluetooth_name" setting; if either gives null or an empty string, the model is used
        // instead.
        if (Build.VERSION.SDK_INT > 30)
        {
            name = Settings.Global.getString(cr,
                    Settings.Global.DEVICE_NAME);
        } else
        {
            name = Settings.Secure.getString(cr,
                    "bluetooth_name");
        }

        if (TextUtils.isEmpty(name))
        {
            name = Build.MODEL;
        }
        return name;
    }

    public interface AlertActionListener {
        /**
         * Receives the alert's action string when its OK or close control is pressed.
         */
        void alertActionListener(String action);

        /**
         * Called by the contact-support button, only once the game has loaded and support is
         * available.
         */
        void alertCallContactSupport();
    }


    /**
     * A single dialog is shared across all calls; showing a new alert dismisses any earlier one
     * first.
     */
    private static Dialog overlayInfo;
    /**
     * Set true only after the shared dialog is shown and reset wherever the dialog is dismissed;
     * while true, a new show is skipped.
     */
    private static boolean overlayDisplayed = false;


    private static String quoteReplacement(String value) {
        // Matcher.quoteReplacement escapes "$" and "\" so replaceAll inserts them literally; null
        // passes through unchanged.
        return value == null ? null : Matcher.quoteReplacement(value);
    }

    public static boolean isPhone(Context context) {
        // The small_screen boolean resource is picked by resource qualifiers for the current
        // configuration.
        return context.getResources().getBoolean(R.bool.small_screen);

    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 is
        // 26.25 + 0.5 = 26.75, giving 26; 540 dp at density 2.0 gives 1080.
        return (int) ((float) dp * density + 0.5f);
    }
    
    public static boolean isColorDark(int color)
    {
        // Weighted brightness from 0 (black) to 1 (white), inverted into darkness: white gives 0,
        // black gives 1, pure red gives 1 − 0.299 = 0.701, which counts as dark. A darkness of
        // exactly 0.5 also counts as dark.
        double darkness = 1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        return (darkness < 0.5) ? false : true;
    }
    
    public static View getToolbarNavigationIcon(Toolbar toolbar){
        // Finds the navigation button by giving it a content description and searching for views
        // with that text. A temporary "navigationIcon" label is used when none exists and is
        // removed afterwards, so an existing description is left untouched.
        boolean hadContentDescription = !TextUtils.isEmpty(toolbar.getNavigationContentDescription());
        String contentDescription = !hadContentDescription ? "navigationIcon" : (String) toolbar.getNavigationContentDescription();
        toolbar.setNavigationContentDescription(contentDescription);
        ArrayList<View> potentialViews = new ArrayList<>();
        toolbar.findViewsWithText(potentialViews, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View navIcon = null;
        if(!potentialViews.isEmpty()){
            // Only the first matching view is returned, and the result is null when nothing
            // matched.
            navIcon = potentialViews.get(0);
        }
        if(!hadContentDescription){
            toolbar.setNavigationContentDescription(null);
        }
        return navIcon;
    }
    

    /**
     * Decodes the theme's secondary background from its resolved asset path. A null bitmap, from a
     * missing or undecodable file, leaves the container's background as it was.
     */
    public static void setBackground(Context context, View container, GameManager gameManager, String TAG)
    {
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            String path = FileUtils.resolveAssetPath(context, "themes/" + gameManager.currentTheme.getSecondaryBackground().getS3Key());

            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null)
            {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                // Gravity.FILL stretches the bitmap to the container's size without keeping its
                // aspect ratio.
                bitmapDrawable.setGravity(Gravity.FILL);
                container.setBackground(bitmapDrawable);

            }
        } catch (OutOfMemoryError e)
        {
            // Only OutOfMemoryError is caught here; in that case the theme's primary colour
            // replaces the image.
            container.setBackgroundColor(Color.parseColor(gameManager.currentTheme.getPrimaryColour()));
            Log.d(TAG, "Out of memory when decoding secondary background");
        }
    }

    public static void setViewWidth(Context context, View view) {
        if(isPhone(context)) {
            // The view's layout params must be FrameLayout.LayoutParams, or the cast throws
            // ClassCastException. Phones get the full screen width in pixels; larger screens get a
            // fixed 540 dp.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            view.setLayoutParams(layoutParams);

        }else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = CommonUtils.dpToPx(context, 540);
            view.setLayoutParams(layoutParams);

        }
    }
    

    public static void setViewHeight(Context context, View view) {
        // Only phones get the height changed; on other screens the layout's own height is kept.
        if(isPhone(context)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = context.getResources().getDisplayMetrics().heightPixels;
            view.setLayoutParams(layoutParams);

        }
    }

    /**
     * Creates a message if necc using tags otherwise will just return the message.
     *
     * @param context
     * @param message
     * @return formattedString
     */
    public static String createCustomUrlMessageIfNecc(Context context, String message) {
        // The current game is read without a null check here and in timeUntilFinished, so it must
        // be set before this is called; the current player may be null.
        GameManager gameManager = GameManager.getInstance(context);

        if(message == null) {
            // A null message becomes empty, so the result is never null.
            message = "";
        }

        if(gameManager.getCurrentPlayer() != null) {
            // replace the player info
            message = message.replaceAll("\\{\\{name\\}\\}", quoteReplacement(gameManager.getCurrentPlayer().getName()));
            message = message.replaceAll("\\{\\{game_user_name\\}\\}", quoteReplacement(gameManager.getCurrentPlayer().getName()));
            message = message.replaceAll("\\{\\{score\\}\\}", Integer.toString(gameManager.getCurrentPlayer().getPoints()));
            message = message.replaceAll("\\{\\{game_user_points\\}\\}", Integer.toString(gameManager.getCurrentPlayer().getPoints()));
        }

        // Names are quoted before use as regex replacements, so "$" or "\" in them is kept literally.
        message = message.replaceAll("\\{\\{game_name\\}\\}", quoteReplacement(gameManager.getCurrentGame().getName()));

        // The remaining time is computed even when the message has no {{game_time_left}}
        // placeholder.
        message = message.replaceAll("\\{\\{game_time_left\\}\\}", CommonUtils.timeUntilFinished(context));

        if(gameManager.getCurrentPlayer() != null && gameManager.getCurrentPlayer().getServerId() != null) {
            message = message.replaceAll("\\{\\{game_user_id\\}\\}", Integer.toString(gameManager.getCurrentPlayer().getServerId()));
        }else {
            // "unknown" is used both when there is no player and when the player has no server id.
            message = message.replaceAll("\\{\\{game_user_id\\}\\}", "unknown");
        }

        // String.replace is literal, not a regex; only CR-LF pairs become <br>, and a lone "\n" is
        // left as is.
        message = message.replace("\r\n", "<br>");

        return message;
    }

    /**
     * Replaces encoded urls
     *
     * @param modText
     * @return
     */
    public static String parseEncodedUrl(String modText) {
        // Matches markdown-style [text](link): the text cannot contain "]" and the link cannot
        // contain ")". Group 2 is the named link group.
        String MY_REGEX = "\\[(?<text>[^\\]]*)\\]\\((?<link>[^\\)]*)\\)";

        try {
            Pattern pattern = Pattern.compile(MY_REGEX);
            Matcher matcher = pattern.matcher(modText);

            while (matcher.find()) {
                String link = matcher.group(2);
                String replacementLink = link;

                if (link != null) {
                    // Only spaces are encoded, so "[Go](a b.html)" becomes "[Go](a%20b.html)".
                    replacementLink = link.replace(" ", "%20");
                }

                // The matcher keeps scanning the original string, while each String.replace
                // changes every occurrence of the link text anywhere in the running result.
                modText = modText.replace(link, replacementLink);
            }

        } catch (PatternSyntaxException e) {
            // On failure the input is returned unchanged, because compiling happens before any
            // replacement.
            Log.d("WG", "REGEX: " + e.getMessage());

        }

        return modText;
    }


    /**
     * Function to display remaining time
     *
     * @return
     */
    private static String timeUntilFinished(Context context) {
        GameManager gameManager = GameManager.getInstance(context);

        String startString = gameManager.getCurrentGame().getStart();
        String finishString = gameManager.getCurrentGame().getFinish();

        Date startDate = CommonUtils.stringToDate(startString);
        Date finishDate = CommonUtils.stringToDate(finishString);

        Calendar c = Calendar.getInstance();
        long now = c.getTime().getTime();

        // Before the start, the interval is the game's full length instead of the time left from
        // now.
        long interval = finishDate.getTime() - now;

        // If game hasn't started display alternative
        if (startDate.getTime() > now) {
            interval = finishDate.getTime() - startDate.getTime();
        }

        // The interval is split into whole hours, then the minutes and seconds left over:
        // 3,723,000 ms gives 1 h, 3 min, 3 s, or "01:03:03". Hours are not capped at 24, so 30
        // hours shows as "30:…".
        long hours = TimeUnit.MILLISECONDS.toHours(interval);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(interval - TimeUnit.HOURS.toMillis(hours));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(interval - TimeUnit.HOURS.toMillis(hours) -
                TimeUnit.MINUTES.toMillis(minutes));

        return (String.format("%02d:%02d:%02d", hours, minutes, seconds));
    }


    public static void populateAndShowBlockingAlert(Context context, String title, String subtitle, Integer[] errorCodes, AlertActionListener alertActionListener, String alertAction, boolean trophy) {


        // errorCodes must be non-null for Arrays.asList. Its entries are copied into a list for
        // the adapter that fills the error list below.
        ArrayList<Integer> listErrorCodes = new ArrayList<>(Arrays.asList(errorCodes));
        ErrorMessageAdapter errorMessageAdapter = new ErrorMessageAdapter(context, listErrorCodes);
        // The dialog is rebuilt on every call; an alert still up is dismissed first so the new
        // one can be shown in its place.
        dismissOverlay();
        overlayInfo = new Dialog(context, R.style.FullScreenDialogSlide);

        overlayInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requireNonNull throws if the dialog has no window. A transparent background, no dimming
        // and match-parent size make the layout fill the screen as an overlay.
        Objects.requireNonNull(overlayInfo.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        overlayInfo.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        overlayInfo.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        overlayInfo.setContentView(R.layout.error_alert_overlay);

        ((TextView) overlayInfo.findViewById(R.id.alertTitleDialog)).setText(title);
        ((TextView) overlayInfo.findViewById(R.id.alertSubtitleDialog)).setText(subtitle);

        // The GAME_LOADED flag from these preferences, together with contact-support availability,
        // decides which buttons appear and what the support button does.
        SharedPreferences prefs = context.getSharedPreferences(
                "WG_PREFS", Context.MODE_PRIVATE);


        // When both a listener and an action are given, the listener gets the action. The alert
        // then stays open unless the action is exactly "Take to system settings" or "Exit game".
        // With either missing, the button only closes the alert.
        View.OnClickListener okDismissOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //If alert action is null or none ... else do alertActionListener

                if (alertActionListener != null && alertAction != null) {
                    alertActionListener.alertActionListener(alertAction);

                    if (alertAction.equals("Take to system settings") || alertAction.equals("Exit game")) {
                        if (overlayInfo != null) {
                            overlayInfo.dismiss();
                        }
                        overlayInfo = null;
                        overlayDisplayed = false;
                    }
                } else {
                    if (overlayInfo != null) {
                        overlayInfo.dismiss();
                    }
                    overlayInfo = null;
                    overlayDisplayed = false;
                }
            }
        };

        // The callback does not close the alert; when support cannot be reached, the button closes
        // the alert instead.
        View.OnClickListener contactSupportOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertActionListener != null && prefs.getBoolean("GAME_LOADED", false) &&
                        GameManager.getInstance(context).isContactSupportAvailable()) {

                    alertActionListener.alertCallContactSupport();
                } else {
                    if (overlayInfo != null) {
                        overlayInfo.dismiss();
                    }
                    overlayInfo = null;
                    overlayDisplayed = false;
                }
            }
        };

        Button okDismissOrContactSupportButton = overlayInfo.findViewById(R.id.okDismissOrContactSupportButton);

        StringTranslator st = StringTranslator.getInstance(context);

        // The settings action gets the settings label; every other action, including null, gets
        // the OK label.
        if (alertAction != null && alertAction.equals("Take to system settings")){
             okDismissOrContactSupportButton.setText(st.localizedStringForKey(R.string.alert_settings_button, "alert_settings_button", null));
        }else {
             okDismissOrContactSupportButton.setText(st.localizedStringForKey(R.string.button_ok, "button_ok", null));
        }

        okDismissOrContactSupportButton.setOnClickListener(okDismissOnClickListener);

        TextView pleaseCheckSettings = overlayInfo.findViewById(R.id.pleaseCheckSettings);
        TextView stillHavingTroubleTv = overlayInfo.findViewById(R.id.stillHavingTroubleTv);
        Button contactSupportButtonDialog = overlayInfo.findViewById(R.id.contactSupportButtonDialog);

        // Three layouts: loaded with support and a non-settings action hides OK and shows the
        // support prompt and button; the same with the settings action also shows the settings
        // hint and the OK button; anything else, including a null action, shows OK alone.
        // pleaseCheckSettings is only made visible in the second case, so otherwise it keeps the
        // layout's own visibility.
        if (prefs.getBoolean("GAME_LOADED", false) &&
                GameManager.getInstance(context).isContactSupportAvailable() &&
                alertAction != null && !alertAction.equals("Take to system settings")) {
            okDismissOrContactSupportButton.setVisibility(View.GONE);

            stillHavingTroubleTv.setVisibility(View.VISIBLE);
            contactSupportButtonDialog.setVisibility(View.VISIBLE);

            contactSupportButtonDialog.setOnClickListener(contactSupportOnClickListener);

        } else if (prefs.getBoolean("GAME_LOADED", false) &&
                GameManager.getInstance(context).isContactSupportAvailable() &&
                alertAction != null && alertAction.equals("Take to system settings")) {
            pleaseCheckSettings.setVisibility(View.VISIBLE);

            okDismissOrContactSupportButton.setVisibility(View.VISIBLE);

            stillHavingTroubleTv.setVisibility(View.VISIBLE);
            contactSupportButtonDialog.setVisibility(View.VISIBLE);

            contactSupportButtonDialog.setOnClickListener(contactSupportOnClickListener);

        } else {
            okDismissOrContactSupportButton.setVisibility(View.VISIBLE);

            stillHavingTroubleTv.setVisibility(View.GONE);
            contactSupportButtonDialog.setVisibility(View.GONE);

        }

        // The close icon behaves the same way as the OK button.
        View.OnClickListener exitButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (alertActionListener != null && alertAction != null) {
                    alertActionListener.alertActionListener(alertAction);

                    if (alertAction.equals("Take to system settings") || alertAction.equals("Exit game")) {
                        if (overlayInfo != null) {
                            overlayInfo.dismiss();
                        }
                        overlayInfo = null;
                        overlayDisplayed = false;
                    }
                } else {
                    if (overlayInfo != null) {
                        overlayInfo.dismiss();
                    }
                    overlayInfo = null;
                    overlayDisplayed = false;
                }
            }
        };

        ImageView closeIcon = overlayInfo.findViewById(R.id.exit_error_alert_dialog);
        closeIcon.setOnClickListener(exitButtonListener);


        // Handling Error Data

        RecyclerView errorMessagesRv = overlayInfo.findViewById(R.id.errorMessagesRvDialog);
        // A vertical linear list shows one row per error code from the adapter.
        errorMessagesRv.setLayoutManager(new LinearLayoutManager(context));
        errorMessagesRv.setAdapter(errorMessageAdapter);


        ImageView hazardImage = overlayInfo.findViewById(R.id.hazardImage);
        ImageView trophyImage = overlayInfo.findViewById(R.id.trophyImage);

        // The trophy flag swaps the hazard image for the trophy image; exactly one of the two is
        // visible.
        if(trophy) {
            hazardImage.setVisibility(View.GONE);
            trophyImage.setVisibility(View.VISIBLE);
        }else {
            hazardImage.setVisibility(View.VISIBLE);
            trophyImage.setVisibility(View.GONE);
        }


        overlayInfo.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Shared state is cleared only if the dialog being dismissed is still the current
                // one, so a late dismissal of an earlier alert does not wipe the reference to the
                // alert that replaced it.
                if (overlayInfo == dialog) {
                    overlayInfo = null;
                    overlayDisplayed = false;
                }
            }
        });

        // The dismissOverlay call earlier in this method resets the flag, so a freshly built
        // dialog normally passes this check and is shown.
        if (overlayInfo != null && !overlayInfo.isShowing() && !overlayDisplayed) {
            overlayInfo.show();
            overlayDisplayed = true;
        }

    }

    /**
     * Opens a link whose scheme a WebView cannot load (mailto:, tel: and the like) in the app that
     * handles it, and returns true. Web and file links, and links without a scheme, return false,
     * for the WebView to load.
     */
    public static boolean openOutsideWebView(Context context, String url) {
        // Uri.parse takes the scheme from the text before the first colon: "tel:123" gives "tel",
        // while a bare host with no scheme gives null and is left to the WebView.
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no app can handle the link, a toast is shown and true is still returned, so the
            // WebView does not try to load the link.
            Toast.makeText(context, "No app found to open this link.", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    public static void dismissOverlay() {
        // Calling this with nothing showing does nothing. Nulling the field right after dismiss
        // makes the dismiss listener's identity check skip its own clearing.
        if (overlayInfo != null) {
            overlayInfo.dismiss();
            overlayInfo = null;
            overlayDisplayed = false;
        }
    }
    
    /**
     * Gets the screen density for proper conversion
     */
    public static float getScreenDensity(Context context) {
        // The scale factor from dp to pixels, for example 2.0 on a 320 dpi screen.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts pixels to density-independent pixels
     */
    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi / 160 is the scale factor, so 300 px at 480 dpi gives 300 / 3 = 100 dp.
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Gets the appropriate pane background color based on the current theme
     */
    public static int getPaneBackgroundColor(Context context) {
        // Any exception, including an unparsable colour string from parseColor, is logged, and
        // white is returned.
        try {
            GameManager gameManager = GameManager.getInstance(context);
            if (gameManager != null && gameManager.currentTheme != null) {
                String primaryColor = gameManager.currentTheme.getPrimaryColour();
                if (primaryColor != null && !primaryColor.isEmpty()) {
                    return Color.parseColor(primaryColor);
                }
            }
        } catch (Exception e) {
            Log.e("CommonUtils", "Error getting pane background color: " + e.getMessage());
        }
        
        // Fallback to white
        return Color.WHITE;
    }

    /**
     * Returns true if status bar icons should be light, based on the theme
     */
    public static boolean shouldUseLightStatusBarIcons(Context context) {
        int paneColor = getPaneBackgroundColor(context);
        // A dark pane gives true, meaning light icons; white, the fallback, gives false.
        return isColorDark(paneColor);
    }

    /**
     * Returns true if navigation bar icons should be light, based on the theme
     */
    public static boolean shouldUseLightNavigationBarIcons(Context context) {
        // Below API 26 this always returns false, whatever the theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int paneColor = getPaneBackgroundColor(context);
            return isColorDark(paneColor);
        }
        return false;
    }
    


    public static int getScrimColor(int color, int opacity)
    {
        // Opacity is clamped to 0–255, so 300 becomes 255 and −10 becomes 0. The RGB channels come
        // from color, and its original alpha is replaced.
        return Color.argb(Math.min(255, Math.max(0, opacity)), Color.red(color), Color.green(color), Color.blue((color)));
    }

    
    /**
     * Gets the status bar color, always transparent
     */
    public static int getStatusBarColor(Context context) {
        return Color.TRANSPARENT;
    }
    
    /**
     * Gets the navigation bar color, always transparent
     */
    public static int getNavigationBarColor(Context context) {
        return Color.TRANSPARENT;
    }
}

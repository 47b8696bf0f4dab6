/*
 * Lets a player move a running game to another device, for example when the battery is low. It
 * builds a rejoin code from the current player and game and shows it as a QR code that can be
 * enlarged full screen. It also sends a deep link by SMS through the REST service to a typed
 * number. After the first layout it measures the scroll content and shows a scroll-down hint while
 * content remains below the viewport. A BATT_LESS_THAN_TEN extra of true hides the "Later" button
 * and the controls, so there is no dismiss button. Window insets are handled per view to keep
 * controls clear of the system bars.
 */
package uk.co.ixbeza.app.ui.main;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class LowBattTransferActivity extends AppCompatActivity {
    private static final String TAG = LowBattTransferActivity.class.getSimpleName();

    Button clickToSendSms;
    EditText smsForSending;
    Button laterButton;
    ImageView rejoinQRCode;
    ImageView enlargedQRCode;
    ImageView scrollDownHintImg;
    ImageView exitEnlarged;
    RelativeLayout qrEnlargedBackground;
    /**
     * Tracks which of the normal or enlarged QR views is currently showing.
     */
    boolean isEnlarged = false;
    private GameManager mGameManager;
    RelativeLayout backgroundContainer;
    /**
     * Stays false unless the intent has extras carrying BATT_LESS_THAN_TEN set to true.
     */
    boolean isLessThanTen;
    LinearLayout lowBattScrollableContent;
    ScrollView lowBattScrollview;
    LinearLayout controlsLl;
    /**
     * Filled in by the one-time layout pass and reused by the scroll listener.
     */
    int scrollviewHeight, scrollContentHeight;
    boolean showScrollHint;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Touching outside does not dismiss the screen. It only closes through the "Later" button
        // when that button is shown.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_low_batt_transfer);

        backgroundContainer = findViewById(R.id.transfer_background);
        smsForSending = findViewById(R.id.numberForSms);
        clickToSendSms = findViewById(R.id.sendSmsButton);
        laterButton = findViewById(R.id.btnCancel);

        rejoinQRCode = findViewById(R.id.rejoin_qr_code);
        qrEnlargedBackground = findViewById(R.id.qrEnlargedBackground);
        enlargedQRCode = findViewById(R.id.rejoin_qr_code_enlarged);
        exitEnlarged = findViewById(R.id.exit_enlarged_QR_code);
        scrollDownHintImg = findViewById(R.id.lowbatt_scroll_down_hint);
        lowBattScrollview = findViewById(R.id.lowBattScrollview);
        lowBattScrollableContent = findViewById(R.id.lowBattScrollContent);
        controlsLl = findViewById(R.id.controls);

        scrollDownHintImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls so the bottom edge of the content is brought into view.
                lowBattScrollview.smoothScrollTo(0, lowBattScrollableContent.getBottom());
            }
        });

        lowBattScrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Measure once after the first layout to decide whether the scroll hint is needed
                if (lowBattScrollview != null) {
                    // The listener removes itself so the measurement runs only on the first
                    // layout.
                    lowBattScrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollviewHeight = lowBattScrollview.getMeasuredHeight();
                    // The "Later" button's height is excluded, so a button that alone overflows
                    // does not trigger the hint.
                    scrollContentHeight = lowBattScrollableContent.getMeasuredHeight() - laterButton.getMeasuredHeight();
                    showScrollHint = scrollContentHeight > scrollviewHeight;
                    showHideScrollHint();
                }
            }
        });

        lowBattScrollview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The hint stays visible while the viewport bottom is more than 100 px above the
                // content end. With height 800 and content 1200, scrollY 250 gives 1050 < 1100 so
                // the hint shows, and scrollY 300 gives 1100, which is not less, so the hint
                // hides.
                showScrollHint = scrollviewHeight + scrollY < scrollContentHeight - 100;
                showHideScrollHint();
            }
        });

        // Settings for if its phone or tablet
        if (CommonUtils.isPhone(this)) {
            // The cast needs the container's parent to be a FrameLayout. On phones the container
            // takes the full display width.
            FrameLayout.LayoutParams backgroundContainerParams = (FrameLayout.LayoutParams) backgroundContainer.getLayoutParams();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            backgroundContainerParams.width = displayMetrics.widthPixels;
            backgroundContainer.setLayoutParams(backgroundContainerParams);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundContainer.getLayoutParams();
            // On other devices the container is fixed at 540dp wide.
            params.width = CommonUtils.dpToPx(this, 540);
            backgroundContainer.setLayoutParams(params);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mGameManager = GameManager.getInstance(this);

        if (getIntent().getExtras() != null) {
            isLessThanTen = getIntent().getBooleanExtra("BATT_LESS_THAN_TEN", false);
        }
        if (isLessThanTen) {
            // INVISIBLE keeps the button's space in the layout. Because no click listener is
            // attached, the screen cannot be dismissed this way.
            laterButton.setVisibility(View.INVISIBLE);
            controlsLl.setVisibility(View.INVISIBLE);
        } else {
            laterButton.setVisibility(View.VISIBLE);
            controlsLl.setVisibility(View.VISIBLE);
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }


        smsForSending.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text changes nothing, so the send button keeps whatever state it last had.
                if (!smsForSending.getText().toString().isEmpty()) {
                    int length = smsForSending.getText().toString().length();
                    // The length counts raw characters, spaces and symbols included, before the
                    // digit stripping done at send time. For example "07700 900123" is 12
                    // characters and enables the button.
                    if (length >= 7 && length <= 15) {
                        clickToSendSms.setEnabled(true);
                    } else {
                        clickToSendSms.setEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        clickToSendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first pass keeps digits and dots, and the second removes the dots, leaving
                // only digits. For example "+44 7700-900.123" becomes "447700900123".
                String destination = smsForSending.getText().toString().replaceAll("[^\\d.]", "")
                        .replaceAll("[-+.^:,]", "")
                        .trim();
                // This needs a current player. The access token goes with the number so the server
                // can build the link.
                String accessToken = mGameManager.getCurrentPlayer().getAccessToken();
                RESTService service = RESTClient.getClient().create(RESTService.class);
                Call<Void> call = service.sendDeepLink(destination, accessToken);
                // The request is sent asynchronously. Retrofit delivers the callbacks on the
                // Android main thread, so showing toasts there works.
                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // A non-2xx status counts as a failure and shows the same error toast as a
                        // network error.
                        if (response.isSuccessful()) {
                            Log.i(TAG, "Sms succeeded to send with response: " + response.message());
                            Toast.makeText(getApplicationContext(), StringTranslator.getInstance(getApplicationContext()).localizedStringForKey(R.string.message_send_success, "message_send_success", null), Toast.LENGTH_SHORT).show();
                        } else {
                            Log.i(TAG, "Sms failed to send with response: " + response.message());
                            Toast.makeText(getApplicationContext(), StringTranslator.getInstance(getApplicationContext()).localizedStringForKey(R.string.message_send_error, "message_send_error", null), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.i(TAG, "Sms failed to send with error: " + t.getMessage());
                        Toast.makeText(getApplicationContext(), StringTranslator.getInstance(getApplicationContext()).localizedStringForKey(R.string.message_send_error, "message_send_error", null), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });


        StringBuilder sb = new StringBuilder();
        // Builds the rejoin code as [pin@]code[/tribe]. For example, pin "1234", code "ABC" and
        // collaborative tribe 5 give "1234@ABC/5", while with no pin and a non-collaborative game
        // it is just "ABC".
        if (!TextUtils.isEmpty(mGameManager.getCurrentPlayer().getRejoinPin())) {
            sb.append(mGameManager.getCurrentPlayer().getRejoinPin());
            sb.append("@");
        }
        sb.append(mGameManager.getCurrentGame().getCode());
        if (mGameManager.getCurrentGame().isCollaborative()) {
            sb.append("/");
            sb.append(mGameManager.getCurrentPlayer().getTribeId());
        }

        String rejoinCode = sb.toString();

        // Generate the QR code at 200dp, converted to pixels for the screen density
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // The code is encoded as a square QR matrix 200dp per side, converted to pixels for
            // this screen.
            BitMatrix bitMatrix = multiFormatWriter.encode(rejoinCode, BarcodeFormat.QR_CODE, CommonUtils.dpToPx(this, 200), CommonUtils.dpToPx(this, 200));
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            rejoinQRCode.setImageBitmap(bitmap);
            // The small and enlarged views share one bitmap. If encoding fails, both stay empty
            // and the error is only printed.
            enlargedQRCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        View.OnClickListener toggleQR = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LowBattTransferActivity.this.toggleEnlargedQRcode();
            }
        };

        // Tapping the small code or the X button toggles between the two views.
        rejoinQRCode.setOnClickListener(toggleQR);
        exitEnlarged.setOnClickListener(toggleQR);

        applyWindowInsetsToTransfer();
    }

    public void showHideScrollHint() {
        if (showScrollHint) {
            scrollDownHintImg.setVisibility(View.VISIBLE);
        } else {
            scrollDownHintImg.setVisibility(View.GONE);
        }
    }

    public void toggleEnlargedQRcode() {
        if (!isEnlarged) {
            isEnlarged = true;
            // INVISIBLE hides the main content while keeping its layout, so toggling back restores
            // it unchanged.
            backgroundContainer.setVisibility(View.INVISIBLE);
            qrEnlargedBackground.setVisibility(View.VISIBLE);
        } else {
            isEnlarged = false;
            backgroundContainer.setVisibility(View.VISIBLE);
            qrEnlargedBackground.setVisibility(View.GONE);
        }
    }

    private void applyWindowInsetsToTransfer() {
        // For the main container, don't modify padding since background should fill edge-to-edge
        // Just ensure content is properly laid out
        ViewCompat.setOnApplyWindowInsetsListener(backgroundContainer, (v, insets) -> {
            // Don't consume insets - let child views handle them
            return insets;
        });

        // Apply insets to the "Later" button to keep it above the navigation bar
        if (laterButton != null) {
            // The bottom margin is replaced with the bar height only when that inset is positive,
            // so a zero inset leaves the previous margin in place.
            ViewCompat.setOnApplyWindowInsetsListener(laterButton, (v, insets) -> {
                androidx.core.graphics.Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Add navigation bar height to the button's margin to keep it visible
                if (systemBars.bottom > 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    params.bottomMargin = systemBars.bottom;
                    v.setLayoutParams(params);
                }
                return insets;
            });
        }

        // Also apply insets to the controls layout container (for QR code and SMS)
        if (controlsLl != null) {
            // The same bottom-margin rule as the "Later" button applies to the controls container.
            ViewCompat.setOnApplyWindowInsetsListener(controlsLl, (v, insets) -> {
                androidx.core.graphics.Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Add navigation bar height to the container's bottom margin
                if (systemBars.bottom > 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    params.bottomMargin = systemBars.bottom;
                    v.setLayoutParams(params);
                }
                return insets;
            });
        }

        // The scroll view should have padding at the bottom to clear the navigation bar
        // Apply insets to the scroll view as well
        if (lowBattScrollview != null) {
            // Unlike the margins above, this padding is always set, so a zero inset resets the
            // bottom padding to 0.
            ViewCompat.setOnApplyWindowInsetsListener(lowBattScrollview, (v, insets) -> {
                androidx.core.graphics.Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Add navigation bar height to scroll view padding
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
                return insets;
            });
        }

        // exitEnlarged is the X button at the top of the enlarged QR code
        if (exitEnlarged != null) {
            // Casting to RelativeLayout params requires the X button's parent to be a
            // RelativeLayout.
            ViewCompat.setOnApplyWindowInsetsListener(exitEnlarged, (v, insets) -> {
                androidx.core.graphics.Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                if (systemBars.top > 0) {
                    // Give the X button a fixed top and end margin
                    android.widget.RelativeLayout.LayoutParams params =
                            (android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
                    // Uses fixed 32dp margins rather than the inset value. They apply only when a
                    // top inset exists.
                    params.topMargin = dpToPx(32);
                    params.setMarginEnd(dpToPx(32));
                    v.setLayoutParams(params);
                }
                return insets;
            });
        }

        // Request insets to be applied immediately
        ViewCompat.requestApplyInsets(backgroundContainer);
    }

    /**
     * Rounds rather than truncates. For example, 32dp at density 2.75 gives 88 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}

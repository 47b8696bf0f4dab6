/*
 * Asks the player for a task group's passcode through up to six single-character boxes, and
 * returns RESULT_OK with the group's server id when the code matches. onCreate loads the group
 * from the TASK_GROUP extra, fills in the title, subtitle and optional image, hides boxes beyond
 * the passcode length, and wires two listeners to each box. Key listeners set per-box deleted
 * flags before a delete changes the text. Text watchers then store each box's text in a
 * passcodeEntry field and either move focus forward, call checkAnswer from the last box, or just
 * reset the flag. checkAnswer either finishes the screen or shakes and clears the boxes, and
 * cancelPasscodeActivity finishes with RESULT_CANCELED.
 */
package uk.co.ixbeza.app.ui.pre_step;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Asset;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.ImageManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.ui.steps.ContentViewerActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class PasscodeActivity extends AppCompatActivity {
    /**
     * Shared singleton; this screen writes its isScreenLoading and presentingUnlockModal flags and
     * reads its current theme.
     */
    GameManager mGameManager;
    private static final String TAG = PasscodeActivity.class.getSimpleName();

    RelativeLayout backgroundContainer;

    LinearLayout editTextContainer;

    TextView passcodeTitle;

    TextView passcodeSubtitle;

    ImageView passcodeImage;

    EditText passcodeEditText1;

    EditText passcodeEditText2;

    EditText passcodeEditText3;

    EditText passcodeEditText4;

    EditText passcodeEditText5;

    EditText passcodeEditText6;

    Button btnCancel;

    /**
     * Group loaded from the TASK_GROUP extra; its server id is sent back in the success result.
     */
    private TaskGroup mTaskGroup;
    /**
     * Character count of the expected passcode, zero until onCreate reads it; it decides which
     * boxes stay visible and which box's watcher calls checkAnswer.
     */
    private int lengthOfPasscode;
    /**
     * Expected code, compared case-insensitively against the joined entries.
     */
    private String passcode;

    // Passcode entry.
    private String passcodeEntry1;
    private String passcodeEntry2;
    private String passcodeEntry3;
    private String passcodeEntry4;
    private String passcodeEntry5;
    private String passcodeEntry6;

    /**
     * Each flag is set by its box's key listener just before a delete changes that box, and reset
     * by the same box's watcher, so the text change caused by deleting neither moves focus forward
     * nor triggers checkAnswer.
     */
    private boolean deletedET1 = false;
    private boolean deletedET2 = false;
    private boolean deletedET3 = false;
    private boolean deletedET4 = false;
    private boolean deletedET5 = false;
    private boolean deletedET6 = false;

    /**
     * True only while checkAnswer clears the boxes after a wrong answer; those clears fire the
     * watchers, and this flag makes any nested checkAnswer call do nothing.
     */
    private boolean clearingEntry = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touches outside the window do not close it.
        setFinishOnTouchOutside(false);

        // Lets content draw behind the system bars; the insets listeners at the end of onCreate
        // pad the content back out.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(CommonUtils.getStatusBarColor(this));
        getWindow().setNavigationBarColor(CommonUtils.getNavigationBarColor(this));

        // Set up the user interface.
        this.setContentView(R.layout.activity_passcode);

        backgroundContainer = findViewById(R.id.passcode_background);
        editTextContainer = findViewById(R.id.edit_text_container);
        passcodeTitle = findViewById(R.id.passcodeTitle);
        passcodeSubtitle = findViewById(R.id.passcodeSubtitle);
        passcodeImage = findViewById(R.id.passcodeImage);

        passcodeEditText1 = findViewById(R.id.passcode1);
        passcodeEditText2 = findViewById(R.id.passcode2);
        passcodeEditText3 = findViewById(R.id.passcode3);
        passcodeEditText4 = findViewById(R.id.passcode4);
        passcodeEditText5 = findViewById(R.id.passcode5);
        passcodeEditText6 = findViewById(R.id.passcode6);
        btnCancel = findViewById(R.id.btnCancel);

        mGameManager = GameManager.getInstance(this);
        mGameManager.isScreenLoading = false;

        // Phones get a container as wide as the screen in pixels; other devices get a fixed 540 dp
        // converted to pixels. The image below is sized by the same rule.
        if (CommonUtils.isPhone(this)) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundContainer.getLayoutParams();

            params.width = getResources().getDisplayMetrics().widthPixels;

            backgroundContainer.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundContainer.getLayoutParams();

            params.width = CommonUtils.dpToPx(this,540);

            backgroundContainer.setLayoutParams(params);
        }

        // Replaces the window background with a fully transparent one, leaving the container's
        // background as the visible one.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        if (insetsController != null) {
            // A light appearance means dark icons, so the helper's answer about using light icons
            // is negated.
            insetsController.setAppearanceLightStatusBars(!CommonUtils.shouldUseLightStatusBarIcons(this));

            // Navigation bar icon appearance is set only on API 26 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                insetsController.setAppearanceLightNavigationBars(!CommonUtils.shouldUseLightNavigationBarIcons(this));
            }
        }

        // get values
        Intent intent = getIntent();
        // A missing extra gives 0, which is passed to the lookup as is.
        int taskGroupServerId = intent.getIntExtra("TASK_GROUP", 0);
        mTaskGroup = TaskGroupManager.getTaskGroupByServerId(this, taskGroupServerId);

        passcodeTitle.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_passcode, "button_passcode", null));

        // The group's own supporting text is used when it is non-empty; otherwise the localized
        // passcode prompt is shown.
        if (mTaskGroup.getVisibilityPasscodeSupportingText() != null && !TextUtils.isEmpty(mTaskGroup.getVisibilityPasscodeSupportingText())) {
            passcodeSubtitle.setText(mTaskGroup.getVisibilityPasscodeSupportingText());
        } else {
            passcodeSubtitle.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.passcode_prompt, "passcode_prompt", null));
        }

        passcodeSubtitle.setTextColor(getResources().getColor(R.color.black));

        Asset passcodeAsset = mTaskGroup.getPasscodeAsset();

        // The image is made visible only when the asset has a non-empty S3 key; otherwise it keeps
        // the visibility set in the layout.
        if (passcodeAsset != null && passcodeAsset.getS3Key() != null && !TextUtils.isEmpty(passcodeAsset.getS3Key())) {
            passcodeImage.setVisibility(View.VISIBLE);

            ImageManager.loadGameImage(this, passcodeAsset.getS3Key(), passcodeImage);

            int width;

            if (CommonUtils.isPhone(this)) {
                width = getResources().getDisplayMetrics().widthPixels;
            } else {
                width = CommonUtils.dpToPx(this, 540);
            }

            // Width matches the container; adjustViewBounds with FIT_CENTER lets the height follow
            // the image's aspect ratio.
            ViewGroup.LayoutParams params = passcodeImage.getLayoutParams();

            params.width = width;

            passcodeImage.setLayoutParams(params);

            passcodeImage.setAdjustViewBounds(true);
            passcodeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Tapping the image opens it full size in ContentViewerActivity, using the same S3
            // key.
            passcodeImage.setOnClickListener(view -> {
                Intent imageViewIntent = new Intent(PasscodeActivity.this, ContentViewerActivity.class);
                imageViewIntent.putExtra("S3_KEY", passcodeAsset.getS3Key());
                startActivity(imageViewIntent);
            });
        }

        btnCancel.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_later, "button_later", null));

        // The themed background is applied only when a theme with a secondary background is set.
        if (mGameManager.currentTheme != null && mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, backgroundContainer, mGameManager, TAG);
        }

        // Set IDs.
        passcodeEditText1.setId(991);
        // Boxes 1 to 6 get the fixed ids 991 to 996 in order, replacing their layout ids. This
        // must come after the findViewById lookups above, which would no longer find the boxes by
        // their layout ids.
        passcodeEditText2.setId(992);
        passcodeEditText3.setId(993);
        passcodeEditText4.setId(994);
        passcodeEditText5.setId(995);
        passcodeEditText6.setId(996);

        // Get passcode.
        if (mTaskGroup != null) {
            // The passcode length fixes how many boxes are used; for example, "AB12" gives 4.
            passcode = mTaskGroup.getVisibilityPasscodeValue();
            lengthOfPasscode = passcode.length();
        }

        // Reduce number of required input fields based on length.
        if (lengthOfPasscode == 1) {
            // Boxes past the passcode length are set to GONE, so a length of 4 hides boxes 5 and
            // 6. Lengths of 0 or above 6 match no branch, so all six boxes stay visible.
            passcodeEditText2.setVisibility(View.GONE);
            passcodeEditText3.setVisibility(View.GONE);
            passcodeEditText4.setVisibility(View.GONE);
            passcodeEditText5.setVisibility(View.GONE);
            passcodeEditText6.setVisibility(View.GONE);
        }
        if (lengthOfPasscode == 2) {
            passcodeEditText3.setVisibility(View.GONE);
            passcodeEditText4.setVisibility(View.GONE);
            passcodeEditText5.setVisibility(View.GONE);
            passcodeEditText6.setVisibility(View.GONE);
        }
        if (lengthOfPasscode == 3) {
            passcodeEditText4.setVisibility(View.GONE);
            passcodeEditText5.setVisibility(View.GONE);
            passcodeEditText6.setVisibility(View.GONE);
        }
        if (lengthOfPasscode == 4) {
            passcodeEditText5.setVisibility(View.GONE);
            passcodeEditText6.setVisibility(View.GONE);
        }
        if (lengthOfPasscode == 5) {
            passcodeEditText6.setVisibility(View.GONE);
        }

        // Set listeners for delete key presses.
        passcodeEditText1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the EditText still perform the delete. Unlike the other
                // boxes, box 1 does not filter on ACTION_DOWN, but its flag is set only while the
                // box still holds text, and there is no earlier box to step back to.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!TextUtils.isEmpty(passcodeEditText1.getText())) {
                        deletedET1 = true;
                    }
                }
                return false;
            }
        });
        passcodeEditText2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A delete in a non-empty box only flags this box, so its watcher ignores the
                // resulting change. A delete in an empty box steps back: box 1 is flagged, focused
                // and cleared, and the flag stops box 1's watcher from sending focus straight
                // forward again. Boxes 3 to 6 repeat this pattern, each one box further along.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(passcodeEditText2.getText())) {
                        deletedET2 = true;
                    } else {
                        deletedET1 = true;
                        passcodeEditText1.requestFocus();
                        passcodeEditText1.setText("");
                    }
                }
                return false;
            }
        });
        passcodeEditText3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(passcodeEditText3.getText())) {
                        deletedET3 = true;
                    } else {
                        deletedET2 = true;
                        passcodeEditText2.requestFocus();
                        passcodeEditText2.setText("");
                    }
                }
                return false;
            }
        });
        passcodeEditText4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(passcodeEditText4.getText())) {
                        deletedET4 = true;
                    } else {
                        deletedET3 = true;
                        passcodeEditText3.requestFocus();
                        passcodeEditText3.setText("");
                    }
                }
                return false;
            }
        });
        passcodeEditText5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(passcodeEditText5.getText())) {
                        deletedET5 = true;
                    } else {
                        deletedET4 = true;
                        passcodeEditText4.requestFocus();
                        passcodeEditText4.setText("");
                    }
                }
                return false;
            }
        });
        passcodeEditText6.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(passcodeEditText6.getText())) {
                        deletedET6 = true;
                    } else {
                        deletedET5 = true;
                        passcodeEditText5.requestFocus();
                        passcodeEditText5.setText("");
                    }
                }
                return false;
            }
        });

        // Add a TextChangedListener to each EditText.
        passcodeEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Stores the box's whole text on every change, including the empty text left after
                // a delete or clear; checkAnswer reads these fields.
                passcodeEntry1 = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A typed character moves focus on while more boxes follow; with a 3-character
                // passcode, for example, box 1 passes focus to box 2. If box 1 is the last box, it
                // checks the answer instead. After a flagged delete, only the flag is reset. Boxes
                // 2 to 5 follow the same pattern with their own index.
                if (!deletedET1) {
                    if (lengthOfPasscode > 1) {
                        passcodeEditText2.requestFocus();
                    }
                    if (lengthOfPasscode == 1) {
                        checkAnswer(lengthOfPasscode);
                    }
                } else {
                    deletedET1 = false;
                }
            }
        });
        passcodeEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                passcodeEntry2 = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!deletedET2) {
                    if (lengthOfPasscode > 2) {
                        passcodeEditText3.requestFocus();
                    }
                    if (lengthOfPasscode == 2) {
                        checkAnswer(lengthOfPasscode);
                    }
                } else {
                    deletedET2 = false;
                }
            }
        });
        passcodeEditText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                passcodeEntry3 = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!deletedET3) {
                    if (lengthOfPasscode > 3) {
                        passcodeEditText4.requestFocus();
                    }
                    if (lengthOfPasscode == 3) {
                        checkAnswer(lengthOfPasscode);
                    }
                } else {
                    deletedET3 = false;
                }
            }
        });
        passcodeEditText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passcodeEntry4 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!deletedET4) {
                    if (lengthOfPasscode > 4) {
                        passcodeEditText5.requestFocus();
                    }
                    if (lengthOfPasscode == 4) {
                        checkAnswer(lengthOfPasscode);
                    }
                } else {
                    deletedET4 = false;
                }
            }
        });
        passcodeEditText5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passcodeEntry5 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!deletedET5) {
                    if (lengthOfPasscode > 5) {
                        passcodeEditText6.requestFocus();
                    }
                    if (lengthOfPasscode == 5) {
                        checkAnswer(lengthOfPasscode);
                    }
                } else {
                    deletedET5 = false;
                }
            }
        });
        passcodeEditText6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passcodeEntry6 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Box 6 has no box after it, so it only checks the answer, and only when the
                // passcode is exactly 6 characters long.
                if (!deletedET6) {
                    if (lengthOfPasscode == 6) {
                        checkAnswer(lengthOfPasscode);
                    }
                } else {
                    deletedET6 = false;
                }
            }
        });

        // The container takes the system bar insets as padding and returns CONSUMED, so this
        // dispatch passes no insets down to its children.
        ViewCompat.setOnApplyWindowInsetsListener(backgroundContainer, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // The cancel button's bottom margin follows the bottom bar inset, and the insets are
        // returned unchanged for further dispatch.
        ViewCompat.setOnApplyWindowInsetsListener(btnCancel, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            if (mlp != null) {
                mlp.bottomMargin = systemBars.bottom;
                v.setLayoutParams(mlp);
            }
            return insets;
        });
    }

    /**
     * Joins the first length entries, compares the result case-insensitively to the passcode, and
     * on a match returns RESULT_OK with the group's server id; for example, passcode "ab12"
     * accepts the entries A, B, 1, 2. It is called from the watcher of the last visible box.
     */
    public void checkAnswer(int length) {
        // Skip checking while the entries are being cleared.
        if (!clearingEntry) {
            String constructedAnswer = "";
            // Only the first length entries are joined, in box order; a length outside 1 to 6
            // leaves the empty string.
            if (length == 1) {
                constructedAnswer = passcodeEntry1;
            }
            if (length == 2) {
                constructedAnswer = passcodeEntry1 + passcodeEntry2;
            }
            if (length == 3) {
                constructedAnswer = passcodeEntry1 + passcodeEntry2 + passcodeEntry3;
            }
            if (length == 4) {
                constructedAnswer = passcodeEntry1 + passcodeEntry2 + passcodeEntry3 + passcodeEntry4;
            }
            if (length == 5) {
                constructedAnswer = passcodeEntry1 + passcodeEntry2 + passcodeEntry3 + passcodeEntry4 + passcodeEntry5;
            }
            if (length == 6) {
                constructedAnswer = passcodeEntry1 + passcodeEntry2 + passcodeEntry3 + passcodeEntry4 + passcodeEntry5 + passcodeEntry6;
            }

            // If answer is correct...
            if (constructedAnswer.equalsIgnoreCase(passcode)) {
                // The result uses the same TASK_GROUP key the screen was opened with, and the
                // return skips the wrong-answer path.
                Intent intent = new Intent();
                intent.putExtra("TASK_GROUP", mTaskGroup.getServerId());
                setResult(RESULT_OK, intent);
                finish();
                return;
            }

            // If answer is incorrect...

            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);

            // On a wrong answer, the box row shakes and then the used boxes are cleared.
            editTextContainer.startAnimation(shake);

            // Set before clearing because each setText fires that box's watcher, and any
            // checkAnswer call it makes must be skipped here.
            clearingEntry = true;

            // Boxes 1 to 4 are always cleared; box 5 only when the passcode has at least 5
            // characters, and box 6 only when it has exactly 6.
            passcodeEditText1.setText("");
            passcodeEditText2.setText("");
            passcodeEditText3.setText("");
            passcodeEditText4.setText("");
            if (length >= 5) {
                passcodeEditText5.setText("");
            }
            if (length == 6) {
                passcodeEditText6.setText("");
            }

            // Focus returns to box 1 after the clears, overriding the forward focus moves the
            // watchers made while clearing.
            passcodeEditText1.requestFocus();

            // Reset so the next complete entry is checked.
            clearingEntry = false;
        }
    }

    /**
     * Clears the game manager's presentingUnlockModal flag, then finishes with RESULT_CANCELED and
     * no data; the View parameter is not used.
     */
    public void cancelPasscodeActivity(View view) {
        mGameManager.presentingUnlockModal = false;
        setResult(RESULT_CANCELED);
        finish();
    }
}

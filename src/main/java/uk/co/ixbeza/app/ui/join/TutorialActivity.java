/*
 * Shows a swipeable tutorial of themed images for the current game, then lets the player close it
 * or continue to the main menu. onCreate reads the tutorial image count and launch flags, attaches
 * the pager adapter and tab indicator, styles the bars, background and logo from the current
 * theme, and finally copies each tutorial image key into the static s3Keys list. The adapter hands
 * that list to every page fragment, which picks its own key by position. The done button stays
 * hidden until the last page is reached, and back presses are ignored, so the done button is the
 * way out.
 */
package uk.co.ixbeza.app.ui.join;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Date;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.TutorialAsset;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.logging.WGBaseActivity;

public class TutorialActivity extends WGBaseActivity {
    private static final String TAG = "TutorialActivity";
    /**
     * Intent extra key; when absent, onCreate treats the screen as shown on joining a game
     * (default true).
     */
    public static final String ON_JOIN = "ON_JOIN";
    Button doneButton;
    RelativeLayout tutorialBackground;
    GameManager mGameManager;
    /**
     * Page count for the pager; it is set to 1 when the game has no tutorial object.
     */
    int numberOfImages;
    ViewPager tutorialPager;
    TabLayout pagerIndicator;
    TextView tutorialTitle;

    /**
     * Static and shared by every instance; filled at the end of onCreate and emptied in onDestroy.
     */
    private final static ArrayList<String> s3Keys = new ArrayList<>();

    TutoriaPagerAdapter pagerAdapter;

    /**
     * Keeps the last-page reveal from running more than once while paging back and forth.
     */
    boolean endReached = false;
    private boolean onGameJoined;
    private boolean isRejoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drawing behind the system bars is why the inset listeners below push the toolbar, button
        // and indicator clear of them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(CommonUtils.getStatusBarColor(this));
        getWindow().setNavigationBarColor(CommonUtils.getNavigationBarColor(this));
        setContentView(R.layout.activity_tutorial);
        Toolbar toolbar = findViewById(R.id.tutorial_toolbar);
        setSupportActionBar(toolbar);
        mGameManager = GameManager.getInstance(this);

        if (mGameManager.getCurrentGame().getTutorialObject() != null) {
            numberOfImages = mGameManager.getCurrentGame().getTutorialObject().getTutorialImages().size();
        } else {
            numberOfImages = 1;
        }

        tutorialPager = findViewById(R.id.tutorialPager);
        tutorialBackground = findViewById(R.id.tutorialBackground);
        doneButton = findViewById(R.id.doneButton);
        tutorialTitle = findViewById(R.id.tutorialToolbarTv);
        isRejoin = getIntent().getBooleanExtra("IS_REJOIN", false);

        // True shows the continue label and sends doneClicked to the main menu; false shows the
        // close label and just finishes.
        onGameJoined = getIntent().getBooleanExtra(ON_JOIN, true);

        pagerAdapter = new TutoriaPagerAdapter(getSupportFragmentManager());
        tutorialPager.setAdapter(pagerAdapter);

        pagerIndicator = findViewById(R.id.pagerIndicator);
        pagerIndicator.setupWithViewPager(tutorialPager);

        if (onGameJoined) {
            doneButton.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_continue, "button_continue", null));
        } else {
            doneButton.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_close, "button_close", null));
        }

        // The button is revealed either right away for a one-page tutorial or when the last page
        // is selected.
        doneButton.setVisibility(View.INVISIBLE);

        tutorialTitle.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.tutorial_title, "tutorial_title", null));

        // A light primary colour gets black title text and a dark one gets white, so the title
        // stays readable on the themed toolbar.
        if (!CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()))) {
            tutorialTitle.setTextColor(Color.BLACK);
        } else {
            tutorialTitle.setTextColor(Color.WHITE);
        }

        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        insetsController.setAppearanceLightStatusBars(!CommonUtils.shouldUseLightStatusBarIcons(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            insetsController.setAppearanceLightNavigationBars(!CommonUtils.shouldUseLightNavigationBarIcons(this));
        }

        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // The top margin changes only when there is a top inset, so the layout's own margin is
            // kept otherwise.
            if (systemInsets.top > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                params.topMargin = systemInsets.top;
                v.setLayoutParams(params);
            }
            return insets;
        });

        ViewCompat.setOnApplyWindowInsetsListener(doneButton, (v, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            // 32dp is turned into pixels at this density; e.g. density 2.75 gives 88px, and a 63px
            // bottom inset makes a 151px bottom margin.
            int px = (int) (32f * getResources().getDisplayMetrics().density);
            params.bottomMargin = systemInsets.bottom + px;
            v.setLayoutParams(params);
            return insets;
        });

        ViewCompat.setOnApplyWindowInsetsListener(pagerIndicator, (v, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            // 48dp instead of 32dp keeps the indicator above the done button; at density 2.75 that
            // is 132px plus the bottom inset.
            int px = (int) (48f * getResources().getDisplayMetrics().density);
            params.bottomMargin = systemInsets.bottom + px;
            v.setLayoutParams(params);
            return insets;
        });

        // Decoding is posted to run after the view is queued for layout rather than inside
        // onCreate.
        tutorialBackground.post(new Runnable() {
            @Override
            public void run() {
                if (mGameManager.currentTheme.getSecondaryBackground() != null) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPurgeable = true;
                        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.resolveAssetPath(TutorialActivity.this, "themes/" + mGameManager.currentTheme.getSecondaryBackground().getS3Key()), options);
                        if (bitmap != null) {
                            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                            bd.setGravity(Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL);
                            tutorialBackground.setBackground(bd);
                        }
                    } catch (OutOfMemoryError e) {
                        tutorialBackground.setBackgroundColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));
                        Log.d(TAG, "Out of memory when decoding secondary background");
                    }
                }
            }
        });

        // With zero or one page there is no last page to swipe to, so the button is shown at once.
        if (numberOfImages <= 1) {
            showCloseOrContinueBtn();
        } else {
            tutorialPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Page indices start at 0, so with 4 images the button appears when index 3 is
                    // selected.
                    if (i == numberOfImages - 1 && !endReached) {
                        endReached = true;
                        showCloseOrContinueBtn();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }

        if (mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, tutorialBackground, mGameManager, TAG);
        }

        // The action bar gets a flat rectangle filled with the theme's primary colour.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setColor((Color.parseColor(mGameManager.currentTheme.getPrimaryColour())));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(shapeDrawable);
        }

        if (mGameManager.currentTheme != null && mGameManager.currentTheme.getLogo() != null) {
            try {
                // The theme logo is used as the toolbar's home-as-up icon; a null decode leaves
                // the default indicator.
                Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.resolveAssetPath(this, "themes/" + mGameManager.currentTheme.getLogo().getS3Key()));
                if (bitmap != null) {
                    if (getSupportActionBar() != null) {
                        BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        getSupportActionBar().setHomeAsUpIndicator(bd);
                    }
                }
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "Out of memory trying to load Logo");
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    // After an out-of-memory error the up indicator is reset to null while the up
                    // button stays enabled.
                    getSupportActionBar().setHomeAsUpIndicator(null);
                }
            }
        }

        // Keys are added in the same order as the tutorial images, so page i shows image i.
        if (mGameManager.getCurrentGame().getTutorialObject() != null && mGameManager.getCurrentGame().getTutorialObject().getTutorialImages() != null) {
            for (TutorialAsset ta : mGameManager.getCurrentGame().getTutorialObject().getTutorialImages()
        ) {
            s3Keys.add(ta.getS3Key());
        }
    }
}

    public void showCloseOrContinueBtn() {
        doneButton.setVisibility(View.VISIBLE);
    }

    /**
     * When the screen was opened on joining, it opens the main menu and, unless this is a rejoin,
     * records the game start time before finishing.
     */
    public void doneClicked(View view) {
        if (onGameJoined) {
            startActivity(new Intent(this, MainMenuActivity.class));
            if (!isRejoin) {
                setRollingStartTimeToNow();
            }
            this.finish();
        } else {
            this.finish();
        }
    }

    public void setRollingStartTimeToNow() {
        // The start time is recorded only for games with a positive play duration; zero or
        // negative durations leave it unset.
        if (mGameManager.getCurrentGame().getGamePlayDurationMinutes() > 0) {
            mGameManager.setRollingGameStartTime(CommonUtils.dateToString(new Date()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Emptying the static list keeps keys from piling up across repeated openings of this
        // screen.
        s3Keys.clear();
    }

    @Override
    public void onBackPressed() {
        // Compulsory cycling through tutorial
    }

    /**
     * Builds each page as a new TutorialFragment holding its position and the shared key list.
     */
    class TutoriaPagerAdapter extends FragmentStatePagerAdapter {

        public TutoriaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new TutorialFragment();
            Bundle args = new Bundle();
            args.putInt(TutorialFragment.ARG_OBJECT, i);
            // The same static list instance goes into every page's arguments, so a page built
            // later sees every key added after the adapter was attached.
            args.putStringArrayList(TutorialFragment.S3_KEYS_LIST, s3Keys);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return numberOfImages;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Empty titles keep the tab indicator free of text, so it shows only page positions.
            return "";
        }
    }
}

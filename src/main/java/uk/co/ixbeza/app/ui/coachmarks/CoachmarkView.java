/*
 * Draws a full-screen coaching overlay: a tinted layer with a spotlight cut-out over a target,
 * plus Next/End and Skip buttons, an instruction label and optional Lottie animations. The public
 * constructor records the activity's content container and its child count, and
 * insertCoachmarkView adds a view at that index and fades it in. setTarget and setSpotlight post a
 * delayed update that sizes an offscreen bitmap to the measured view and stores the spotlight
 * geometry in view-local pixels. dispatchDraw paints that bitmap first and the child views over
 * it. Taps inside a circle or rectangle spotlight, the Skip button and the default Next/End action
 * all end in hide, which frees the bitmap and fades the view out.
 */
package uk.co.ixbeza.app.ui.coachmarks;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.ImageManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * Acts as its own touch listener, so it can hit-test the spotlight before the clickable layout's
 * own touch handling runs.
 */
public class CoachmarkView extends RelativeLayout implements View.OnTouchListener {
    private static final String TAG = CoachmarkView.class.getSimpleName();
    private final AppCompatButton mNextOrEndButton;
    private final AppCompatButton mSkipButton;
    private final CoachmarkAnimation coachmarkAnimation;
    /**
     * Fade durations in milliseconds: 1000 for show and 750 for hide.
     */
    private final long fadeInMillis;
    private final long fadeOutMillis;

    /**
     * Called when Skip is tapped, just before the overlay hides itself.
     */
    public interface SkipButtonListener {
        void skipButtonClicked();
    }

    /**
     * Called on a touch-down inside a "Circle" or "Rectangle" spotlight, before hide runs.
     */
    public interface SpotlightClickedListener {
        void onSpolightClickedListner();
    }

    private SkipButtonListener mSkipListener;
    /**
     * Click action that only hides the overlay; it is the default Next/End action and is restored
     * when overrideButtonClick receives null.
     */
    private final View.OnClickListener hideOnClickListener;

    /**
     * Holds the background and spotlight colours from updateStyle and paints them into
     * bitmapBuffer.
     */
    private final SpotlightDraw spotlightDraw;
    /**
     * Container and insertion index set by the public constructor; the index is the child count at
     * that moment, so an inserted view goes after every child present then and draws above them.
     */
    private ViewGroup parent;
    private int parentIndex;
    /**
     * Offscreen bitmap matching the measured view size; null before the first sizing and after
     * hide, and while null dispatchDraw draws no overlay.
     */
    private Bitmap bitmapBuffer;

    private TextView instructionTv;

    private LottieAnimationView pinchyHandImage;
    private LottieAnimationView irAnim;

    /**
     * Circle centre in view-local pixels, -1 until a circle target is set; the radius is in pixels
     * and stays 24 until then.
     */
    private int spotlightX = -1;
    private int spotlightY = -1;
    private int circleSpotlightRadius = 24;
    /**
     * True from show until the fade-out animation ends.
     */
    private boolean isShowing;
    private boolean hasCustomClickListener = false;
    /**
     * Shape name that picks both the drawing in dispatchDraw and the hit test in onTouch;
     * setSpotlight also handles "Pinchy" and "IR anim", and any other name means no spotlight.
     */
    private String mShapeOfSpotlight;
    /**
     * When true, dispatchDraw paints only the tinted background with no cut-out.
     */
    private boolean hasNoTarget = false;

    private final GameManager mGameManager;
    /**
     * Marker drawn at the circle centre for "Circle with pin"; it is loaded from the theme or
     * built by setupPinBitmap.
     */
    private Bitmap pinBitmap;

    /**
     * Pixel values converted from dp once in the constructor, so layout code never converts again.
     */
    private final int twentyFourDpMargin;
    private final int fourtyEightDpMargin;
    private final int oneFiftyDpMargin;
    private final int sideButtonMargin;
    private final int buttonWidth;
    private final int bottomButtonMargin;
    private final int gapBetweenButtons;
    /**
     * Scratch array refilled by getLocationInWindow on each coordinate conversion, so no array is
     * allocated per call.
     */
    private final int[] positionInWindow = new int[2];
    /**
     * Padded rectangle spotlight in view-local pixels, read by both dispatchDraw and onTouch.
     */
    private final Rect viewRect = new Rect();
    private SpotlightClickedListener spotlightClickedListener = null;


    private CoachmarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        hideOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        };

        // obtain attributes and apply them
        final TypedArray styled = context
                .getTheme()
                .obtainStyledAttributes(
                        attrs,
                        R.styleable.CoachmarkView,
                        R.attr.showcaseViewStyle,
                        R.style.ShowcaseView);

        // The animation helper and both durations are fixed here; show and hide read them.
        this.coachmarkAnimation = new CoachmarkAnimation();
        this.fadeInMillis = 1000;
        this.fadeOutMillis = 750;

        // Phones inflate the portrait button layout and other devices the landscape one; both
        // buttons share a layout so they look alike.
        if (CommonUtils.isPhone(context)) {
            mNextOrEndButton = (AppCompatButton) LayoutInflater.from(context).inflate(R.layout.coachmarks_button, null);
            mSkipButton = (AppCompatButton) LayoutInflater.from(context).inflate(R.layout.coachmarks_button, null);
        } else {
            mNextOrEndButton = (AppCompatButton) LayoutInflater.from(context).inflate(R.layout.coachmarks_button_landscape, null);
            mSkipButton = (AppCompatButton) LayoutInflater.from(context).inflate(R.layout.coachmarks_button_landscape, null);
        }

        // Inflated with no root, so these views carry no layout params until the set...Position
        // and set...Displayed methods give them RelativeLayout params.
        instructionTv = (TextView) LayoutInflater.from(context).inflate(R.layout.coachmarks_tv, null);

        pinchyHandImage = (LottieAnimationView) LayoutInflater.from(context).inflate(R.layout.pinchy_hand_image, null);
        irAnim = (LottieAnimationView) LayoutInflater.from(context).inflate(R.layout.ir_scan_anim_layout, null);

        mSkipListener = null;

        spotlightDraw = new SpotlightDraw(getResources(), context.getTheme());
        mGameManager = GameManager.getInstance(context);
        // When the theme has an unlocked pin, its bitmap is loaded by S3 key; otherwise pinBitmap
        // stays null and setupPinBitmap draws a themed one later.
        if (mGameManager.currentTheme.getUnlockedPin() != null) {
            pinBitmap = ImageManager.getThemePin(context, mGameManager.currentTheme.getUnlockedPin().getS3Key());
        } else {
            pinBitmap = null;
        }
        twentyFourDpMargin = CommonUtils.dpToPx(context, 24);
        fourtyEightDpMargin = CommonUtils.dpToPx(context, 48);
        oneFiftyDpMargin = CommonUtils.dpToPx(context, 150);

        // Phones get a 24dp side margin, 86dp button width and 16dp bottom margin; other devices
        // get 64dp, 100dp and 24dp.
        if (CommonUtils.isPhone(context)) {
            sideButtonMargin = twentyFourDpMargin;
            buttonWidth = CommonUtils.dpToPx(context, 86);
            bottomButtonMargin = CommonUtils.dpToPx(context, 16);
        } else {
            sideButtonMargin = CommonUtils.dpToPx(context, 64);
            buttonWidth = CommonUtils.dpToPx(context, 100);
            bottomButtonMargin = twentyFourDpMargin;
        }

        gapBetweenButtons = CommonUtils.dpToPx(context, 12);

        // set the style
        updateStyle(styled);

        if (!hasCustomClickListener) {
            mNextOrEndButton.setOnClickListener(hideOnClickListener);
        }
        // The Skip label is looked up through the app's string translator with the coachmark_skip
        // key.
        mSkipButton.setText(StringTranslator.getInstance(context).localizedStringForKey(R.string.coachmark_skip, "coachmark_skip", null));
        // The listener runs before hide, so it is notified while the overlay is still on screen.
        mSkipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSkipListener != null) {
                    mSkipListener.skipButtonClicked();
                }
                hide();
            }
        });
        // A clickable view's onTouchEvent consumes touches that onTouch declines, so taps outside
        // the spotlight do not reach the views underneath.
        setClickable(true);
        setOnTouchListener(this);
    }

    /**
     * Builds the overlay and records where insertCoachmarkView will place views: the activity's
     * content container, at its current end.
     */
    public CoachmarkView(Context context, Activity activity) {
        this(context, null, R.styleable.CustomTheme_showcaseViewStyle);

        final ViewGroup contentContainer = activity.findViewById(android.R.id.content);
        this.parent = contentContainer;
        this.parentIndex = contentContainer.getChildCount();
    }

    /**
     * Reads the styled attributes with defaults: a grey background at alpha 128, the app green for
     * the spotlight, the platform OK text and tinting on.
     */
    private void updateStyle(TypedArray styled) {
        // if a custom background color for the showcase is set
        int backgroundColor = styled.getColor(
                R.styleable.CoachmarkView_sv_backgroundColor,
                Color.argb(128, 80, 80, 80)
        );

        // if a custom color was set to the paint
        int spotlightColor = styled.getColor(
                R.styleable.CoachmarkView_sv_showcaseColor,
                getResources().getColor(R.color.wg_green)
        );

        // if a custom text for the button was set
        String buttonText = styled.getString(R.styleable.CoachmarkView_sv_buttonText);
        // Both a missing attribute and an empty string fall back to the platform "OK" text.
        if (TextUtils.isEmpty(buttonText)) {
            buttonText = getResources().getString(android.R.string.ok);
        }

        // should the buttons' background be tinted with the showcase color?
        boolean tintButton = styled.getBoolean(R.styleable.CoachmarkView_sv_tintButtonColor, true);

        // recycle the obtained attributes
        styled.recycle();
        // Only plain values read before recycle are used from here on, since a TypedArray must not
        // be read after recycle.
        spotlightDraw.setSpotlightColour(spotlightColor);
        spotlightDraw.setBackgroundColour(backgroundColor);
        // The buttons take the spotlight colour only when tinting is on; otherwise they get the
        // app green.
        tintButton(spotlightColor, tintButton);
        mNextOrEndButton.setText(buttonText);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With no buffer (not yet sized, or cleared by hide), only the child views are drawn, with
        // no tint or spotlight.
        if (bitmapBuffer == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // The whole buffer is refilled each frame, so a spotlight from an earlier position does
        // not remain.
        spotlightDraw.fillWithBackgroundColor(bitmapBuffer);


        // "Pinchy" leaves hasNoTarget false but matches no case here, so it shows the tinted
        // background with no cut-out, just as the no-target path does.
        if (!hasNoTarget) {
            switch (mShapeOfSpotlight) {
                case "Rectangle":
                    spotlightDraw.drawRectangleSpotlight(bitmapBuffer, viewRect);
                    break;
                case "Circle with pin":
                    spotlightDraw.drawCircleSpotlightWithMarker(bitmapBuffer, pinBitmap, spotlightX, spotlightY, circleSpotlightRadius);
                    break;
                case "Circle":
                    // draws the circular spotlight into the buffer
                    spotlightDraw.drawCircleSpotlight(bitmapBuffer, spotlightX, spotlightY, circleSpotlightRadius);
                    break;
            }
            spotlightDraw.drawToCanvas(canvas, bitmapBuffer);
        } else {
            spotlightDraw.drawToCanvas(canvas, bitmapBuffer);
        }

        // Children are drawn after the overlay so buttons, text and animations sit above the tint.
        super.dispatchDraw(canvas);
    }

    /**
     * Adds the given view to this view's recorded container and index, not the argument's own,
     * then fades it in; the argument must have no parent yet, or addView throws.
     */
    public void insertCoachmarkView(CoachmarkView coachmarkView) {
        parent.addView(coachmarkView, parentIndex);
        coachmarkView.show();
    }

    /**
     * Stores the shape for dispatchDraw and onTouch, then schedules the geometry update without
     * animation.
     */
    public void setTarget(final ViewTarget target, final String shapeOfSpotlight) {
        this.mShapeOfSpotlight = shapeOfSpotlight;
        setSpotlight(target, false, shapeOfSpotlight);
    }

    void setCircleSpotlightPosition(Point point, int pRadius) {
        setCircleSpotlightPosition(point.x, point.y, pRadius);
    }

    /**
     * Converts a window point to view-local pixels: with the view at window (0, 80), point (300,
     * 500) becomes spotlight (300, 420).
     */
    void setCircleSpotlightPosition(int pX, int pY, int pRadius) {
        this.getLocationInWindow(positionInWindow);
        spotlightX = pX - positionInWindow[0];
        spotlightY = pY - positionInWindow[1];
        this.circleSpotlightRadius = pRadius;

        invalidate();
    }

    /**
     * Converts to local pixels and pads 10 px on every side: window offset (0, 80) and rect left
     * 100, top 200, 50 by 40 gives left 90, right 160, top 110, bottom 170.
     */
    void setRectSpotlightPosition(Rect rect) {
        this.getLocationInWindow(positionInWindow);

        viewRect.left = rect.left - positionInWindow[0] - 10;
        viewRect.right = viewRect.left + rect.width() + 20;
        viewRect.top = rect.top - positionInWindow[1] - 10;
        viewRect.bottom = viewRect.top + rect.height() + 20;
        invalidate();
    }

    /**
     * Posts the update with a 100 ms delay on the view's handler, so measured size and window
     * position are read then, not during this call. Each case clears hasNoTarget only when the
     * target yields usable geometry; otherwise the previous flag stays.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public void setSpotlight(final ViewTarget target, boolean animate, final String shapeOfSpot) {
        Runnable setSpotlightRunnable = new Runnable() {
            @Override
            public void run() {
                // Bitmap.createBitmap throws for a zero width or height, so the buffer is only
                // sized once the view has been measured.
                if (canUpdateBitmap()) {
                    updateBitmap();
                }
                switch (shapeOfSpot) {
                    case "Pinchy":
                        invalidate();
                        // getCenterPoint reads the buffer, so it is only called when one exists;
                        // without a buffer the hand animation is not added.
                        Point pinchyPoint = bitmapBuffer != null ? getCenterPoint() : null;
                        if (pinchyPoint != null) {
                            hasNoTarget = false;
                            setPinchyDisplayed();
                        }
                        break;
                    case "Rectangle":
                        Rect rect = target.getViewRect();
                        if (rect != null) {
                            hasNoTarget = false;
                            setRectSpotlightPosition(rect);
                        }
                        break;
                    case "Circle with pin":
                        Point p = target.getPoint();
                        int r = target.getRadius();
                        if (p != null) {
                            hasNoTarget = false;
                            // The pin is prepared before the position update so the invalidate
                            // inside it redraws with the marker ready.
                            setupPinBitmap();
                            setCircleSpotlightPosition(p, r);
                        }
                        break;
                    case "Circle":
                        Point circleCentre = target.getPoint();
                        int circleRadius = target.getRadius();
                        if (circleCentre != null) {
                            hasNoTarget = false;
                            setCircleSpotlightPosition(circleCentre, circleRadius);
                        }
                        break;
                    // No cut-out is drawn for this shape; only the IR animation is added over the
                    // tint.
                    case "IR anim":
                        invalidate();
                        View anchor = target.getView();
                        if (anchor != null) {
                            hasNoTarget = true;
                            setIRAnimDisplayed(anchor);
                        }
                        break;
                    // Unknown shapes, and "Pinchy" without a buffer, leave a plain tinted overlay.
                    default:
                        hasNoTarget = true;
                        invalidate();
                }
            }
        };
        postDelayed(setSpotlightRunnable, 100);
    }

    /**
     * Centre of the buffer, not of the view; a 1080 by 1920 buffer gives (540, 960). The buffer
     * must be non-null.
     */
    public Point getCenterPoint() {
        Point targetPoint = new Point();
        targetPoint.x = bitmapBuffer.getWidth() / 2;
        targetPoint.y = bitmapBuffer.getHeight() / 2;
        return targetPoint;
    }

    /**
     * Adds the hand animation centred in the overlay; it can be added once, since a second addView
     * of a view that has a parent throws.
     */
    private void setPinchyDisplayed() {
        // RelativeLayout's default params are RelativeLayout.LayoutParams with wrap_content, which
        // is why the cast here and in the other layout methods holds.
        ViewGroup.LayoutParams ogParams = generateDefaultLayoutParams();
        LayoutParams pinchyParams = (LayoutParams) ogParams;
        pinchyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pinchyHandImage.setLayoutParams(pinchyParams);
        addView(pinchyHandImage);
    }

    /**
     * Adds the IR animation centred horizontally at the top, as RelativeLayout aligns to the top
     * by default, with reverse repeat so it plays back and forth.
     */
    private void setIRAnimDisplayed(View anchor) {
        ViewGroup.LayoutParams ogParams = generateDefaultLayoutParams();
        RelativeLayout.LayoutParams irParams = (LayoutParams) ogParams;
        irParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        irAnim.setRepeatMode(LottieDrawable.REVERSE);
        irAnim.setLayoutParams(irParams);
        addView(irAnim);
    }

    /**
     * Recreates the buffer only when none exists or the measured size differs from it, so repeated
     * calls at the same size keep the same bitmap.
     */
    private void updateBitmap() {
        if (bitmapBuffer == null || haveBoundsChanged()) {

            if (bitmapBuffer != null) {
                // The old bitmap is recycled before a new one is allocated, freeing its pixel
                // memory.
                bitmapBuffer.recycle();
            }

            bitmapBuffer = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Picks one of three button layouts; any value other than left or centre places the buttons on
     * the right. Each layout adds both buttons, so this must run only once per view.
     */
    public void setButtonsPosition(CoachmarkChain.buttonPosition position) {

        switch (position) {
            case BUTTONS_LEFT:
                setButtonsLeft();
                break;
            case BUTTONS_IN_CENTER:
                setButtonsCentered();
                break;
            default:
                setButtonsRight();
        }
    }

    /**
     * Next/End hugs the right edge with a 300dp right margin, and Skip hugs the left edge with a
     * 300dp left margin, so both sit toward the middle.
     */
    private void setButtonsCentered() {
        ViewGroup.LayoutParams ogParams = generateDefaultLayoutParams();
        RelativeLayout.LayoutParams endButtonParams = (LayoutParams) ogParams;
        endButtonParams.setMargins(sideButtonMargin, sideButtonMargin, oneFiftyDpMargin + oneFiftyDpMargin, bottomButtonMargin);
        endButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        endButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mNextOrEndButton.setLayoutParams(endButtonParams);
        addView(mNextOrEndButton);

        ogParams = generateDefaultLayoutParams();
        RelativeLayout.LayoutParams skipButtonParams = (LayoutParams) ogParams;
        skipButtonParams.setMargins(oneFiftyDpMargin + oneFiftyDpMargin, sideButtonMargin, sideButtonMargin, bottomButtonMargin);
        skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mSkipButton.setLayoutParams(skipButtonParams);
        addView(mSkipButton);
    }

    /**
     * Both buttons align right: Next/End at the side margin, and Skip one button width plus a 12dp
     * gap further in, 122dp on phones (24+12+86) and 176dp elsewhere (64+12+100).
     */
    private void setButtonsRight() {
        ViewGroup.LayoutParams ogParams = generateDefaultLayoutParams();
        RelativeLayout.LayoutParams endButtonParams = (LayoutParams) ogParams;
        endButtonParams.setMargins(0, sideButtonMargin, sideButtonMargin, bottomButtonMargin);
        endButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        endButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mNextOrEndButton.setLayoutParams(endButtonParams);
        addView(mNextOrEndButton);

        ogParams = generateDefaultLayoutParams();
        RelativeLayout.LayoutParams skipButtonParams = (LayoutParams) ogParams;
        skipButtonParams.setMargins(0, sideButtonMargin, sideButtonMargin + gapBetweenButtons + buttonWidth, bottomButtonMargin);
        skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mSkipButton.setLayoutParams(skipButtonParams);
        addView(mSkipButton);
    }

    /**
     * Mirror of the right layout: Skip at the left side margin and Next/End one button width plus
     * the 12dp gap further in.
     */
    private void setButtonsLeft() {
        ViewGroup.LayoutParams ogParams = generateDefaultLayoutParams();
        RelativeLayout.LayoutParams endButtonParams = (LayoutParams) ogParams;
        endButtonParams.setMargins(sideButtonMargin + gapBetweenButtons + buttonWidth, sideButtonMargin, 0, bottomButtonMargin);
        endButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        endButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mNextOrEndButton.setLayoutParams(endButtonParams);
        addView(mNextOrEndButton);

        ogParams = generateDefaultLayoutParams();
        RelativeLayout.LayoutParams skipButtonParams = (LayoutParams) ogParams;
        skipButtonParams.setMargins(sideButtonMargin, sideButtonMargin, 0, bottomButtonMargin);
        skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mSkipButton.setLayoutParams(skipButtonParams);
        addView(mSkipButton);
    }

    /**
     * Builds a themed pin only when none came from the theme: a 50 by 58 dp bitmap holding the
     * tinted pin body, its border and a locate icon.
     */
    public void setupPinBitmap() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // Mutable decoding is requested for all three source bitmaps.
        options.inMutable = true;

        Bitmap colouredpin = BitmapFactory.decodeResource(getResources(), R.drawable.pin_colourme2x, options);
        Bitmap borderpin = BitmapFactory.decodeResource(getResources(), R.drawable.pin_border2x, options);
        Bitmap iconLocate = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pin_locatex, options);

        Paint p = new Paint();

        // A LightingColorFilter with multiply 0 adds only the theme colour, so every visible pixel
        // of the pin body becomes the primary colour while its alpha is kept.
        LightingColorFilter colorFilter = new LightingColorFilter(0, Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));
        if (pinBitmap == null) {
            pinBitmap = Bitmap.createBitmap(getScaledDimension(50), getScaledDimension(58), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(pinBitmap);
            p.setColorFilter(colorFilter);

            // Drawing order matters: the coloured body first, then the untinted border over it,
            // then the icon on top.
            canvas.drawBitmap(colouredpin, 0, 0, p);
            Paint borderPainter = new Paint();
            canvas.drawBitmap(borderpin, 0, 0, borderPainter);

            // A light primary colour gets a black icon for contrast; a dark one keeps the icon's
            // own colours.
            if (!CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()))) {
                LightingColorFilter pinIconColourFilter = new LightingColorFilter(0, getResources().getColor(R.color.black));
                Paint iconPainter = new Paint();
                iconPainter.setColorFilter(pinIconColourFilter);
                canvas.drawBitmap(iconLocate, getScaledDimension(10), getScaledDimension(8), iconPainter);
            } else {
                canvas.drawBitmap(iconLocate, getScaledDimension(10), getScaledDimension(8), borderPainter);
            }
        }
    }

    /**
     * Converts dp to px and rounds to nearest; 50dp at density 2.75 gives 137.5 + 0.5, truncated
     * to 138.
     */
    protected int getScaledDimension(final int dimension) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dimension * scale + 0.5f);
    }

    /**
     * setInstructionPosition replaces the text with the default instruction string, so this must
     * be called after it.
     */
    public void setInstructionText(String instructionText) {
        instructionTv.setText(instructionText);
    }

    /**
     * Places the instruction label by the chosen position; the default case centres it in the
     * overlay. The view is added here, so this can run only once.
     */
    public void setInstructionPosition(CoachmarkChain.textPosition position) {

        ViewGroup.LayoutParams ogParams = generateDefaultLayoutParams();
        RelativeLayout.LayoutParams instructionTvParams = (LayoutParams) ogParams;

        switch (position) {
            case TEXT_BOTTOM:
                instructionTvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                instructionTvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Bottom placement keeps the label 174dp (150 + 24) above the bottom edge, clear
                // of the buttons.
                instructionTvParams.setMargins(twentyFourDpMargin, oneFiftyDpMargin, fourtyEightDpMargin, oneFiftyDpMargin + twentyFourDpMargin);
                break;
            case TEXT_TOP:
                instructionTvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                instructionTvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                instructionTvParams.setMargins(twentyFourDpMargin, oneFiftyDpMargin + fourtyEightDpMargin, fourtyEightDpMargin, oneFiftyDpMargin);
                break;
            case NO_ACTION_BAR_TEXT_TOP:
                instructionTvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                instructionTvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Without an action bar, the top margin shrinks to 126dp (150 - 24) instead of the
                // 198dp used by TEXT_TOP.
                instructionTvParams.setMargins(twentyFourDpMargin, oneFiftyDpMargin - twentyFourDpMargin, fourtyEightDpMargin, oneFiftyDpMargin);
                break;
            default:
                instructionTvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                instructionTvParams.setMargins(twentyFourDpMargin, oneFiftyDpMargin + fourtyEightDpMargin, fourtyEightDpMargin, oneFiftyDpMargin);

        }
        instructionTv.setLayoutParams(instructionTvParams);
        // Resets the label to the default instruction text; any text set earlier is lost.
        instructionTv.setText(R.string.instruction);

        addView(instructionTv);
    }

    public void setSkipButtonVisibility(boolean isVisible) {
        if (isVisible) {
            mSkipButton.setVisibility(View.VISIBLE);
        } else {
            // GONE also drops the Skip button from layout, not just from view.
            mSkipButton.setVisibility(View.GONE);
        }
    }

    /**
     * A null listener is ignored, so once set, a listener cannot be cleared through this method.
     */
    public void setSkipButtonListener(SkipButtonListener listener) {
        if (listener != null) {
            mSkipListener = listener;
        }
    }

    /**
     * MULTIPLY blends the colour with the button backgrounds, so the drawable's shading remains
     * visible.
     */
    private void tintButton(int showcaseColor, boolean tint) {
        if (tint) {
            mNextOrEndButton.getBackground().setColorFilter(showcaseColor, PorterDuff.Mode.MULTIPLY);
            mSkipButton.getBackground().setColorFilter(showcaseColor, PorterDuff.Mode.MULTIPLY);
        } else {
            mNextOrEndButton.getBackground().setColorFilter(getResources().getColor(R.color.wg_green), PorterDuff.Mode.MULTIPLY);
            mSkipButton.getBackground().setColorFilter(getResources().getColor(R.color.wg_green), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Reads bitmapBuffer, so it may only run when the buffer is non-null, as the short-circuit in
     * updateBitmap ensures.
     */
    private boolean haveBoundsChanged() {
        return getMeasuredWidth() != bitmapBuffer.getWidth() ||
                getMeasuredHeight() != bitmapBuffer.getHeight();
    }

    /**
     * Converts the stored local centre back to window coordinates, the reverse of
     * setCircleSpotlightPosition.
     */
    public int getSpotlightX() {
        getLocationInWindow(positionInWindow);
        return spotlightX + positionInWindow[0];
    }

    public int getSpotlightY() {
        getLocationInWindow(positionInWindow);
        return spotlightY + positionInWindow[1];
    }

    /**
     * Replaces the Next/End action; passing null restores the plain hide action. The flag is set
     * in both cases.
     */
    public void overrideButtonClick(final OnClickListener listener) {
        if (mNextOrEndButton != null) {
            if (listener != null) {
                invalidate();

                mNextOrEndButton.setOnClickListener(listener);

            } else {
                mNextOrEndButton.setOnClickListener(hideOnClickListener);
            }
        }
        hasCustomClickListener = true;
    }

    public void setButtonText(CharSequence text) {
        if (mNextOrEndButton != null) {
            mNextOrEndButton.setText(text);
        }
    }

    /**
     * The buffer is freed first, so frames drawn during the fade-out show only the child views and
     * no tint.
     */
    public void hide() {
        clearBitmap();
        setVisibility(View.GONE);
        fadeOutSpotlight();

    }

    /**
     * Setting the field to null after recycling makes dispatchDraw take its plain path and makes a
     * second call do nothing.
     */
    private void clearBitmap() {
        if (bitmapBuffer != null && !bitmapBuffer.isRecycled()) {
            bitmapBuffer.recycle();
            bitmapBuffer = null;
        }
    }

    /**
     * When the fade ends, the view is forced GONE again, the buffer is cleared again and the
     * showing flag drops.
     */
    private void fadeOutSpotlight() {
        coachmarkAnimation.fadeOutView(this, fadeOutMillis, new CoachmarkAnimation.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                setVisibility(GONE);
                clearBitmap();
                isShowing = false;
            }
        });
    }

    /**
     * Marks the overlay as showing, sizes the buffer if the view is already measured, then starts
     * the fade-in.
     */
    public void show() {

        isShowing = true;
        if (canUpdateBitmap()) {
            updateBitmap();
        }

        fadeInSpotlight();
    }

    /**
     * True only once both measured dimensions are positive, the condition createBitmap needs.
     */
    private boolean canUpdateBitmap() {
        return getMeasuredHeight() > 0 &&
                getMeasuredWidth() > 0;
    }

    /**
     * Visibility switches to VISIBLE when the animation starts, so the view stays hidden until the
     * fade begins.
     */
    private void fadeInSpotlight() {
        coachmarkAnimation.fadeInView(this, fadeInMillis, new CoachmarkAnimation.AnimationStartListener() {
            @Override
            public void onAnimationStart() {
                setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Passing null turns off the tap notification.
     */
    public void setSpotlightClickedListener(SpotlightClickedListener spotlightClickedListener) {
        this.spotlightClickedListener = spotlightClickedListener;
    }

    /**
     * Only a touch-down is tested, and only "Circle" and "Rectangle" have a hit area; a hit
     * notifies the listener, hides the overlay and consumes the event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            float x, y;
            double distToCentre;

            switch(mShapeOfSpotlight) {
                case "Circle":
                    // Uses Euclidean distance from the centre, strictly inside the radius:
                    // spotlight (200, 300) with radius 50 and touch (230, 340) give 30 and 40,
                    // distance 50, which counts as outside.
                    x = Math.abs(motionEvent.getX() - spotlightX);
                    y = Math.abs(motionEvent.getY() - spotlightY);
                    distToCentre = Math.sqrt(Math.pow(x, 2.0) + Math.pow(y, 2.0));

                    if (distToCentre < circleSpotlightRadius) {
                        Log.i(TAG, "Inside circle touched");
                        if (spotlightClickedListener != null) {
                            spotlightClickedListener.onSpolightClickedListner();
                        }
                        hide();
                        return true;
                    } else {
                        Log.i(TAG, "Outside circle touched");
                        return false;
                    }

                case "Rectangle":
                    // Bounds are inclusive, so a touch exactly on the padded edge counts as
                    // inside.
                    boolean xInRect = motionEvent.getX() >= viewRect.left && motionEvent.getX() <= viewRect.right;
                    boolean yInRect = motionEvent.getY() >= viewRect.top && motionEvent.getY() <= viewRect.bottom;

                    if (xInRect && yInRect){
                        Log.i(TAG, "Inside rectangle touched");
                        if (spotlightClickedListener != null) {
                            spotlightClickedListener.onSpolightClickedListner();
                        }
                        hide();
                        return true;
                    } else {
                        Log.i(TAG, "Outside rectangle touched");
                        return false;
                    }
                // "Circle with pin" and every other shape have no tap target here.
                default:
                    Log.i(TAG, "Default outside all spotlights touched");
                    return false;
            }
        } else {
            // Moves and ups are declined here; the clickable view's own touch handling still
            // receives them.
            Log.i(TAG, "Not action up, outside all spotlights touched");
            return false;
        }
    }
}

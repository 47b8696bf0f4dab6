/*
 * Renders a fixed-length code field as a row of square outlined boxes with one typed character
 * centred in each. The box count is read once at construction and then drives both the length
 * filter and every layout pass in onDraw, which draws the boxes and characters itself in place of
 * the normal text.
 */
package uk.co.ixbeza.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Code entry drawn as one box per character. The number of boxes is the android:maxLength of the
 * layout, 4 when it gives none; typing stops at that length.
 */
public class PinEntryEditText extends AppCompatEditText {
    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_MAX_LENGTH = 4;

    private int mMaxLength = DEFAULT_MAX_LENGTH;
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mBoxSpacing;

    public PinEntryEditText(Context context) {
        super(context);
        init(null);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PinEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Read straight from the raw attributes in the android namespace; the default of 4
            // applies when the attribute is absent.
            mMaxLength = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "maxLength", DEFAULT_MAX_LENGTH);
        }
        // Replaces the whole filter list, so any other filter from the layout is dropped and only
        // the length limit stays.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        // Sizes are in dp: 8 dp gaps, a 2 dp outline and a 56 dp minimum height.
        float density = getResources().getDisplayMetrics().density;
        mBoxSpacing = 8 * density;
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(2 * density);
        setMinHeight((int) (56 * density));
        // The boxes replace the underline and the cursor.
        setBackground(null);
        setCursorVisible(false);
    }

    public int getmMaxLength() {
        return mMaxLength;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the field's own text drawing never happens and only what
        // follows is drawn.
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int available = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        // Boxes are square and as wide as fit: at density 2 (16 px gaps), 400 px across and 112 px
        // high with four boxes give min(112, (400 - 48) / 4) = 88.
        float boxWidth = Math.min(height, (available - mBoxSpacing * (mMaxLength - 1)) / mMaxLength);
        // The row of boxes is centred horizontally.
        float startX = left + (available - (boxWidth * mMaxLength + mBoxSpacing * (mMaxLength - 1))) / 2;
        float boxTop = top + (height - boxWidth) / 2;

        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        mBoxPaint.setColor(getCurrentTextColor());
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean moves the baseline
        // until the glyphs sit centred on the box's middle.
        float baseline = boxTop + boxWidth / 2 - (metrics.ascent + metrics.descent) / 2;

        CharSequence text = getText() == null ? "" : getText();
        for (int i = 0; i < mMaxLength; i++) {
            float boxLeft = startX + i * (boxWidth + mBoxSpacing);
            canvas.drawRect(boxLeft, boxTop, boxLeft + boxWidth, boxTop + boxWidth, mBoxPaint);
            // Boxes past the typed text stay empty.
            if (i < text.length()) {
                canvas.drawText(text, i, i + 1, boxLeft + boxWidth / 2, baseline, textPaint);
            }
        }
    }
}

/*
 * Draws the data as a filled pie chart: each redraw sums the non-negative values, fits the largest
 * circle into the padded area and sweeps one wedge per value clockwise. Both setters only store
 * the array and ask for a redraw, so the two arrays may be set in either order.
 */
package uk.co.ixbeza.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie chart with one slice per data point, each slice's angle proportional to its value, drawn
 * clockwise from 12 o'clock in the colour at the same index of sliceColor.
 */
public class PieChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Kept by reference, not copied, so later changes to the caller's array show at the next
     * redraw; the starting empty array draws nothing.
     */
    private float[] dataPoints = new float[0];
    private int[] sliceColor = new int[0];

    public PieChartView(Context context) {
        super(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float[] getDataPoints() {
        return dataPoints;
    }

    public void setDataPoints(float[] dataPoints) {
        this.dataPoints = dataPoints;
        invalidate();
    }

    public int[] getSliceColor() {
        return sliceColor;
    }

    public void setSliceColor(int[] sliceColor) {
        this.sliceColor = sliceColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Negative values (e.g. a media duration not known yet) count as empty slices.
        float total = 0;
        for (float value : dataPoints) {
            total += Math.max(0, value);
        }
        if (total <= 0) {
            return;
        }

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Width 300 and height 200 give a diameter of 200 and 50 spare pixels on each side, so the
        // circle sits centred in the wider direction.
        float diameter = Math.min(width, height);
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f;
        bounds.set(left, top, left + diameter, top + diameter);

        // Canvas angles start at 3 o'clock and grow clockwise, so -90 starts the first wedge at 12
        // o'clock.
        float startAngle = -90;
        for (int i = 0; i < dataPoints.length; i++) {
            // Values {1, -2, 3} give a total of 4 and sweeps of 90, 0 and 270 degrees.
            float sweepAngle = 360 * Math.max(0, dataPoints[i]) / total;
            // Data points with no colour at their index fall back to grey.
            paint.setColor(i < sliceColor.length ? sliceColor[i] : Color.GRAY);
            canvas.drawArc(bounds, startAngle, sweepAngle, true, paint);
            startAngle += sweepAngle;
        }
    }
}

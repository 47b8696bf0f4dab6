package uk.co.ixbeza.app.ui.custom;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width from its current width to the target width. A negative target
 * (a width that was never measured) leaves the view as it is.
 */
public class ResizeWidthAnimation extends Animation {
    private final View view;
    private final int targetWidth;
    private final int startWidth;

    public ResizeWidthAnimation(View view, int targetWidth) {
        this.view = view;
        this.targetWidth = targetWidth;
        // The start width is read once, here. The view should already be laid out when the
        // animation is built.
        this.startWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // A negative target leaves the layout params untouched on every frame.
        if (targetWidth < 0) {
            return;
        }
        // Start 100, target 300, time 0.5: the width is 100 + 200 * 0.5 = 200.
        view.getLayoutParams().width = startWidth + (int) ((targetWidth - startWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}

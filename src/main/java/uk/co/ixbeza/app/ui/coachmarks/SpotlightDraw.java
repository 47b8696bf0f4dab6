/*
 * Builds coach-mark overlays on an offscreen bitmap that is then copied onto a view's canvas. The
 * bitmap is first filled with the stored background colour. Circle or rounded-rectangle spotlights
 * are then cut out of it with eraserPaint and outlined with strokePaint. Finally, drawToCanvas
 * blits the result at the origin.
 */
package uk.co.ixbeza.app.ui.coachmarks;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import uk.co.ixbeza.app.R;

public class SpotlightDraw {

  protected final Paint eraserPaint;
  protected final Paint strokePaint;
  private final Paint basicPaint;
  protected final Drawable spotlightDrawable;

  protected int backgroundColour;

  public SpotlightDraw(Resources resources, Resources.Theme theme) {
    // MULTIPLY multiplies source by destination, so a source with zero alpha and zero colour
    // leaves the covered pixels fully transparent, punching a hole in the background.
    PorterDuffXfermode eraseXfer = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    eraserPaint = new Paint();
    eraserPaint.setColor(0x00FFFFFF);
    eraserPaint.setAlpha(0);
    eraserPaint.setStyle(Paint.Style.FILL);
    eraserPaint.setXfermode(eraseXfer);
    eraserPaint.setAntiAlias(true);

    strokePaint = new Paint();
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setColor(resources.getColor(R.color.wg_green));
    strokePaint.setStrokeWidth(6);

    basicPaint = new Paint();

    spotlightDrawable = ResourcesCompat.getDrawable(resources, R.drawable.grey_bubble, theme);
  }

  public void setSpotlightColour(int colour) {
    spotlightDrawable.setColorFilter(colour, PorterDuff.Mode.MULTIPLY);
  }

  public void drawCircleSpotlight(Bitmap bitmap, float x, float y, int radius) {
    Canvas c = new Canvas(bitmap);
    // The hole is padded 36 px beyond the target radius, so a radius of 50 gives an 86 px circle,
    // with the 6 px outline centred on its edge.
    float radiusPx = radius + 36;
    c.drawCircle(x, y, radiusPx, eraserPaint);
    // extra circle around the outside
    c.drawCircle(x, y, radiusPx, strokePaint);
  }

  public void drawCircleSpotlightWithMarker(Bitmap bitmap, Bitmap marker, float x, float y,
      int radius) {
    Canvas c = new Canvas(bitmap);
    float radiusPx = radius + 36;
    c.drawCircle(x, y, radiusPx, eraserPaint);
    // extra circle around the outside
    c.drawCircle(x, y, radiusPx, strokePaint);
    // The marker is shifted back by half its size so its centre lands on (x, y); a 40 px wide
    // marker starts at x - 20.
    c.drawBitmap(marker, x - (marker.getWidth() / 2.0F), y - (marker.getHeight() / 2.0F),
        strokePaint);
  }

  public void drawRectangleSpotlight(Bitmap bitmap, Rect viewRect) {
    RectF rectF = new RectF(viewRect);
    Canvas c = new Canvas(bitmap);
    // Unlike the circles, the rectangle hole has no padding and matches viewRect exactly, with
    // only its corners rounded.
    float radiusPx = 8;
    c.drawRoundRect(rectF, radiusPx, radiusPx, eraserPaint);
    c.drawRoundRect(rectF, radiusPx, radiusPx, strokePaint);
  }

  public void setBackgroundColour(int colorInt) {
    backgroundColour = colorInt;
  }

  public void fillWithBackgroundColor(Bitmap bitmap) {
    // eraseColor overwrites every pixel, including holes already cut, so this must run before any
    // spotlight is drawn.
    bitmap.eraseColor(backgroundColour);
  }

  public void drawToCanvas(Canvas canvas, Bitmap bitmap) {
    canvas.drawBitmap(bitmap, 0, 0, basicPaint);
  }
}

package uk.co.ixbeza.app.ui.coachmarks;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * ViewTarget is constructed with a view (Fab, Button, etc) that is used to calculate the position
 * and size of the spotlight shown by a coach mark.
 * <br /><br/>
 * ViewTarget also provides String constants such as CIRCLE and RECTANGLE naming the shape of the
 * spotlight view. It provides the centre point and radius of the view in window coordinates, as
 * well as its bounding Rect translated to window coordinates.
 *
 * @see CoachmarkView
 * @see CoachmarkChain
 */
public class ViewTarget {

  /**
   * Shape names are matched as strings, so the text of each value matters.
   */
  public static final String CIRCLE = "Circle";
  public static final String RECTANGLE = "Rectangle";
  public static final String PINCHY = "Pinchy";
  public static final String CIRCLE_WITH_PIN = "Circle with pin";
  public static final String IR_ANIM = "IR anim";
  private final View mView;

  public ViewTarget(View view) {
    this.mView = view;
  }

  public ViewTarget(int viewId, Activity activity) {
    // findViewById gives null if the id is not in the activity's layout, and the getters below
    // would then throw.
    this.mView = activity.findViewById(viewId);
  }

  public View getView() {
    return mView;
  }

  public Point getPoint() {
    int[] location = new int[2];
    mView.getLocationInWindow(location);

    // Centre in window coordinates; integer division rounds down, so a 101 px wide view at x 0
    // gives x 50.
    int x = location[0] + (mView.getWidth() / 2);
    int y = location[1] + (mView.getHeight() / 2);

    return new Point(x, y);
  }

  /**
   * @return The radius of the target view, calculated as half of the greater of its width and
   * height in pixels.
   */
  public int getRadius() {
    // half the width
    int halfWidth = mView.getWidth() / 2;
    // half the height
    int halfHeight = mView.getHeight() / 2;

    // get the bigger of the half width and half height of the view
    return Math.max(halfWidth, halfHeight);
  }

  public Rect getViewRect() {
    int[] windowPosition = new int[2];
    mView.getLocationInWindow(windowPosition);

    Rect viewBounds = new Rect();
    mView.getDrawingRect(viewBounds);

    Rect rect = new Rect();
    rect.left = windowPosition[0];
    rect.top = windowPosition[1];
    // getDrawingRect includes the scroll offset, so right and bottom equal the width and height
    // only when the view is not scrolled.
    rect.right = rect.left + viewBounds.right;
    rect.bottom = rect.top + viewBounds.bottom;

    return rect;
  }
}

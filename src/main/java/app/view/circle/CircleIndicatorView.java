/*
 * Draws a filled circle with a small dot of a second colour at its centre, but only while visible
 * is true and the view has a width.
 */
package app.view.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class CircleIndicatorView extends View {

    public boolean visible = false;
    public final Paint paint = new Paint();
    public int backgroundColor, foregroundColor;
    public float radiusRatio, offsetRatio;
    public int radius, centerY, centerX;
    public boolean bottomAligned, centerComputed;

    public CircleIndicatorView(final Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if ((getWidth() == 0) || !visible) {
            return;
        }

        // The geometry is worked out on the first draw and cached; clear centerComputed to make it
        // recompute. Example: a 200x100 view with radiusRatio 0.5 and offsetRatio 0.4 gives centre
        // (100, 50), radius 25 and offset 10. Unless bottomAligned is set, centerY is then shifted
        // up to 42.
        if (!centerComputed) {
            centerX = getWidth() / 2;
            centerY = getHeight() / 2;

            radius = (int)(Math.min(centerX, centerY) * radiusRatio);

            if (!bottomAligned) {
                final int offset = (int)(radius * offsetRatio);
                centerY -= offset * 0.75;
            }

            centerComputed = true;
        }

        paint.setColor(backgroundColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setColor(foregroundColor);
        // The inner dot has a fixed radius of 8 pixels, whatever the circle's radius.
        canvas.drawCircle(centerX, centerY, 8f, paint);
    }
}

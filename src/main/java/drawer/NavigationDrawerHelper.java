/*
 * Draws the usual drawer arrow and, when the count set through the notification listener is
 * positive, overlays a red circle with the count in bold white text.
 */
package drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

import analytics.AnalyticsTracker;

/**
 * The drawer toggle's icon, with the unread count as a red badge in its top-right corner.
 */
public class NavigationDrawerHelper extends DrawerArrowDrawable implements AnalyticsTracker.NotificationListener {
    private final Paint circlePaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Rect textBounds = new Rect();
    private int notificationsNum;

    public NavigationDrawerHelper(Context context) {
        super(context);
        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setNotificationsNum(int num) {
        // Redraws only when the count actually changes, so repeated equal updates trigger no
        // redraw.
        if (notificationsNum != num) {
            notificationsNum = num;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Zero or negative counts show no badge.
        if (notificationsNum <= 0) return;
        Rect bounds = getBounds();
        // The radius is a quarter of the icon's width, and the centre sits one radius in from the
        // right and top edges, so the circle touches both. A 48-pixel-wide icon gets a 12-pixel
        // radius and 16.8-pixel text.
        float radius = bounds.width() * 0.25f;
        float xCenter = bounds.right - radius;
        float yCenter = bounds.top + radius;
        canvas.drawCircle(xCenter, yCenter, radius, circlePaint);
        String text = notificationsNum + "";
        textPaint.setTextSize(radius * 1.4f);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Centre alignment places the text horizontally, and half the measured text height added
        // to the baseline centres the digits vertically.
        canvas.drawText(text, xCenter, yCenter + (textBounds.height() / 2), textPaint);
    }
}

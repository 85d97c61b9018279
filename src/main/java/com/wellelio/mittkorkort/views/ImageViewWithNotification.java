/*
 * An ImageView that paints a red count badge over the top-right corner of its image. Counts arrive
 * through AnalyticsTracker.NotificationListener and become text, and a count of zero or less
 * clears it. onDraw draws the image first, then the badge on top. setText triggers a redraw only
 * when the text actually changes.
 */
package com.wellelio.mittkorkort.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Objects;

import analytics.AnalyticsTracker;

public class ImageViewWithNotification extends ImageView implements AnalyticsTracker.NotificationListener {
    private Paint circlePaint;
    private Paint textPaint;
    private String text;
    private Rect bounds;
    private Rect textBounds;

    public ImageViewWithNotification(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        bounds = new Rect();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn before the badge so the badge stays on top of it.
        super.onDraw(canvas);
        if(text == null || text.length() == 0) return;
        // The text size is 22.4% of the view height (0.16 × 1.4).
        textPaint.setTextSize(getHeight() * 0.16f * 1.4f);
        bounds.set(0, 0, getWidth(), getHeight());
        // Badge sits in the top-right corner of the image
        float xCenter = bounds.width() * 0.808f;
        // In a 100 × 100 view the centre is (80.8, 19.2) and the radius is 16. The circle
        // therefore stays 3.2 px inside both the top and the right edge.
        float yCenter = bounds.height() * 0.192f;
        canvas.drawCircle(xCenter, yCenter, bounds.width() * 0.16f, circlePaint);
        textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Adding half the measured glyph height to the centre line puts the baseline low enough to
        // centre the digits vertically in the circle.
        canvas.drawText(text, xCenter, yCenter + (textBounds.height() / 2), textPaint);
    }

    @Override
    public void setNotificationsNum(int num) {
        // A count of zero or less becomes an empty string, and onDraw skips drawing for an empty
        // string.
        if(num > 0) {
            setText(num + "");
        } else {
            setText("");
        }
    }

    public void setText(String text) {
        // Redrawing happens only when the text changes. postInvalidate can be called from any
        // thread.
        if(!Objects.equals(this.text, text)) {
            this.text = text;
            postInvalidate();
        }
    }
}

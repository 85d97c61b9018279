/*
 * Draws a red circle filling the view's width, with a notification count centred on it in bold
 * white text. The class listens for counts through AnalyticsTracker.NotificationListener, and
 * setNotificationsNum turns each count into the text that onDraw paints. A count of zero or less
 * clears the text, which hides the badge.
 */
package com.wellelio.mittkorkort.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Objects;

import analytics.AnalyticsTracker;

public class CircleNotificationView extends View implements AnalyticsTracker.NotificationListener {
    private Paint circlePaint;
    private Paint textPaint;
    private String text;
    private Rect bounds;
    private Rect textBounds;

    public CircleNotificationView(Context context, AttributeSet attrs) {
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
        super.onDraw(canvas);
        // An empty or null text draws nothing, so the view stays blank.
        if(text == null || text.length() == 0) return;
        // The text size is 70% of the view height: a 40 px tall view gets 28 px text.
        textPaint.setTextSize(getHeight() * 0.5f * 1.4f);
        bounds.set(0, 0, getWidth(), getHeight());
        float xCenter = bounds.width() / 2f;
        float yCenter = bounds.height() / 2f;
        canvas.drawCircle(xCenter, yCenter, bounds.width() * 0.5f, circlePaint);
        textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Centre alignment places x at the middle, and adding half the glyph height to the centre
        // line moves the baseline down so the digits sit vertically centred.
        canvas.drawText(text, xCenter, yCenter + (textBounds.height() / 2), textPaint);
    }

    @Override
    public void setNotificationsNum(int num) {
        if(num > 0) {
            setText(num + "");
        } else {
            setText("");
        }
    }

    public void setText(String text) {
        // Objects.equals also handles a null old value. An unchanged text skips the redraw, and
        // postInvalidate lets callers off the UI thread update the badge.
        if(!Objects.equals(this.text, text)) {
            this.text = text;
            postInvalidate();
        }
    }
}

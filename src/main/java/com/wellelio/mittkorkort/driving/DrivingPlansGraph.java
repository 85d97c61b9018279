/*
 * Draws an animated bar chart of three counts (pending, self tested and instructor validated),
 * with dashed guide lines at fixed height shares and a column of range labels on the right. Each
 * bar's final height is a fixed share of the drawable height. setAnimationProgress scales both the
 * heights and the shown counts and then requests a redraw, so setCounts should be called before
 * it. onDraw rebuilds all geometry from the view size on every pass and stores each bar's
 * rectangle, which the touch listener tests so it can report taps to the registered listener.
 */
package com.wellelio.mittkorkort.driving;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.wellelio.mittkorkort.R;

import app.util.DensityUtils;

import java.util.ArrayList;

public class DrivingPlansGraph extends View {

    /**
     * Receives taps on the three bars; when the finger lifts over the pending, self tested or
     * validated bar, the matching method is called.
     */
    public interface TheoryOverviewPageListener {
        void onPendingSelected();

        void onSelfTestedSelected();

        void onValidatedSelected();
    }

    private Path gridPath;
    private Paint backgroundPaint;
    private Paint gridPaint;
    private Paint labelPaint;
    private Paint valueTextPaint;
    private Paint pendingPaint;
    private Paint selfTestedPaint;
    private Paint validatedPaint;
    private Paint bottomLinePaint;
    private Paint hLinePaint;
    /**
     * Share of the drawable height currently drawn for each bar: its fraction multiplied by the
     * animation progress passed to setAnimationProgress.
     */
    private float pendingProgress;
    private float selfTestedProgress;
    private float validatedProgress;
    /**
     * Final share of the drawable height for each bar, which also decides where its text sits;
     * init sets these to 0.2, 0.5 and 0.7.
     */
    private float pendingFraction;
    private float selfTestedFraction;
    private float validatedFraction;
    /**
     * Full counts; the shown texts are these values scaled by the animation progress and rounded
     * up.
     */
    private int pendingCount;
    private int selfTestedCount;
    private int validatedCount;
    private String pendingText = "";
    private String selfTestedText = "";
    private String validatedText = "";
    /**
     * Right-hand range labels, one more than there are thresholds: label i covers the range that
     * ends at threshold i, and the last label covers the rest up to 1.
     */
    private ArrayList<String> labels;
    private ArrayList<Float> thresholds;
    private Typeface mediumBoldTypeface;
    private Typeface lightTypeface;
    private Typeface lightBoldTypeface;
    private Typeface mediumTypeface;
    /**
     * Built lazily in onDraw from the bar positions and cleared in onLayout, so it is rebuilt for
     * a new size.
     */
    private Shader backgroundShader;
    private Rect textBounds = new Rect();
    private TheoryOverviewPageListener pageListener;
    /**
     * This and the pending and validated rectangles are refilled on every draw and then grown
     * upward over their text, so they also serve as the touch listener's hit areas.
     */
    private RectF selfTestedBarRect;
    private RectF highlightRect;
    private RectF validatedBarRect;
    private RectF pendingBarRect;
    private String pendingLabel = "";
    private String selfTestedLabel = "";
    private String validatedLabel = "";
    /**
     * Scratch rectangle reused for the square lower half of each bar, so onDraw does not allocate.
     */
    private RectF tmpRect = new RectF();


public DrivingPlansGraph(Context context,
                               AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Binary search algorithm to find a text size that fits the text within the given dimension.
     *
     * @param text       The text to fit
     * @param paint      The Paint object for the text
     * @param maxWidth   The maximum allowed width of the text
     * @return The maximum text size that allows the text to fit within the given dimension
     */
    private float fitTextSize(String text, Paint paint, float maxWidth) {

        // Bisects text sizes from 1 to 100; the 99-wide interval halves each pass until it is at
        // most 0.1 wide, which takes ten measurements. The result is the last midpoint tried, so
        // it lands within 0.1 of the largest size that fits. The paint is left at that probe size,
        // so the caller must set its own size afterwards. Empty text always fits and ends near
        // 100, while a negative width never fits and ends near 1.
        float low = 1.0f;
        float hi = 100.0f;
        float mid = 1.0f;

        while (hi > low && hi - low > 0.1f) {
            mid = (hi + low) / 2.0f;
            paint.setTextSize(mid);
            if (paint.measureText(text) > maxWidth) {
                hi = mid;
            } else {
                low = mid;
            }
        }

        return mid;
    }

    /**
     * Calculate the largest text size at which every line of the three bar labels fits the bar width.
     *
     * @return The max allowed text size
     */
    private float computeMaxTextSize(float barWidth) {

        float maxTextSize = 100.0f;
        // Leaves 2dp of margin on each side of the bar.
        float maxTextWidth = barWidth - DensityUtils.dpToPx(getContext(), 2.0f) * 2;

        // Each line is fitted on its own because drawLabel draws lines separately, and the
        // smallest size across all lines of all three captions wins, so every caption shares one
        // size.
        if (pendingLabel.contains("\n")) {
            for (String label : pendingLabel.split("\n")) {
                maxTextSize = Math.min(maxTextSize, fitTextSize(label, valueTextPaint, maxTextWidth));
            }
        } else {
            maxTextSize = Math.min(maxTextSize, fitTextSize(pendingLabel, valueTextPaint, maxTextWidth));
        }

        if (selfTestedLabel.contains("\n")) {
            for (String label : selfTestedLabel.split("\n")) {
                maxTextSize = Math.min(maxTextSize, fitTextSize(label, valueTextPaint, maxTextWidth));
            }
        } else {
            maxTextSize = Math.min(maxTextSize, fitTextSize(selfTestedLabel, valueTextPaint, maxTextWidth));
        }

        if (validatedLabel.contains("\n")) {
            for (String label : validatedLabel.split("\n")) {
                maxTextSize = Math.min(maxTextSize, fitTextSize(label, valueTextPaint, maxTextWidth));
            }
        } else {
            maxTextSize = Math.min(maxTextSize, fitTextSize(validatedLabel, valueTextPaint, maxTextWidth));
        }

        return maxTextSize;
    }

    private void drawLabel(Canvas canvas, String labelText, String valueText, float textSize, float barWidth, float availableHeight, float barHeight, float barLeft, float barTop) {
        final float valueTextWidth = valueTextPaint.measureText(valueText);

        // The count sits just above the bar top and the caption lines stack above it, one text
        // height apart. For two lines at size 20, customHeight is 20 and textOffset is 2.2·20+20 =
        // 64, so the baselines fall at top−4 for the count and at top−44 and top−24 for the lines.
        final String[] lines = labelText.split("\n");
        float customHeight = (lines.length - 1) * valueTextPaint.getTextSize();
        float textOffset = 2.2f * textSize + customHeight;
        // With enough room above the bar's final height the text goes there, otherwise it is moved down onto the bar
        final boolean isTextAboveBar = availableHeight - barHeight > textOffset;

        // A zero shift keeps the block above the bar. Otherwise the whole block moves down by its
        // own height into the bar top: in the example, the baselines move to top+60, top+20 and
        // top+40.
        textOffset = isTextAboveBar ? 0 : textOffset;

        valueTextPaint.setColor(isTextAboveBar ? ContextCompat.getColor(getContext(), R.color.colorTextDark) : Color.WHITE);

        final float centerX = barLeft + barWidth / 2;
        canvas.drawText(valueText, centerX - valueTextWidth / 2, barTop - 0.2f * textSize + textOffset, valueTextPaint);

        // customHeight drops by one line each pass, so the first line is drawn highest and the
        // last sits one line above the count.
        for (String label : lines) {
            canvas.drawText(label, centerX - valueTextPaint.measureText(label) / 2, barTop - 1.2f * textSize + textOffset - customHeight, valueTextPaint);
            customHeight -= valueTextPaint.getTextSize();
        }

    }

    /**
     * Widest single line among the right-hand labels, measured with labelPaint as it stands;
     * onDraw sets its size first, while the typeface is the one the previous draw left.
     */
    private float getMaxPracticeTextWidth() {
        float maxWidth = 0;

        for (String label : labels) {
            float width = 0;

            // A multi-line label counts by its widest line, since its lines are drawn separately.
            if (label.contains("\n")) {
                for (String subLabel : label.split("\n")) {
                    float subWidth = labelPaint.measureText(subLabel);
                    if (subWidth > width) {
                        width = subWidth;
                    }
                }
            } else {
                width = labelPaint.measureText(label);
            }

            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        return maxWidth;
    }

    private void init() {
        // Default final shares; with 0.7, the validated bar falls in the 0.7 to 0.9 range, so the
        // third right-hand label is highlighted.
        pendingFraction = 0.2f;
        selfTestedFraction = 0.5f;
        validatedFraction = 0.7f;

        lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        lightBoldTypeface = Typeface.create("sans-serif-light", Typeface.BOLD);
        mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        mediumBoldTypeface = Typeface.create("sans-serif-medium", Typeface.BOLD);

        pendingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pendingPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPending));

        selfTestedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selfTestedPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorSelfTested));

        validatedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        validatedPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorInstructorValidated));

        bottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorHLineGraphs));

        hLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorHLineGraphs));
        hLinePaint.setAlpha(80);

        valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valueTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
        valueTextPaint.setTypeface(mediumTypeface);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
        labelPaint.setTypeface(lightTypeface);
        labelPaint.setAlpha(80);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorHLineGraphs));
        gridPaint.setAlpha(80);
        gridPaint.setStyle(Paint.Style.STROKE);
        final float gapSize = DensityUtils.dpToPx(getContext(), 4.0f);
        final float dashWidth = DensityUtils.dpToPx(getContext(), 6.0f);
        // Dashes of 6dp separated by 4dp gaps for the threshold guide lines.
        gridPaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, gapSize}, 0.0f));
        gridPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1f));

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The view's background has to be a ColorDrawable, because its colour feeds the gradient
        // that fades the grid out on the left.
        backgroundPaint.setColor(((ColorDrawable) getBackground()).getColor());
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        gridPath = new Path();

        // Three thresholds split the height into four ranges, one for each label: below 0.5, 0.5
        // to 0.7, 0.7 to 0.9, and 0.9 upward.
        labels = new ArrayList<>();
        thresholds = new ArrayList<>();
        labels.add(getContext().getString(R.string.theoryPasGraphMessage_2_1));
        thresholds.add(0.5f);
        labels.add(getContext().getString(R.string.theoryPasGraphMessage_2_2));
        thresholds.add(0.7f);
        labels.add(getContext().getString(R.string.theoryPasGraphMessage_2_3));
        thresholds.add(0.9f);
        labels.add(getContext().getString(R.string.theoryPasGraphMessage_2_4));

        // A caption may contain newlines; each line is then fitted and drawn on its own.
        pendingLabel = getContext().getString(R.string.Pending);
        selfTestedLabel = getContext().getString(R.string.Self_Tested);
        validatedLabel = getContext().getString(R.string.Instructor_Validated);

        pendingBarRect = new RectF();
        selfTestedBarRect = new RectF();
        validatedBarRect = new RectF();
        highlightRect = new RectF();

        // Returning true for every event keeps the gesture on this view so that ACTION_UP arrives.
        // Only the lift is acted on, and the bars are checked in order. A tap before the first
        // draw meets empty rectangles and does nothing.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view,
                                   MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    float xPos = motionEvent.getX();
                    float yPos = motionEvent.getY();

                    if (pendingBarRect.contains(xPos, yPos)) {
                        if (pageListener != null) pageListener.onPendingSelected();
                    } else if (selfTestedBarRect.contains(xPos, yPos)) {
                        if (pageListener != null) pageListener.onSelfTestedSelected();
                    } else if (validatedBarRect.contains(xPos, yPos)) {
                        if (pageListener != null) pageListener.onValidatedSelected();
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The label size is set before measuring so the reserved right-hand strip matches the size
        // the labels are drawn at, which is 4.2% of the view width.
        labelPaint.setTextSize(getWidth() * 0.042f);
        final float labelsOffset = getMaxPracticeTextWidth() + DensityUtils.dpToPx(getContext(), 12.0f);
        // startX is the middle of the area left of the label strip, where the centre bar is
        // placed.
        final float startX = (getWidth() - labelsOffset) / 2;

        final float barTopOffset = 0.0f;
        final float barBottomOffset = DensityUtils.dpToPx(getContext(), 2.0f);
        DensityUtils.dpToPx(getContext(), 2.0f);
        final float availableHeight = getHeight() - barBottomOffset - barTopOffset;
        // Four bar widths fill the area left of the strip, so the padding works out to a quarter
        // of a bar. With width 1000 and offset 200, bars are 200 wide with padding 50 and startX
        // 400. Pending then spans 50–250, self tested 300–500 and validated 550–750.
        final float barWidth = ((getWidth() - labelsOffset) / 4.0f);
        final float barPadding = (getWidth() - labelsOffset - barWidth * 3.0f) / 4.0f; // offset + (4 * barPadding) + (3 * barSize) = getWidth()
        final float cornerRadius = getWidth() * .02f;


        // Progress already includes the fraction, so these are the animated heights; the target
        // heights below are the final ones and are used only to place text.
        final float pendingCurrentHeight = pendingProgress * availableHeight;
        final float selfTestedCurrentHeight = selfTestedProgress * availableHeight;
        final float validatedCurrentHeight = validatedProgress * availableHeight;

        final float pendingTargetHeight = availableHeight * pendingFraction;
        final float selfTestedTargetHeight = availableHeight * selfTestedFraction;
        final float validatedTargetHeight = availableHeight * validatedFraction;

        // The self tested bar is centred, the other two sit one bar and one padding to either side
        final float selfTestedStartX = startX - barWidth / 2;
        final float pendingStartX = selfTestedStartX - barWidth - barPadding;
        final float validatedStartX = startX + barWidth / 2 + barPadding;


        // Tops are measured up from the bottom line, which takes the lowest 2dp.
        final float pendingBarTop = getHeight() - pendingCurrentHeight - barBottomOffset;
        final float selfTestedBarTop = getHeight() - selfTestedCurrentHeight - barBottomOffset;
        final float validatedBarTop = getHeight() - validatedCurrentHeight - barBottomOffset;

        // This must run before the setTextSize call, because fitting leaves valueTextPaint at its
        // last probe size.
        float textSize = computeMaxTextSize(barWidth);
        final float labelTextSize = getWidth() * 0.042f;
        valueTextPaint.setTextSize(textSize);
        labelPaint.setTextSize(labelTextSize);

        gridPath.reset();

        // Line positions grow downward: threshold 0.5 with 400 px of drawable height gives y =
        // 200.
        for (int i = 0; i < thresholds.size(); ++i) {
            final float labelDistance = (1.0f - thresholds.get(i)) * availableHeight + barTopOffset;
            gridPath.moveTo(0, labelDistance);
            gridPath.lineTo(getWidth(), labelDistance);
        }

        canvas.drawPath(gridPath, gridPaint);

        // The gradient runs from the background colour at the centre bar to transparent at the
        // validated bar and is clamped at both ends. Because it is drawn over the grid, lines are
        // hidden left of the centre bar and fade in toward the validated one.
        if (backgroundShader == null) {
            backgroundShader = new LinearGradient(selfTestedStartX, 0, validatedStartX, 0, backgroundPaint.getColor(), Color.TRANSPARENT, Shader.TileMode.CLAMP);
        }

        backgroundPaint.setShader(backgroundShader);

        canvas.drawRect(0, 0, validatedStartX, getHeight(), backgroundPaint);

        // A faint column behind the validated bar, reaching from the top down to the bottom line.
        highlightRect.set(validatedStartX, 0, validatedStartX + barWidth, getHeight() - barBottomOffset);
        canvas.drawRect(0, getHeight() - barBottomOffset, getWidth(), getHeight(), bottomLinePaint);

        pendingBarRect.set(pendingStartX, pendingBarTop, pendingStartX + barWidth, getHeight() - barBottomOffset);
        selfTestedBarRect.set(selfTestedStartX, selfTestedBarTop, selfTestedStartX + barWidth, getHeight() - barBottomOffset);
        validatedBarRect.set(validatedStartX, validatedBarTop, validatedStartX + barWidth, getHeight() - barBottomOffset);


        // Filling the lower half square and then the whole bar rounded leaves only the top corners
        // rounded.
        tmpRect.set(pendingBarRect);
        tmpRect.top += tmpRect.height() / 2;
        canvas.drawRect(tmpRect, pendingPaint);

        canvas.drawRoundRect(pendingBarRect, cornerRadius, cornerRadius, pendingPaint);

        tmpRect.set(selfTestedBarRect);
        tmpRect.top += tmpRect.height() / 2;
        canvas.drawRect(tmpRect, selfTestedPaint);

        canvas.drawRoundRect(selfTestedBarRect, cornerRadius, cornerRadius, selfTestedPaint);

        // Full alpha is restored here because the highlight pass below leaves this paint at 64
        // after each draw.
        validatedPaint.setAlpha(255);
        tmpRect.set(validatedBarRect);
        tmpRect.top += tmpRect.height() / 2;
        canvas.drawRect(tmpRect, validatedPaint);

        canvas.drawRoundRect(validatedBarRect, cornerRadius, cornerRadius, validatedPaint);

        validatedPaint.setAlpha(64);
        // Moving the bottom down by one radius keeps the column square where it meets the bottom
        // line, so only its top corners appear rounded.
        highlightRect.bottom += cornerRadius;

        canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, validatedPaint);

        // Creating space for labels
        pendingBarRect.top -= textSize * 2;
        // Because the rectangles grow only after drawing, taps on the text above a bar also count;
        // set() at the next draw undoes the growth.
        selfTestedBarRect.top -= textSize * 2;
        validatedBarRect.top -= textSize * 2;

        // lowerPercentage holds the previous range's upper bound and minPercentage the previous
        // threshold; both start at the bottom.
        float lowerPercentage = 0.0f;
        float minPercentage = 0.0f;

        for (int i = 0; i < labels.size(); ++i) {
            // Getting the percentage for the label
            float labelPercentage = 0;
            float maxPercentage;
            if (i < thresholds.size()) {
                // Each label sits halfway up its range: 0.25, 0.6, 0.8 and, for the last one,
                // 0.95.
                labelPercentage = (thresholds.get(i) + minPercentage) / 2;
                minPercentage = thresholds.get(i);
                maxPercentage = thresholds.get(i);
            } else {
                labelPercentage = (minPercentage + 1) / 2;
                minPercentage = 1.0f;
                maxPercentage = 1.01f; // slightly above 1 so that a fraction of exactly 1 falls into the last range
            }

            // A label is highlighted when the validated fraction lies in its range, lower bound
            // included; with the default 0.7, only the third label is. The final fraction is used,
            // so the highlight stays fixed during the animation.
            if (validatedFraction >= lowerPercentage && validatedFraction < maxPercentage) {
                labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorInstructorValidated));
                labelPaint.setAlpha(255);
                labelPaint.setTypeface(lightBoldTypeface);
            } else {
                labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
                labelPaint.setAlpha(80);
                labelPaint.setTypeface(lightTypeface);
            }
            // Labels start at the left edge of the strip reserved on the right.
            final float rectStartX = getWidth() - labelsOffset;
            final float rectStartY = (1.0f - labelPercentage) * availableHeight + barTopOffset;

            String text = labels.get(i);

            // Only the first newline splits the label: the first line's baseline sits on the range
            // midpoint and the rest sits lower by the average of the two line heights.
            if (text.contains("\n")) {
                // split the text into lines
                int newLineIndex = text.indexOf("\n");
                labelPaint.getTextBounds(text, 0, newLineIndex, textBounds);
                final float firstLineHeight = textBounds.height();
                labelPaint.getTextBounds(text, newLineIndex + 1, text.length(), textBounds);
                final float textHeight = firstLineHeight + textBounds.height();
                canvas.drawText(labels.get(i), 0, newLineIndex, rectStartX, rectStartY, labelPaint);//1st part
                canvas.drawText(labels.get(i), newLineIndex + 1, labels.get(i).length(), rectStartX, rectStartY + (textHeight / 2), labelPaint);
            } else {
                // A single line is lowered by half its height so that it centres on the range
                // midpoint.
                labelPaint.getTextBounds(text, 0, text.length(), textBounds);
                final float halfTextHeight = textBounds.height() / 2.0f;
                canvas.drawText(labels.get(i), rectStartX, rectStartY + halfTextHeight, labelPaint);
            }
            lowerPercentage = maxPercentage;
        }

        // Bar texts are drawn last so they stay on top of the bars and the highlight; each call
        // also sets valueTextPaint's colour for its own bar.
        drawLabel(canvas, pendingLabel, pendingText, textSize, barWidth, availableHeight, pendingTargetHeight, pendingStartX, pendingBarTop);
        drawLabel(canvas, selfTestedLabel, selfTestedText, textSize, barWidth, availableHeight, selfTestedTargetHeight, selfTestedStartX, selfTestedBarTop);
        drawLabel(canvas, validatedLabel, validatedText, textSize, barWidth, availableHeight, validatedTargetHeight, validatedStartX, validatedBarTop);
    }

    @Override
    protected void onLayout(boolean changed,
                            int left,
                            int top,
                            int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Forces the gradient to be rebuilt from the new bar positions on the next draw.
        backgroundShader = null;
    }

    public void setAnimationProgress(float progress) {
        // Counts are scaled and rounded up, so a count of 7 at progress 0.5 shows 4, and any
        // positive count shows at least 1 once progress is above 0. postInvalidate only schedules
        // the redraw and may be called off the UI thread.
        pendingProgress = pendingFraction * progress;
        selfTestedProgress = selfTestedFraction * progress;
        validatedProgress = validatedFraction * progress;

        pendingText = "" + (int) (Math.ceil(pendingCount * progress));
        selfTestedText = "" + (int) (Math.ceil(selfTestedCount * progress));
        validatedText = "" + (int) (Math.ceil(validatedCount * progress));

        postInvalidate();
    }

    /**
     * The counts that the bars' texts show, scaled by setAnimationProgress.
     */
    public void setCounts(int pendingCount, int selfTestedCount, int validatedCount) {
        // No redraw is requested here; the texts change only at the next setAnimationProgress
        // call.
        this.pendingCount = pendingCount;
        this.selfTestedCount = selfTestedCount;
        this.validatedCount = validatedCount;
    }

    /**
     * A null listener is allowed; taps are then ignored.
     */
    public void setTheoryOverviewPageListener(TheoryOverviewPageListener listener) {
        pageListener = listener;
    }

}

/*
 * Draws a two-bar chart of wrong and correct answers against a dashed pass line, with a count
 * label over each bar and two caption lines. setResults turns the counts into fractions of the
 * total and builds the captions. It then starts a one-second animation, and the animator calls
 * setAnimationProgress, which scales the bars and labels from 0 to their final values and asks for
 * a redraw. onDraw only reads these fields. onMeasure fixes the height to three quarters of the
 * width, and all drawing sizes are derived from that.
 */
package com.wellelio.mittkorkort.practiceresults;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.wellelio.mittkorkort.R;

import app.util.DensityUtils;

import android.view.animation.DecelerateInterpolator;

public class ResultsGraphView extends View {

    private float correctFraction;
    private float wrongFraction;
    private Paint correctPaint;
    private Paint wrongPaint;
    private Paint baselinePaint;
    private Paint passBandPaint;
    private Paint dashedLinePaint;
    /**
     * The share of all questions that must be correct to pass. It places both the dashed line and
     * the pass caption.
     */
    private float passFraction;
    private Path linePath;
    private Paint labelPaint;
    private Paint textPaint;
    private String wrongLabel;
    private String correctLabel;
    /**
     * Bar heights as fractions of graphMaxHeight. The animation moves them from 0 up to the answer
     * fractions.
     */
    private float correctBarScale;
    private float wrongBarScale;
    private int correctCount;
    private int wrongCount;
    private String perfectText;
    private String passText;

    public ResultsGraphView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaints();
    }

    private void startAnimation() {
        // ObjectAnimator finds setAnimationProgress by this property name, so renaming that method
        // stops the animation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "animationProgress", 0.0f, 1.0f);
        animator.setDuration(1000);
        // With the decelerate curve the bars grow fast at first and slow down near their final
        // height.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    private void initPaints() {
        // These fractions are replaced by setResults. The bars stay flat until the animation sets
        // their scales, which start at 0.
        wrongFraction = 0.4f; // 40%
        correctFraction = 0.7f;
        passFraction = 0.74285716f;

        correctPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        correctPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAnswerCorrect));

        wrongPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wrongPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAnswerWrong));

        baselinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        baselinePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorHLineGraphs));

        passBandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        passBandPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorHLineGraphs));
        // The band and the dashed line share the baseline colour at reduced alpha, 80 of 255.
        passBandPaint.setAlpha(80);

        dashedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashedLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorHLineGraphs));
        dashedLinePaint.setAlpha(80);
        dashedLinePaint.setStyle(Paint.Style.STROKE);
        float spaceInBetween = DensityUtils.dpToPx(getContext(), 4);
        float dashLength = DensityUtils.dpToPx(getContext(), 6);
        // The dash pattern is 6 dp drawn, then 4 dp blank, with no starting offset.
        dashedLinePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, spaceInBetween}, 0));
        dashedLinePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));


        linePath = new Path();

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textPaint.setAlpha(80);
    }

    public void setResults(int wrongCountIn, int correctCountIn) {

        int questionCount = wrongCountIn+correctCountIn;

        // Example: 3 wrong and 7 correct give fractions 0.3 and 0.7.
        wrongFraction = (float)wrongCountIn / questionCount;
        correctFraction = (float)correctCountIn / questionCount;

        correctLabel = ""+correctCountIn;
        wrongLabel = ""+wrongCountIn;

        correctCount = correctCountIn;
        wrongCount = wrongCountIn;

        perfectText = String.format(getContext().getString(R.string.n_is_perfect), questionCount);
        // The needed score rounds up: 10 questions give ceil(7.4285716) = 8 to pass.
        passText = String.format(getContext().getString(R.string.n_to_pass), (int) Math.ceil(questionCount * passFraction));

        startAnimation();
        // The animation starts first, then postInvalidate schedules a redraw with the values as
        // they stand.
        postInvalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All sizes follow the width: a 400 px wide view is 300 px high, with 18 px text and 21.6
        // px line spacing.
        float textSize = getWidth()*0.045f;

        labelPaint.setTextSize(textSize);
        textPaint.setTextSize(textSize);

        float textLineSpacing = textSize*1.2f;

        float centerX = getWidth()/2;
        float barGap = DensityUtils.dpToPx(getContext(), 16);
        float baselineHeight = DensityUtils.dpToPx(getContext(), 2);
        float textVerticalSpaceBetween = DensityUtils.dpToPx(getContext(), 2);
        // A bar at scale 1 reaches y = textLineSpacing, where the band marks a perfect score. The
        // strip above it leaves room for the count label over a full bar.
        float graphMaxHeight = getHeight() - baselineHeight - textLineSpacing;
        float barSlotWidth = getWidth()/4;
        float cornerRadius = getWidth()*0.02f;

        float wrongBarHeight = graphMaxHeight * wrongBarScale;

        float correctBarHeight = graphMaxHeight * correctBarScale;

        // Bars sit either side of the center with a barGap gap between them, each
        // barSlotWidth wide.
        float wrongBarLeft = centerX-(barGap/2) - barSlotWidth;
        float correctBarLeft = centerX+(barGap/2);

        // Tops are measured up from the bottom edge, above the baseline.
        float wrongBarTop = getHeight() - wrongBarHeight - baselineHeight;
        float correctBarTop = getHeight() - correctBarHeight - baselineHeight;

        // base line
        canvas.drawRect(0, getHeight()-baselineHeight, getWidth(), getHeight(), baselinePaint);

        // pass band
        canvas.drawRect(0, textLineSpacing, getWidth(), textLineSpacing + textVerticalSpaceBetween, passBandPaint);

        // pass line
        linePath.reset();
        // The line sits where a bar of scale passFraction ends: height - baseline - graphMaxHeight
        // * passFraction equals textLineSpacing + graphMaxHeight * (1 - passFraction).
        linePath.moveTo(0, textLineSpacing + graphMaxHeight * (1f - passFraction));
        linePath.lineTo(getWidth(), textLineSpacing + graphMaxHeight * (1f - passFraction));
        canvas.drawPath(linePath, dashedLinePaint);


        // wrong bar
        canvas.drawRect(wrongBarLeft, wrongBarTop+wrongBarHeight/2, wrongBarLeft+barSlotWidth, getHeight() - baselineHeight, wrongPaint);
        // The plain rectangle over the lower half squares off the bottom corners, so with this
        // rounded rectangle only the top corners look round. The correct bar is drawn the same
        // way.
        canvas.drawRoundRect(wrongBarLeft, wrongBarTop, wrongBarLeft + barSlotWidth, getHeight() - baselineHeight, cornerRadius, cornerRadius, wrongPaint);

        // correct bar
        canvas.drawRect(correctBarLeft, correctBarTop+correctBarHeight/2, correctBarLeft+barSlotWidth, getHeight() - baselineHeight, correctPaint);
        canvas.drawRoundRect(correctBarLeft, correctBarTop, correctBarLeft + barSlotWidth, getHeight() - baselineHeight, cornerRadius, cornerRadius, correctPaint);

        float wrongTextWidth = labelPaint.measureText(wrongLabel);
        // The label is centred over the bar and lifted a fifth of the text size above its top, so
        // it rises with the bar during the animation.
        canvas.drawText(wrongLabel, (wrongBarLeft + (barSlotWidth/2)) - (wrongTextWidth/2) , wrongBarTop - 0.2f*textSize, labelPaint);

        float correctTextWidth = labelPaint.measureText(correctLabel);
        canvas.drawText(correctLabel, (correctBarLeft + (barSlotWidth/2)) - (correctTextWidth/2) , correctBarTop - 0.2f*textSize, labelPaint);

        float textPadding = DensityUtils.dpToPx(getContext(), 8);
        // The perfect caption sits one text size below the top band, and the pass caption hangs
        // one text size below the dashed line.
        canvas.drawText(perfectText, textPadding, textVerticalSpaceBetween + textLineSpacing + textSize, textPaint);
        canvas.drawText(passText, textPadding, textLineSpacing + graphMaxHeight * (1f - passFraction) + textSize, textPaint);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // height is always 3/4 of the width
        int h = (int) ((w*3f)/4f);
        // Both sizes are forced EXACTLY, so the parent's height request plays no part: width 400
        // gives 300.
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    public void setAnimationProgress(float progress) {
        wrongBarScale = wrongFraction * progress;
        correctBarScale = correctFraction * progress;

        // The labels count up with the bars, rounding up: 7 correct at progress 0.5 shows
        // ceil(3.5) = 4. Any nonzero count shows at least 1 once progress is above 0.
        correctLabel = "" + (int) Math.ceil(correctCount * progress);
        wrongLabel = "" + (int) Math.ceil(wrongCount * progress);
        postInvalidate();
    }
}

/*
 * Draws a three-bar chart of not learned, learned and mastered counts, with a column of messages
 * on the right. setCounts turns the counts into shares of their sum and starts a one-second
 * animator that calls setAnimationProgress on each frame. Each of those calls scales the bar
 * heights and count texts up from zero and asks for a redraw. onDraw lays out the bars, the dashed
 * guide lines at the threshold shares and the message column, and highlights the message whose
 * band holds the mastered share. It also stores the bar rectangles that the touch listener later
 * hit-tests to notify the page listener.
 */
package com.wellelio.mittkorkort.theory;

import android.animation.ObjectAnimator;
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

import listeners.TheoryOverviewPageListener;

import app.util.DensityUtils;

import java.util.ArrayList;

import android.view.animation.DecelerateInterpolator;

public class PracticeAnswersGraph extends View {

  private static final String TAG = PracticeAnswersGraph.class.getSimpleName();

  private Paint guidePaint;
  private Paint learnedPaint;
  private Paint masteredPaint;
  private Paint notLearnedPaint;
  private Paint labelPaint;
  private Paint valuePaint;
  private Paint backgroundPaint;
  private Paint gridPaint;
  private Paint axisPaint;

  // Share of the total count for the not learned bar
  private float notLearnedRatio;


  // Share of the total count for the learned bar
  private float learnedRatio;

  // Share of the total count for the mastered bar
  private float masteredRatio;

  // Animated bar heights as fractions of the graph height
  private float notLearnedHeight;
  private float learnedHeight;
  private float masteredHeight;
  /**
   * Raw counts are kept so setAnimationProgress can count each label up from zero.
   */
  private int notLearnedCount;
  private int learnedCount;
  private int masteredCount;

  /**
   * Rebuilt on every draw and then raised by two value-text sizes, so the touch listener tests the
   * bar together with the count and caption above it; before the first draw they are empty and no
   * tap matches.
   */
  private RectF notLearnedRect;
  private RectF learnedRect;
  private RectF masteredRect;

  // Full block in background of mastered
  private RectF fullBarRect;

  /**
   * Count strings drawn at the bars; setAnimationProgress rewrites them on every frame.
   */
  private String notLearnedText;
  private String learnedText;
  private String masteredText;

  /**
   * Bar captions from string resources; all three are sized together in computeValueTextSize.
   */
  private String pendingLabel;
  private String learnedLabel;
  private String masteredLabel;

  /**
   * Built on the first draw after layout because it depends on bar positions; onLayout clears it.
   */
  private Shader backgroundShader;

  /**
   * Messages and thresholds pair by index: each threshold closes the band of the message with the
   * same index, and the last message, which has no threshold, takes the band up to 1.
   */
  private ArrayList<String> messages;
  private ArrayList<Float> thresholds;
  /**
   * Reused in onDraw so no new objects are made each frame.
   */
  private Rect textBounds = new Rect();
  private RectF tempRect = new RectF();

  private TheoryOverviewPageListener overviewPageListener;
  private Path gridPath;

  public PracticeAnswersGraph(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  /**
   * ObjectAnimator finds setAnimationProgress from the property name animationProgress and calls
   * it with values rising from 0 to 1 over one second, fast at first and slowing at the end.
   */
  private void startAnimation() {
    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 1f);
    animator.setDuration(1000);
    animator.setInterpolator(new DecelerateInterpolator());

    animator.start();
  }

  /**
   * Binary search between sizes 1 and 100 for the size at which text just fits maxWidth; the range
   * halves until it is 0.1 wide, about ten steps, and the last midpoint tried is returned. That
   * size is left set on paint, so callers set the size they draw with afterwards.
   */
  private float fitTextSize(String text, Paint paint, float maxWidth) {
    float low = 1f;
    float high = 100f;
    float mid = 1f;
    final float precision = 0.1f;

    while ((high > low) && ((high - low) > precision)) {
      mid = (high + low) / 2.0f;
      paint.setTextSize(mid);

      if (paint.measureText(text) > maxWidth) {
        high = mid;
      } else {
        low = mid;
      }
    }

    return mid;
  }

  /**
   * Takes the smallest fitted size across the three captions so all three share one size that fits
   * the bar width less 2dp on each side; the count strings are not measured.
   */
  private float computeValueTextSize(float maxWidth) {
    // Subtract some padding !
    maxWidth -= 2 * DensityUtils.dpToPx(getContext(), 2);

    return Math.min(Math.min(Math.min(100.0f, fitTextSize(pendingLabel, valuePaint, maxWidth)), fitTextSize(learnedLabel, valuePaint, maxWidth)), fitTextSize(masteredLabel, valuePaint, maxWidth));
  }

  /**
   * Widest single line over all messages at labelPaint's current size, splitting on every newline;
   * onDraw uses it to reserve the right-hand column.
   */
  private float getMaxPracticeTextWidth() {
    float maxWidth = 0.0f;
    for (String s : messages) {
      float width = 0.0f;
      if (s.contains("\n")) {
        String[] lines = s.split("\n");
        width = 0;
        for (String line : lines) {
          float w = labelPaint.measureText(line);
          if (w > width) {
            width = w;
          }
        }
      } else {
        width = labelPaint.measureText(s);
      }
      if (width > maxWidth) {
        maxWidth = width;
      }
    }
    return maxWidth;
  }

  private void initPaints() {
    // Starting shares, replaced by setCounts.
    notLearnedRatio = 0.2f;
    learnedRatio = 0.5f;
    masteredRatio = 0.7f;

    notLearnedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    notLearnedPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorNotLearned));

    learnedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    learnedPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorLearned));

    masteredPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    masteredPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorMastered));

    axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    axisPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorHLineGraphs));

    guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    guidePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorHLineGraphs));
    guidePaint.setAlpha(80);

    valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    valuePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
    valuePaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

    labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
    labelPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    labelPaint.setAlpha(80);

    gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorHLineGraphs));
    gridPaint.setAlpha(80);
    gridPaint.setStyle(Paint.Style.STROKE);
    // Dashes 6dp long with 4dp gaps, 1dp thick, for the threshold guide lines.
    float dashGap = DensityUtils.dpToPx(getContext(), 4);
    float dashWidth = DensityUtils.dpToPx(getContext(), 6);

    gridPaint.setPathEffect(new DashPathEffect(new float[] {dashWidth, dashGap}, 0));
    gridPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1));

    // Without a background color no gradient is drawn behind the bars.
    if (getBackground() != null) {
      backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      backgroundPaint.setColor(((ColorDrawable) getBackground()).getColor());
      backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    } else {
      backgroundPaint = null;
    }

    gridPath = new Path();

    messages = new ArrayList<>();
    thresholds = new ArrayList<>();

    // Thresholds 0.5, 0.7 and 0.9 split the mastered share into four bands, one per message, so
    // there is one threshold fewer than messages.
    messages.add(getContext().getString(R.string.theoryPasGraphMessage_2_1));
    thresholds.add(0.5f);

    messages.add(getContext().getString(R.string.theoryPasGraphMessage_2_2));
    thresholds.add(0.7f);

    messages.add(getContext().getString(R.string.theoryPasGraphMessage_2_3));
    thresholds.add(0.9f);

    messages.add(getContext().getString(R.string.theoryPasGraphMessage_2_4));

    pendingLabel = getContext().getString(R.string.Pending);
    learnedLabel = getContext().getString(R.string.Learned);
    masteredLabel = getContext().getString(R.string.Mastered);

    notLearnedRect = new RectF();
    learnedRect = new RectF();
    masteredRect = new RectF();

    fullBarRect = new RectF();

    // Acts only on ACTION_UP and returns true, so the view takes every touch sequence. The
    // rectangles are tested in the order not learned, learned, mastered, and the first hit calls
    // its listener method if a listener is set.
    setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          final float x = event.getX();
          final float y = event.getY();

          if (notLearnedRect.contains(x, y)) {
            if (overviewPageListener != null) {
              overviewPageListener.onNotLearnedSelected();
            }
          } else if (learnedRect.contains(x, y)) {
            if (overviewPageListener != null) {
              overviewPageListener.onLearnedSelected();
            }
          } else if (masteredRect.contains(x, y)) {
            if (overviewPageListener != null) {
              overviewPageListener.onMasteredSelected();
            }
          }
        }
        return true;
      }
    });
  }

  /**
   * Each count becomes its share of the sum, e.g. 10, 30 and 60 give 0.1, 0.3 and 0.6, so the
   * shares add to 1. The animation then restarts from zero and replaces the count texts frame by
   * frame.
   */
  public void setCounts(int notLearnedCount, int learnedCount, int masteredCount) {
    float total = (notLearnedCount + learnedCount + masteredCount);

    this.notLearnedRatio = notLearnedCount / total;
    this.learnedRatio = learnedCount / total;
    this.masteredRatio = masteredCount / total;

    this.notLearnedText = "" + notLearnedCount;
    this.learnedText = "" + learnedCount;
    this.masteredText = "" + masteredCount;
    this.notLearnedCount = notLearnedCount;
    this.learnedCount = learnedCount;
    this.masteredCount = masteredCount;

    startAnimation();

    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Width kept free on the right for the message column, plus a 12dp gap, measured at the
    // labels' drawn size.
    labelPaint.setTextSize(getWidth() * 0.042f);
    float textWidth = getMaxPracticeTextWidth() + DensityUtils.dpToPx(getContext(), 12);

    // Example: width 1000 and textWidth 200 leave an 800px graph area centred at 400. Each bar is
    // 200 wide and each gap 50, giving bar lefts 50, 300 and 550 and a 50px margin at both ends.
    final float graphCenterX = (getWidth() - textWidth) / 2.0f;
    float bottom = DensityUtils.dpToPx(getContext(), 2);
    DensityUtils.dpToPx(getContext(), 2.0f);
    final float graphStartY = 0f;
    // Bar height available above the 2dp axis strip at the bottom.
    float h = (getHeight() - bottom) - graphStartY;
    float w = (getWidth() - textWidth) / 4.0f;

    float sp = (getWidth() - textWidth - 3 * w) / 4.0f;
    float cr = getWidth() * 0.02f;

    // Animated heights size the bars, while the target heights from the final shares decide where
    // the text goes further down.
    float notLearnedH = notLearnedHeight * h;
    float learnedH = learnedHeight * h;
    float masteredH = masteredHeight * h;

    float notLearnedTargetH = notLearnedRatio * h;
    float learnedTargetH = learnedRatio * h;
    float masteredTargetH = masteredRatio * h;

    float achse = 0.0f;

    // The middle bar is centred on graphCenterX. The left bar sits one width plus one gap before
    // it, and the right bar one gap after it.
    float left = ((graphCenterX - (w / 2.0f)) - w) - sp;
    float middle = graphCenterX - (w / 2.0f);
    float right = (graphCenterX + (w / 2.0f)) + sp;

    float notLearnedTop = (getHeight() - notLearnedH) - bottom;

    float learnedTop = (getHeight() - learnedH) - bottom;
    float masteredTop = (getHeight() - masteredH) - bottom;

    float textSizeValue = computeValueTextSize(w);
    float textSizePractice = getWidth() * 0.042f;

    valuePaint.setTextSize(textSizeValue);
    labelPaint.setTextSize(textSizePractice);

    gridPath.reset();

    // One dashed line per threshold, at the height a bar of that share reaches; with h 400 the 0.5
    // line is at y 200 and the 0.9 line at y 40.
    for (int i = 0; i < thresholds.size(); i++) {
      float height = h * (1.0f - thresholds.get(i));
      gridPath.moveTo(achse, achse + height);
      gridPath.lineTo(getWidth(), achse + height);
    }
    canvas.drawPath(gridPath, gridPaint);

    // The rectangle runs from the left edge to the mastered bar, shading from the background color
    // at middle to transparent at right. Clamping keeps it solid further left, so it covers the
    // guide lines there and fades them in between.
    if (backgroundPaint != null) {
      if (backgroundShader == null) {
        backgroundShader = new LinearGradient(middle, 0f, right, 0f, backgroundPaint.getColor(), Color.TRANSPARENT, Shader.TileMode.CLAMP);
      }
      backgroundPaint.setShader(backgroundShader);
      canvas.drawRect(0, 0, right, getHeight(), backgroundPaint);
    }

    // Full-height column behind the mastered bar, marking a share of 1.
    fullBarRect.set(right, 0f, (right) + w, getHeight() - bottom);

    // Solid baseline across the full width in the bottom 2dp.
    canvas.drawRect(0, getHeight() - bottom, getWidth(), getHeight(), axisPaint);

    notLearnedRect.set(left, notLearnedTop, (left) + w, getHeight() - bottom);
    learnedRect.set(middle, learnedTop, (middle) + w, getHeight() - bottom);
    masteredRect.set(right, masteredTop, (right) + w, getHeight() - bottom);

    // A plain rectangle over the lower half hides the rounded bottom corners, so only the top
    // corners look rounded.
    tempRect.set(notLearnedRect);
    tempRect.top += tempRect.height() / 2f;
    canvas.drawRect(tempRect, notLearnedPaint);
    canvas.drawRoundRect(notLearnedRect, cr, cr, notLearnedPaint);

    tempRect.set(learnedRect);
    tempRect.top += tempRect.height() / 2f;
    canvas.drawRect(tempRect, learnedPaint);
    canvas.drawRoundRect(learnedRect, cr, cr, learnedPaint);

    // Alpha is reset each frame because drawing the full column below leaves the paint at 64.
    masteredPaint.setAlpha(255);

    tempRect.set(masteredRect);
    tempRect.top += tempRect.height() / 2f;
    canvas.drawRect(tempRect, masteredPaint);
    canvas.drawRoundRect(masteredRect, cr, cr, masteredPaint);

    masteredPaint.setAlpha(64);

    // Moving the bottom down by the corner radius puts the column's lower rounding below the
    // baseline.
    fullBarRect.bottom += cr;
    canvas.drawRoundRect(fullBarRect, cr, cr, masteredPaint);


    // Taps on the count and caption above a bar now count as taps on that bar.
    notLearnedRect.top -= textSizeValue * 2.0f;
    learnedRect.top -= textSizeValue * 2.0f;
    masteredRect.top -= textSizeValue * 2.0f;

    float t = 0.0f;
    float bot = 0.0f;
    float lower = 0.0f;

    // Each message owns a band [lower, upper) of the mastered share and sits at the height of the
    // band's midpoint t. The last band ends at 1.01 so a share of exactly 1 still falls in it.
    // Example: bands 0–0.5, 0.5–0.7, 0.7–0.9 and 0.9–1 put messages at t 0.25, 0.6, 0.8 and 0.95,
    // and a share of 0.75 highlights the third.
    for (int i = 0; i < messages.size(); i++) {
      float upper;
      if (i < thresholds.size()) {
        t = (bot + thresholds.get(i)) / 2.0f;
        bot = thresholds.get(i);
        upper = thresholds.get(i);
      } else {
        t = (bot + 1.0f) / 2.0f;
        bot = 1.0f;
        upper = 1.01f;
      }
      // Highlight the message whose range contains the mastered share
      if (masteredRatio >= lower && masteredRatio < upper) {
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorMastered));
        labelPaint.setAlpha(255);
      } else {
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
        labelPaint.setAlpha(80);
      }
      // Messages start where the graph area ends.
      float xPos = getWidth() - textWidth;
      float yPos = (h * (1.0f - t)) + graphStartY;
      String s = messages.get(i);

      // Only the first newline splits the text; the second line is drawn half the two lines'
      // combined height below the first.
      if (s.contains("\n")) {
        int newLine = s.indexOf("\n");

        labelPaint.getTextBounds(s, 0, newLine, textBounds);
        float h1 = textBounds.height();
        labelPaint.getTextBounds(s, newLine + 1, s.length(), textBounds);
        float h2 = textBounds.height();
        float height = h1 + h2;
        canvas.drawText(messages.get(i), 0, newLine, xPos, yPos, labelPaint);
        canvas.drawText(messages.get(i), newLine + 1, s.length(), xPos, yPos + height / 2, labelPaint);
      } else {
        // A one-line message is moved down by half its height so it is centred on the band's y.
        labelPaint.getTextBounds(s, 0, s.length(), textBounds);
        canvas.drawText(messages.get(i), xPos, yPos + textBounds.height() / 2.0f, labelPaint);
      }
      lower = upper;
    }

    // The count sits 0.2 text sizes above a bar top and its caption 1.2 above, so 2.2 text sizes
    // covers both.
    float textFactor = 2.2f;

    float textW = valuePaint.measureText(notLearnedText);

    // Text goes above the bar when there is room, else inside it
    float textOffset = 0.0F;
    // The count goes above the bar when the final bar height leaves more than 2.2 text sizes of
    // room. Otherwise it moves down inside the bar and is drawn in white. The
    // check uses the final ratio, not the animated height, so the placement stays fixed during the
    // animation.
    if (h - notLearnedTargetH > textFactor * textSizeValue) {
      textOffset = 0;
    } else {
      textOffset =  textFactor * textSizeValue;
    }

    // Inside the bar the not learned count turns white; above it, it stays dark.
    valuePaint.setColor(h - notLearnedTargetH > textFactor * textSizeValue ? ContextCompat.getColor(getContext(), R.color.colorTextDark) : Color.WHITE);

    canvas.drawText(notLearnedText, left + w / 2.0f - textW / 2.0F, notLearnedTop - 0.2f * textSizeValue + textOffset, valuePaint);

    textW = valuePaint.measureText(pendingLabel);
    canvas.drawText(pendingLabel, left + w / 2.0f - textW / 2.0F, notLearnedTop - 1.2f * textSizeValue + textOffset, valuePaint);

    textW = valuePaint.measureText(learnedText);

    if (h - learnedTargetH > textFactor * textSizeValue) {
      textOffset = 0.0f;
    } else {
      textOffset =  textFactor * textSizeValue;
    }

    // The learned count and caption are drawn dark in both placements.
    valuePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
    canvas.drawText(learnedText, middle + w / 2.0f - textW / 2.0F, learnedTop - 0.2f * textSizeValue + textOffset, valuePaint);
    textW = valuePaint.measureText(learnedLabel);
    canvas.drawText(learnedLabel, middle + w / 2.0f - textW / 2.0F, learnedTop - 1.2f * textSizeValue + textOffset, valuePaint);

    textW = valuePaint.measureText(masteredText);

    // Example: h 400 and text size 20 give a limit of 44px; a mastered share of 0.95 targets 380px
    // and leaves 20px, so both texts move down 44px into the bar.
    if (h - masteredTargetH > textFactor * textSizeValue) {
      textOffset = 0;
    } else {
      textOffset =  textFactor * textSizeValue;
    }
    valuePaint.setColor((h - masteredTargetH > textFactor * textSizeValue ? ContextCompat.getColor(getContext(), R.color.colorTextDark) : Color.WHITE));
    canvas.drawText(masteredText, right + w / 2.0f - textW / 2.0F, masteredTop - 0.2f * textSizeValue + textOffset, valuePaint);

    textW = valuePaint.measureText(masteredLabel);
    canvas.drawText(masteredLabel, right + w / 2.0f - textW / 2.0F, masteredTop - 1.2f * textSizeValue + textOffset, valuePaint);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Bar positions depend on size, so the gradient is rebuilt on the next draw.
    backgroundShader = null;
  }

  /**
   * Example: at value 0.5 a count of 60 shows 30. Rounding up means a count of 3 already shows 1
   * at value 0.1, and each count reaches its full value at 1.
   */
  public void setAnimationProgress(float value) {
    this.notLearnedHeight = notLearnedRatio * value;
    this.learnedHeight = learnedRatio * value;
    this.masteredHeight = masteredRatio * value;

    this.notLearnedText = "" + ((int) Math.ceil(notLearnedCount * value));
    this.learnedText = "" + ((int) Math.ceil(learnedCount * value));
    this.masteredText = "" + ((int) Math.ceil(masteredCount * value));

    postInvalidate();
  }

  /**
   * Receives taps on the bars; while it is null, taps do nothing.
   */
  public void setTheoryOverviewPageListener(TheoryOverviewPageListener listener) {
    this.overviewPageListener = listener;
  }

}

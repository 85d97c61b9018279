/*
 * Draws one square results cell. setQuestion picks the fill and text colours from the question's
 * state and requests a redraw, onMeasure forces the height to equal the width, and onDraw scales
 * the rounded square and the number to that width.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.practice.QuestionData;

/**
 * One cell of the results grid: the question's number on a square marked correct (green), wrong
 * (red) or unanswered (grey).
 */
public class QuestionResultView extends View {
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String numberText = "";

    public QuestionResultView(Context context) {
        super(context);
        numberPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setQuestion(int number, QuestionData question) {
        numberText = "" + number;
        int color = R.color.colorNotLearned;
        int textColor = R.color.colorTextDark;
        // Order matters: a correct answer wins, a non-null answer that is not unanswered counts as
        // wrong, and everything else, including a null mAnswer, stays grey with dark text.
        if (question.isAnswerCorrect()) {
            color = R.color.colorAnswerCorrect;
            textColor = R.color.colorTextWhite;
        } else if (question.mAnswer != null && !question.isUnAnswered()) {
            color = R.color.colorAnswerWrong;
            textColor = R.color.colorTextWhite;
        }
        cellPaint.setColor(ContextCompat.getColor(getContext(), color));
        numberPaint.setColor(ContextCompat.getColor(getContext(), textColor));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // square cells, as wide as the grid's column
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 100-pixel cell the inset is 5, so the square runs from 5 to 95, with corner radius
        // 10 and text size 40. The sizes are set here because the width is known only after
        // layout.
        float inset = getWidth() * 0.05f;
        float radius = getWidth() * 0.1f;
        canvas.drawRoundRect(inset, inset, getWidth() - inset, getHeight() - inset, radius, radius, cellPaint);
        numberPaint.setTextSize(getWidth() * 0.4f);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // to centre the digits. With ascent -30 and descent 8 in a 100-pixel cell, y is 50 + 11 =
        // 61.
        canvas.drawText(numberText, getWidth() / 2f, getHeight() / 2f - (numberPaint.descent() + numberPaint.ascent()) / 2f, numberPaint);
    }
}

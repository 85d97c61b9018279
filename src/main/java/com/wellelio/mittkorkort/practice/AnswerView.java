/*
 * One answer row of a practice question: a letter badge, the answer text and a hidden
 * "learned"/"mastered" badge. The public setters switch the row between neutral, selected, correct
 * and wrong colours, either at once or through 250 ms colour animations that run a callback when
 * they finish. An animated correct answer with a positive learned count also runs animateLearned.
 * It fades the badge in, pops its icons and text in turn, recolours the letter, then slides the
 * badge left. Every constructor calls initViews first, because every method uses the child views
 * it looks up.
 */
package com.wellelio.mittkorkort.practice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellelio.mittkorkort.R;

import app.util.DensityUtils;

public class AnswerView extends RelativeLayout {
    private LinearLayout answerLayout;
    private TextView answerLetter;
    private TextView answerText;
    private LinearLayout learnedLayout;
    private ImageView learnedImage1;
    private ImageView learnedImage2;
    private TextView learnedText;

    /**
     * Only stored and returned in this class, so callers can tell which answer a view stands for.
     */
    private QuestionData.QuestionEnum questionEnum;

    /**
     * Starts three 250 ms ArgbEvaluator animations together: the text colour of both the answer
     * text and the letter, the row background, and the letter background. Only the text-colour
     * animator has the listener. Because all three last the same time, onComplete runs when the
     * whole colour change is done.
     */
    private void animateColors(int textColorStart, int textColorEnd, int answerLayoutColorStart,
                               int answerLayoutColorEnd, int answerLetterColorStart,
                               int answerLetterColorEnd, final Runnable onComplete) {
        ValueAnimator textColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), textColorStart, textColorEnd);
        textColorAnimation.setDuration(250); // milliseconds

        textColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                answerText.setTextColor((int) animator.getAnimatedValue());
                answerLetter.setTextColor((int) animator.getAnimatedValue());
            }
        });

        ValueAnimator backgroundColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), answerLayoutColorStart, answerLayoutColorEnd);
        backgroundColorAnimation.setDuration(250); // milliseconds

        backgroundColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                answerLayout.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        ValueAnimator answerLetterColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), answerLetterColorStart, answerLetterColorEnd);
        answerLetterColorAnimation.setDuration(250); // milliseconds

        answerLetterColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                answerLetter.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        // onComplete also runs on cancel, so a caller waiting on the callback still goes on if the
        // animation is cut short.
        textColorAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (onComplete != null) {
                    onComplete.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (onComplete != null) {
                    onComplete.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        textColorAnimation.start();
        backgroundColorAnimation.start();
        answerLetterColorAnimation.start();
    }

    private void animateLearned(int learnedCount) {
        // A count of 1 gives the "learned" badge; 2 or more gives "mastered", with a second icon.
        // For example, learnedCount 2 takes the mastered branch.
        boolean isMastered = learnedCount > 1;

        // Every piece is reset to transparent and the badge is moved back to x = 0. This way a
        // repeated call starts from a hidden, unslid badge even after an earlier slide.
        learnedImage1.setAlpha(0);
        learnedImage2.setAlpha(0);
        learnedText.setAlpha(0);
        learnedLayout.setAlpha(0);
        learnedLayout.setX(0);

        if (isMastered) {
            learnedImage2.setVisibility(VISIBLE);
            learnedLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorMastered));

            int textColor = ContextCompat.getColor(getContext(), R.color.colorTextWhite);

            // MULTIPLY tints the icons with the text colour. initViews mutated these drawables, so
            // the filter changes only these two views and not other users of the same drawable
            // resource.
            learnedImage1.getDrawable().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            learnedImage2.getDrawable().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);

            learnedText.setTextColor(textColor);
            learnedText.setText(R.string.Mastered_);
        } else {
            // The second icon is hidden here but still tinted below, so both icons always match
            // the text colour.
            learnedImage2.setVisibility(GONE);
            learnedLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLearned));

            int textColor = ContextCompat.getColor(getContext(), R.color.colorTextDark);

            learnedImage1.getDrawable().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            learnedImage2.getDrawable().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);

            learnedText.setTextColor(textColor);
            learnedText.setText(R.string.Learned_);
        }

        // The badge slides to x = -width + margin, leaving margin pixels on screen. Example: width
        // 300 px and margin 16 px end at x = -284. The width is measured now, for the text and
        // icons just set, since no layout pass has run since.
        float margin = DensityUtils.dpToPx(getContext(), 8);
        learnedLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        final ValueAnimator layoutXAnimation = ValueAnimator.ofObject(new FloatEvaluator(), 0, -learnedLayout.getMeasuredWidth() + margin);
        layoutXAnimation.setDuration(250); // milliseconds
        // This delay counts from the slide's own start() call, which happens only when the pop set
        // ends.
        layoutXAnimation.setStartDelay(500); // milliseconds

        layoutXAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                learnedLayout.setX((float) animator.getAnimatedValue());
            }
        });

        // Create Animations for all Views
        final Animator learnedImage1Animation = createPopAnimator(learnedImage1);
        final Animator learnedImage2Animation = createPopAnimator(learnedImage2);
        final Animator learnedTextAnimation = createPopAnimator(learnedText);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the pops finish, the letter background takes the badge's colour, so the
                // letter matches the strip of badge still on screen after the slide.
                if (isMastered) {
                    answerLetter.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorMastered));
                } else {
                    answerLetter.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLearned));
                }

                layoutXAnimation.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Each pop lasts 250 ms. Text starts at 200 ms, the first icon at 400 and the second at
        // 500, so the set ends at 750 ms. Adding the 500 ms delay, the slide then runs from about
        // 1250 to 1500 ms.
        animatorSet.play(learnedTextAnimation).after(200);
        animatorSet.play(learnedImage1Animation).after(400);
        animatorSet.play(learnedImage2Animation).after(500);

        // The badge container fades in over the first 250 ms, at the same time as the pop set. The
        // children stay invisible until their own pops start.
        final ValueAnimator alphaAnimation = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
        alphaAnimation.setDuration(250); // milliseconds

        alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                learnedLayout.setAlpha((float) animator.getAnimatedValue());
            }
        });

        alphaAnimation.start();
        animatorSet.start();
    }

    /**
     * Builds a 250 ms pop for one view. It fades alpha from 0 to 1 while scaling both axes from
     * 0.3 to 1. The overshoot interpolator makes the view grow briefly past full size before it
     * settles. The caller starts and schedules the returned set.
     */
    private Animator createPopAnimator(final View view) {
        ValueAnimator alphaAnimation = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
        alphaAnimation.setDuration(250); // milliseconds

        alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setAlpha((float) animator.getAnimatedValue());
            }
        });

        ValueAnimator layoutScaleUp = ValueAnimator.ofObject(new FloatEvaluator(), 0.3, 1);
        layoutScaleUp.setDuration(250); // milliseconds
        layoutScaleUp.setInterpolator(new OvershootInterpolator());

        layoutScaleUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setScaleX((float) animator.getAnimatedValue());
                view.setScaleY((float) animator.getAnimatedValue());
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnimation).with(layoutScaleUp);

        return animatorSet;
    }

    private void initViews() {
        // The layout is inflated straight into this RelativeLayout (attach is true), so the
        // children below can be found on this view.
        LayoutInflater.from(getContext()).inflate(R.layout.answer_view_layout, this, true);

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        answerText = findViewById(R.id.textViewAnswerText);
        answerLetter = findViewById(R.id.textViewAnswerLetter);
        answerLayout = findViewById(R.id.linearLayoutAnswerLayout);
        learnedLayout = findViewById(R.id.linearLayoutLearnedLayout);
        learnedText = findViewById(R.id.textViewLearned);
        learnedImage1 = findViewById(R.id.imageViewLearned1);
        learnedImage2 = findViewById(R.id.imageViewLearned2);

        // Each icon gets its own drawable state, so the colour filters set in animateLearned do
        // not leak to other views that use the same drawable.
        learnedImage1.getDrawable().mutate();
        learnedImage2.getDrawable().mutate();
    }

    /**
     * Shows the correct colours at once, with no badge and no callback.
     */
    public void setCorrect() {
        setCorrect(false, null, 0);
    }

    /**
     * Hides the badge by alpha only and leaves its x where the last slide ended. animateLearned
     * resets x the next time it runs.
     */
    public void setNeutral() {
        answerLayout.setBackgroundColor(Color.TRANSPARENT);
        answerText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
        answerLetter.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
        answerLetter.setBackgroundColor(Color.TRANSPARENT);
        learnedLayout.setAlpha(0);
    }

    public void setSelected() {
        setSelected(false, null);
    }

    public void setWrong() {
        setWrong(false, null);
    }

    /**
     * When animated, the text colour starts from its current value. Both backgrounds always start
     * from transparent, whatever colours the row showed before. The badge appears only on this
     * animated path with learnedCount above 0; the instant path never shows it.
     */
    public void setCorrect(boolean animated, Runnable onComplete, int learnedCount) {
        if (animated) {
            animateColors(answerText.getCurrentTextColor(), ContextCompat.getColor(getContext(), R.color.colorTextDark),
                    Color.TRANSPARENT, ContextCompat.getColor(getContext(), R.color.colorAnswerCorrectLight),
                    Color.TRANSPARENT, ContextCompat.getColor(getContext(), R.color.colorAnswerCorrect), onComplete);

            if (learnedCount > 0) {
                animateLearned(learnedCount);
            }
        } else {
            answerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAnswerCorrectLight));
            answerText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
            answerLetter.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
            answerLetter.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAnswerCorrect));
        }
    }

    /**
     * Same two paths as setCorrect, with the selected colours and no badge.
     */
    public void setSelected(boolean animated, Runnable onComplete) {
        if (animated) {
            animateColors(answerText.getCurrentTextColor(), ContextCompat.getColor(getContext(), R.color.colorTextDark),
                    Color.TRANSPARENT, ContextCompat.getColor(getContext(), R.color.colorAnswerSelectedLight),
                    Color.TRANSPARENT, ContextCompat.getColor(getContext(), R.color.colorAnswerSelected), onComplete);
        } else {
            answerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAnswerSelectedLight));
            answerText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
            answerLetter.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
            answerLetter.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAnswerSelected));
        }
    }

    /**
     * Same two paths as setSelected, with the wrong-answer colours.
     */
    public void setWrong(boolean animated, Runnable onComplete) {
        if (animated) {
            animateColors(answerText.getCurrentTextColor(), ContextCompat.getColor(getContext(), R.color.colorTextDark),
                    Color.TRANSPARENT, ContextCompat.getColor(getContext(), R.color.colorAnswerWrongLight),
                    Color.TRANSPARENT, ContextCompat.getColor(getContext(), R.color.colorAnswerWrong), onComplete);
        } else {
            answerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAnswerWrongLight));
            answerText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
            answerLetter.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
            answerLetter.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAnswerWrong));
        }
    }

    public AnswerView(Context context) {
        super(context);

        initViews();
    }

    public AnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public AnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    public QuestionData.QuestionEnum getQuestionEnum() {
        return questionEnum;
    }

    public void setAnswerLetter(String answerLetter) {
        this.answerLetter.setText(answerLetter);
    }

    public void setAnswerText(String answerText) {
        this.answerText.setText(answerText);
    }

    public void setQuestionEnum(QuestionData.QuestionEnum questionEnum) {
        this.questionEnum = questionEnum;
    }
}

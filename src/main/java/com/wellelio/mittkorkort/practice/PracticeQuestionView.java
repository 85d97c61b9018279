/*
 * Shows one practice question (image, text, explanation and four answer rows) and turns a tap on a
 * row into an answer stored on the shared QuestionData. setQuestionData must come first, because
 * the click handlers and updateLayout read questionData. updateLayout redraws everything from that
 * data, binding rows A–D to mAnswersList entries 0–3. setAnswer records the choice and
 * showAnswerFeedback animates it, plays a sound if enabled and notifies the listener. It works in
 * one of two modes: a reveal mode where the first answer is final, or a selection mode where the
 * answer can be changed.
 */
package com.wellelio.mittkorkort.practice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.views.MovingImageView;

import prefs.AppPreferences;

import data.TheoryProgressStore;

public class PracticeQuestionView extends LinearLayout {
    /**
     * SHOW_CORRECT_AND_WRONG locks in the first answer and reveals right, wrong and the
     * explanation; SHOW_SELECTION_ONLY only marks the chosen row and lets the user pick again.
     */
    public enum QuestionBehaviour {
        SHOW_CORRECT_AND_WRONG,
        SHOW_SELECTION_ONLY
    }

    /**
     * Only matters for a correct answer in reveal mode: SHOW_ONLY_RIGHT_WRONG plays the plain
     * correct sound and passes learned level 0 to the row, while SHOW_LEARNED_MASTERED passes the
     * learned count.
     */
    public enum CorrectAnswerBehaviour {
        SHOW_LEARNED_MASTERED,
        SHOW_ONLY_RIGHT_WRONG
    }

    private PracticeQuestionsViewPager.PracticeQuestionsListener questionListener;

    /**
     * The same object the pager holds in its list, so the mAnswer written by setAnswer survives
     * the page being rebuilt and is redrawn by updateLayout.
     */
    private QuestionData questionData;
    private QuestionBehaviour questionBehaviour;
    private PracticeQuestionView.CorrectAnswerBehaviour correctAnswerBehaviour;

    private ScrollView scrollView;

    private MovingImageView questionImage;
    private TextView questionText;
    private TextView questionExplanation;

    private AnswerView answerViewA;
    private AnswerView answerViewB;
    private AnswerView answerViewC;
    private AnswerView answerViewD;

    public PracticeQuestionView(Context context) {
        super(context);
        initViews();
    }

    public PracticeQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PracticeQuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Matches on the enum each row was given in bindAnswerView, so rows are only found after
     * updateLayout has bound them; returns null if no row matches.
     */
    private AnswerView findAnswerView(QuestionData.QuestionEnum answer) {
        AnswerView view = null;
        if (answerViewA.getQuestionEnum() == answer)
            view = answerViewA;
        else if (answerViewB.getQuestionEnum() == answer)
            view = answerViewB;
        else if (answerViewC.getQuestionEnum() == answer)
            view = answerViewC;
        else if (answerViewD.getQuestionEnum() == answer)
            view = answerViewD;

        return view;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.practice_question, this, true);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        scrollView = findViewById(R.id.scrollViewQuestionLayout);

        questionImage = findViewById(R.id.imageViewQuestionImage);
        questionText = findViewById(R.id.textViewQuestionText);
        questionExplanation = findViewById(R.id.textViewQuestionExplanation);

        answerViewA = findViewById(R.id.answerViewA);
        answerViewB = findViewById(R.id.answerViewB);
        answerViewC = findViewById(R.id.answerViewC);
        answerViewD = findViewById(R.id.answerViewD);

        answerViewA.setAnswerLetter("A");
        answerViewB.setAnswerLetter("B");
        answerViewC.setAnswerLetter("C");
        answerViewD.setAnswerLetter("D");

        // Each row reads the answer at its own index of mAnswersList, the same index updateLayout
        // bound it to, so row position and answer stay in step.
        answerViewA.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setAnswer(questionData.mAnswersList.get(0));
            }
        });

        answerViewB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setAnswer(questionData.mAnswersList.get(1));
            }
        });

        answerViewC.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setAnswer(questionData.mAnswersList.get(2));
            }
        });

        answerViewD.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setAnswer(questionData.mAnswersList.get(3));
            }
        });

        // Image taps are passed on only when the question has an image URL and a listener is set,
        // together with the bitmap the image view currently shows.
        questionImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (questionData.getQuestionImageUrl() != null) {
                    if (questionListener != null)
                        questionListener.imageClicked(questionData, questionImage.getCurrentBitmap());
                }
            }
        });
    }

    /**
     * Text comes from the mQuestion field matching the enum. In reveal mode with no answer yet,
     * the row's state is left as it is; once answered, for example with WRONG_2, the CORRECT row
     * is set correct, the WRONG_2 row wrong, and WRONG_1 and WRONG_3 neutral.
     */
    private void bindAnswerView(AnswerView view, QuestionData.QuestionEnum answer) {
        view.setQuestionEnum(answer);

        switch (answer) {
            case CORRECT:
                view.setAnswerText(questionData.mQuestion.correctAnswer);
                break;
            case WRONG_1:
                view.setAnswerText(questionData.mQuestion.wrongAnswer1);
                break;
            case WRONG_2:
                view.setAnswerText(questionData.mQuestion.wrongAnswer2);
                break;
            case WRONG_3:
                view.setAnswerText(questionData.mQuestion.wrongAnswer3);
                break;
        }

        if (questionBehaviour == QuestionBehaviour.SHOW_CORRECT_AND_WRONG) {
            if (questionData.mAnswer != null) {
                if (answer == QuestionData.QuestionEnum.CORRECT) {
                    view.setCorrect();
                } else {
                    if (answer == questionData.mAnswer) {
                        view.setWrong();
                    } else {
                        view.setNeutral();
                    }
                }
            }
        }
        else if (questionBehaviour == QuestionBehaviour.SHOW_SELECTION_ONLY) {
            // Resetting to neutral first clears an earlier selection when the user picks another
            // answer and the rows are redrawn.
            view.setNeutral();
            if (questionData.mAnswer != null) {
                if (answer == questionData.mAnswer)
                    view.setSelected();
            }
        }
    }

    /**
     * Does nothing until mAnswer is set; setAnswer sets it just before calling here.
     */
    private void showAnswerFeedback() {
        //show feedback
        if (questionData.mAnswer != null) {
            if (questionBehaviour == QuestionBehaviour.SHOW_CORRECT_AND_WRONG) {
                // Runs only when the correct row's animation ends, being passed to setCorrect. It
                // notifies the listener, then after 500 ms scrolls to the bottom where the
                // explanation is and redraws the rows from the data.
                Runnable questionAnsweredTask = new Runnable() {
                    @Override
                    public void run() {
                        if (questionListener != null)
                            questionListener.questionAnswered(questionData);

                        // scroll view down (allow some time before scrolling)
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                                updateLayout();
                            }
                        }, 500);
                    }
                };

                questionExplanation.setVisibility(VISIBLE);

                AnswerView selectedView = findAnswerView(questionData.mAnswer);
                final AnswerView correctView = findAnswerView(QuestionData.QuestionEnum.CORRECT);

                QuestionData.QuestionEnum selectedAnswer = questionData.mAnswer;

                // The learned count is the stored times-learned plus this answer, read but not
                // written here: a stored 0 gives 1 and the LEARNED sound, and a stored 1 or more
                // gives 2 or more and MASTERED.
                final int ALREADY_LEARNED = 1;
                final int ALREADY_MASTERED = 2;
                int learnedLevel = 0;
                AnswersMediaPlayer.AnswerSound sound = null;

                if (selectedAnswer == QuestionData.QuestionEnum.CORRECT) {
                    // CORRECT

                    // show Learned/Mastered label
                    int timesLearnedBefore = TheoryProgressStore.getInstance(getContext()).getTimesLearned(questionData.mQuestionId);
                    int alreadyLearned = timesLearnedBefore + 1;

                    if (alreadyLearned == ALREADY_LEARNED)
                        sound = AnswersMediaPlayer.AnswerSound.LEARNED;
                    else if (alreadyLearned >= ALREADY_MASTERED)
                        sound = AnswersMediaPlayer.AnswerSound.MASTERED;

                    // Right/wrong mode overrides the sound with CORRECT and leaves learnedLevel at
                    // 0; otherwise the count itself goes to the row.
                    if (correctAnswerBehaviour == CorrectAnswerBehaviour.SHOW_ONLY_RIGHT_WRONG) {
                        sound = AnswersMediaPlayer.AnswerSound.CORRECT;
                    }
                    else {
                        learnedLevel = alreadyLearned;
                    }

                    // first make selected answer correct, when the animation is over, call any post actions
                    selectedView.setCorrect(true, questionAnsweredTask, learnedLevel);
                } else {
                    // WRONG

                    // first make the selected answer wrong, then show the correct answer after a delay
                    selectedView.setWrong(true, null);

                    // For a wrong answer the chosen row animates wrong first, and the correct row
                    // is revealed 500 ms later. questionAnsweredTask rides on that second
                    // animation, so the listener fires once, after the reveal.
                    sound = AnswersMediaPlayer.AnswerSound.WRONG;

                    // show correct Answer
                    postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        correctView.setCorrect(true, questionAnsweredTask, 0);
                                    }
                                }, 500);
                }

                // The sound was picked in the branch above; it is only played when sound is
                // enabled in preferences.
                if (AppPreferences.isSoundEnabled()) {
                    AnswersMediaPlayer.playSound(sound);
                }
            } else if (questionBehaviour == QuestionBehaviour.SHOW_SELECTION_ONLY) {
                // Redrawing first resets every row to neutral, so choosing a different answer
                // moves the mark instead of adding one; the listener is told on every tap, even a
                // repeat of the same answer.
                updateLayout();

                AnswerView selectedView = findAnswerView(questionData.mAnswer);
                selectedView.setSelected();

                if (questionListener != null)
                    questionListener.questionAnswered(questionData);
            }
        }
    }

    /**
     * Called by the pager when this page becomes the current one; it starts the question image
     * scrolling.
     */
    public void questionViewFocused() {
        questionImage.startScrolling();
    }

    public void setPracticeQuestionViewListener(PracticeQuestionsViewPager.PracticeQuestionsListener questionsListener) {
        this.questionListener = questionsListener;
    }

    /**
     * Dropping the listener means delayed feedback tasks still pending after the page is removed
     * find it null and notify no one; the image load is also cancelled.
     */
    public void destroyProcedure() {
        setPracticeQuestionViewListener(null);
        questionImage.cancelLoad();
    }

    /**
     * In reveal mode, taps after the first answer are ignored because mAnswer is already set; in
     * selection mode each call overwrites the answer and redraws.
     */
    public void setAnswer(QuestionData.QuestionEnum answer) {
        if (questionBehaviour == QuestionBehaviour.SHOW_CORRECT_AND_WRONG) {
            if (questionData.mAnswer == null) {
                questionData.mAnswer = answer;
                showAnswerFeedback();
            }
        } else if (questionBehaviour == QuestionBehaviour.SHOW_SELECTION_ONLY) {
            questionData.mAnswer = answer;
            showAnswerFeedback();
        }
    }

    /**
     * The behaviours must be stored before updateLayout, since bindAnswerView and the explanation
     * visibility read them; the old image is cleared so the new question's image is loaded by
     * updateLayout.
     */
    public void setQuestionData(QuestionData questionData, QuestionBehaviour questionBehaviour, PracticeQuestionView.CorrectAnswerBehaviour correctAnswerBehaviour) {
        this.questionData = questionData;

        this.questionBehaviour = questionBehaviour;
        this.correctAnswerBehaviour = correctAnswerBehaviour;

        questionImage.clear();
        updateLayout();
    }

    /**
     * Does nothing without data, and expects mAnswersList to hold at least four entries, one per
     * row.
     */
    public void updateLayout() {
        if (questionData != null) {
            questionText.setText(questionData.mQuestion.getQuestionText());
            questionExplanation.setText(questionData.mQuestion.getQuestionReasonText());

            bindAnswerView(answerViewA, questionData.mAnswersList.get(0));
            bindAnswerView(answerViewB, questionData.mAnswersList.get(1));
            bindAnswerView(answerViewC, questionData.mAnswersList.get(2));
            bindAnswerView(answerViewD, questionData.mAnswersList.get(3));

            if (questionData.mQuestion.media != null) {
                questionImage.setVisibility(VISIBLE);

                // Skipping the load while one is in progress keeps the repeated redraws after each
                // answer from restarting it.
                if (!questionImage.isLoading()) {
                    questionImage.load(questionData.getQuestionImageUrl());
                }
            } else {
                questionImage.setVisibility(GONE);
            }

            // The explanation shows only in reveal mode and only once answered; selection mode
            // always hides it.
            if (questionBehaviour == QuestionBehaviour.SHOW_CORRECT_AND_WRONG) {
                if (questionData.mAnswer != null)
                    questionExplanation.setVisibility(VISIBLE);
                else
                    questionExplanation.setVisibility(GONE);
            }
            else {
                questionExplanation.setVisibility(GONE);
            }
        }
    }
}

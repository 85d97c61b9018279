/*
 * Pages through a list of practice questions, building a fresh question view for each page and
 * giving each the same behaviours and listener. setData copies the list, resets focus tracking and
 * rebuilds every page at the given index. The move methods step one page at a time with animation
 * and stop at either end. Swiping is off because touchEnabled is never set true, so pages change
 * only through those calls.
 */
package com.wellelio.mittkorkort.practice;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class PracticeQuestionsViewPager extends ViewPager {
    private static final String tag = PracticeQuestionsViewPager.class.getSimpleName();

    private PracticeQuestionView.QuestionBehaviour questionBehaviour;
    private PracticeQuestionView.CorrectAnswerBehaviour correctAnswerBehaviour;
    private QuestionPagerAdapter adapter;
    private PracticeQuestionsListener questionListener;

    /**
     * While false, both touch overrides return false, so the pager neither intercepts nor handles
     * swipes.
     */
    private boolean touchEnabled = false;
    private ArrayList<QuestionData> questions = new ArrayList<>();

    /**
     * Starting at -1, as setData sets it again, makes the first primary page always get
     * questionViewFocused.
     */
    private int lastPrimaryPosition = -1;

    public interface PracticeQuestionsListener {
        void questionAnswered(QuestionData questionData);
        void imageClicked(QuestionData questionData, Bitmap bitmap);
    }

    public PracticeQuestionsViewPager(Context context) {
        super(context);
        initAdapter();
    }

    public PracticeQuestionsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new QuestionPagerAdapter();
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Throws when the list is empty, because getCurrentItem is then 0.
     */
    public QuestionData getCurrentQuestion() {
        return questions.get(getCurrentItem());
    }

    /**
     * Returns null when the current page is the last one.
     */
    public QuestionData getNextQuestion() {
        if (getCurrentItem() + 1 < questions.size())
            return questions.get(getCurrentItem() + 1);
        else
            return null;
    }

    /**
     * Returns false and stays put on the last page, letting the caller tell that the set is
     * finished.
     */
    public boolean moveToNextQuestion() {
        boolean moved = false;
        if (getCurrentItem() + 1 < getQuestionsNum()) {
            setCurrentItem(getCurrentItem() + 1, true);
            moved = true;
        }

        return moved;
    }

    public void moveToPreviousQuestion() {
        if (getCurrentItem() > 0) {
            setCurrentItem(getCurrentItem() - 1, true);
        }
    }

    public int getCurrentQuestionNum() {
        return getCurrentItem();
    }

    /**
     * Counts the current page as still left: with 10 questions on index 3 this gives 7.
     */
    public int getQuestionsLeftNum() {
        return questions.size() - getCurrentItem();
    }

    public int getQuestionsNum() {
        return questions.size();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.touchEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.touchEnabled ? super.onTouchEvent(event) : false;
    }

    public void setPracticeQuestionViewListener(PracticeQuestionsListener questionsListener) {
        this.questionListener = questionsListener;
    }

    /**
     * The list is copied into the field, so later changes to the caller's list don't reach the
     * pager, though the QuestionData objects are shared. Resetting lastPrimaryPosition makes the
     * initial page get questionViewFocused even if its index equals the old one.
     */
    public void setData(ArrayList<QuestionData> questions, PracticeQuestionView.QuestionBehaviour questionBehaviour, PracticeQuestionView.CorrectAnswerBehaviour correctAnswerBehaviour, int initialIndex) {
        this.questionBehaviour = questionBehaviour;
        this.correctAnswerBehaviour = correctAnswerBehaviour;
        this.questions.clear();
        this.questions.addAll(questions);
        lastPrimaryPosition = -1;

        adapter.notifyDataSetChanged();
        setCurrentItem(initialIndex);
    }

    private class QuestionPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are made again on each setData, so none shows an earlier question.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Each page is a new view bound to its question before the listener is attached.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PracticeQuestionView view = new PracticeQuestionView(getContext());
            view.setQuestionData(questions.get(position), questionBehaviour, correctAnswerBehaviour);
            view.setPracticeQuestionViewListener(questionListener);
            container.addView(view);
            return view;
        }

        /**
         * The view is torn down before removal, so its listener and image load don't outlive the
         * page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof PracticeQuestionView) {
                ((PracticeQuestionView) object).destroyProcedure();
            }
            container.removeView((View) object);
        }

        /**
         * The pager may call this again for a page that is already current, which is why the
         * position is compared with the last one.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // notify the view only once each time it becomes the current page
            if (lastPrimaryPosition != position) {
                lastPrimaryPosition = position;

                if (object instanceof PracticeQuestionView)
                    ((PracticeQuestionView) object).questionViewFocused();
            }
        }
    }
}

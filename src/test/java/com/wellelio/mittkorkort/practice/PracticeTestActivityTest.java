/*
 * Runs PracticeTestActivity in its modes under Robolectric with a backend started before each
 * test. The modes are a practice test drawn for the current theory event, a timed exam over given
 * question ids, and a review of a stored result; the file also covers MovingImageView's scrolling
 * picture. Results and learned or mastered questions are kept in StatisticsHelper and
 * TheoryProgressStore, so the assertions read those stores after the activity finishes and then
 * follow the launched PracticeResultActivity intent. Answer rows are found by their QuestionEnum
 * rather than by row position. Time only moves when the test idles the main looper.
 */
package com.wellelio.mittkorkort.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.structures.ITheoryStatisics;
import com.wellelio.mittkorkort.net.models.structures.theoryEvent;
import com.wellelio.mittkorkort.practiceresults.PracticeResultActivity;
import com.wellelio.mittkorkort.views.MovingImageView;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.network.ApiClient;
import app.network.TestBackend;
import app.util.JsonUtils;
import backend.BackendStandIn;
import data.QuestionRepository;
import data.StatisticsHelper;
import data.TheoryProgressStore;
import quiz.QuizConstants;

@RunWith(RobolectricTestRunner.class)
public class PracticeTestActivityTest {
    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestBackend.start();
        // Robolectric's media player plays any sound as 0.2 s of silence
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds, which runs every task posted or
        // delayed within that span, such as post-answer feedback or the exam timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The answer row of the current question that shows the given answer. */
    private static AnswerView answerView(PracticeTestActivity activity, QuestionData.QuestionEnum answer) {
        // Scans every page the pager holds as a child for the one whose question text matches the
        // current question, then returns the first of its four answer views with the wanted enum.
        // If no page matches, it throws.
        PracticeQuestionsViewPager pager = activity.findViewById(R.id.practiceQuestionsViewPager);
        String text = pager.getCurrentQuestion().mQuestion.getQuestionText();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.textViewQuestionText)).getText().toString().equals(text)) {
                for (int id : new int[]{R.id.answerViewA, R.id.answerViewB, R.id.answerViewC, R.id.answerViewD}) {
                    AnswerView view = page.findViewById(id);
                    if (view.getQuestionEnum() == answer) return view;
                }
            }
        }
        throw new AssertionError("no page shows the current question");
    }

    private static int background(AnswerView view) {
        // This assumes the answer layout's background is a ColorDrawable; any other drawable fails
        // with a ClassCastException.
        return ((ColorDrawable) view.findViewById(R.id.linearLayoutAnswerLayout).getBackground()).getColor();
    }

    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    private static PracticeTestActivity start(Intent intent) {
        return Robolectric.buildActivity(PracticeTestActivity.class, intent).setup().get();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), PracticeTestActivity.class);
    }

    @Test
    public void practiceTestIsScoredStoredUploadedAndShown() throws Exception {
        // Login has to complete before the current theory event is fetched from the backend.
        TestBackend.Result<Void> login = new TestBackend.Result<>();
        ApiClient.getInstance().login(RuntimeEnvironment.getApplication(), login);
        assertTrue(login.await().done);
        TestBackend.Result<theoryEvent> event = new TestBackend.Result<>();
        ApiClient.getInstance().fetchCurrentTheoryEvent(event);

        // drawn from the bank for the current theory event: the first answered right, the others wrong
        PracticeTestActivity activity = start(intent().putExtra("theoryEventData", JsonUtils.toJson(event.await().value)));
        PracticeQuestionsViewPager pager = activity.findViewById(R.id.practiceQuestionsViewPager);
        assertEquals(QuizConstants.QUESTION_LIMIT, pager.getQuestionsNum());
        int firstId = pager.getCurrentQuestion().mQuestionId;
        for (int i = 0; i < QuizConstants.QUESTION_LIMIT; i++) {
            // Only the first question is answered CORRECT and every other one WRONG_3, so the
            // expected score is 1 and the test fails.
            answerView(activity, i == 0 ? QuestionData.QuestionEnum.CORRECT : QuestionData.QuestionEnum.WRONG_3).performClick();
            // Two seconds of looper time let the post-answer feedback run before the next button
            // is pressed.
            idle(2);
            if (i == 0) {
                // learned for the first time: the badge says so, and the explanation shows
                assertEquals(activity.getString(R.string.Learned_),
                        ((TextView) answerView(activity, QuestionData.QuestionEnum.CORRECT).findViewById(R.id.textViewLearned)).getText().toString());
            }
            activity.findViewById(R.id.buttonNextQuestion).performClick();
        }

        assertTrue(activity.isFinishing());
        assertEquals(1, StatisticsHelper.getResultsCount());
        StatisticsHelper.StatisticsData result = StatisticsHelper.getResult(0);
        assertEquals(1, result.score);
        assertFalse(result.passed);
        assertEquals(Arrays.asList(firstId), TheoryProgressStore.getInstance(activity).getLearnedQuestions());
        // The first learned question was answered at index 0 of the test.
        assertEquals(0, TheoryProgressStore.getInstance(activity).getAnswerRecord(firstId).questionIndex);

        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticeResultActivity.class.getName(), shown.getComponent().getClassName());
        // Index 0 is the only result stored so far.
        assertEquals(0, shown.getIntExtra("resultsDataIndex", -1));
        PracticeResultActivity results = Robolectric.buildActivity(PracticeResultActivity.class, shown).setup().get();
        assertEquals(activity.getString(R.string.Sorry_you_did_not_pass),
                ((TextView) results.findViewById(R.id.textViewResultsMessage1)).getText().toString());

        // the upload reached the backend, which counts the test's questions
        TestBackend.Result<ITheoryStatisics> statistics;
        // One ten-second deadline is shared by both polling loops below, because the upload and
        // the course advance happen in the background.
        long end = System.currentTimeMillis() + 10000;
        // The loop polls until the backend's statistics count any questions, which shows the
        // upload has landed.
        do {
            statistics = new TestBackend.Result<>();
            ApiClient.getInstance().fetchTheoryStatistics(statistics);
        } while (statistics.await().value.questions.total == 0 && System.currentTimeMillis() < end);
        assertEquals(QuizConstants.QUESTION_LIMIT, (int) statistics.value.questions.total);
        assertEquals(1, (int) statistics.value.questions.learned);
        // and the event was fulfilled: the course moved on
        TestBackend.Result<theoryEvent> next;
        // The loop polls until the current theory event id differs from the one the test was drawn
        // for.
        do {
            next = new TestBackend.Result<>();
            ApiClient.getInstance().fetchCurrentTheoryEvent(next);
        } while (next.await().value.id().equals(event.value.id()) && System.currentTimeMillis() < end);
        assertNotEquals(event.value.id(), next.value.id());

        // the same question right again is mastered
        activity = start(intent().putExtra("quizQuestions", new int[]{firstId}));
        answerView(activity, QuestionData.QuestionEnum.CORRECT).performClick();
        idle(2);
        assertEquals(activity.getString(R.string.Mastered_),
                ((TextView) answerView(activity, QuestionData.QuestionEnum.CORRECT).findViewById(R.id.textViewLearned)).getText().toString());
        assertEquals(activity.getString(R.string.practice_finish), ((TextView) activity.findViewById(R.id.buttonNextQuestion)).getText().toString());
        activity.findViewById(R.id.buttonNextQuestion).performClick();
        assertEquals(Arrays.asList(firstId), TheoryProgressStore.getInstance(activity).getMasteredQuestions());
        // Two tests are completed: the drawn test and this one, both ended through the next
        // button.
        assertEquals(2, StatisticsHelper.getTestsCompleted());
    }

    @Test
    public void timedTestEndsWhenTimeRunsOut() {
        // practiceDuration is 60000 ms, or 60 seconds, which makes this an exam-style timed test.
        PracticeTestActivity activity = start(intent().putExtra("quizQuestions", new int[]{1, 2, 3}).putExtra("practiceDuration", 60000L));
        // exam style: a choice is only marked, and can be changed
        answerView(activity, QuestionData.QuestionEnum.WRONG_1).performClick();
        answerView(activity, QuestionData.QuestionEnum.CORRECT).performClick();
        assertEquals(color(R.color.colorAnswerSelectedLight), background(answerView(activity, QuestionData.QuestionEnum.CORRECT)));
        assertEquals(color(android.R.color.transparent), background(answerView(activity, QuestionData.QuestionEnum.WRONG_1)));
        activity.findViewById(R.id.buttonNextQuestion).performClick();
        answerView(activity, QuestionData.QuestionEnum.WRONG_2).performClick();

        // After 30 seconds the test is still open, and after 61 seconds in total the 60-second
        // limit has passed and the activity finishes on its own.
        idle(30);
        assertFalse(activity.isFinishing());
        idle(31);
        assertTrue(activity.isFinishing());

        StatisticsHelper.StatisticsData result = StatisticsHelper.getResult(0);
        // The score of 1 comes from question 1's CORRECT, while question 2 keeps WRONG_2 and
        // question 3 was never reached.
        assertEquals(1, result.score);
        // The stored duration is the full 60000 ms limit.
        assertEquals(60000, result.duration);
        // A test ended by the timer does not count as completed.
        assertEquals(0, StatisticsHelper.getTestsCompleted());
        ArrayList<QuestionData> questions = StatisticsHelper.getQuestionsForResult(0);
        assertEquals(QuestionData.QuestionEnum.WRONG_2, questions.get(1).mAnswer);
        assertTrue(questions.get(2).isUnAnswered());
        assertEquals(Arrays.asList(1), TheoryProgressStore.getInstance(activity).getLearnedQuestions());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aScrollingQuestionImageStopsOnceItsViewIsGone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MovingImageView image = new MovingImageView(activity, null);
        activity.setContentView(image);
        // onBitmapLoaded is called directly as Picasso would call it, with a 100×400 bitmap taller
        // than it is wide so there is room to scroll.
        image.onBitmapLoaded(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.MEMORY);
        idle(1);
        // Child 1 is taken to be the moving picture, and after one second its Y is no longer 0.
        View picture = image.getChildAt(1);
        assertNotEquals(0f, picture.getY());

        // Replacing the content view detaches the image, and afterwards its Y must not change at
        // all (delta 0).
        activity.setContentView(new View(activity));
        float left = picture.getY();
        idle(1);
        assertEquals(left, picture.getY(), 0f);
    }

    @Test
    public void reviewShowsTheStoredAnswer() {
        ArrayList<QuestionData> questions = new ArrayList<>();
        for (int id = 1; id <= 2; id++) {
            QuestionData question = new QuestionData();
            question.setQuestion(QuestionRepository.getInstance().getQuestion(id));
            question.mAnswer = id == 1 ? QuestionData.QuestionEnum.CORRECT : QuestionData.QuestionEnum.WRONG_2;
            questions.add(question);
        }
        // The two questions are stored as result 0, with question 1 CORRECT and question 2
        // WRONG_2.
        StatisticsHelper.addResult(questions, 1000, 0, true);

        // showResultsIndexData 0 with showQuestionIndex 1 opens result 0 at its second question,
        // the one answered WRONG_2.
        PracticeTestActivity activity = start(intent().putExtra("showResultsIndexData", 0).putExtra("showQuestionIndex", 1));
        PracticeQuestionsViewPager pager = activity.findViewById(R.id.practiceQuestionsViewPager);
        assertEquals(1, pager.getCurrentQuestionNum());
        assertEquals(color(R.color.colorAnswerWrongLight), background(answerView(activity, QuestionData.QuestionEnum.WRONG_2)));
        assertEquals(color(R.color.colorAnswerCorrectLight), background(answerView(activity, QuestionData.QuestionEnum.CORRECT)));

        // the stored answer can't be changed, and leaving stores nothing
        answerView(activity, QuestionData.QuestionEnum.WRONG_1).performClick();
        // In review the click on WRONG_1 is ignored and the stored WRONG_2 remains.
        assertEquals(QuestionData.QuestionEnum.WRONG_2, pager.getCurrentQuestion().mAnswer);
        activity.findViewById(R.id.buttonNextQuestion).performClick();
        assertTrue(activity.isFinishing());
        // The result count is still 1, so leaving the review added no new result.
        assertEquals(1, StatisticsHelper.getResultsCount());

        // Handed other questions, the pages show those.
        ArrayList<QuestionData> others = new ArrayList<>();
        for (int id = 3; id <= 4; id++) {
            QuestionData question = new QuestionData();
            question.setQuestion(QuestionRepository.getInstance().getQuestion(id));
            others.add(question);
        }
        pager.setData(others, PracticeQuestionView.QuestionBehaviour.SHOW_CORRECT_AND_WRONG,
                PracticeQuestionView.CorrectAnswerBehaviour.SHOW_ONLY_RIGHT_WRONG, 1);
        assertNotNull(answerView(activity, QuestionData.QuestionEnum.CORRECT));
    }
}

/*
 * onCreate builds the question list and picks, from the extras, how the pager shows answers. A
 * one-second timer on a main-thread Handler refreshes the status line and ends a timed test when
 * its time runs out. Next on the last question and time running out both lead to finishTest, which
 * runs only once because of the finished flag. It stops the timer, marks unanswered questions,
 * stores and sends the result, and replaces this screen with the result screen. Review mode runs
 * no timer and simply closes on the last Next.
 */
package com.wellelio.mittkorkort.practice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.wellelio.mittkorkort.CustomApplication;
import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.database.contentful.Question;
import com.wellelio.mittkorkort.net.models.TheoryTestsData;
import com.wellelio.mittkorkort.net.models.structures.theoryEvent;
import com.wellelio.mittkorkort.photoview.PhotoViewActivity;
import com.wellelio.mittkorkort.practiceresults.PracticeResultActivity;

import java.util.ArrayList;
import java.util.Collections;

import app.network.ApiClient;
import app.util.JsonUtils;
import data.QuestionRepository;
import data.StatisticsHelper;
import data.TheoryProgressStore;
import quiz.QuizConstants;

/**
 * Runs one theory test on the questions pager. Extras, all optional: "quizQuestions" (int[] of
 * question ids) with "practiceDuration" (ms) for a timed test, answered like the real exam with no
 * feedback until the end; "theoryEventData" (the theoryEvent as JSON) that the test fulfils;
 * "isMiniTest"; none of these: a practice test of QUESTION_LIMIT questions drawn from the bank.
 * "showResultsIndexData" with "showQuestionIndex" reviews a stored result's question instead.
 * At the end (the last question's finish, or time up) the result is stored, the correct answers
 * counted as progress, the test sent to the server and the result screen opened.
 */
public class PracticeTestActivity extends AppCompatActivity implements PracticeQuestionsViewPager.PracticeQuestionsListener {

    private PracticeQuestionsViewPager pager;
    private Button previousButton;
    private Button nextButton;
    private TextView statusView;

    /**
     * The questions in pager order; their mAnswer fields fill in as the user answers, and
     * finishTest reads them.
     */
    private final ArrayList<QuestionData> questions = new ArrayList<>();
    private theoryEvent event;
    /**
     * True when a stored result is shown; then no timer runs and closing stores nothing.
     */
    private boolean reviewMode;
    /**
     * Guards against finishing twice, for example when time runs out just as the user taps Finish;
     * both happen on the main thread.
     */
    private boolean finished;
    /**
     * The time limit in ms; 0 means untimed, so the status counts up instead of down.
     */
    private long duration;
    /**
     * Based on elapsedRealtime, so changes to the wall clock do not shift the measured time.
     */
    private long startTime;

    /**
     * Created with the activity on the main thread, so it posts timer ticks to the main looper.
     */
    private final Handler handler = new Handler();
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            updateStatus();
            // The task reposts itself every 1000 ms until the elapsed time reaches duration. An
            // untimed test (duration 0) keeps ticking until finishTest or onDestroy removes it.
            if (duration > 0 && getElapsedTime() >= duration) {
                // time up: the test ends where it stands
                finishTest(false);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_test);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.practice_test_title);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pager = findViewById(R.id.practiceQuestionsViewPager);
        previousButton = findViewById(R.id.buttonPreviousQuestion);
        nextButton = findViewById(R.id.buttonNextQuestion);
        statusView = findViewById(R.id.textViewPracticeStatus);

        AnswersMediaPlayer.initSounds(getAssets());

        Intent intent = getIntent();
        int resultsIndex = intent.getIntExtra("showResultsIndexData", -1);
        // 0 when the extra is absent, which makes the test untimed.
        duration = intent.getLongExtra("practiceDuration", 0);
        if (intent.getStringExtra("theoryEventData") != null) {
            // Parsed once here; it is used only when finishTest fulfils the event.
            event = JsonUtils.fromJson(intent.getStringExtra("theoryEventData"), theoryEvent.class);
        }

        int initialIndex = 0;
        // The defaults show right and wrong on each answer with no learned or mastered marks.
        PracticeQuestionView.QuestionBehaviour questionBehaviour = PracticeQuestionView.QuestionBehaviour.SHOW_CORRECT_AND_WRONG;
        PracticeQuestionView.CorrectAnswerBehaviour correctAnswerBehaviour = PracticeQuestionView.CorrectAnswerBehaviour.SHOW_ONLY_RIGHT_WRONG;
        if (resultsIndex > -1) {
            // review: the stored answers are set, so the pages show them and take no new ones
            reviewMode = true;
            // Zeroed so that a review never counts down or ends by time.
            duration = 0;
            questions.addAll(StatisticsHelper.getQuestionsForResult(resultsIndex));
            initialIndex = intent.getIntExtra("showQuestionIndex", 0);
            getSupportActionBar().setTitle(R.string.Test_Results);
        } else {
            int[] questionIds = intent.getIntArrayExtra("quizQuestions");
            if (questionIds == null) {
                // With no ids given, the bank is shuffled and its first min(QUESTION_LIMIT, size)
                // ids are taken, so a bank smaller than the limit yields every question.
                ArrayList<Integer> bankIds = QuestionRepository.getInstance().getQuestionIds();
                Collections.shuffle(bankIds);
                questionIds = new int[Math.min(QuizConstants.QUESTION_LIMIT, bankIds.size())];
                for (int i = 0; i < questionIds.length; i++) questionIds[i] = bankIds.get(i);
            }
            for (int questionId : questionIds) {
                Question question = QuestionRepository.getInstance().getQuestion(questionId);
                // Ids that the repository does not know are skipped, so the pager may hold fewer
                // questions than ids given.
                if (question != null) {
                    QuestionData questionData = new QuestionData();
                    questionData.setQuestion(question);
                    questions.add(questionData);
                }
            }
            // A timed test shows only the selection, as in the exam. An untimed full test adds
            // learned and mastered marks, and an untimed mini test keeps the defaults.
            if (duration > 0) {
                questionBehaviour = PracticeQuestionView.QuestionBehaviour.SHOW_SELECTION_ONLY;
            } else if (!intent.getBooleanExtra("isMiniTest", false)) {
                correctAnswerBehaviour = PracticeQuestionView.CorrectAnswerBehaviour.SHOW_LEARNED_MASTERED;
            }
        }

        pager.setPracticeQuestionViewListener(this);
        pager.setData(questions, questionBehaviour, correctAnswerBehaviour, initialIndex);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.moveToPreviousQuestion();
                updateStatus();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false return is taken to mean there is no next question: review closes, and a
                // test finishes as completed.
                if (!pager.moveToNextQuestion()) {
                    if (reviewMode) finish();
                    else finishTest(true);
                }
                updateStatus();
            }
        });

        // Taken after the pager is set up, so setup time does not count toward the test.
        startTime = SystemClock.elapsedRealtime();
        if (reviewMode) updateStatus();
        else timerTask.run();
    }

    private long getElapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    /** Question n of total, with the time left in a timed test and the time taken otherwise. */
    private void updateStatus() {
        // With no questions nothing is drawn, which avoids indexing an empty pager.
        if (questions.isEmpty()) return;
        // A timed test never shows negative time: a duration of 600000 ms with 610000 ms elapsed
        // gives max(0, -10000) = 0.
        long time = duration > 0 ? Math.max(0, duration - getElapsedTime()) : getElapsedTime();
        statusView.setText(String.format(getString(R.string.practice_status), pager.getCurrentQuestionNum() + 1,
                pager.getQuestionsNum(), reviewMode ? "" : TheoryTestsData.getTimeString(time)));
        previousButton.setEnabled(pager.getCurrentQuestionNum() > 0);
        // The last question's button reads Finish, matching the click handler that finishes there.
        nextButton.setText(pager.getNextQuestion() == null ? R.string.practice_finish : R.string.practice_next);
    }

    private void finishTest(boolean completed) {
        if (finished) return;
        finished = true;
        handler.removeCallbacks(timerTask);
        // A timed test's used time is capped: a tick at 600900 ms for a 600000 ms test records
        // 600000.
        long usedTime = duration > 0 ? Math.min(duration, getElapsedTime()) : getElapsedTime();

        for (QuestionData question : questions) {
            // Unanswered questions get an explicit mark so that addResult and the counts below see
            // them; this must happen before the result is stored.
            if (question.mAnswer == null) question.mAnswer = QuestionData.QuestionEnum.UNANSWERED;
        }
        // The wall-clock time stamps the result, separately from the elapsedRealtime measurement
        // of its length.
        StatisticsHelper.StatisticsData result = StatisticsHelper.addResult(questions, usedTime, System.currentTimeMillis(), completed);
        for (int i = 0; i < questions.size(); i++) {
            // i is the question's position within this test, stored together with the result's
            // index.
            if (questions.get(i).isAnswerCorrect())
                TheoryProgressStore.getInstance(this).recordCorrectAnswer(questions.get(i).mQuestionId, result.resultIndex, i);
        }

        TheoryTestsData testsData = new TheoryTestsData();
        testsData.setQuestionsData(questions);
        testsData.setTestData(usedTime);
        testsData.completed = completed;
        // No callback is given, so the upload's outcome is not reported here.
        ApiClient.getInstance().saveTheoryTests(result.resultNumber, testsData, null);
        if (event != null) {
            // Both callbacks are empty, so the result screen opens whether or not fulfilling the
            // event succeeds.
            ApiClient.getInstance().fulfillTheoryEvent(event.id(), new ApiClient.ResponseCallback<theoryEvent>() {
                @Override
                public void onSuccess(theoryEvent response) {
                }

                @Override
                public void onError(VolleyError error, String body) {
                }
            });
        }

        Intent intent = new Intent(this, PracticeResultActivity.class);
        // The result screen finds the stored result by this index.
        intent.putExtra("resultsDataIndex", result.resultIndex);
        startActivity(intent);
        // Finishing means Back from the results does not return to the ended test.
        finish();
    }

    @Override
    public void questionAnswered(QuestionData questionData) {
        // Refreshed so the status line and the Next or Finish label reflect the new answer.
        updateStatus();
    }

    @Override
    public void imageClicked(QuestionData questionData, Bitmap bitmap) {
        // the loaded bitmap is handed on, so the viewer shows it without loading it again
        CustomApplication.photoBitmap = bitmap;
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("titleName", getSupportActionBar().getTitle().toString());
        intent.putExtra("photoUrl", questionData.getQuestionImageUrl());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Removing the timer keeps a pending tick from calling finishTest after the screen is
        // gone, for example when Up leaves a timed test, in which case nothing is stored.
        handler.removeCallbacks(timerTask);
        // Releases the sounds that initSounds loaded in onCreate.
        AnswersMediaPlayer.destroy();
        super.onDestroy();
    }
}

/*
 * Tests the result screens over results stored directly in StatisticsHelper. On
 * PracticeResultActivity it covers the filter tabs, the pass message, and which grid items open a
 * review in PracticeTestActivity. On PracticeHistoryActivity it covers the list order and the link
 * back to one result. storeResult builds QuestionData for question ids 1..n from
 * QuestionRepository with the given answers. Each result is stored with 65000 as the duration
 * argument, which the history row shows as 1 minute 5 seconds.
 */
package com.wellelio.mittkorkort.practiceresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.practice.PracticeTestActivity;
import com.wellelio.mittkorkort.practice.QuestionData;
import com.wellelio.mittkorkort.practicehistroy.PracticeHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import android.widget.ListView;

import data.QuestionRepository;
import data.StatisticsHelper;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

@RunWith(RobolectricTestRunner.class)
public class PracticeResultActivityTest {

    /** Stores a result of questions 1..n with the given answers. */
    private static void storeResult(QuestionData.QuestionEnum... answers) {
        ArrayList<QuestionData> questions = new ArrayList<>();
        // answers[i] is given to question id i + 1, so the first answer belongs to question 1.
        for (int i = 0; i < answers.length; i++) {
            QuestionData question = new QuestionData();
            question.setQuestion(QuestionRepository.getInstance().getQuestion(i + 1));
            question.mAnswer = answers[i];
            questions.add(question);
        }
        StatisticsHelper.addResult(questions, 65000, System.currentTimeMillis(), true);
    }

    @Test
    public void filtersShowAllCorrectOrIncorrectAndOpenAnsweredOnes() {
        storeResult(QuestionData.QuestionEnum.CORRECT, QuestionData.QuestionEnum.WRONG_1,
                QuestionData.QuestionEnum.UNANSWERED, QuestionData.QuestionEnum.CORRECT);
        PracticeResultActivity activity = Robolectric.buildActivity(PracticeResultActivity.class,
                new Intent().putExtra("resultsDataIndex", 0)).setup().get();
        GridViewWithHeaderAndFooter grid = activity.findViewById(R.id.gridViewResults);
        // getOriginalAdapter counts only the result items, without the grid's header cells.
        assertEquals(4, grid.getOriginalAdapter().getCount());
        // 2 of 4 is below the pass mark of 3: one more was needed
        assertEquals(activity.getString(R.string.You_needed_n_more_correct_answers_to_pass, 1),
                ((TextView) activity.findViewById(R.id.textViewResultsMessage2)).getText().toString());

        activity.findViewById(R.id.textViewResultsFilterCorrect).performClick();
        // The correct filter shows the two CORRECT answers.
        assertEquals(2, grid.getOriginalAdapter().getCount());
        activity.findViewById(R.id.textViewResultsFilterIncorrect).performClick();
        // The incorrect filter shows WRONG_1 and the UNANSWERED one, with WRONG_1 first.
        assertEquals(2, grid.getOriginalAdapter().getCount());
        assertEquals(QuestionData.QuestionEnum.WRONG_1, ((QuestionData) grid.getOriginalAdapter().getItem(0)).mAnswer);

        // the wrong answer opens for review at its place in the whole test; the unanswered one doesn't open
        int header = grid.getHeaderViewCount() * grid.getNumColumns();
        grid.performItemClick(null, header, 0);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticeTestActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(0, review.getIntExtra("showResultsIndexData", -1));
        // Index 1 is WRONG_1's place in the whole four-question test, not its position 0 in the
        // filtered list.
        assertEquals(1, review.getIntExtra("showQuestionIndex", -1));
        grid.performItemClick(null, header + 1, 1);
        // Clicking the unanswered item starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.textViewResultsFilterAll).performClick();
        assertEquals(4, grid.getOriginalAdapter().getCount());
    }

    @Test
    public void historyListsNewestFirstAndOpensOne() {
        storeResult(QuestionData.QuestionEnum.CORRECT);
        storeResult(QuestionData.QuestionEnum.WRONG_2, QuestionData.QuestionEnum.WRONG_3);
        PracticeHistoryActivity activity = Robolectric.buildActivity(PracticeHistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.practiceHistoryListView);
        assertEquals(2, list.getAdapter().getCount());
        // The newest result comes first: resultNumber 2, then 1.
        assertEquals(Arrays.asList(2, 1), Arrays.asList(
                ((StatisticsHelper.StatisticsData) list.getAdapter().getItem(0)).resultNumber,
                ((StatisticsHelper.StatisticsData) list.getAdapter().getItem(1)).resultNumber));
        TextView time = list.getAdapter().getView(0, null, list).findViewById(R.id.textViewPracticeText2);
        // 65000 ms is 1 minute 5 seconds.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s_minutes_s_seconds, 1, 5), time.getText().toString());

        list.performItemClick(null, 0, 0);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticeResultActivity.class.getName(), shown.getComponent().getClassName());
        // The top row, result number 2, opens stored index 1, so list position 0 maps to the last
        // stored result.
        assertEquals(1, shown.getIntExtra("resultsDataIndex", -1));
    }
}

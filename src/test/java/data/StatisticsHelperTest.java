/*
 * Stores two theory test results through StatisticsHelper's static methods, then reads back the
 * count, the per-result fields, the best and average scores and the stored answers. The answered
 * helper attaches the first ten repository questions, so the results depend on the shipped
 * database having at least ten.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellelio.mittkorkort.practice.QuestionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StatisticsHelperTest {

    /** A test of ten questions (1..10) with the first `correct` of them answered right. */
    private static ArrayList<QuestionData> answered(int correct) {
        ArrayList<QuestionData> questions = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            QuestionData question = new QuestionData();
            question.setQuestion(QuestionRepository.getInstance().getQuestion(i));
            // answered(8), for example, marks questions 1 to 8 CORRECT and questions 9 and 10
            // WRONG_2.
            question.mAnswer = i <= correct ? QuestionData.QuestionEnum.CORRECT : QuestionData.QuestionEnum.WRONG_2;
            questions.add(question);
        }
        return questions;
    }

    @Test
    public void storesResultsWithHighestAndAverageScore() {
        // Before any result is stored there is no best result, and the average is 0 rather than a
        // division by zero.
        assertNull(StatisticsHelper.getHighestScoreResult());
        assertEquals(0f, StatisticsHelper.getAverageScoreRatio(), 0f);

        StatisticsHelper.addResult(answered(8), 125000, 1700000000000L, true);
        StatisticsHelper.addResult(answered(4), 60000, 1700000100000L, false);
        // The 2 here is the second result's resultNumber (the first result's is 1), and that
        // result is read back below as getResult(1).
        StatisticsHelper.setTheoryTestId(2, "v2-server");

        assertEquals(2, StatisticsHelper.getResultsCount());
        // There are two results but only one completed test; only the first was added with its
        // last argument true.
        assertEquals(1, StatisticsHelper.getTestsCompleted());
        StatisticsHelper.StatisticsData first = StatisticsHelper.getResult(0);
        assertEquals(1, first.resultNumber);
        assertTrue(first.passed);          // 8 of 10 reaches the pass mark of 8
        assertEquals(125000, first.duration);
        assertEquals(1700000000000L, first.date);
        assertFalse(StatisticsHelper.getResult(1).passed);
        assertEquals("v2-server", StatisticsHelper.getResult(1).theoryTestId);

        StatisticsHelper.StatisticsData best = StatisticsHelper.getHighestScoreResult();
        assertEquals(8, best.score);
        assertEquals(0, best.resultIndex);
        // The average of scores 8 and 4 out of 10 questions is (8 + 4) / 2 / 10 = 0.6.
        assertEquals(0.6f, StatisticsHelper.getAverageScoreRatio(), 1e-6f);

        // Index 1 is the answered(4) result, so its tenth question, question 10, comes back as
        // WRONG_2.
        ArrayList<QuestionData> questions = StatisticsHelper.getQuestionsForResult(1);
        assertEquals(10, questions.size());
        assertEquals(QuestionData.QuestionEnum.WRONG_2, questions.get(9).mAnswer);
        assertEquals("10", questions.get(9).mQuestion.questionName);
    }
}

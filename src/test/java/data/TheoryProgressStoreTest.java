/*
 * Records correct answers in the TheoryProgressStore singleton, then checks how the count of
 * correct answers sorts questions into mastered, learned and not learned, and which answer record
 * each question keeps.
 */
package data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TheoryProgressStoreTest {

    @Test
    public void levelsAndListsFollowCorrectAnswers() {
        Context context = RuntimeEnvironment.getApplication();
        TheoryProgressStore store = TheoryProgressStore.getInstance(context);
        // The arguments are question id, results index and question index: question 3 is answered
        // once, and question 1 twice, first with -1 indices.
        store.recordCorrectAnswer(3, 0, 5);
        store.recordCorrectAnswer(1, -1, -1);
        store.recordCorrectAnswer(1, 2, 7);

        assertEquals(0, store.getTimesLearned(2));
        assertEquals(1, store.getTimesLearned(3));
        assertEquals(2, store.getTimesLearned(1));
        // Two correct answers make question 1 mastered and one makes question 3 learned; every
        // other repository question stays not learned, so that list holds the count minus 2.
        assertEquals(Arrays.asList(1), store.getMasteredQuestions());
        assertEquals(Arrays.asList(3), store.getLearnedQuestions());
        assertEquals(QuestionRepository.getInstance().getQuestionCount() - 2, store.getNotLearnedQuestions().size());
        assertEquals(false, store.getNotLearnedQuestions().contains(1));

        // A second getInstance call sees the same answers. Question 1's record holds the indices
        // of its latest answer (2 and 7), not the -1s of its first, and a question never answered
        // gives questionIndex -1.
        TheoryProgressStore.AnswerRecord record = TheoryProgressStore.getInstance(context).getAnswerRecord(1);
        assertEquals(2, record.resultsIndex);
        assertEquals(7, record.questionIndex);
        assertEquals(-1, store.getAnswerRecord(2).questionIndex);
    }
}

/*
 * Reads the question database bundled with the app through the QuestionRepository singleton. It
 * checks question 1's name and answer, a total of 14 questions, null rather than an exception for
 * an unknown id, and that question 13 links a media asset by remote id.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.wellelio.mittkorkort.database.contentful.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionRepositoryTest {

    @Test
    public void readsQuestionsFromShippedDatabase() {
        QuestionRepository repository = QuestionRepository.getInstance();
        Question question = repository.getQuestion(1);
        assertEquals("1", question.questionName);
        assertEquals("50 km/h", question.correctAnswer);
        assertEquals(14, repository.getQuestionCount());
        assertNull(repository.getQuestion(999));
        // a question's image is an asset linked to it
        assertEquals("centreLine", repository.getQuestion(13).media.remoteId());
    }
}

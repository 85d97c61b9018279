/*
 * Checks that a theory test result stored on the device before login shows up in the backend's
 * statistics after the first login. Each test gets its own backend from TestBackend.start and
 * stops it afterwards. The test awaits each ApiClient callback through TestBackend.Result before
 * making the next call, so login is over before statistics are fetched.
 */
package storage;

import static org.junit.Assert.assertEquals;

import com.wellelio.mittkorkort.net.models.structures.ITheoryStatisics;
import com.wellelio.mittkorkort.practice.QuestionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.network.ApiClient;
import app.network.TestBackend;
import backend.BackendStandIn;
import data.StatisticsHelper;

@RunWith(RobolectricTestRunner.class)
public class SessionHelperTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Only the id and the answer are set; no repository question is attached.
     */
    private static QuestionData answered(int id, QuestionData.QuestionEnum answer) {
        QuestionData question = new QuestionData();
        question.mQuestionId = id;
        question.mAnswer = answer;
        return question;
    }

    @Test
    public void firstLoginHandsStoredTestResultsToBackend() throws Exception {
        ArrayList<QuestionData> questions = new ArrayList<>();
        questions.add(answered(1, QuestionData.QuestionEnum.CORRECT));
        questions.add(answered(2, QuestionData.QuestionEnum.WRONG_1));
        // One result with one right and one wrong answer, stored with the flag true before any
        // login.
        StatisticsHelper.addResult(questions, 60000, System.currentTimeMillis(), true);

        TestBackend.Result<Void> login = new TestBackend.Result<>();
        ApiClient.getInstance().login(RuntimeEnvironment.getApplication(), login);
        login.await();

        TestBackend.Result<ITheoryStatisics> stats = new TestBackend.Result<>();
        ApiClient.getInstance().fetchTheoryStatistics(stats);
        ITheoryStatisics statistics = stats.await().value;
        // The backend derives these from the theory tests posted to it: one completed exam, two
        // distinct questions and one answered right. So they hold only if login posted the stored
        // result.
        assertEquals(Integer.valueOf(1), statistics.examsCompleted);
        assertEquals(Integer.valueOf(2), statistics.questions.total);
        assertEquals(Integer.valueOf(1), statistics.questions.learned);
    }
}

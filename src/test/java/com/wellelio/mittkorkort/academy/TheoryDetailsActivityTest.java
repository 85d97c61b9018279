/*
 * Checks that TheoryDetailsActivity draws its answer graph from the local TheoryProgressStore, and
 * that tapping a bar leads through PracticeQuestionsListActivity to a question's stored result.
 * Correct answers are recorded first, and the activity is then built with a JSON extra whose
 * counts differ from the store's. The graph's private fields are read by reflection. The graph is
 * laid out and drawn by hand so that its bar rectangles exist before a touch is sent at one.
 */
package com.wellelio.mittkorkort.academy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.practicehistroy.PracticeQuestionsListActivity;
import com.wellelio.mittkorkort.theory.PracticeAnswersGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import data.QuestionRepository;
import data.TheoryProgressStore;

@RunWith(RobolectricTestRunner.class)
public class TheoryDetailsActivityTest {

    @Test
    public void graphShowsLocalCountsPerLevelAndABarOpensItsList() {
        TheoryProgressStore store = TheoryProgressStore.getInstance(RuntimeEnvironment.getApplication());
        // The four records carry three different first arguments. The graph below is expected to
        // count two as learned and one as mastered, leaving bank − 3 not learned.
        store.recordCorrectAnswer(1, 0, 0);
        store.recordCorrectAnswer(1, 1, 0);
        store.recordCorrectAnswer(2, 0, 1);
        store.recordCorrectAnswer(3, 0, 2);
        int bank = QuestionRepository.getInstance().getQuestionCount();

        TheoryDetailsActivity activity = Robolectric.buildActivity(TheoryDetailsActivity.class, new Intent()
                .putExtra("data", "{\"questions\":{\"total\":5,\"learned\":4,\"mastered\":3}}")).setup().get();
        PracticeAnswersGraph graph = activity.findViewById(R.id.practiceAnswersGraph);
        // each count on its own bar, from the local store rather than the extra
        assertEquals(bank - 3, (int) ReflectionHelpers.getField(graph, "notLearnedCount"));
        assertEquals(2, (int) ReflectionHelpers.getField(graph, "learnedCount"));
        assertEquals(1, (int) ReflectionHelpers.getField(graph, "masteredCount"));
        assertEquals("-", ((TextView) activity.findViewById(R.id.textViewTheoryHighestScore)).getText().toString());

        // tap the learned bar where it was drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        graph.layout(0, 0, 480, 400);
        graph.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
        RectF bar = ReflectionHelpers.getField(graph, "learnedRect");
        // An ACTION_UP at the rectangle's centre is enough for the graph to take it as a tap on
        // the learned bar. The list activity it starts gets questionsType 1.
        graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.centerX(), bar.centerY(), 0));
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticeQuestionsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("questionsType", -1));

        PracticeQuestionsListActivity listActivity = Robolectric.buildActivity(PracticeQuestionsListActivity.class, list).setup().get();
        ListView questions = listActivity.findViewById(R.id.practiceQuestionsListView);
        // The header counts the two learned questions out of the whole question bank.
        assertEquals(activity.getString(R.string.nOfnQuestions, 2, bank),
                ((TextView) questions.findViewById(R.id.textViewHeaderText)).getText().toString());
        // a row opens that question's answer in its stored result (row 0 is the header)
        assertEquals(3, questions.getItemAtPosition(2));
        // Position 2 is the second learned question, since position 0 is the header. Its stored
        // result is at index 0, and the question sits at index 2 within that result.
        questions.performItemClick(null, 2, 2);
        Intent review = shadowOf(listActivity).getNextStartedActivity();
        assertEquals(0, review.getIntExtra("showResultsIndexData", -1));
        assertEquals(2, review.getIntExtra("showQuestionIndex", -1));
    }
}

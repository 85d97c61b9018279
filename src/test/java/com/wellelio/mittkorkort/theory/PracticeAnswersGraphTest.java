/*
 * Checks two theory screens under Robolectric. The first test checks that taps on the bars of
 * PracticeAnswersGraph reach the matching TheoryOverviewPageListener methods from left to right.
 * Before any tap, the graph is built without an activity, given counts, set to its finished
 * animation, laid out at 800 by 400 and drawn once, so its bars have a size and a place. The
 * second test checks that the theory information screen and DrivingPageInfoView show their texts.
 */
package com.wellelio.mittkorkort.theory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.TextView;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.driving.DrivingPageInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import listeners.TheoryOverviewPageListener;

@RunWith(RobolectricTestRunner.class)
public class PracticeAnswersGraphTest {

    @Test
    public void tapsOnTheBarsReachTheirListenerCalls() {
        PracticeAnswersGraph graph = new PracticeAnswersGraph(RuntimeEnvironment.getApplication(), null);
        final List<String> calls = new ArrayList<>();
        // Each listener method records a label, so the order of calls can be compared as strings.
        graph.setTheoryOverviewPageListener(new TheoryOverviewPageListener() {
            @Override
            public void onMasteredSelected() {
                calls.add("mastered");
            }

            @Override
            public void onLearnedSelected() {
                calls.add("learned");
            }

            @Override
            public void onNotLearnedSelected() {
                calls.add("notLearned");
            }
        });
        graph.setCounts(2, 3, 5);
        // Full animation progress, so the bars are at their final heights when the taps arrive.
        graph.setAnimationProgress(1f);
        graph.layout(0, 0, 800, 400);
        graph.draw(new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)));

        // A row of taps just above the axis, left to right, crosses each bar once.
        List<String> crossed = new ArrayList<>();
        for (int x = 0; x < 800; x += 4) {
            calls.clear();
            // A lone ACTION_UP at y 390, ten pixels above the bottom of the 400-high view, every 4
            // pixels across; no ACTION_DOWN comes before it, so the graph has to act on the up
            // event alone.
            graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 390, 0));
            // Only a change of label is recorded, so the many taps that land on one bar count once
            // in the crossed list.
            if (!calls.isEmpty() && (crossed.isEmpty() || !crossed.get(crossed.size() - 1).equals(calls.get(0)))) {
                crossed.add(calls.get(0));
            }
        }
        assertEquals(List.of("notLearned", "learned", "mastered"), crossed);
    }

    @Test
    public void informationScreensShowTheirTexts() {
        TheoryInformationActivity activity = Robolectric.buildActivity(TheoryInformationActivity.class).setup().get();
        assertEquals("Information", activity.getSupportActionBar().getTitle().toString());
        String message = ((TextView) activity.findViewById(R.id.textViewTheoryInformationMessage)).getText().toString();
        // The message is checked only by fragments, so this test fixes just the question count and
        // the pass percentage in it.
        assertTrue(message.contains("about 1000 questions") && message.contains("at least 50%"));

        // Built directly with a null AttributeSet; its fifth text view must show
        // drivingInformationMessage5 unchanged.
        DrivingPageInfoView info = new DrivingPageInfoView(activity, null);
        assertEquals(activity.getString(R.string.drivingInformationMessage5), ((TextView) info.findViewById(R.id.textViewDrivingInfo5)).getText().toString());
    }
}

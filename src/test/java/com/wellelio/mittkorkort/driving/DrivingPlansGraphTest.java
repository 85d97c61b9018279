/*
 * Draws DrivingPlansGraph with its animation finished onto a bitmap canvas whose String drawText
 * is overridden to record each string, then checks that the three counts are among them. Text
 * drawn through the other drawText overloads would not be recorded.
 */
package com.wellelio.mittkorkort.driving;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrivingPlansGraphTest {

    @Test
    public void theBarsShowTheirCounts() {
        // The graph takes its plain background colour from its layout attributes.
        DrivingPlansGraph graph = new DrivingPlansGraph(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "#FFFFFF").build());
        graph.setCounts(3, 5, 7);
        // Progress 1 is the animation's end, so the drawing does not depend on an animation
        // running.
        graph.setAnimationProgress(1f);
        // layout gives the view an 800 by 400 size without a parent, which the draw then uses.
        graph.layout(0, 0, 800, 400);
        List<String> drawn = new ArrayList<>();
        graph.draw(new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertTrue(drawn.toString(), drawn.containsAll(List.of("3", "5", "7")));
    }
}

/*
 * Covers both ways PhotoViewActivity gets its image. One way is a bitmap handed over through the
 * static CustomApplication.photoBitmap. The other is a URL under QuizConstants.MEDIA_BASE_URL that
 * Picasso fetches from the started backend. The static field is shared across activities, and the
 * test checks that it is null again after the activity finishes.
 */
package com.wellelio.mittkorkort.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.github.chrisbanes.photoview.PhotoView;
import com.wellelio.mittkorkort.CustomApplication;
import com.wellelio.mittkorkort.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.network.TestBackend;
import backend.BackendStandIn;
import quiz.QuizConstants;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    @Test
    public void showsTheHandedBitmapOrLoadsTheUrl() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The bitmap must be set before the activity is built, because the assertion right after
        // setup expects it already on the PhotoView.
        CustomApplication.photoBitmap = bitmap;
        ActivityController<PhotoViewActivity> controller = Robolectric.buildActivity(PhotoViewActivity.class,
                new Intent().putExtra("titleName", "Road sign")).setup();
        PhotoView photoView = controller.get().findViewById(R.id.photoView);
        assertEquals(bitmap, ((BitmapDrawable) photoView.getDrawable()).getBitmap());
        assertEquals("Road sign", controller.get().getSupportActionBar().getTitle());
        controller.get().finish();
        // finish() clears the static field, so a later PhotoViewActivity without a bitmap does not
        // show this one.
        assertNull(CustomApplication.photoBitmap);

        BackendStandIn backend = TestBackend.start();
        try {
            PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, new Intent()
                    .putExtra("photoUrl", QuizConstants.MEDIA_BASE_URL + "sign")).setup().get();
            PhotoView loaded = activity.findViewById(R.id.photoView);
            // There is a ten-second real-time deadline, and each pass advances the paused
            // main-looper clock by 100 ms and sleeps 20 ms so Picasso's background threads can
            // make progress.
            long end = System.currentTimeMillis() + 10000;
            while (loaded.getDrawable() == null && System.currentTimeMillis() < end) {
                // the clock moves on too: Picasso hands its results on after a short delay
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // instanceof is false for null too, so a load that misses the deadline fails here.
            assertTrue(loaded.getDrawable() instanceof BitmapDrawable);
        } finally {
            backend.stop();
        }
    }
}

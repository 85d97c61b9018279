/*
 * Runs the whole app once under Robolectric against the local test backend and reports what its
 * first screen shows. The splash activity runs until it asks for the next activity, and that
 * intent is used to build MainActivity. The main looper is then settled again and again until the
 * visible texts stop changing. Only then is the decor view drawn to a PNG and the texts printed,
 * together with those of any dialog still showing. Both waits are bounded by 20 s of wall-clock
 * time.
 */
package com.wellelio.mittkorkort;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.network.ApiClient;
import app.network.TestBackend;
import backend.BackendStandIn;

/**
 * The start command (see README), not a test: Robolectric is the app's host here. It starts the
 * backend stand-in, points the app's base URLs at it, launches SplashScreenActivity, follows it
 * to MainActivity's Academy page, writes the screen to target/start-screen.png and prints the
 * screen's texts. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStandIn backend = TestBackend.start();
        String base = ApiClient.API_URL;
        // Unlike PlanTestSupport.startBackend, this sets the booking URL to the bare API base,
        // with no extra path.
        ApiClient.BOOKING_URL = base;

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        // Polls about every 50 ms for up to 20 s. getNextStartedActivity consumes the intent it
        // returns, so the first non-null one is kept and ends the loop.
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
            settle(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new IllegalStateException("the splash screen did not open the main screen");
        }
        // Building MainActivity from the intent the splash started keeps any extras the splash put
        // in it.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        // run the main screen until its texts stay the same for a second (its data has come in)
        List<String> texts = new ArrayList<>();
        // quiet counts, in 100 ms steps, how long the text list has stayed equal, and any change
        // resets it to 0. Ten equal rounds in a row (1000 ms) end the loop. An empty first read
        // counts as equal to the empty starting list. If the screen never settles, the 20 s limit
        // ends the loop and the last texts are used anyway.
        for (long end = System.currentTimeMillis() + 20000, quiet = 0; quiet < 1000 && System.currentTimeMillis() < end; ) {
            settle(100);
            List<String> now = new ArrayList<>();
            collectTexts(main.getWindow().getDecorView(), now);
            quiet = now.equals(texts) ? quiet + 100 : 0;
            texts = now;
        }

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the screen qualifiers set
        // in @Config.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Backend stand-in: " + base);
        System.out.println("Screen: " + main.getClass().getSimpleName() + ", written to " + png.getAbsolutePath());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // getLatestDialog only gives the last dialog created; isShowing leaves out one that was
        // already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("Dialog over it:");
            for (String text : dialogTexts) {
                System.out.println("  " + text);
            }
        }
        backend.stop();
    }

    /**
     * Runs the main-looper work that is due now, gives background threads ms milliseconds of real
     * time, then runs whatever they posted. Unlike waitFor, it does not move the looper's clock
     * forward.
     */
    private static void settle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the view tree depth first, in child order, collecting the non-empty texts of TextViews
     * that are on screen. A hidden parent prunes its whole subtree, and getGlobalVisibleRect drops
     * views clipped fully out of view. Buttons and edit fields are collected as well, being
     * TextView subclasses.
     */
    private static void collectTexts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

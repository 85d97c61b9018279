/*
 * Drives the app end to end in Robolectric against a local BackendStandIn. It covers launching
 * through the splash screen, first-start registration with the purchase screen, drawer navigation
 * with the sound setting and chat links, and the unread-support badge and prompt. Native graphics
 * mode makes drawing produce real pixels, which badgePixel reads.
 */
package com.wellelio.mittkorkort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.wellelio.mittkorkort.academy.AcademyPageView;
import com.wellelio.mittkorkort.chat.ChatPageView;
import com.wellelio.mittkorkort.chat.ChatWebViewActivity;
import com.wellelio.mittkorkort.schedule.ScheduleWebViewActivity;
import com.wellelio.mittkorkort.theory.TheoryInformationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.network.TestBackend;
import backend.BackendStandIn;
import io.intercom.android.sdk.Intercom;
import prefs.AppPreferences;
import settingspage.SettingsPage;
import support.SupportManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private BackendStandIn backend;

    @Before
    public void pointAppAtBackend() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Launches the app as the launcher does and follows the splash screen to the main screen. */
    private MainActivity launch() throws InterruptedException {
        // The splash screen hands over asynchronously, so the test waits until it has started its
        // next activity.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestBackend.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Building MainActivity from the splash screen's own intent keeps any extras the splash
        // put on it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static void clickDrawerItem(MainActivity main, int index) {
        ((CustomDrawerLayout) main.findViewById(R.id.drawer_view_layout)).getChildAt(index).performClick();
        // Idling runs whatever the click posted, so page changes are visible to the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartRegistersLandsOnAcademyAndStaysUnpaid() throws Exception {
        // Nothing is registered before launch, so the launch alone must register the install.
        assertFalse(AppPreferences.isRegistered());
        MainActivity main = launch();
        assertTrue(AppPreferences.isRegistered());
        assertTrue(main.currentPage instanceof AcademyPageView);
        // The current page must also be the first view in the main content layout, not only the
        // value of the field.
        assertEquals(main.currentPage, ((android.view.ViewGroup) main.findViewById(R.id.layoutMainContent)).getChildAt(0));
        // the store is unavailable here, so the backend's answer (no subscription) stands
        View purchaseScreen = main.findViewById(R.id.purchaseScreenView);
        // The purchase screen appears after the backend answers, so the test waits for it.
        TestBackend.await(() -> purchaseScreen.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, purchaseScreen.getVisibility());
        assertFalse(AppPreferences.isPlatinumUser());
        // An alert dialog is also showing on the unpaid first start.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // the Academy page's options menu holds the test history and opens the theory information
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertEquals(main.getString(R.string.Practice_Test_History), menu.findItem(R.id.action_theory_history).getTitle());
        assertTrue(menu.performIdentifierAction(R.id.action_theory_info, 0));
        assertEquals(TheoryInformationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerEntriesShowTheirPagesAndBackReturnsToAcademy() throws Exception {
        MainActivity main = launch();

        clickDrawerItem(main, 1);
        // The schedule entry opens its own activity instead of a page.
        assertEquals(ScheduleWebViewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        clickDrawerItem(main, 2);
        assertTrue(main.currentPage instanceof ChatPageView);
        assertEquals(main.getString(R.string.Chat), main.getSupportActionBar().getTitle());
        main.onBackPressed();
        assertTrue(main.currentPage instanceof AcademyPageView);

        clickDrawerItem(main, 3);
        assertTrue(main.currentPage instanceof SettingsPage);
        assertEquals(main.getString(R.string.Settings), main.getSupportActionBar().getTitle());
        // Sound is on by default and a click turns it off. Reopening Settings and clicking again
        // turns it back on, so the stored value and the switch stay in step across visits.
        assertTrue(AppPreferences.isSoundEnabled());
        main.currentPage.findViewById(R.id.switchSound).performClick();
        assertFalse(AppPreferences.isSoundEnabled());
        main.onBackPressed();
        assertTrue(main.currentPage instanceof AcademyPageView);
        clickDrawerItem(main, 3);
        main.currentPage.findViewById(R.id.switchSound).performClick();
        assertTrue(AppPreferences.isSoundEnabled());

        clickDrawerItem(main, 0);
        assertTrue(main.currentPage instanceof AcademyPageView);

        // a tapped chat notification reaches the running main screen
        main.onNewIntent(new Intent().putExtra("chatId", "chat-7"));
        assertTrue(main.currentPage instanceof ChatPageView);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatWebViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("chat-7", chat.getStringExtra("chatId"));
    }

    private static int badgePixel(View icon) {
        // Renders the icon into an offscreen bitmap so one pixel of its badge can be compared with
        // pure red.
        Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(bitmap));
        // inside the badge circle, beside its digits
        return bitmap.getPixel((int) (icon.getWidth() * 0.69f), (int) (icon.getHeight() * 0.192f));
    }

    @Test
    public void unreadSupportMessagesReachDrawerBadgeAndPromptUntilDrawerOpens() throws Exception {
        MainActivity main = launch();
        View chatIcon = ((CustomDrawerLayout) main.findViewById(R.id.drawer_view_layout)).getDrawerItemImageView(2);
        // Before any message arrives, the sampled pixel is not red.
        assertNotEquals(Color.RED, badgePixel(chatIcon));
        // The message received through the SDK client raises the unread count, and idling lets the
        // badge redraw.
        Intercom.client().receiveMessage("Your lesson is booked");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, badgePixel(chatIcon));

        // the next main screen opens with the support prompt under the menu button
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(prompt.isShowing());
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertFalse(SupportManager.isWidgetEnabled());
    }
}

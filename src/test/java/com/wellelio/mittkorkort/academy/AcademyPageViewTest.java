/*
 * Exercises AcademyPageView and the activities it leads to against the local test backend, with a
 * new signed-in user for each test. The page's listener is replaced by a dynamic proxy that
 * records each call as a string, so assertions compare ordered lists of calls. Backend state is
 * changed through ApiClient with a TestBackend.Result, whose await blocks until the answer
 * arrives. The UI is then polled with TestBackend.await until it shows that state. Each test stops
 * the backend in tearDown.
 */
package com.wellelio.mittkorkort.academy;

import static app.network.TestBackend.await;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.GetPracticeHistoryResponse;
import com.wellelio.mittkorkort.net.models.structures.ISurvey;
import com.wellelio.mittkorkort.net.models.structures.IUserPractice;
import com.wellelio.mittkorkort.net.models.structures.theoryEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.network.ApiClient;
import app.network.TestBackend;
import backend.BackendStandIn;
import app.util.JsonUtils;
import prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AcademyPageViewTest {
    private BackendStandIn backend;
    private AcademyPageView page;
    /**
     * Filled by the proxy listener. Tests clear it before a click when they need only the calls
     * that click causes.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The backend is running with a user signed in before the page exists, so every request
        // the page makes goes to that user's session.
        backend = BackendSession.startSignedIn();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        page = new AcademyPageView(activity);
        activity.setContentView(page);
        // Records each listener call as "method arg", the way MainActivity would receive it.
        page.setAcademyPageListener((AcademyPageView.AcademyPageListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AcademyPageView.AcademyPageListener.class},
                (proxy, method, args) -> calls.add(method.getName() + (args != null && args[0] instanceof String ? " " + args[0] : ""))));
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /**
     * Gives the signed-in user a subscription that ends one day (86400000 ms) from now. A null
     * error in the awaited result means the backend accepted it.
     */
    private void subscribe() throws Exception {
        TestBackend.Result<Void> set = new TestBackend.Result<>();
        ApiClient.getInstance().setSubscriptionExpiration(System.currentTimeMillis() + 86400000L, set);
        assertEquals(null, set.await().error);
    }

    private View view(int id) {
        return page.findViewById(id);
    }

    /**
     * Looks the id up inside parent, so one id such as textViewMessage can be read from each card
     * separately.
     */
    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void subscriberSeesEveryCardFromTheDashboard_andSkipCompletesTheTheoryStep() throws Exception {
        // The subscription and the survey answer are set before onShow, so the page's first load
        // already sees both. Without the subscription the purchase screen shows instead, as the
        // next test checks.
        subscribe();
        TestBackend.Result<ISurvey> survey = new TestBackend.Result<>();
        ApiClient.getInstance().postSurvey("stockholm", true, false, 0, survey);
        assertEquals(null, survey.await().error);

        page.onShow();
        // The checks below run only after the content and study views, and then the progress card,
        // have all become visible.
        await(() -> view(R.id.academyContentLayout).getVisibility() == View.VISIBLE && view(R.id.academyStudyView).getVisibility() == View.VISIBLE);
        await(() -> view(R.id.academyProgressView).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, view(R.id.purchaseScreenView).getVisibility());
        View theory = view(R.id.academyTheoryView);
        View practice = view(R.id.academyPracticeView);
        assertEquals(View.VISIBLE, theory.getVisibility());
        assertEquals("Welcome to the theory course.", text(theory, R.id.textViewMessage));
        assertEquals(View.VISIBLE, practice.getVisibility());
        assertEquals("Answer a few questions to get your personal plan.", text(practice, R.id.textViewMessage));
        assertEquals(View.VISIBLE, view(R.id.factoidView).getVisibility());
        assertTrue(text(view(R.id.factoidView), R.id.textViewFactoidText).startsWith("Most learners"));
        assertEquals("Average progress of 0 similar students", text(view(R.id.academyProgressView), R.id.textViewSimilarNum));
        assertEquals("You have studied 0 of 4 chapters.", text(view(R.id.academyStudyView), R.id.textViewMessage));
        // The practice card counts its first step, in the text and in the bar alike.
        ProgressBar practiceBar = practice.findViewById(R.id.progressBarAcademyItem);
        // The expected title is built from the bar's own max, so the check holds for any total
        // step count the backend returns.
        assertEquals("1 of " + practiceBar.getMax() + ", on track", text(practice, R.id.textViewTitle2));
        assertEquals(1, practiceBar.getProgress());

        // The intro's external link offers Skip, which fulfils the step and loads the next one.
        View skip = theory.findViewById(R.id.buttonAction2);
        assertEquals("Skip", ((TextView) skip).getText().toString());
        // The click goes through the backend, and await polls until the card shows the next
        // event's text.
        skip.performClick();
        await(() -> text(theory, R.id.textViewMessage).contains("road signs"));
    }

    @Test
    public void withoutSubscriptionThePurchaseScreenShows_offlineTheCachedFlagDecides() throws Exception {
        // No subscription was set in this test, so onShow ends on the purchase screen.
        page.onShow();
        await(() -> view(R.id.purchaseScreenView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.academyContentLayout).getVisibility());

        // With the backend stopped, refreshData can't reach it, and the page has to fall back on
        // the flag stored in AppPreferences.
        backend.stop();
        AppPreferences.setPlatinumUser(true);
        page.refreshData();
        await(() -> view(R.id.academyContentLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.purchaseScreenView).getVisibility());
    }

    @Test
    public void eachTheoryActionTypeReachesItsListenerCall() throws Exception {
        AcademyTheoryView theory = (AcademyTheoryView) view(R.id.academyTheoryView);
        // Each row pairs an action type with the single listener call one click must produce. Only
        // the external link passes an argument, its URL, which is why that expected string carries
        // it.
        String[][] cases = {{"test", "onTheoryTest"}, {"takeTheoryTest", "onTheoryTest"}, {"video", "onTheoryVideo"},
                {"quiz", "onTheoryQuiz"}, {"miniTest", "onTheoryMiniTest"}, {"theoryBuy", "onTheoryBuy"},
                {"externalUrl", "onTheoryExternalUrl http://127.0.0.1/read"}};
        for (String[] c : cases) {
            // The same event JSON is reused with only the action type swapped, so the cases differ
            // in that type alone.
            theory.setTheory(JsonUtils.fromJson("{id:'e',content:{default:'x'},action:{type:'" + c[0] + "',button:{default:'Go'},"
                    + "resource:{default:{type:'url',content:'http://127.0.0.1/read'}}}}", theoryEvent.class), null);
            calls.clear();
            theory.findViewById(R.id.buttonAction1).performClick();
            // The action type is the assertion message, so a failure names its case. List.of(c[1])
            // requires exactly one call per click.
            assertEquals(c[0], List.of(c[1]), calls);
        }
        // Without an action, the event id alone decides, and the label matches it.
        theory.setTheory(JsonUtils.fromJson("{id:'theoryBuy',content:{default:'x'}}", theoryEvent.class), null);
        calls.clear();
        theory.findViewById(R.id.buttonAction1).performClick();
        assertEquals(List.of("onTheoryBuy"), calls);
        assertEquals("Purchase", text(theory, R.id.buttonAction1));
        // An external link without a button of its own offers the default one as Skip alone.
        theory.setTheory(JsonUtils.fromJson("{id:'e',content:{default:'x'},defaultButton:{default:'Skip'},"
                + "action:{type:'externalUrl',resource:{default:{type:'url',content:'http://127.0.0.1/read'}}}}", theoryEvent.class), null);
        // Only the primary button is checked here, and it must be gone.
        assertEquals(View.GONE, theory.findViewById(R.id.buttonAction1).getVisibility());
    }

    @Test
    public void practiceHistoryListsWhatTheBackendReturned() throws Exception {
        ActivityController<ViewPracticeHistoryActivity> controller = Robolectric.buildActivity(ViewPracticeHistoryActivity.class).setup();
        ViewPracticeHistoryActivity activity = controller.get();
        View noData = activity.findViewById(R.id.textViewNoData);
        // A new user has no practice history yet, so the empty label shows first.
        await(() -> noData.getVisibility() == View.VISIBLE);

        TestBackend.Result<IUserPractice> skipped = new TestBackend.Result<>();
        // Writes one practice entry through the backend after the activity was set up.
        ApiClient.getInstance().updatePractice(true, null, skipped);
        assertEquals(null, skipped.await().error);
        // Pausing and resuming makes the activity load its list again, and that reload is what
        // picks up the entry written after setup.
        controller.pause().resume();
        ListView list = activity.findViewById(R.id.listViewPracticeHistory);
        await(() -> list.getAdapter().getCount() == 1 && noData.getVisibility() == View.GONE);
        // getView with a null convertView builds a fresh row, which is read without attaching it
        // to the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Answer a few questions to get your personal plan.", text(row, R.id.textViewMessage));
        assertEquals(View.GONE, row.findViewById(R.id.buttonAction1).getVisibility());
    }

    private WatchVideoActivity watch(theoryEvent event) {
        // The event reaches the activity as JSON in the theoryEventData extra. The looper is idled
        // so that work posted during creation has run before the caller inspects the activity.
        Intent intent = new Intent().putExtra("theoryEventData", JsonUtils.toJson(event));
        WatchVideoActivity activity = Robolectric.buildActivity(WatchVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String currentTheoryId() throws Exception {
        TestBackend.Result<theoryEvent> current = new TestBackend.Result<>();
        ApiClient.getInstance().fetchCurrentTheoryEvent(current);
        // Blocks until the backend answers, then reads the id of the user's current theory event.
        return current.await().value.id();
    }

    @Test
    public void videoEndFulfilsTheEvent_leavingEarlierDoesNot() throws Exception {
        TestBackend.Result<theoryEvent> next = new TestBackend.Result<>();
        // Fulfilling intro makes the backend answer with the next event, roadSigns, which is the
        // video used below.
        ApiClient.getInstance().fulfillTheoryEvent("intro", next);
        theoryEvent video = next.await().value;
        assertEquals("roadSigns", video.id());

        WatchVideoActivity early = watch(video);
        // Leaving before the video ends must not fulfil the event, so the current event is still
        // roadSigns.
        early.onBackPressed();
        assertTrue(early.isFinishing());
        assertEquals("roadSigns", currentTheoryId());

        WatchVideoActivity watched = watch(video);
        // The test relies on this click, once the looper has run, counting as the video's end.
        // Leaving afterwards fulfils roadSigns, and the backend moves on to rulesTest.
        watched.findViewById(R.id.youtube_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        watched.onBackPressed();
        // Fulfilling is a backend round trip, so the test waits for the activity to finish rather
        // than checking at once.
        await(watched::isFinishing);
        assertEquals("rulesTest", currentTheoryId());
    }

    @Test
    public void videoLinksWithFurtherParametersCueTheirVideo() throws Exception {
        // videoId is private, so reflection reads it from each activity.
        Field videoId = WatchVideoActivity.class.getDeclaredField("videoId");
        videoId.setAccessible(true);
        // Both the watch link and the short link carry a trailing time parameter, and each must
        // still yield the bare id roadSigns.
        for (String link : new String[]{"https://www.youtube.com/watch?v=roadSigns&t=42", "https://youtu.be/roadSigns?t=42"}) {
            theoryEvent event = JsonUtils.fromJson("{id:'roadSigns',content:{default:'x'},action:{type:'video',"
                    + "resource:{default:{type:'video',mime:'video/youtube',content:'" + link + "'}}}}", theoryEvent.class);
            assertEquals(link, "roadSigns", videoId.get(watch(event)));
        }
    }
}

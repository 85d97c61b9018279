/*
 * Drives the getting-started flow end to end in Robolectric against a backend started by
 * PlanTestSupport. A logged-in user whose current practice is "startNewPractice" picks a city and
 * then a driving frequency. That launches CreatingPersonalPlanActivity, which posts the survey and
 * finishes itself. Each test assigns the backend field itself, and the @After hook stops whatever
 * was assigned. The second test checks that a later plan with another city replaces the city of an
 * earlier survey.
 */
package com.wellelio.mittkorkort.gettingstarted;

import static com.wellelio.mittkorkort.PlanTestSupport.call;
import static com.wellelio.mittkorkort.PlanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelio.mittkorkort.PlanTestSupport;
import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.structures.ISurvey;
import com.wellelio.mittkorkort.net.models.structures.IUserPractice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.network.ApiClient;
import app.util.JsonUtils;
import backend.BackendStandIn;
import prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class GettingStartedTest {
    private BackendStandIn backend;

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Builds a fresh row view from the adapter and clicks its R.id.button instead of clicking an
     * on-screen child, so it depends on the adapter binding the click listener inside getView.
     */
    private static void tapRow(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.button).performClick();
    }

    @Test
    public void cityAndFrequencyChosenBuildThePlan() throws Exception {
        backend = PlanTestSupport.startBackend();
        PlanTestSupport.login();
        IUserPractice practice = call(ApiClient.getInstance()::fetchCurrentPractice);
        assertEquals("startNewPractice", practice.type);

        // The practice travels as JSON under the "data" extra, and setClassName gives the intent
        // an explicit component so Robolectric can build the activity from it.
        Intent start = new Intent().putExtra("data", JsonUtils.toJson(practice));
        GettingStartedActivity activity = Robolectric.buildActivity(GettingStartedActivity.class,
                start.setClassName("com.wellelio.mittkorkort", GettingStartedActivity.class.getName())).setup().get();
        TextView title = activity.findViewById(R.id.textViewGettingStarted);
        assertEquals("GETTING STARTED 1 of 2", title.getText().toString());

        CitiesListView cities = activity.findViewById(R.id.citiesListView);
        // The city id is captured before the tap so it can later be compared with both the launch
        // extra and the survey stored on the backend.
        String cityId = ((com.wellelio.mittkorkort.net.models.structures.ICity) cities.getAdapter().getItem(0)).id();
        tapRow(cities, 0);
        assertEquals("GETTING STARTED 2 of 2", title.getText().toString());
        // Row 2 of the driving-frequency list is expected to become a preDrivingCount of 4, as
        // asserted below.
        tapRow(activity.findViewById(R.id.drivingFrequencyListView), 2);

        // Robolectric only records started activities, so the next intent is read from the shadow
        // and the activity is built by hand from it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreatingPersonalPlanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cityId, next.getStringExtra("cityId"));
        assertEquals(4, next.getIntExtra("preDrivingCount", -1));
        assertTrue(activity.isFinishing());

        CreatingPersonalPlanActivity plan = Robolectric.buildActivity(CreatingPersonalPlanActivity.class, next).setup().get();
        // Plan creation talks to the backend asynchronously, and waitFor polls until the activity
        // finishes itself, which is taken as the point where the survey has been posted.
        waitFor(plan::isFinishing);

        assertEquals(0, AppPreferences.getCompetitorsCount());
        ISurvey survey = call(ApiClient.getInstance()::fetchSurvey);
        assertEquals(cityId, survey.cityId);
        // Once the survey exists, the current practice has moved from "startNewPractice" to
        // "introCourse".
        assertEquals("introCourse", call(ApiClient.getInstance()::fetchCurrentPractice).type);
    }

    @Test
    public void aSecondSurveyUpdatesTheFirst() throws Exception {
        backend = PlanTestSupport.startBackend();
        PlanTestSupport.login();
        // The explicit <ISurvey> type argument pins the callback type so the lambda passed to
        // postSurvey compiles.
        PlanTestSupport.<ISurvey>call(cb -> ApiClient.getInstance().postSurvey("first-city", false, false, 0, cb));

        // CreatingPersonalPlanActivity is started directly with only a cityId extra, skipping the
        // getting-started screens.
        Intent intent = new Intent().setClassName("com.wellelio.mittkorkort", CreatingPersonalPlanActivity.class.getName())
                .putExtra("cityId", "second-city");
        CreatingPersonalPlanActivity plan = Robolectric.buildActivity(CreatingPersonalPlanActivity.class, intent).setup().get();
        waitFor(plan::isFinishing);

        assertEquals("second-city", call(ApiClient.getInstance()::fetchSurvey).cityId);
    }
}

/*
 * Checks that sub items ticked in PracticeExerciseActivity are stored on the backend and that
 * leaving with back fulfils the driving exercise only when every sub item is ticked. tickAndLeave
 * does the setup both tests need. It starts the backend, logs in, posts a survey, fetches the
 * practice and updates it to "booked", which makes the current practice a drivingExercise, and
 * then opens the activity with that practice. The backend field is assigned inside tickAndLeave
 * and stopped in @After.
 */
package com.wellelio.mittkorkort.practiceexercise;

import static com.wellelio.mittkorkort.PlanTestSupport.call;
import static com.wellelio.mittkorkort.PlanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.wellelio.mittkorkort.PlanTestSupport;
import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.structures.IDrivingExerciseState;
import com.wellelio.mittkorkort.net.models.structures.ISurvey;
import com.wellelio.mittkorkort.net.models.structures.IUserPractice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.network.ApiClient;
import app.util.JsonUtils;
import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PracticeExerciseTest {
    private BackendStandIn backend;

    @After
    public void stop() {
        backend.stop();
    }

    /** Ticks the given sub items of the stand-in's driving exercise, then presses back. */
    private IDrivingExerciseState tickAndLeave(int... subItems) throws Exception {
        backend = PlanTestSupport.startBackend();
        PlanTestSupport.login();
        ApiClient api = ApiClient.getInstance();
        // The explicit <ISurvey> type argument lets the callback lambda compile.
        PlanTestSupport.<ISurvey>call(cb -> api.postSurvey("city", false, false, 0, cb));
        call(api::fetchPractice);
        // Updating the practice with null and "booked" is what moves it to "drivingExercise", as
        // asserted next.
        IUserPractice practice = call(cb -> api.updatePractice(null, "booked", cb));
        assertEquals("drivingExercise", practice.type);

        Intent intent = new Intent().setClassName("com.wellelio.mittkorkort", PracticeExerciseActivity.class.getName())
                .putExtra("data", JsonUtils.toJson(practice));
        PracticeExerciseActivity activity = Robolectric.buildActivity(PracticeExerciseActivity.class, intent).setup().get();
        // The test waits until the latest dialog is closed before touching the exercise list.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        ExerciseListView list = activity.findViewById(R.id.exerciseListView);
        for (int subItem : subItems) {
            // sub item i is row i + 2, after the instruction and the title
            list.getAdapter().getView(subItem + 2, null, list).findViewById(R.id.textViewExerciseMessage).performClick();
        }
        String exerciseId = practice.data.exercise().id;
        // The backend is polled until the number of true sub item states equals the number of
        // taps, so every tick has landed before back is pressed; for example, tickAndLeave(0, 2)
        // waits for two trues.
        waitFor(() -> call((ApiClient.ResponseCallback<IDrivingExerciseState> cb) -> api.fetchDrivingExercise(exerciseId, cb))
                .subItemsState().stream().filter(b -> b).count() == subItems.length);
        // Back is pressed and the test waits for finishing, because fulfilment is checked only
        // after leaving.
        activity.onBackPressed();
        waitFor(activity::isFinishing);
        return call(cb -> api.fetchDrivingExercise(exerciseId, cb));
    }

    @Test
    public void allSubtasksTickedFulfilOnBack() throws Exception {
        IDrivingExerciseState state = tickAndLeave(0, 1, 2);
        assertEquals(Arrays.asList(true, true, true), state.subItemsState());
        assertEquals(Boolean.TRUE, state.fulfilled());
        // With all three sub items ticked, the current practice becomes "finished".
        assertEquals("finished", call(ApiClient.getInstance()::fetchCurrentPractice).type);
    }

    @Test
    public void anOpenSubtaskLeavesTheExerciseUnfulfilled() throws Exception {
        // Sub item 1 stays unticked, so the list reads true, false, true and fulfilled is FALSE.
        IDrivingExerciseState state = tickAndLeave(0, 2);
        assertEquals(Arrays.asList(true, false, true), state.subItemsState());
        assertEquals(Boolean.FALSE, state.fulfilled());
    }
}

package storage;

import android.content.Context;

import com.android.volley.VolleyError;
import com.wellelio.mittkorkort.net.models.TheoryTestsData;

import app.network.ApiClient;
import data.StatisticsHelper;

/**
 * Hands what the device already holds to the backend after a first registration.
 */
public class SessionHelper {

    /**
     * Posts every stored theory-test result through saveTheoryTests, which keeps the id the
     * server gives it. done runs once every post has answered, whether it succeeded or not.
     */
    public static void prepareSession(Context context, final Runnable done) {
        final int count = StatisticsHelper.getStoredCount();
        if (count == 0) {
            done.run();
            return;
        }
        final int[] pending = {count};
        ApiClient.ResponseCallback<TheoryTestsData> answered = new ApiClient.ResponseCallback<TheoryTestsData>() {
            @Override
            public void onSuccess(TheoryTestsData response) {
                if (--pending[0] == 0) done.run();
            }

            @Override
            public void onError(VolleyError error, String body) {
                if (--pending[0] == 0) done.run();
            }
        };
        for (int i = 0; i < count; i++) {
            StatisticsHelper.StatisticsData result = StatisticsHelper.getResult(i);
            TheoryTestsData data = new TheoryTestsData();
            data.setTestData(null, result.duration, result.date);
            data.setQuestionsData(StatisticsHelper.getQuestionsForResult(i));
            data.completed = true;
            ApiClient.getInstance().saveTheoryTests(result.resultNumber, data, answered);
        }
    }
}

/*
 * Collects the non-null stored theory-test results and builds a TheoryTestsData for each from its
 * duration, date, completed flag and question list. It posts them all through ApiClient with one
 * shared callback. That callback counts answers down and runs done when the last one arrives, so
 * callers wait for every post before going on.
 */
package storage;

import android.content.Context;

import com.android.volley.VolleyError;
import com.wellelio.mittkorkort.net.models.TheoryTestsData;

import java.util.ArrayList;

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
        final ArrayList<StatisticsHelper.StatisticsData> results = new ArrayList<>();
        // Indices run up to getStoredCount, and slots whose getResult is null are skipped, so
        // results may be shorter than that count.
        for (int i = 0; i < StatisticsHelper.getStoredCount(); i++) {
            if (StatisticsHelper.getResult(i) != null) results.add(StatisticsHelper.getResult(i));
        }
        if (results.isEmpty()) {
            done.run();
            return;
        }
        // A one-element array lets the anonymous callback change the counter. With three results,
        // the third answer of either kind takes it from 1 to 0 and runs done.
        final int[] pending = {results.size()};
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
        for (StatisticsHelper.StatisticsData result : results) {
            TheoryTestsData data = new TheoryTestsData();
            data.setTestData(null, result.duration, result.date);
            data.setQuestionsData(StatisticsHelper.getQuestionsForResult(result.resultIndex));
            data.completed = result.completed;
            ApiClient.getInstance().saveTheoryTests(result.resultNumber, data, answered);
        }
    }
}

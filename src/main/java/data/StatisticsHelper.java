/*
 * Saves each theory test as two JSON strings in one SharedPreferences file: a summary under
 * result_i and the question list under questions_i, with i counting up from 0. The file also keeps
 * a running total and a completed-only counter. addResult is the only writer of new entries. The
 * score and average scans walk indices 0 up to the total and decode only summaries, while
 * getQuestionsForResult loads the full list for one test, and setTheoryTestId later rewrites a
 * summary in place.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.wellelio.mittkorkort.CustomApplication;
import com.wellelio.mittkorkort.practice.QuestionData;

import java.util.ArrayList;

import app.util.JsonUtils;

/**
 * The local theory-test results, kept across restarts in the order they were added. Each result's
 * summary and its questions with the recorded answers are stored apart, so lists read only the
 * summaries.
 */
public class StatisticsHelper {

    private static final String PREFS_NAME = "statistics";
    private static final String KEY_COUNT = "resultsCount";
    private static final String KEY_COMPLETED = "testsCompleted";

    public static class StatisticsData {
        public int resultNumber;        // 1-based, the test count once this one was added
        public boolean passed;
        public long date;               // ms
        public long duration;           // ms
        public int score;               // correct answers
        public int resultIndex;         // index in storage, as getResult takes it
        int questionCount;
        public boolean completed;
        String theoryTestId;            // the server's id, once saved there
    }

    private static SharedPreferences prefs() {
        return CustomApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a finished or abandoned test: its questions with their recorded answers, the time it
     * took and when it was taken, all in ms. Passed uses the pass mark of ResultsHeaderView.
     */
    public static StatisticsData addResult(ArrayList<QuestionData> questions, long duration, long date, boolean completed) {
        StatisticsData data = new StatisticsData();
        for (QuestionData question : questions) {
            if (question.isAnswerCorrect()) data.score++;
        }
        data.questionCount = questions.size();
        // The pass mark is the question count times the factor, rounded up, and the score must
        // reach it. An empty list gives a mark of 0, so it counts as passed with score 0.
        data.passed = data.score >= Math.ceil(questions.size() * 0.74285716f);
        data.date = date;
        data.duration = duration;
        data.completed = completed;
        // The index is the count before this add, so the first result gets index 0 and number 1,
        // and the fifth gets index 4 and number 5. Both keys and the new count go out in one edit.
        data.resultIndex = getStoredCount();
        data.resultNumber = data.resultIndex + 1;

        SharedPreferences prefs = prefs();
        prefs.edit()
                .putString("questions_" + data.resultIndex, JsonUtils.toJson(questions))
                .putString("result_" + data.resultIndex, JsonUtils.toJson(data))
                .putInt(KEY_COUNT, data.resultNumber)
                .putInt(KEY_COMPLETED, prefs.getInt(KEY_COMPLETED, 0) + (completed ? 1 : 0))
                .apply();
        return data;
    }

    /** How many results are stored on this device. */
    public static int getStoredCount() {
        return prefs().getInt(KEY_COUNT, 0);
    }

    /** The stored results that the history lists, one row each. */
    public static int getResultsCount() {
        return getStoredCount();
    }

    /** Tests that the user finished, abandoned ones left out. */
    public static int getTestsCompleted() {
        return prefs().getInt(KEY_COMPLETED, 0);
    }

    /** Null when there is no result at this index. */
    public static StatisticsData getResult(int index) {
        return JsonUtils.fromJson(prefs().getString("result_" + index, null), StatisticsData.class);
    }

    /** The result with the most correct answers, the latest among equals; null when none. */
    public static StatisticsData getHighestScoreResult() {
        StatisticsData best = null;
        // The loop runs in ascending order and >= lets a later equal score replace an earlier one,
        // so scores 8, 9, 9 pick index 2.
        for (int i = 0; i < getStoredCount(); i++) {
            StatisticsData data = getResult(i);
            if (data != null && (best == null || data.score >= best.score)) best = data;
        }
        return best;
    }

    /** The mean share of correct answers over all results, 0..1; 0 when none. */
    public static float getAverageScoreRatio() {
        float sum = 0;
        int count = 0;
        for (int i = 0; i < getStoredCount(); i++) {
            StatisticsData data = getResult(i);
            // Results with no questions are left out of both the sum and the count, so they never
            // divide by zero; 6 of 10 and 9 of 10 give 0.75.
            if (data != null && data.questionCount > 0) {
                sum += (float) data.score / data.questionCount;
                count++;
            }
        }
        return count > 0 ? sum / count : 0;
    }

    /** The result's questions with their answers and content; empty when there is no result. */
    public static ArrayList<QuestionData> getQuestionsForResult(int index) {
        ArrayList<QuestionData> questions = JsonUtils.fromJsonType(prefs().getString("questions_" + index, null),
                new TypeToken<ArrayList<QuestionData>>() {}.getType());
        // When nothing is parsed, the caller gets a fresh empty list instead of null.
        if (questions == null) return new ArrayList<>();
        for (QuestionData question : questions) {
            question.fillQuestionData();
        }
        return questions;
    }

    /**
     * Keeps the server's id for a result. testNumber is its resultNumber, the total test count
     * right after it was added.
     */
    public static void setTheoryTestId(int testNumber, String id) {
        // resultNumber is the index plus one, so testNumber 3 reads result_2; an unknown number
        // changes nothing.
        StatisticsData data = getResult(testNumber - 1);
        if (data == null) return;
        data.theoryTestId = id;
        // Only the summary is rewritten, under the index read back from it, and the question list
        // stays as stored.
        prefs().edit().putString("result_" + data.resultIndex, JsonUtils.toJson(data)).apply();
    }
}

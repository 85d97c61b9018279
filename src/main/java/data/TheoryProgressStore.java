/*
 * Stores one JSON Progress entry per question id in its own SharedPreferences file, created only
 * when a question is first answered correctly. recordCorrectAnswer is the only writer: it reads
 * the entry or a fresh one, bumps the count and overwrites the entry. Not-learned walks the whole
 * question bank, because unanswered questions have no entry, while learned and mastered scan only
 * the stored entries.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import app.util.JsonUtils;

/**
 * Per-question learning progress, kept across restarts: how often a question was answered
 * correctly (0 not learned, 1 learned, 2 or more mastered) and where that answer was given.
 */
public class TheoryProgressStore {

    private static final String PREFS_NAME = "theory_progress";
    private static final int LEARNED = 1;
    private static final int MASTERED = 2;

    private static TheoryProgressStore instance;

    /**
     * Always the application context, so the store never holds on to an activity.
     */
    private final Context context;

    /**
     * Where a question was last answered correctly: the stored result's index and the question's
     * index in it (-1 when unknown), and the time in ms (0 when never).
     */
    public static class AnswerRecord {
        public int resultsIndex = -1;
        public int questionIndex = -1;
        public long date;
    }

    private static class Progress extends AnswerRecord {
        int timesLearned;
    }

    /** One store per application; a new application (a fresh start) gets its own. */
    public static synchronized TheoryProgressStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Comparing the stored context lets a new Application object replace the old store rather
        // than keep a stale context.
        if (instance == null || instance.context != appContext) {
            instance = new TheoryProgressStore(appContext);
        }
        return instance;
    }

    private TheoryProgressStore(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private Progress getProgress(int questionId) {
        Progress progress = JsonUtils.fromJson(prefs().getString("" + questionId, null), Progress.class);
        // A question with no entry reads as a fresh Progress: count 0, indices -1 and date 0.
        return progress != null ? progress : new Progress();
    }

    /**
     * Counts one more correct answer to the question and notes where it was given: the stored
     * result's index and the question's index in it (-1 when in none). Wrong answers change no
     * progress, so a learned question stays learned.
     */
    public void recordCorrectAnswer(int questionId, int resultsIndex, int questionIndex) {
        Progress progress = getProgress(questionId);
        // Each call adds one, so the first correct answer makes a question learned and the second
        // makes it mastered. The indices and date are overwritten with those of the latest answer.
        progress.timesLearned++;
        progress.resultsIndex = resultsIndex;
        progress.questionIndex = questionIndex;
        progress.date = System.currentTimeMillis();
        prefs().edit().putString("" + questionId, JsonUtils.toJson(progress)).apply();
    }

    public int getTimesLearned(int questionId) {
        return getProgress(questionId).timesLearned;
    }

    /** Never null; a question never answered correctly gives -1 indices and date 0. */
    public AnswerRecord getAnswerRecord(int questionId) {
        return getProgress(questionId);
    }

    /** Every question in the bank that is neither learned nor mastered. */
    public ArrayList<Integer> getNotLearnedQuestions() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int id : QuestionRepository.getInstance().getQuestionIds()) {
            // Only a count of 0 is below LEARNED, and the ids arrive in ascending order from the
            // repository.
            if (getTimesLearned(id) < LEARNED) {
                ids.add(id);
            }
        }
        return ids;
    }

    public ArrayList<Integer> getLearnedQuestions() {
        return questionsLearned(LEARNED, MASTERED);
    }

    public ArrayList<Integer> getMasteredQuestions() {
        return questionsLearned(MASTERED, Integer.MAX_VALUE);
    }

    /** Ids, ascending, whose times learned is at least min and below max. */
    private ArrayList<Integer> questionsLearned(int min, int max) {
        ArrayList<Integer> ids = new ArrayList<>();
        // Every value here is written with putString, which the cast relies on, and the keys are
        // question ids as decimal strings.
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            Progress progress = JsonUtils.fromJson((String) entry.getValue(), Progress.class);
            // The range is half-open: learned asks for counts from 1 up to but not including 2,
            // and mastered for 2 and up, so a count of 3 lands in mastered.
            if (progress.timesLearned >= min && progress.timesLearned < max) {
                ids.add(Integer.valueOf(entry.getKey()));
            }
        }
        // The preferences map has no set order, so the ids are sorted to match the ascending order
        // of getNotLearnedQuestions.
        Collections.sort(ids);
        return ids;
    }
}

/*
 * Keeps a use count and an answered flag in one SharedPreferences file. shouldShowPrompt both
 * raises the count and reports, and setAnswered ends the prompting for good.
 */
package rating;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides when the rate-the-app prompt shows: each return to the main screen counts as a use,
 * the prompt is due once the user has had {@link #USES_BEFORE_PROMPT} uses, and never again once
 * it was answered.
 */
public class RatingPromptChecker {

    static final int USES_BEFORE_PROMPT = 10;

    private static final String PREFS_NAME = "rating_prompt";
    private static final String KEY_USES = "uses";
    private static final String KEY_ANSWERED = "answered";

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means every caller's context reaches the same
        // file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Counts this use and answers whether the prompt is due now.
     */
    public static boolean shouldShowPrompt(Context context) {
        SharedPreferences prefs = prefs(context);
        // Once the prompt is answered, the use count stops growing.
        if (prefs.getBoolean(KEY_ANSWERED, false)) {
            return false;
        }
        int uses = prefs.getInt(KEY_USES, 0) + 1;
        prefs.edit().putInt(KEY_USES, uses).apply();
        // With the limit at 10, the tenth call is the first to return true, and every later call
        // does too until the prompt is answered.
        return uses >= USES_BEFORE_PROMPT;
    }

    /**
     * The user rated or declined: the prompt never shows again.
     */
    static void setAnswered(Context context) {
        prefs(context).edit().putBoolean(KEY_ANSWERED, true).apply();
    }
}

/*
 * Checks RatingPromptChecker's use counting together with RatingPrompt's dialog. The prompt
 * becomes due on the USES_BEFORE_PROMPT-th check and stays due when the dialog is cancelled. After
 * the positive button opens the store page, it is not due again.
 */
package rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    @Test
    public void promptIsDueAfterEnoughUsesUntilAnsweredThenGone() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Each shouldShowPrompt call counts a use, so calls 1 to USES_BEFORE_PROMPT - 1 are false
        // and the next is true; with 5, that is four falses and then true.
        for (int i = 1; i < RatingPromptChecker.USES_BEFORE_PROMPT; i++) {
            assertFalse(RatingPromptChecker.shouldShowPrompt(activity));
        }
        assertTrue(RatingPromptChecker.shouldShowPrompt(activity));

        // closed without an answer, it stays due
        RatingPrompt.show(activity).cancel();
        // The dialog's handlers run through the main looper, so it is idled before the state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RatingPromptChecker.shouldShowPrompt(activity));

        AlertDialog dialog = RatingPrompt.show(activity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive answer starts a market: URI with this package's id.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // USES_BEFORE_PROMPT + 1 further checks are all false, which is more than enough to pass
        // the use count again.
        for (int i = 0; i <= RatingPromptChecker.USES_BEFORE_PROMPT; i++) {
            assertFalse(RatingPromptChecker.shouldShowPrompt(activity));
        }
    }
}

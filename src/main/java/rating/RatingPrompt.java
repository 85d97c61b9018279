/*
 * Builds the rating dialog, shows it at once and hands it back to the caller. Both buttons record
 * the answer through RatingPromptChecker, and only the rate button then opens the store.
 */
package rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.wellelio.mittkorkort.R;

/**
 * The rate-the-app prompt. Rating opens the app's store page; rating or declining answers it for
 * good.
 */
public class RatingPrompt {

    public static AlertDialog show(final Activity activity) {
        // Closing the dialog without a button records nothing, so the prompt can be due again.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_title)
                .setMessage(R.string.rating_message)
                .setPositiveButton(R.string.rating_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer is marked first, so the prompt stays gone even if opening the
                        // store then fails.
                        RatingPromptChecker.setAnswered(activity);
                        openStorePage(activity);
                    }
                })
                .setNegativeButton(R.string.rating_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RatingPromptChecker.setAnswered(activity);
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market scheme opens the store app; when no app handles it, the
            // ActivityNotFoundException sends the user to the store's web page for the same
            // package.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}

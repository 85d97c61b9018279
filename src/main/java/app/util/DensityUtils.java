/*
 * Static helpers: dp-to-pixel conversion by display density, the manifest version name, the device
 * language and the two-value translation key derived from it, and opening URLs in other apps
 * through ACTION_VIEW intents.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Locale;

/**
 * Screen, app and locale helpers.
 */
public class DensityUtils {

    public static float dpToPx(Context context, float dp) {
        // For example, 16 dp at density 2.0 gives 32.0 px. The result is not rounded, so callers
        // that need whole pixels must round it.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The version name from the manifest; empty when the package can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device language, e.g. "sv" or "de".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The translation key: "sv" on a Swedish device, "en" on any other.
     */
    public static String getLanguageCode() {
        // Any language other than Swedish falls back to English; "de", for example, gives "en".
        return "sv".equals(getLanguage()) ? "sv" : "en";
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK allows the start from a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Hands a bankid:// link to the BankID app; false when no app takes it.
     */
    public static boolean tryOpenBankId(Activity activity, String url) {
        try {
            // Only ActivityNotFoundException is caught, and the false it leads to lets the caller
            // fall back when no installed app handles the link.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}

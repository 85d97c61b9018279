package app.util;

import android.content.Context;

/**
 * Screen, app and locale helpers.
 */
public class DensityUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}

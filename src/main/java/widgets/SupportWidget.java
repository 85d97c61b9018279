/*
 * Builds a PopupWindow around a padded TextView and shows it from attachTo only while
 * SupportManager reports the prompt enabled. A tap dismisses the bubble and ends the support
 * session, so no later attachTo shows it again, and then opens the chat.
 */
package widgets;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellelio.mittkorkort.R;

import analytics.AnalyticsTracker;
import app.util.DensityUtils;
import support.SupportManager;

/**
 * A small bubble under the toolbar's navigation button that tells of unread support messages.
 * Tapping it opens the support chat.
 */
public class SupportWidget {

    private final Activity activity;
    private final PopupWindow popup;

    public SupportWidget(Activity activity) {
        this.activity = activity;
        int padding = (int) DensityUtils.dpToPx(activity, 12);
        TextView text = new TextView(activity);
        text.setText(R.string.support_prompt);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        text.setPadding(padding, padding, padding, padding);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
                SupportManager.endSession();
                AnalyticsTracker.openSupportChat();
            }
        });
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the bubble under anchor once it is laid out, unless the session ended meanwhile.
     */
    public void attachTo(final View anchor) {
        // A null anchor shows nothing and leaves the session as it is.
        if (anchor == null) {
            return;
        }
        // Posting defers the check until after the anchor's pending layout. By then the activity
        // may be finishing, the session may have ended, or the anchor may have no window token,
        // and showAsDropDown needs a token.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && SupportManager.isWidgetEnabled() && anchor.getWindowToken() != null) {
                    popup.showAsDropDown(anchor);
                }
            }
        });
    }

    public void hide() {
        popup.dismiss();
    }
}

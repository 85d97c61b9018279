/*
 * Shows messages only, with no reply field, unlike Intercom's messenger, where users write back.
 */
package io.intercom.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Part of the Intercom stand-in: the messenger, a plain list of the support messages received.
 */
public class MessengerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(Intercom.client().getMessages().isEmpty() ? "Support\n\nNo messages yet."
                : "Support\n\n" + TextUtils.join("\n\n", Intercom.client().getMessages()));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
    }
}

/*
 * Checks ChatWebViewActivity's page loading and its file-picker bridge. The activity first loads
 * the chat URL built from the chatId extra, and then, through newIntent, a booking-site page from
 * a relative path. The choose helper plays one file-chooser round trip. It calls the page's
 * WebChromeClient, catches the ACTION_GET_CONTENT request started for a result, and answers it
 * with the given result code and data. The test then inspects what reached the page's callback.
 */
package com.wellelio.mittkorkort.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.wellelio.mittkorkort.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.network.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class ChatWebViewActivityTest {

    @Test
    public void opensTheChatAndHandsTheChosenFileToThePage() {
        // setClassName gives the intent an explicit component in the app's package, as a real
        // launch would.
        Intent intent = new Intent().setClassName("com.wellelio.mittkorkort", ChatWebViewActivity.class.getName())
                .putExtra("chatId", "chat42");
        ActivityController<ChatWebViewActivity> controller = Robolectric.buildActivity(ChatWebViewActivity.class, intent).setup();
        ChatWebViewActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webViewChat);
        assertEquals(ApiClient.CHAT_URL + "/chat42", shadowOf(webView).getLastLoadedUrl());
        // Reused with a booking path alone, it opens that page.
        controller.newIntent(new Intent().putExtra("chatCustomUrl", "chat/7"));
        assertEquals(ApiClient.BOOKING_URL + "/chat/7", shadowOf(webView).getLastLoadedUrl());

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // There is one slot per round, and each callback writes only its own slot, so each
        // assertion sees only its own answer.
        Uri[][] chosen = new Uri[2][];
        Uri file = Uri.parse("content://files/licence.jpg");
        choose(activity, chrome, webView, v -> chosen[0] = v, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);

        // Filling the slot with an empty array first means the null assert proves the callback ran
        // with null on cancel, rather than not running at all.
        chosen[1] = new Uri[0];
        choose(activity, chrome, webView, v -> chosen[1] = v, Activity.RESULT_CANCELED, null);
        assertNull(chosen[1]);
    }

    private static void choose(ChatWebViewActivity activity, WebChromeClient chrome, WebView webView,
                               ValueCallback<Uri[]> callback, int resultCode, Intent result) {
        // The parameters describe a single-image picker. What is checked below is that an
        // ACTION_GET_CONTENT intent was started for a result.
        chrome.onShowFileChooser(webView, callback, new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
        });
        // The started request is taken back out, and receiveResult routes the answer to the
        // activity's onActivityResult, matched through that same intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, resultCode, result);
    }
}

/*
 * Shows a chat page or a booking page in a WebView. The target comes from the chatId or
 * chatCustomUrl extras on a fresh start or a new intent, and from the saved state after
 * recreation. While a page loads, a GIF is shown, and it is hidden again when the page finishes.
 * File picking started by the page goes through FileChooserChromeClient, which opens the picker
 * with startActivityForResult, and onActivityResult hands the result back to that client.
 */
package com.wellelio.mittkorkort.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiClient;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.firebase.CustomFirebaseMessagingService;

import pl.droidsonroids.gif.GifImageView;

import webview.FileChooserChromeClient;

public class ChatWebViewActivity extends AppCompatActivity {
    private WebView webView;
    private GifImageView loadingImage;
    /**
     * Takes precedence over chatCustomUrl when both are present.
     */
    private String chatId;
    private String chatCustomUrl;
    /**
     * True from the start of a page load until it finishes, as set by the WebViewClient callbacks.
     */
    private boolean loading = false;
    private FileChooserChromeClient chromeClient;

    private void loadUrl() {
        String url = null;
        if (chatId != null) {
            // For example, chatId abc gives CHAT_URL followed by /abc.
            url = ApiClient.CHAT_URL + "/" + chatId;
        } else {
            url = ApiClient.BOOKING_URL + "/" + chatCustomUrl;
        }

        webView.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes the picker result back so the page's pending file request gets an answer.
        chromeClient.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_web_view);

        // On recreation the values come from the keys written in onSaveInstanceState, not from the
        // intent.
        if (savedInstanceState == null) {
            chatId = getIntent().getStringExtra("chatId");
            chatCustomUrl = getIntent().getStringExtra("chatCustomUrl");
        } else {
            chatId = savedInstanceState.getString("stateChatId");
            chatCustomUrl = savedInstanceState.getString("stateChatCustomUrl");
        }
        // launchIntent lets the client start the picker from this activity, so the result arrives
        // in onActivityResult.
        chromeClient = new FileChooserChromeClient() {
            @Override
            public void launchIntent(Intent intent, int requestCode) {
                startActivityForResult(intent, requestCode);
            }
        };
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.Chat));
        loadingImage = findViewById(R.id.chatLoadingImage);

        webView = findViewById(R.id.webViewChat);
        // JavaScript and DOM storage are turned on for the web chat page.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defers to the default, so the WebView itself loads the links inside the page.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingImage.setVisibility(View.VISIBLE);
                loading = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingImage.setVisibility(View.GONE);
                loading = false;
            }

        });
        webView.setWebChromeClient(chromeClient);
        loadUrl();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both are replaced, as on a fresh start.
        chatId = intent.getStringExtra("chatId");
        chatCustomUrl = intent.getStringExtra("chatCustomUrl");
        // Loads the new target in the same WebView, without recreating the activity.
        loadUrl();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears pending chat notifications while this page is visible.
        CustomFirebaseMessagingService.cancelNotifications();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate.
        outState.putString("stateChatId", chatId);
        outState.putString("stateChatCustomUrl", chatCustomUrl);
        super.onSaveInstanceState(outState);
    }
}

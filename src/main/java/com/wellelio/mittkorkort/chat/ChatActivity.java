/*
 * Shows the user's chat list, always starting with a support entry that has an empty id. loadChats
 * asks AppActions for a token. With no token, the list holds only the support entry. With a token,
 * fetchChats returns a JSON object whose keys are chat ids and whose values are ChatData JSON
 * strings. Tapping the support entry opens the support chat through AnalyticsTracker, and tapping
 * any other entry opens ChatWebViewActivity for that id. The list reloads on each resume, on a
 * pull to refresh, and on each unread-count broadcast received while the screen is resumed.
 */
package com.wellelio.mittkorkort.chat;

import actions.AppActions;

import analytics.AnalyticsTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.network.ApiClient;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.firebase.CustomFirebaseMessagingService;
import com.wellelio.mittkorkort.net.models.ChatData;

import java.util.ArrayList;
import java.util.Iterator;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonUtils;
import app.util.StringUtils;

public class ChatActivity extends AppCompatActivity {

    private ChatListViewWithSwipeRefresh chatListView;

    /**
     * Registered in onResume and unregistered in onPause, so a broadcast only triggers a reload
     * while the screen is in the foreground.
     */
    private BroadcastReceiver refreshReceiver;


    /**
     * The spinner is turned on here, and each of the three outcomes turns it off and replaces the
     * whole list.
     */
    private void loadChats(boolean refresh) {
        chatListView.setRefreshing(true);
        AppActions.getInstance().getChats(new AppActions.ChatRepositoryCallback() {

            @Override
            public void onUnavailable() {
                chatListView.setRefreshing(false);
                ArrayList<ChatData> list = new ArrayList<ChatData>();
                ChatData chat = new ChatData();
                // The empty id marks the support entry. onChatClick and the list rows both test
                // for it.
                chat.id = "";
                // The support entry's unread count comes from AnalyticsTracker, not from the chat
                // server.
                chat.unreadCount = AnalyticsTracker.getUnreadCount();

                list.add(chat);
                chatListView.getChatListView().setData(list);
            }

            @Override
            public void onTokenReady(String token) {
                ApiClient.getInstance().fetchChats(token, new ApiClient.ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        chatListView.setRefreshing(false);
                        ArrayList<ChatData> list = new ArrayList<ChatData>();
                        ChatData chat = new ChatData();
                        chat.id = "";
                        chat.unreadCount = AnalyticsTracker.getUnreadCount();
                        list.add(chat);
                        // Each key becomes the id of one extra row. For example, a result with the
                        // keys a and b gives three rows: support, a and b.
                        Iterator<String> iter = result.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            try {
                                chat = JsonUtils.fromJson(result.getString(key), ChatData.class);
                                chat.id = key;
                                // An entry whose value cannot be read throws before it is added,
                                // so that key simply has no row.
                                list.add(chat);
                            } catch (JSONException e) {
                                // entries that cannot be read are skipped
                            }
                        }
                        chatListView.getChatListView().setData(list);
                    }

                    @Override
                    public void onError(VolleyError error, String message) {
                        chatListView.setRefreshing(false);
                        // A failed fetch drops any chats shown earlier, leaving only the support
                        // entry.
                        ArrayList<ChatData> list = new ArrayList<ChatData>();
                        ChatData chat = new ChatData();
                        chat.id = "";
                        chat.unreadCount = AnalyticsTracker.getUnreadCount();
                        list.add(chat);
                        chatListView.getChatListView().setData(list);

                    }
                });
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.Chat);

        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadChats(true);
            }
        };
        chatListView = findViewById(R.id.chatListViewWithSwipeRefresh);
        chatListView.getChatListView().setChatListViewListener(new ChatListView.ChatItemListener() {
            @Override
            public void onChatClick(ChatData chat) {
                if (StringUtils.isEmpty(chat.id)) {
                    AnalyticsTracker.openSupportChat();
                } else {
                    Intent intent = new Intent(ChatActivity.this, ChatWebViewActivity.class);
                    // ChatWebViewActivity reads this extra to build the chat URL.
                    intent.putExtra("chatId", chat.id);
                    startActivity(intent);
                }
            }
        });
        chatListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadChats(true);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears pending chat notifications each time the list becomes visible.
        CustomFirebaseMessagingService.cancelNotifications();
        AnalyticsTracker.registerUnreadReceiver(this, refreshReceiver);
        loadChats(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.unregisterUnreadReceiver(this, refreshReceiver);
    }
}

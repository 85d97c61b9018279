/*
 * Shows the chat list in a page and reloads it whenever the page is created, shown or resumed, or
 * when the user swipes down. loadChats first asks AppActions for a token and only then asks
 * ApiClient for the chats. Each of the three outcomes (no token, request error, success) stops the
 * spinner and hands a new list to the ChatListView. Every such list starts with one entry whose id
 * is empty. Tapping that entry only records an analytics event, while tapping any other entry
 * opens ChatWebViewActivity for its id.
 */
package com.wellelio.mittkorkort.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.ChatData;

import app.network.ApiClient;
import app.util.JsonUtils;
import app.util.StringUtils;

import pages.BasePage;
import analytics.AnalyticsTracker;
import actions.AppActions;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPageView extends BasePage {
    private static final String logTag = ChatPageView.class.getSimpleName();

    /**
     * Assigned once in initView, which must run before loadChats, because every callback there
     * reads this field.
     */
    private ChatListViewWithSwipeRefresh refreshView;

    public ChatPageView(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflates chat_page into this view itself (attach is true), so findViewById right after can
     * find the refresh view.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.chat_page, this, true);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        refreshView = findViewById(R.id.chatListViewWithSwipeRefresh);
        refreshView.getChatListView().setChatListViewListener(new ChatListView.ChatItemListener() {
            @Override
            public void onChatClick(ChatData chat) {
                // The entry without an id is the built-in conversation
                if(StringUtils.isEmpty(chat.id)) {
                    AnalyticsTracker.openDefaultChat();
                    return;
                }
                Intent intent = new Intent(getContext(), ChatWebViewActivity.class);
                // The id travels under the extra key "chatId", so the receiving activity must read
                // that same key.
                intent.putExtra("chatId", chat.id);
                getContext().startActivity(intent);
            }
        });

        // A swipe reloads the same way every lifecycle call does, with force set to true.
        refreshView.setOnRefreshListener(() -> loadChats(true));
    }

    /**
     * Turns on the spinner, then asks AppActions for a token, and only a token leads to a network
     * fetch. Every branch below stops the spinner and replaces the whole list, so a failed load
     * still leaves the empty-id entry on screen.
     */
    private void loadChats(boolean force) {
        refreshView.setRefreshing(true);
        AppActions.getInstance().requestChats(new AppActions.ChatRepositoryCallback() {
            @Override
            public void onUnavailable() {
                refreshView.setRefreshing(false);
                ArrayList<ChatData> emptyData = new ArrayList<>();
                // Without a token no request is made, and the list holds just the empty-id entry
                // with its unread count taken from AnalyticsTracker.
                ChatData supportChat = new ChatData();
                supportChat.id = "";
                supportChat.unreadCount = AnalyticsTracker.getUnreadCount();
                emptyData.add(supportChat);

                refreshView.getChatListView().setData(emptyData);
            }

            @Override
            public void onTokenReady(String token) {
                ApiClient.getInstance().fetchChats(token, new ApiClient.ResponseCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error, String message) {
                        refreshView.setRefreshing(false);
                        // A failed request gives the same one-entry list as onUnavailable and
                        // replaces whatever was shown before.
                        ArrayList<ChatData> emptyData = new ArrayList<>();
                        ChatData supportChat = new ChatData();
                        supportChat.id = "";
                        supportChat.unreadCount = AnalyticsTracker.getUnreadCount();
                        emptyData.add(supportChat);

                        refreshView.getChatListView().setData(emptyData);
                    }

                    @Override
                    public void onSuccess(JSONObject model) {
                        refreshView.setRefreshing(false);
                        ArrayList<ChatData> dataCollection = new ArrayList<>();

                        // The empty-id entry is added first, so it sits above all chats from the
                        // server.
                        ChatData supportChat = new ChatData();
                        supportChat.id = "";
                        supportChat.unreadCount = AnalyticsTracker.getUnreadCount();
                        dataCollection.add(supportChat);

                        // Each top-level key is a chat id and its value is that chat's body. For
                        // example, {"a1":{...},"b2":{...}} yields three entries: the empty-id one,
                        // then a1, then b2. The id always comes from the key and overwrites
                        // whatever fromJson set.
                        Iterator<String> chatIdIterator = model.keys();
                        while(chatIdIterator.hasNext()) {
                            String chatId = chatIdIterator.next();
                            // A value that throws JSONException is skipped, so one bad entry drops
                            // only itself and the rest still load.
                            try {
                                ChatData chatData = JsonUtils.fromJson(model.getString(chatId), ChatData.class);
                                chatData.id = chatId;
                                dataCollection.add(chatData);
                            }
                            catch (JSONException ignored) {
                            }
                        }

                        refreshView.getChatListView().setData(dataCollection);
                    }
                });
            }
        });
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.Chat);
    }

    @Override
    public int getMenu() {
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Reloads each time the page is shown; onResume and onCreate do the same, so each of these
     * callbacks starts a new request.
     */
    @Override
    public void onShow() {
        loadChats(true);
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onResume() {
        loadChats(true);
    }

    @Override
    public void onSaveState(Bundle bundle) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        loadChats(true);
    }
}

/*
 * A compound view that inflates a SwipeRefreshLayout around a ChatListView. It gives callers the
 * list itself and forwards the refresh listener and the spinner state to the refresh layout, so
 * callers never touch the layout directly.
 */
package com.wellelio.mittkorkort.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelio.mittkorkort.R;

public class ChatListViewWithSwipeRefresh extends LinearLayout {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ChatListView chatListView;

    public ChatListViewWithSwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.chatview_with_swipe_refresh, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayoutChatListView);
        // Both lookups rely on the ids present in the inflated layout.
        chatListView = findViewById(R.id.chatListView);
    }

    public ChatListView getChatListView() {
        return chatListView;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * ChatActivity calls this to start and stop the spinner around each load.
     */
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }
}

/*
 * A ListView backed by a private adapter over a list it owns. setData replaces the contents and
 * tells the adapter to redraw. getView reuses row views and resets the click handler, the picture
 * and the visibility of the optional texts before binding, so a reused row keeps nothing from the
 * chat it showed before. A row with an empty id draws the support entry with a fixed icon. Any
 * other row shows the instructor, the last message and the date, and loads the instructor's
 * picture with Picasso. Row clicks go to the ChatItemListener.
 */
package com.wellelio.mittkorkort.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelio.mittkorkort.R;
import com.wellelio.mittkorkort.net.models.ChatData;
import com.wellelio.mittkorkort.views.CircleNotificationView;

import com.squareup.picasso.Picasso;

import app.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import app.util.DateTimeUtils;
import app.util.DensityUtils;
import app.util.StringUtils;

/**
 *         <p>
 *         Renders ChatData items
 *         </p>
 */
public class ChatListView extends ListView {
    private ChatAdapter adapter;
    /**
     * setData copies the caller's elements into this list, so later changes to the caller's list
     * do not show up. getList returns this live list, and changing it without notifying the
     * adapter leaves the rows stale.
     */
    private ArrayList<ChatData> chatList;
    private ChatItemListener itemListener;

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    private void initAdapter() {
        chatList = new ArrayList<>();
        adapter = new ChatAdapter();
        setAdapter(adapter);
    }

    public void setData(List<ChatData> list) {
        chatList.clear();
        chatList.addAll(list);
        // Without this notification the ListView would keep drawing the old row count and
        // contents.
        adapter.notifyDataSetChanged();
    }

    public ArrayList<ChatData> getList() {
        return chatList;
    }

    public void setChatListViewListener(ChatItemListener listener) {
        this.itemListener = listener;
    }

    private class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return chatList != null ? chatList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return chatList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across setData calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_list_item, null);
            }
            // Cleared first so that a reused row bound to a null chat does not keep the previous
            // chat's click handler.
            convertView.setOnClickListener(null);

            final ChatData chat = chatList.get(position);

            if (chat != null) {
                TextView textViewTitle = convertView.findViewById(R.id.textViewChatItemTitle);
                TextView textViewSubtitle = convertView.findViewById(R.id.textViewChatItemSubtitle);
                TextView textViewDate = convertView.findViewById(R.id.textViewChatItemDate);
                ImageView imageViewInstructor = convertView.findViewById(R.id.imageViewChatPersonImage);
                CircleNotificationView circleNotificationViewUnread = convertView.findViewById(R.id.circleNotificationViewChatItemUnread);

                // Both the bitmap and the resource are cleared, so a reused row shows no old
                // picture while the new one loads.
                imageViewInstructor.setImageBitmap(null);
                imageViewInstructor.setImageResource(0);

                if (StringUtils.isEmpty(chat.id)) {
                    textViewTitle.setText(R.string.Support);
                    textViewSubtitle.setVisibility(GONE);
                    textViewDate.setVisibility(GONE);
                    // A picture still loading for the row's earlier chat must not land here.
                    Picasso.with(getContext()).cancelRequest(imageViewInstructor);
                    imageViewInstructor.setImageResource(R.drawable.chat_icon_support_2);
                } else {
                    textViewSubtitle.setVisibility(VISIBLE);
                    textViewDate.setVisibility(VISIBLE);
                    // Rows for real chats need a non-null instructor and timestamp, because both
                    // are dereferenced directly.
                    textViewTitle.setText(chat.instructor.name);
                    textViewSubtitle.setText(chat.lastMessage);
                    textViewDate.setText(DateTimeUtils.formatDate(chat.timestamp.longValue()));

                    // 88 dp is converted to pixels for a square resize, and centerCrop fills that
                    // square without distortion.
                    int size = (int) DensityUtils.dpToPx(getContext(), 88.0F);
                    Picasso.with(getContext()).load(ApiClient.PORTAL_URL + chat.instructor.picturePath)
                            .resize(size, size)
                            .centerCrop()
                            .into(imageViewInstructor);
                }

                // A missing unread count is shown as 0.
                if (chat.unreadCount != null)
                    circleNotificationViewUnread.setNotificationsNum(chat.unreadCount);
                else
                    circleNotificationViewUnread.setNotificationsNum(0);

                // chat is captured as final, so the click reports the item this row was bound to.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            itemListener.onChatClick(chat);
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Implemented by ChatActivity to open the support chat or a chat web view.
     */
    public interface ChatItemListener {
        void onChatClick(ChatData chat);
    }
}

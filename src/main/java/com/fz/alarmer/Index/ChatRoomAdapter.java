/*
 * Supplies chat-room rows to a list. Each row shows the org name joined with the alarm type as its
 * title, then the formatted last date, the last message and a new-message badge. While rooms is
 * unset, getCount returns 0 and getItem returns null. Rows are recycled through a ViewHolder kept
 * as the row's tag, so each inflated row looks its views up only once.
 */
package com.fz.alarmer.Index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.R;
import com.fz.util.CommonUtils;

import java.util.List;

class ChatRoomAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * Every adapter method reads this list; while it is null the list reports zero rows.
     */
    List<ChatRoom> rooms;
    public ChatRoomAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (rooms != null) {
            return rooms.size();
        }
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder(parent);
            v = inflater.inflate(R.layout.chat_room_item, null);
            holder.titleView = v.findViewById(R.id.chatRoomTitleView);
            holder.timeView = v.findViewById(R.id.chatRoomTimeView);
            holder.messageView = v.findViewById(R.id.chatRoomMessageView);
            TextView orgView = v.findViewById(R.id.chatRoomOrgView);
            holder.badgeView = v.findViewById(R.id.newMessageView);

            // 设置 Tag
            v.setTag(holder);
        } else {
            // A recycled row reuses the holder stored on first inflation instead of calling
            // findViewById again.
            holder = (ViewHolder) convertView.getTag();
        }
        ChatRoom room = rooms.get(position);
        if(room != null){
            holder.titleView.setText(room.getOrgName()+room.getAlarmType());
            holder.timeView.setText(CommonUtils.formatTime(room.getLastDate()));
            holder.messageView.setText(room.getLastMsg());
            // The badge shows only for a positive count, so 3 shows "3". Zero clears the text and
            // sets GONE, so a recycled row never keeps a stale badge.
            if(room.getNewCount()>0){
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText(room.getNewCount()+"");
            }else{
                holder.badgeView.setText("");
                holder.badgeView.setVisibility(View.GONE);
            }
        }
        return v;
    }

    @Override
    public ChatRoom getItem(int position) {
        if(rooms != null) return rooms.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id.
        return position;
    }
}

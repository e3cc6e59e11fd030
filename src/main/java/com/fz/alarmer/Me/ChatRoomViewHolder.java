/*
 * Finds each row view once, when the row is inflated, so that `ChatRoomAdapter` can bind text, the
 * badge and the check box without further lookups.
 */
package com.fz.alarmer.Me;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fz.alarmer.R;

public class ChatRoomViewHolder extends RecyclerView.ViewHolder {
    public TextView orgNameView;
    public TextView dateView, lastMsgView;
    public TextView countView;

    /**
     * This field is package-private, and `ChatRoomAdapter` in the same package reads it to show
     * and track selection.
     */
    CheckBox checkBox;

    public ChatRoomViewHolder(View item) {
        super(item);
        orgNameView = item.findViewById(R.id.txtOrgName);
        dateView = item.findViewById(R.id.txtDate);
        lastMsgView = item.findViewById(R.id.txtLastMsg);
        TextView accountView = item.findViewById(R.id.txtAccount);
        countView = item.findViewById(R.id.txtMsgCount);
        checkBox = item.findViewById(R.id.checker);
    }
}

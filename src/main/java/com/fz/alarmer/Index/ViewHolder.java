/*
 * Holds a chat-room row's four text views so ChatRoomAdapter finds them once; the constructor
 * ignores its argument.
 */
package com.fz.alarmer.Index;

import android.view.View;
import android.widget.TextView;

public class ViewHolder {
    public TextView titleView ;
    public TextView timeView;
    public TextView messageView;
    public TextView badgeView;

    public ViewHolder(View view) {}
}

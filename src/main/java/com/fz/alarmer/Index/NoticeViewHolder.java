/*
 * Holds a notice row's title and date views, looked up once at inflation so each bind skips the
 * search.
 */
package com.fz.alarmer.Index;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fz.alarmer.R;

public class NoticeViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView dateView;

    public NoticeViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.notice_title);
        dateView = itemView.findViewById(R.id.notice_date);
    }
}

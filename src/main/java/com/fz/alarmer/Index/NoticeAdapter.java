/*
 * Shows notices in a RecyclerView, one row per FzNoticeAd with its title and its creation date
 * formatted as yyyy-MM-dd. onCreateViewHolder inflates each row into a NoticeViewHolder and
 * onBindViewHolder fills it. A row tap only reports the row's position to the RoomClickListener,
 * which must look the notice up itself.
 */
package com.fz.alarmer.Index;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.Model.FzNoticeAd;
import com.fz.alarmer.R;
import com.fz.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表
 */
class NoticeAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is kept by reference, so changes to it show once the caller notifies the
     * adapter.
     */
    private List<FzNoticeAd> notices;
    private RoomClickListener listener;

    public NoticeAdapter(ArrayList notices, RoomClickListener roomClickListener) {
        this.notices = notices;
        this.listener = roomClickListener;
    }



    @Override
    public int getItemCount() {
        return notices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FzNoticeAd notice = notices.get(position);
        NoticeViewHolder viewHolder = (NoticeViewHolder) holder;
        viewHolder.titleView.setText(notice.getTitle());
        viewHolder.dateView.setText( CommonUtils.formatDate(notice.getCreateDate(),"yyyy-MM-dd"));
        // A new listener is set on every bind so a recycled row reports the position it now shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRoomClick(position);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notice_item, parent, false);
        return new NoticeViewHolder(v);
    }


}

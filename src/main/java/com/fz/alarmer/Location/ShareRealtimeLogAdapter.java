/*
 * Binds ShareRealtimeLog records to item_tag_view rows through TagViewHolder. It reads the list
 * given to its constructor directly, so the caller's additions and clears appear after
 * notifyDataSetChanged. A tap forwards the row's position to the RoomClickListener, and a long
 * press records that position so getSelectedPosition can report it when the context menu item is
 * chosen.
 */
package com.fz.alarmer.Location;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.Me.TagViewHolder;
import com.fz.alarmer.Model.ShareRealtimeLog;
import com.fz.alarmer.R;
import com.fz.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

class ShareRealtimeLogAdapter extends RecyclerView.Adapter{
    private List<ShareRealtimeLog> logs;
    private RoomClickListener listener;
    /**
     * Stays -1 until a row is long-pressed, and is never reset afterwards.
     */
    private int selectedPosition = -1;

    public ShareRealtimeLogAdapter(ArrayList list, RoomClickListener listener) {
        this.logs = list;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ShareRealtimeLog log = logs.get(position);
        TagViewHolder holder = (TagViewHolder) viewHolder;

        holder.container.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // position is the value captured when the row was bound, not read again at click
                // time.
                ShareRealtimeLogAdapter.this.listener.onRoomClick(position);
            }
        });
        // Remember the long-pressed row so the context menu can act on it
        holder.container.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                selectedPosition = position;
                return false;
            }
        });
        // The mobile slot shows ownerName, which the activity has already filled with a contact
        // name or the mobile number.
        holder.mobileView.setText(log.getOwnerName());
        String address = log.getAddress();
        // A reused row clears the address of the row it showed before.
        holder.addressView.setText(address == null ? "" : address);
        // The update date is rendered with CommonUtils.DATE_TIME_FORMAT.
        holder.dateView.setText(CommonUtils.formatDate(log.getUpdateDate(), CommonUtils.DATE_TIME_FORMAT));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_view, parent, false);
        return new TagViewHolder(itemView);
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }
}

/*
 * Binds TagModel entries to the same item_tag_view rows and TagViewHolder used for shared location
 * logs. It reads the list passed to its constructor directly. A tap reports the row position to
 * the RoomClickListener, and a long press stores it for getSelectedPosition.
 */
package com.fz.alarmer.Location;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.Me.TagViewHolder;
import com.fz.alarmer.Model.TagModel;
import com.fz.alarmer.R;

import java.util.ArrayList;
import java.util.List;

class TagAdapter extends RecyclerView.Adapter{
    private List<TagModel> tags;
    private RoomClickListener listener;
    /**
     * Stays -1 until a row is long-pressed, and is kept after that.
     */
    private int selectedPosition = -1;

    public TagAdapter(ArrayList list, RoomClickListener listener) {
        this.tags = list;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        TagModel tag = tags.get(position);
        TagViewHolder holder = (TagViewHolder) viewHolder;

        holder.container.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound.
                TagAdapter.this.listener.onRoomClick(position);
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
        // The tag name goes in the date slot and the owner's mobile in the mobile slot of the
        // shared row layout.
        holder.dateView.setText(tag.getName());
        holder.mobileView.setText(tag.getOwnerMobile());
        String address = tag.getAddress();
        // A reused row clears the address of the row it showed before.
        holder.addressView.setText(address == null ? "" : address);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the inflated row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_view, parent, false);
        return new TagViewHolder(itemView);
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }
}

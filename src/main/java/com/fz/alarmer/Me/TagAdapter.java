/*
 * Binds share entries to rows that show the owner's mobile or resolved contact name, the update
 * date and the address. Row taps send the bound position to the listener, which indexes the same
 * list it passed in.
 */
package com.fz.alarmer.Me;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.Model.TagModel;
import com.fz.alarmer.R;

import java.util.ArrayList;
import java.util.List;

class TagAdapter extends RecyclerView.Adapter {

    private RoomClickListener listener;
    /**
     * This is the caller's list instance; the caller adds or clears entries and must notify this
     * adapter afterwards.
     */
    private List<TagModel> tags;

    public TagAdapter(ArrayList<TagModel> tags, RoomClickListener listener) {
        this.tags = tags;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TagModel tag = tags.get(position);
        TagViewHolder viewHolder = (TagViewHolder) holder;
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time.
                listener.onRoomClick(position);
            }
        });

        viewHolder.mobileView.setText(tag.getOwnerMobile());
        // The update date is shown as received, without formatting.
        viewHolder.dateView.setText(tag.getUpdateDate());

        String address = tag.getOwnerAddress();
        // A reused row clears the address of the row it showed before.
        viewHolder.addressView.setText(address == null ? "" : address);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._share_tag_item_layout, parent, false);
        return new TagViewHolder(view);
    }

}

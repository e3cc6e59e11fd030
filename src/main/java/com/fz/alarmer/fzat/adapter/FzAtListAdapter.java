/*
 * Shows a list of entries as cards with a logo, a level label, service-area text and a row of tag
 * chips parsed from a JSON array string. Every bound field is reset on each bind, either to new
 * content or to an empty or default value, because RecyclerView reuses holders across rows. Taps
 * on the whole row and on the arrow go to the shared RoomClickListener: the row reports only its
 * position, while the arrow also hands over the entry. The list is held by reference and must not
 * be null, since getItemCount reads its size directly.
 */
package com.fz.alarmer.fzat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.R;
import com.fz.alarmer.fzat.model.FzAtList;
import com.fz.alarmer.fzat.view.FlowLayout;
import com.fz.util.CommonUtils;

import java.util.List;

public class FzAtListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<FzAtList> items;
    private RoomClickListener listener;

    public FzAtListAdapter(Context context, List<FzAtList> items, RoomClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates ListViewHolder instances.
        ListViewHolder listViewHolder = (ListViewHolder) holder;
        final FzAtList item = items.get(position);
        listViewHolder.name.setText(item.getTitle());
        if (!CommonUtils.isEmpty(item.getIconUrl())) {
            // The stored icon value is a relative path, appended to a fixed server base before
            // Fresco loads it.
            listViewHolder.image.setImageURI("http://media.example:37809/" + item.getIconUrl());
        } else {
            // Cleared so a recycled row does not keep the previous entry's logo.
            listViewHolder.image.setController(null);
        }
        if (!CommonUtils.isEmpty(item.getLevel())) {
            // A level of "3" shows as "3级"; an empty or missing level falls back to "0级", so the
            // label never keeps a recycled row's text.
            listViewHolder.level.setText(item.getLevel() + "级");
        } else {
            listViewHolder.level.setText("0级");
        }
        if (!CommonUtils.isEmpty(item.getServiceAreas())) {
            listViewHolder.serviceArea.setText(item.getServiceAreas());
        } else {
            // Empty text is set explicitly so a reused holder does not show another entry's
            // service area.
            listViewHolder.serviceArea.setText("");
        }
        // A row without tags shows none of the row it showed before.
        listViewHolder.tagLayout.removeAllViews();
        if (!CommonUtils.isEmpty(item.getTags())) {
            // The tags field holds a JSON array of strings; for example ["a","b"] is parsed by
            // fastjson into two strings and becomes two chips.
            List<String> tags = JSON.parseArray(item.getTags(), String.class);
            if (!tags.isEmpty()) {
                showTags(listViewHolder, tags);
            }
        }
        listViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is the value captured when this row was bound, not re-read at click
                // time.
                listener.onRoomClick(position);
            }
        });
        listViewHolder.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the row click, the arrow passes the bound entry object along with its
                // position.
                listener.onRoomOpen(position, item);
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they identify a slot in the list rather than a particular entry.
        return position;
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView image;
        private TextView name;
        private TextView level;
        private TextView serviceArea;
        private FlowLayout tagLayout;
        private ImageView arrow;

        ListViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_logo);
            name = itemView.findViewById(R.id.name);
            level = itemView.findViewById(R.id.level);
            serviceArea = itemView.findViewById(R.id.serviceArea);
            tagLayout = itemView.findViewById(R.id.tag_group);
            arrow = itemView.findViewById(R.id.arrow);
        }
    }

    private void showTags(ListViewHolder viewHolder, List<String> tags) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Clearing here as well means a direct call never appends chips after ones already shown;
        // the null check covers a layout without a tag_group view.
        if (viewHolder.tagLayout != null) {
            viewHolder.tagLayout.removeAllViews();
        }
        for (String tag : tags) {
            // Each chip is inflated with the flow layout as parent only for its layout params,
            // then attached by addView.
            TextView tagView = (TextView) inflater.inflate(R.layout.item_tag, viewHolder.tagLayout, false);
            tagView.setText(tag);
            viewHolder.tagLayout.addView(tagView);
        }
    }
}

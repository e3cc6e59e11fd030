/*
 * Shows one remote image per relative path in the list, each loaded by Fresco from a fixed server
 * base. Tapping an image calls the shared RoomClickListener's onRoomOpen with the bound position
 * and the stored path, leaving the caller to decide what to open. The list is held by reference
 * and must be non-null, since getItemCount reads its size directly.
 */
package com.fz.alarmer.fzat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.R;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter {
    private List<String> urls;
    private RoomClickListener listener;

    public ImageAdapter(Context context, List<String> urls, RoomClickListener listener) {

        this.urls = urls;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageViewHolder imageHolder = (ImageViewHolder) holder;
        final String url = urls.get(position);
        // The path is appended as is, so urls must hold paths relative to the server root; a full
        // URL here would be concatenated after the base.
        imageHolder.image.setImageURI("http://media.example:37809/" + url);
        imageHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The value reported is the stored path without the base prefix, and position is
                // the one captured at bind time.
                listener.onRoomOpen(position, url);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(view);
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView image;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);

        }
    }
}

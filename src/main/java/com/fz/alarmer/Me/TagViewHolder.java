/*
 * Looks up a share row's mobile, address and time text views and its container once per inflated
 * row, so that `TagAdapter` can bind them on every reuse.
 */
package com.fz.alarmer.Me;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fz.alarmer.R;

public class TagViewHolder extends RecyclerView.ViewHolder {
    public TextView mobileView;
    public TextView addressView;
    public TextView dateView;
    /**
     * This is the click target that `TagAdapter` wires to the listener, not the whole item view.
     */
    public RelativeLayout container;

    public TagViewHolder(View item) {
        super(item);
        mobileView = item.findViewById(R.id.mobile);
        addressView = item.findViewById(R.id.tvAddress);
        dateView = item.findViewById(R.id.time);
        ImageView avatarView = item.findViewById(R.id.ivAvatar);
        container = item.findViewById(R.id.container);
    }
}

/*
 * Holds the name label and check icon of one address_adapter row, shared by the province, city and
 * district adapters, each of which sets both views on every bind.
 */
package com.fz.alarmer.fzat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.alarmer.R;

public class RegionViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    ImageView icon;
    public RegionViewHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.tv_title);
        icon= itemView.findViewById(R.id.icon);
    }
}

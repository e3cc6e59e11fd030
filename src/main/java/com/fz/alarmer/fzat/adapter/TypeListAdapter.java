/*
 * Shows types as a list of labels, coloring each from the type's own selected flag and tagging the
 * label with the type's sid. A tap on the label, not the whole row, goes to OnTypeClickListener
 * with the view, the type and its bound position. Selection flags are not changed here, so the
 * caller updates isSelected and refreshes the adapter for the colors to follow. The list is held
 * by reference and must be non-null.
 */
package com.fz.alarmer.fzat.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fz.alarmer.R;
import com.fz.alarmer.fzat.model.FzAtType;

import java.util.List;

public class TypeListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<FzAtType> types;
    private OnTypeClickListener listener;

    public TypeListAdapter(Context context, List<FzAtType> types, OnTypeClickListener listener) {
        this.context = context;
        this.types = types;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TypeListViewHolder typeListViewHolder = (TypeListViewHolder) holder;
        final FzAtType type = types.get(position);
        // A null type still occupies a row but gets no text, colors or handler in this bind.
        if(type != null){
            typeListViewHolder.label.setText(type.getName());
            typeListViewHolder.label.setTag(type.getSid());
            // Selected shows colorWidth text on colorPrimary, unselected color4A4A4A on
            // colorWidth; both branches set both colors so a reused holder is repainted.
            if (type.isSelected()) {
                typeListViewHolder.label.setTextColor(ContextCompat.getColor(context, R.color.colorWidth));
                typeListViewHolder.label.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                typeListViewHolder.label.setTextColor(ContextCompat.getColor(context, R.color.color4A4A4A));
                typeListViewHolder.label.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWidth));
            }
            // The listener is fixed at construction, so either every label gets a handler or none
            // does.
            if(listener != null){
                typeListViewHolder.label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onTypeClick(v, type,position);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type_spinner, parent, false);
        return new TypeListViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class TypeListViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        TypeListViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
        }
    }

    public interface OnTypeClickListener{
        void onTypeClick(View view,FzAtType type,int position);
    }
}

/*
 * Each bind colors the label from the item's selected flag and stores the item's code as the
 * label's tag. A click first rewrites the selected flags of the whole list through selectItem and
 * then calls the listener. The adapter itself does not call notifyDataSetChanged after a click, so
 * the new highlight shows once the caller refreshes the adapter. The item list is held by
 * reference and its size is read directly, so it must be non-null.
 */
package com.fz.alarmer.fzat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.R;
import com.fz.alarmer.fzat.model.BaseSpinnerData;

import java.util.List;

/**
 * Option list with at most one selected item. A click selects the item, then reports position,
 * item and picker type.
 */
public class SpinnerAdapter2 extends RecyclerView.Adapter {

    private Context context;
    private List<BaseSpinnerData> items;
    private RoomClickListener listener;
    /**
     * Tells the listener which picker the click came from. It is only passed through to
     * onRoomOpenAt.
     */
    private int pickerType;

    public SpinnerAdapter2(Context context, int pickerType, List<BaseSpinnerData> items, RoomClickListener listener) {
        this.context = context;
        this.pickerType = pickerType;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SpinnerViewHolder spinnerViewHolder = (SpinnerViewHolder) holder;
        final BaseSpinnerData item = items.get(position);
        // A null entry still counts toward getItemCount but gets no text, colors or click handler
        // in this bind.
        if(item != null){
            spinnerViewHolder.label.setText(item.getName());
            spinnerViewHolder.label.setTag(item.getCode());
            // Selected rows get colorWidth text on colorPrimary, others color4A4A4A on
            // colorWidthDCDBDB; both branches set both colors so a recycled holder is fully
            // repainted.
            if (item.isSelected()) {
                spinnerViewHolder.label.setTextColor(ContextCompat.getColor(context, R.color.colorWidth));
                spinnerViewHolder.label.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }else {
                spinnerViewHolder.label.setTextColor(ContextCompat.getColor(context, R.color.color4A4A4A));
                spinnerViewHolder.label.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWidthDCDBDB));
            }
            spinnerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //切换选项
                    selectItem(items, position);
                    // The flags are already updated when the listener runs, so it sees the new
                    // selection if it reads the list.
                    listener.onRoomOpenAt(position, item, pickerType);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type_spinner2, parent, false);
        return new SpinnerViewHolder(view);
    }

    /**
     * Walks the whole list once, clearing every set flag and setting only the one at index; for
     * example flags [F,T,F] with index 2 become [F,F,T]. An index outside 0..size-1 leaves every
     * flag cleared. Every element is dereferenced, so none may be null. Being static, it can set a
     * selection on a list that no adapter holds.
     */
    public static void selectItem(List<BaseSpinnerData> types, int index) {
        for (int j = 0; j < types.size(); j++) {
            BaseSpinnerData spinnerData = types.get(j);
            if(spinnerData.isSelected()){
                spinnerData.setSelected(false);//释放已选的
            }
            if (j == index) {
                spinnerData.setSelected(true);//选中
            }
        }
    }

    private class SpinnerViewHolder extends RecyclerView.ViewHolder {
        private TextView label;

        SpinnerViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
        }
    }
}

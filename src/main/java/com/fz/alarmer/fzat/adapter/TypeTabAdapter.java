/*
 * Backs a list of type tabs in which the tab at selectedIndex is painted with the fzat primary
 * colors and the others in grey. Views are recycled with the tag holder pattern, and each call
 * sets both colors and the text, so a reused view carries nothing over. The selection lives in the
 * adapter rather than in the types, so changing it takes setSelectedIndex followed by a
 * notifyDataSetChanged from the caller.
 */
package com.fz.alarmer.fzat.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fz.alarmer.R;
import com.fz.alarmer.fzat.model.FzAtType;

import java.util.List;

public class TypeTabAdapter extends BaseAdapter {

    private Context context;
    private List<FzAtType> types;

    /**
     * Starts at 0, so the first tab shows as selected before any call; a value outside 0..count-1
     * leaves every tab unselected.
     */
    private int selectedIndex=0;
    public TypeTabAdapter(Context context, List<FzAtType> types) {
        this.types = types;
        this.context = context;
    }

    /**
     * Only stores the index and triggers no redraw, so the caller must notify the adapter
     * afterwards.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FzAtType type = types.get(position);
        TabViewHolder holder = null;
        if (convertView == null) {
            holder = new TabViewHolder();
            convertView = View.inflate(context, R.layout.item_at_tab, null);
            holder.label = convertView.findViewById(R.id.tab_label);
            convertView.setTag(holder);
        } else {
            holder = (TabViewHolder) convertView.getTag();
        }
        // For example with four tabs and selectedIndex 2, position 2 gets the fzatPrimary
        // background and tabSelectedText color, while positions 0, 1 and 3 get the grey pair.
        if(position == selectedIndex){
            holder.label.setBackgroundColor(ContextCompat.getColor(context,R.color.fzatPrimary));
            holder.label.setTextColor(ContextCompat.getColor(context,R.color.tabSelectedText));
        }else {
            holder.label.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWidthDCDBDB));
            holder.label.setTextColor(ContextCompat.getColor(context,R.color.color181A18));
        }
        holder.label.setText(type.getName());
        return convertView;
    }


    private static class TabViewHolder {
        private TextView label;
    }
}

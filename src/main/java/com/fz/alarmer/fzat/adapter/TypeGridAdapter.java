/*
 * Feeds a GridView with type cells, each showing a name and, when an icon path is present, a
 * remote icon loaded by Fresco from a fixed server base. Cells are recycled through the
 * convertView and tag pattern: a view is inflated only when none is given, and its child views are
 * looked up once and cached in a GridViewHolder. Clicks go to the supplied OnChildClickListener
 * with the cell's position; no click handler is set when that listener is null.
 */
package com.fz.alarmer.fzat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fz.alarmer.R;
import com.fz.alarmer.fzat.model.FzAtType;
import com.fz.alarmer.fzat.view.GridViewForScrollView;
import com.fz.util.CommonUtils;

import java.util.List;

public class TypeGridAdapter extends BaseAdapter {

    private Context context;
    private List<FzAtType> types;
    private GridViewForScrollView.OnChildClickListener clickListener;

    public TypeGridAdapter(Context context, List<FzAtType> types, GridViewForScrollView.OnChildClickListener listener) {
        this.context = context;
        this.types = types;
        this.clickListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        FzAtType type = types.get(position);
        GridViewHolder holder;
        // convertView is null the first time a cell is needed; later calls hand back a view whose
        // tag already holds its holder.
        if (convertView == null) {
            // Inflated with a null parent, so the inflater does not apply the item layout's root
            // layout params.
            convertView = View.inflate(context, R.layout.item_at_type, null);
            holder = new GridViewHolder();
            holder.title = convertView.findViewById(R.id.tv_type_name);
            holder.icon = convertView.findViewById(R.id.img_icon);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        holder.title.setText(type.getName());

        //加载图片
        if (!CommonUtils.isEmpty(type.getIconUrl())) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageURI("http://media.example:37809/" + type.getIconUrl());
        } else {
            // Hiding the icon when no path is given keeps a recycled cell from showing another
            // type's image.
            holder.icon.setVisibility(View.GONE);
        }

        if (clickListener != null) {
            // A new handler is attached on each getView, replacing the one left from the view's
            // previous position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onChildClick(v, position);
                }
            });
        }

        return convertView;
    }

    private static class GridViewHolder {
        private TextView title;
        private SimpleDraweeView icon;
    }
}

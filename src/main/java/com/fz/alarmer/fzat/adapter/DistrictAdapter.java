/*
 * Binds a city's district list to rows that share the address_adapter layout, showing each
 * district's name and marking the ones whose bean is flagged selected with an icon and accent
 * color. setDistricts replaces the list and refreshes all rows. A tap redraws every row and then
 * reports the row view, its tag, the current layout position, the district name and its id through
 * OnDistrictClickListener. Which row looks selected depends on the beans' isSelected flags, which
 * the caller must update for the marking to follow taps.
 */
package com.fz.alarmer.fzat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fz.alarmer.fzat.model.AddressModel;

import java.util.List;

import com.fz.alarmer.R;

public class DistrictAdapter extends RecyclerView.Adapter<RegionViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private OnDistrictClickListener listener;
    /**
     * Stays null until setDistricts is called; the null check in getItemCount yields 0 rows then,
     * so no bind touches it.
     */
    private List<AddressModel.AllRegionBean.ChildCitysBean.ChildDistrictsBean> districts;

    private int selectedPosition;

    public DistrictAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return districts == null ? 0 : districts.size();
    }

    @Override
    public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(com.fz.alarmer.R.layout.address_adapter, parent, false);
        return new RegionViewHolder(view);
    }

    public void setOnDistrictClickListener(OnDistrictClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the given list itself, not a copy, and calls notifyDataSetChanged so all rows rebind
     * against it.
     */
    public void setDistricts(List<AddressModel.AllRegionBean.ChildCitysBean.ChildDistrictsBean> districts) {

        this.districts = districts;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RegionViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Every row is tagged "1", so the tag handed to onDistrictClick never differs between
        // districts.
        holder.itemView.setTag("1");
        holder.title.setText(districts.get(position).getRegionName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position is taken when the tap happens, whereas the name and id below
                // use the final position captured at bind time.
                selectedPosition = holder.getLayoutPosition();

                notifyDataSetChanged();
                listener.onDistrictClick(holder.itemView,
                        (String) holder.itemView.getTag(),
                        selectedPosition, districts.get(position).getRegionName(), districts.get(position).getRegionId());
            }
        });
        // Each branch sets both the icon visibility and the text color, so a reused holder never
        // keeps a previous district's marking.
        if (districts.get(position).isSelected()) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.title.setTextColor(ContextCompat.getColor(context, com.fz.alarmer.R.color.color606060));
        }
    }

    public interface OnDistrictClickListener {
        void onDistrictClick(View view, String tag, int position, String name, String id);
    }
}

/*
 * Binds a list of chat rooms to rows and sends row taps to a listener by position. It also keeps a
 * multi-selection as position strings. The check box shows only while `selectionMode` is true.
 * Check-box taps add or remove the row's position, and `getSelectedRooms` parses those positions
 * back into rooms. `clearSelection`, `selectAll` and changes to `selectionMode` only change
 * fields, so rows on screen show the change only when they are next bound.
 */
package com.fz.alarmer.Me;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.R;
import com.fz.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

class ChatRoomAdapter extends RecyclerView.Adapter {

    private RoomClickListener listener;
    /**
     * The caller's list is kept by reference, so positions index whatever that list holds at the
     * time of the call.
     */
    private List<ChatRoom> rooms;
    boolean selectionMode = false;
    /**
     * Positions are stored as decimal strings, so `remove(position + "")` removes by value and not
     * by index.
     */
    List<String> selectedPositions = new ArrayList<>();

    public ChatRoomAdapter(ArrayList<ChatRoom> rooms, RoomClickListener listener) {
        this.rooms = rooms;
        this.listener = listener;
    }

    public List<ChatRoom> getSelectedRooms() {
        List<ChatRoom> selectedRooms = new ArrayList<>();
        if (selectedPositions.size() > 0) {
            for(String p : selectedPositions) {
                int pos = Integer.parseInt(p);
                // Positions outside the list are skipped instead of throwing; with 3 rooms, a
                // stored "5" adds nothing.
                if (pos > -1 && pos < rooms.size())
                    selectedRooms.add(rooms.get(pos));
            }
        }
        return selectedRooms;
    }

    public void clearSelection() {
        selectedPositions.clear();
    }

    public void selectAll() {
        for(int i = 0; i < rooms.size(); i++) {
            selectedPositions.add(i + "");
        }
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ChatRoom room = rooms.get(position);
        final ChatRoomViewHolder viewHolder = (ChatRoomViewHolder) holder;
        // The organisation name and alarm type are joined with no separator.
        viewHolder.orgNameView.setText(room.getOrgName() + room.getAlarmType());
        viewHolder.dateView.setText(CommonUtils.formatDate(room.getLastDate()));
        viewHolder.lastMsgView.setText(room.getLastMsg());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position captured when this row was bound, not a value read at tap
                // time.
                listener.onRoomClick(position);
            }
        });

        // The badge shows only for a positive count; zero or a negative count clears and hides it.
        if (room.getNewCount() > 0) {
            viewHolder.countView.setVisibility(View.VISIBLE);
            viewHolder.countView.setText("" + room.getNewCount());
        }
        else {
            viewHolder.countView.setText("");
            viewHolder.countView.setVisibility(View.GONE);
        }
        if (selectionMode)
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        else
            viewHolder.checkBox.setVisibility(View.GONE);
        // This must be set on every bind because holders are reused. Since the box has a click
        // listener and not a checked-change listener, this call does not add to or remove from the
        // selection.
        viewHolder.checkBox.setChecked(selectedPositions.contains(position + ""));
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click is delivered after the check box has toggled, so `isChecked` gives the
                // new state.
                if (viewHolder.checkBox.isChecked()) {
                    selectedPositions.add(position + "");
                } else {
                    selectedPositions.remove(position + "");
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._chat_room_item_layout, parent, false);
        return new ChatRoomViewHolder(view);
    }


}

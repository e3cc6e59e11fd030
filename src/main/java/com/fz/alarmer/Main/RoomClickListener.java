/*
 * Callbacks for clicking or opening a list item by its position.
 */
package com.fz.alarmer.Main;

public interface RoomClickListener {
    void onRoomClick(int pos);

    void onRoomOpen(int pos, Object obj);

    void onRoomOpenAt(int position, Object obj, int status);
}

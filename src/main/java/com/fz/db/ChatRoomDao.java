/*
 * Maps ChatRoom objects to rows of chat_room, one room per chatId, using the shared database from
 * DatabaseHelper. insert writes a room in full; update, updateState, updateOrgInfo and markDeleted
 * change it later. update and updateState locate the row by chatId, while updateOrgInfo uses _id,
 * so it needs a room read back from the table. markDeleted sets isDelete to 1, which hides the
 * room from queryPage but not from queryByChatId. Dates are written as text formatted with
 * CommonUtils.DATE_FORMAT and read back through CommonUtils.parseDate, and queryPage asks
 * ChatInfoDao for unread counts while ChatInfoDao calls back into this class.
 */
package com.fz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomDao {

    Context context;

    public ChatRoomDao(Context context) {
        this.context = context;
    }

    /**
     * Writes only orgId and orgName, matched on the numeric _id turned into text; an id that
     * matches no row changes nothing.
     */
    public void updateOrgInfo(ChatRoom chatRoom){
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("orgId", chatRoom.getOrgId());
        values.put("orgName", chatRoom.getOrgName());

        db.update("chat_room", values, "_id=?", new String[]{"" + chatRoom.getId()});
    }

    /**
     * Does not check for an existing chatId, so inserting a room twice stores two rows, and
     * queryByChatId then returns only one of them.
     */
    public void insert(ChatRoom chatRoom) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("alarmType", chatRoom.getAlarmType());
        values.put("chatId", chatRoom.getChatId());
        values.put("orgId", chatRoom.getOrgId());
        values.put("orgName", chatRoom.getOrgName());
        values.put("title", chatRoom.getTitle());
        values.put("lastDate", CommonUtils.formatDate(chatRoom.getLastDate(),CommonUtils.DATE_FORMAT));
        values.put("lastMsg", chatRoom.getLastMsg());
        values.put("lastName", chatRoom.getLastName());
        values.put("alarmCategory", chatRoom.getAlarmCategory());
        values.put("newCount", chatRoom.getNewCount() );
        values.put("testMode", chatRoom.isTestMode()?1:0);
        values.put("state", chatRoom.getState() );
        values.put("province", chatRoom.getProvince() );
        values.put("city", chatRoom.getCity() );
        values.put("district", chatRoom.getDistrict() );
        values.put("formId", chatRoom.getFormId());
        values.put("formCount", chatRoom.getFormCount());
        values.put("className", chatRoom.getClassName());
        values.put("isDelete",chatRoom.getIsDelete());
        values.put("isDownload",chatRoom.getIsDownload());
        values.put("alarmMod", chatRoom.getAlarmMod());
        db.insert("chat_room", null, values);
    }

    /**
     * Rewrites the listed columns of every row with this chatId. alarmType, title, province, city,
     * district and alarmMod are left out and keep the values written by insert. Every listed field
     * is taken from the object, so a room loaded with queryByChatId keeps stored values, while
     * unset fields overwrite them.
     */
    public void update(ChatRoom chatRoom) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("chatId", chatRoom.getChatId());
        values.put("orgId", chatRoom.getOrgId());
        values.put("orgName", chatRoom.getOrgName());

        values.put("lastDate", CommonUtils.formatDate(chatRoom.getLastDate(),CommonUtils.DATE_FORMAT));
        values.put("lastMsg", chatRoom.getLastMsg());
        values.put("lastName", chatRoom.getLastName());
        values.put("alarmCategory", chatRoom.getAlarmCategory());
        values.put("newCount", chatRoom.getNewCount() );
        values.put("testMode", chatRoom.isTestMode()?1:0);
        values.put("state", chatRoom.getState() );
        values.put("formId", chatRoom.getFormId());
        values.put("formCount", chatRoom.getFormCount());
        values.put("className", chatRoom.getClassName());
        values.put("isDelete",chatRoom.getIsDelete());
        values.put("isDownload",chatRoom.getIsDownload());

        db.update("chat_room", values, "chatId=?", new String[]{chatRoom.getChatId()});
    }

    /**
     * chatId is written back unchanged; only state actually changes.
     */
    public void updateState(ChatRoom chatRoom){
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("chatId", chatRoom.getChatId());
        values.put("state", chatRoom.getState());
        db.update("chat_room", values, "chatId=?", new String[]{chatRoom.getChatId()});
    }

    /**
     * pageIndex is 1-based: pageIndex 1 with pageSize 10 gives offset 0, the ten rooms with the
     * latest lastDate, and pageIndex 3 gives offset 20. lastDate is ordered as stored text, and
     * rooms with isDelete 1 are skipped.
     */
    public List<ChatRoom> queryPage(int pageIndex, int pageSize) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        int offset = (pageIndex - 1) * pageSize;

        String sql = "select * from chat_room where isDelete = 0 order by lastDate desc limit " + pageSize + " offset " + offset;
        Cursor cursor = db.rawQuery(sql, null);
        List<ChatRoom> list = new ArrayList<ChatRoom>();
        // One ChatInfoDao serves the whole loop, and each room costs one extra count query.
        ChatInfoDao chatInfoDao = new ChatInfoDao(context);
        while (cursor.moveToNext()) {
            ChatRoom chatRoom = new ChatRoom();
            chatRoom.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            chatRoom.setAlarmType( cursor.getString(cursor.getColumnIndex("alarmType")) );
            chatRoom.setChatId( cursor.getString(cursor.getColumnIndex("chatId")) );
            chatRoom.setOrgName( cursor.getString(cursor.getColumnIndex("orgName")) );
            chatRoom.setOrgId( cursor.getString(cursor.getColumnIndex("orgId")) );

            chatRoom.setTitle( cursor.getString(cursor.getColumnIndex("title")) );
            chatRoom.setState(cursor.getInt(cursor.getColumnIndex("state")));
            // A lastDate that fails to parse is printed and the room is still listed with lastDate
            // unset.
            try {

                chatRoom.setLastDate( CommonUtils.parseDate( cursor.getString(cursor.getColumnIndex("lastDate")),CommonUtils.DATE_FORMAT) );
            }catch (Exception e){
                e.printStackTrace();
            }
            chatRoom.setLastMsg( cursor.getString(cursor.getColumnIndex("lastMsg")) );
            chatRoom.setLastName( cursor .getString(cursor.getColumnIndex("lastName")) );
            chatRoom.setNewCount( cursor .getInt(cursor.getColumnIndex("newCount")) );
            chatRoom.setAlarmCategory( cursor .getString(cursor.getColumnIndex("alarmCategory")) );
            chatRoom.setTestMode(1 == cursor.getInt(cursor .getColumnIndex("testMode")) );
            chatRoom.setFormId(cursor .getString(cursor.getColumnIndex("formId")));
            chatRoom.setFormCount(cursor .getInt(cursor.getColumnIndex("formCount")));
            chatRoom.setClassName(cursor .getString(cursor.getColumnIndex("className")));
            chatRoom.setIsDelete(cursor .getInt(cursor.getColumnIndex("isDelete")));
            chatRoom.setIsDownload(cursor .getInt(cursor.getColumnIndex("isDownload")));

            // Province, city, district and alarmMod are not read in this query and stay unset.
            // When the room has unread messages, their count replaces the stored newCount in the
            // returned object only; nothing is written back, and a count of 0 keeps the stored
            // value.
            int unreadCount=chatInfoDao.countUnreadByChat(chatRoom.getChatId());
            if(unreadCount>0){
                chatRoom.setNewCount(unreadCount);
            }
            list.add(chatRoom);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the first matching room with all of its columns filled, soft-deleted rooms included,
     * or null when none matches or any error occurs, since the outer catch prints and drops it.
     */
    public ChatRoom queryByChatId(String chatId){
        ChatRoom chatRoom = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(context);
            String sql = "select * from chat_room where chatId =? ";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(chatId)});

            if (cursor.moveToNext()) {
                chatRoom = new ChatRoom();
                chatRoom.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                chatRoom.setAlarmType( cursor.getString(cursor.getColumnIndex("alarmType")) );
                chatRoom.setChatId( cursor.getString(cursor.getColumnIndex("chatId")) );
                chatRoom.setOrgName( cursor.getString(cursor.getColumnIndex("orgName")) );
                chatRoom.setOrgId( cursor.getString(cursor.getColumnIndex("orgId")) );
                chatRoom.setTitle( cursor.getString(cursor.getColumnIndex("title")) );
            chatRoom.setState(cursor.getInt(cursor.getColumnIndex("state")));
            // This inner catch keeps a bad lastDate from losing the rest of the room; the room is
            // returned with lastDate unset.
            try {

                chatRoom.setLastDate( CommonUtils.parseDate( cursor.getString(cursor.getColumnIndex("lastDate")),CommonUtils.DATE_FORMAT) );
            }catch (Exception e){
                e.printStackTrace();
            }
                chatRoom.setLastMsg( cursor.getString(cursor.getColumnIndex("lastMsg")) );
                chatRoom.setLastName( cursor .getString(cursor.getColumnIndex("lastName")) );
                chatRoom.setNewCount( cursor .getInt(cursor.getColumnIndex("newCount")) );
                chatRoom.setAlarmCategory( cursor .getString(cursor.getColumnIndex("alarmCategory")) );
                chatRoom.setTestMode(1 == cursor.getInt(cursor .getColumnIndex("testMode")) );
                chatRoom.setProvince( cursor.getString(cursor.getColumnIndex("province")) );
                chatRoom.setCity( cursor.getString(cursor.getColumnIndex("city")) );
                chatRoom.setDistrict( cursor.getString(cursor.getColumnIndex("district")) );
                chatRoom.setFormId(cursor .getString(cursor.getColumnIndex("formId")));
                chatRoom.setFormCount(cursor .getInt(cursor.getColumnIndex("formCount")));
                chatRoom.setClassName(cursor .getString(cursor.getColumnIndex("className")));
                chatRoom.setIsDelete(cursor .getInt(cursor.getColumnIndex("isDelete")));
                chatRoom.setIsDownload(cursor .getInt(cursor.getColumnIndex("isDownload")));
                chatRoom.setAlarmMod(cursor.getString(cursor.getColumnIndex("alarmMod")));
            }
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return chatRoom;
    }
    /**
     * Soft delete: the row and its messages stay, and only queryPage stops showing the room.
     */
    public void markDeleted(String chatId){
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("isDelete", 1);
        db.update("chat_room", values, "chatId=?", new String[]{chatId});
    }

    /**
     * An empty where clause makes SQLiteDatabase.delete remove every room; chat_info rows stay
     * until ChatInfoDao.deleteOrphans removes those whose chatId no longer names a room.
     */
    public void deleteAll(){
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        db.delete("chat_room", "", new String[]{});
    }
}

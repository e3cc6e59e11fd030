/*
 * Persists chat messages in chat_info and keeps their rooms in chat_room in step, using the shared
 * database from DatabaseHelper. insert skips any message whose msgId is already stored; otherwise
 * it touches the owning room's lastDate, and sometimes its lastMsg, through ChatRoomDao. Read
 * state is a per-row flag, readState 0 for unread, which the count methods read and markRead sets
 * to 1; queryMessages calls markRead itself, so loading a page marks the whole chat as read.
 * sentDate is stored as text formatted with CommonUtils.DATE_FORMAT and parsed back the same way,
 * and the date queries compare and sort that text.
 */
package com.fz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fz.alarmer.ChatUI.enity.ChatRoom;
import com.fz.alarmer.ChatUI.enity.MessageInfo;
import com.fz.alarmer.Model.MessageEvent;
import com.fz.util.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatInfoDao {

    /**
     * Passed to DatabaseHelper and to each ChatRoomDao this class creates.
     */
    Context context;

    public ChatInfoDao(Context context) {
        this.context = context;
    }

    /**
     * Returns 1 when a row was written and 0 when the msgId already exists; deduplication rests on
     * this lookup alone, since the schema has no unique key on msgId.
     */
    public int insert(MessageInfo msg) {
        if (!existsMsgId(msg.getMsgId())) {
            SQLiteDatabase db = DatabaseHelper.getDatabase(context);
            ContentValues values = new ContentValues();
            values.put("chatId", msg.getChatId());
            values.put("type", msg.getType());
            values.put("msgType", msg.getMsgType());
            values.put("content", msg.getContent());
            values.put("sendState", msg.getSendState());
            values.put("readState", msg.getReadState());
            values.put("filepath", msg.getFilepath());
            values.put("time", msg.getTime());
            values.put("header", msg.getHeader());
            values.put("imageUrl", msg.getImageUrl());
            values.put("iconUrl", msg.getIconUrl());
            values.put("voiceTime", msg.getVoiceTime());
            values.put("sentDate",CommonUtils.formatDate(msg.getSentDate(), CommonUtils.DATE_FORMAT));
            values.put("msgId", msg.getMsgId());
            db.insert("chat_info", null, values);

            // Room bookkeeping runs only after a new row is written, so a repeated message leaves
            // the room untouched; with no room for the chatId nothing further happens.
            ChatRoomDao chatRoomDao = new ChatRoomDao(context);

            ChatRoom chatRoom = chatRoomDao.queryByChatId(msg.getChatId());
            if (chatRoom != null) {
                // lastDate is set from the device clock at insert time, not from the message's
                // sentDate.
                chatRoom.setLastDate(new Date());
                // Only type 1 messages whose content contains the fixed marker text replace the
                // room preview; other messages leave lastMsg as it was.
                if (msg.getType() == 1 && msg.getContent()!=null && msg.getContent().contains("接警序号")) {
                    chatRoom.setLastMsg(msg.getContent());
                }
                chatRoomDao.update(chatRoom);
            }

            return 1;
        } else {
            Log.e("DATA HAS",msg.getText());
            return 0;
        }
    }

    /**
     * Rows are matched by msgId; the file path is written only when non-empty, so an empty path
     * keeps the stored one. A logged count of 0 means no row had that msgId.
     */
    public void updateSendState(MessageInfo msg){

        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        if( !CommonUtils.isEmpty( msg.getFilepath() ) ) {
            values.put("filePath", msg.getFilepath());
        }
        values.put("sendState", msg.getSendState());
        values.put("sentDate", CommonUtils.formatDate(msg.getSentDate(), CommonUtils.DATE_FORMAT));

        int updateCount = db.update("chat_info", values, "msgId=?", new String[]{msg.getMsgId()});
        Log.d("DAO","Update chat_info State,数量："+updateCount);
    }

    /**
     * With no type 1 rows, max over nothing is SQL NULL, the single result row still exists, and
     * the method returns null.
     */
    public String getLastSentDate(){
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String sql = "select max(sentDate) as dt from chat_info where type=1";
        Cursor cursor = db.rawQuery(sql, null);
        String lastDate = null;
        if( cursor.moveToNext()){
            lastDate = cursor.getString( cursor.getColumnIndex("dt") );
        }
        cursor.close();
        return lastDate;
    }

    /**
     * Counts only rows with readState 0 for the given chat; ChatRoomDao.queryPage uses this to
     * override a room's stored newCount.
     */
    public int countUnreadByChat(String chatId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String sql = "select count(*) as unreadCount from chat_info where chatId=? and readState=0 ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(chatId)});
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("unreadCount"));
        }
        cursor.close();
        return count;
    }

    /**
     * True when at least one row has the msgId; insert relies on it to skip repeats. A null msgId
     * becomes the text "null" through String.valueOf.
     */
    public boolean existsMsgId(String msgId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String sql = "select msgId from chat_info where msgId=? ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(msgId)});
        boolean exists = cursor.moveToNext();
        cursor.close();
        return exists;
    }

    /**
     * Runs the same query as existsMsgId and gives the same answer.
     */
    public boolean existsMsg(String msgId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String sql = "select msgId from chat_info where msgId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(msgId)});
        boolean exists = cursor.moveToNext();
        cursor.close();
        return exists;
    }

    /**
     * A null or empty chatId returns at once; otherwise only still-unread rows are touched, so
     * repeating the call changes nothing more.
     */
    public void markRead(String chatId) {
        if (CommonUtils.isEmpty(chatId)) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("readState", 1);
        db.update("chat_info", values, "chatId=? and readState=0", new String[]{chatId});

    }

    /**
     * Reads at most the first unread row and looks up its room; nothing is written or returned.
     */
    public void refreshUnreadRooms() {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String sql = "select * from chat_info where readState=0 ";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            MessageInfo msgInfo = new MessageInfo();
            msgInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            msgInfo.setChatId(cursor.getString(cursor.getColumnIndex("chatId")));

            ChatRoomDao chatRoomDao = new ChatRoomDao(context);
            ChatRoom chatRoom = chatRoomDao.queryByChatId(msgInfo.getChatId());
            chatRoom.getLastMsg();

        }
        cursor.close();
    }

    /**
     * Per-chat form of getLastSentDate, returning null when the chat has no type 1 rows.
     */
    public String getLastSentDateOf(String chatId){
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String sql = "select max(sentDate) as dt from chat_info where chatId=? and type=1";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(chatId)});
        String lastDate = null;
        if( cursor.moveToNext()){
            lastDate = cursor.getString( cursor.getColumnIndex("dt") );
        }
        cursor.close();
        return lastDate;
    }

    public int countUnread() {
        int count = 0;
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String sql = "select count(*) as unreadCount from chat_info where readState=0 ";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("unreadCount"));
        }
        cursor.close();
        return count;
    }

    /**
     * Removes messages whose chatId is null or names no room in chat_room. Under SQL rules, if any
     * chat_room row has a null chatId the not-in test is never true, and only null-chatId messages
     * are removed.
     */
    public void deleteOrphans(){
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String sql="delete from chat_info where chatId not in (select chatId from chat_room) or chatId is null";
        db.execSQL(sql);
    }
    public int countByChat(String chatId) {
        int count = 0;
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String sql = "select count(*) as c from chat_info where chatId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(chatId)});
        if (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("c"));
        }
        cursor.close();
        return count;
    }

    /**
     * pageIndex is 1-based: pageIndex 2 with pageSize 20 gives offset 20, rows 21 to 40 of the
     * newest-first order. withPopup keeps only type 1 rows; a non-empty lastDate keeps rows whose
     * sentDate text sorts before it.
     */
    public List<MessageInfo> queryMessages(String chatId,String lastDate,int pageIndex,int pageSize,boolean withPopup) { //数据库分页查询当前通道消息
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        int offset = (pageIndex - 1) * pageSize;

        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(chatId));
        // Placeholders and args must stay in the same order: chatId first, lastDate second only
        // when its clause is present. pageSize and offset are ints joined into the text, not
        // bound, and _id desc puts the later-inserted row first among equal sentDate values.
        String sql =
                "select * from chat_info where chatId=?"
                        + (withPopup?" and type = 1":"")
                        + (CommonUtils.isEmpty(lastDate)?"":" and sentDate<?")
                        + "   order by sentDate desc,_id desc limit " + pageSize + " offset " + offset;
        if (!CommonUtils.isEmpty(lastDate)) {
            args.add(lastDate);
        }

        Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
        List<MessageInfo> list = new ArrayList<MessageInfo>();

        while (cursor.moveToNext()) {
            MessageInfo message = new MessageInfo();
            message.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            message.setChatId(cursor.getString(cursor.getColumnIndex("chatId")));
            message.setContent(cursor.getString(cursor.getColumnIndex("content")));
            message.setFilepath(cursor.getString(cursor.getColumnIndex("filepath")));
            message.setHeader(cursor.getString(cursor.getColumnIndex("header")));
            message.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
            message.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
            message.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
            message.setVoiceTime(cursor.getInt(cursor.getColumnIndex("voiceTime")));
            message.setType(cursor.getInt(cursor.getColumnIndex("type")));
            message.setMsgType(cursor.getString(cursor.getColumnIndex("msgType")));

            // A sentDate that fails to parse is printed and the message is still returned with its
            // sentDate unset.
            try {
                message.setSentDate(CommonUtils.parseDate(cursor.getString(cursor .getColumnIndex("sentDate")),CommonUtils.DATE_FORMAT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            message.setSendState(cursor.getInt(cursor.getColumnIndex("sendState")));
            list.add(message);
        }
        cursor.close();
        // Runs after the cursor is closed and marks every unread row of the chat as read,
        // including rows outside this page.
        markRead(chatId);
        return list;
    }

    //根据chatId删除所有记录
    public void deleteByChatId(String chatId){
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        db.delete("chat_info", "chatId=?", new String[]{chatId});
    }

    /**
     * Reads the room, adds one to its stored newCount and writes the whole room back through
     * ChatRoomDao.update; the event carrying the updated room is posted only when the room exists.
     */
    public static void incrementNewCount(Context context, String chatId) {

        ChatRoomDao chatRoomDao = new ChatRoomDao(context);
        ChatRoom chatRoom = chatRoomDao.queryByChatId(chatId);
        if (chatRoom != null) {
            int newCount = chatRoom.getNewCount();
            newCount++;
            chatRoom.setNewCount(newCount);
            chatRoomDao.update(chatRoom);
            EventBus.getDefault().post(new MessageEvent("EvenNameUpdateAlarmNewMsgCountState", null,chatRoom ));
        }
    }

    /**
     * An empty where clause makes SQLiteDatabase.delete remove every row of chat_info.
     */
    public void deleteAll(){
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        db.delete("chat_info", "", new String[]{});
    }
}

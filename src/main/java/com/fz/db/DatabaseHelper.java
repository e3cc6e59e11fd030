/*
 * Opens the SQLite file alarm.db at schema version 11 and defines four tables: chat rooms, chat
 * messages, and base data rows with their version stamps. Every DAO shares the one SQLiteDatabase
 * returned by getDatabase, opened lazily on first call and kept open afterwards. SQLiteOpenHelper
 * calls onCreate when the file is new and onUpgrade when the stored version is lower, so the two
 * must agree: onCreate holds the full current layout, while onUpgrade adds the same columns and
 * tables step by step.
 */
package com.fz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Helper and handle are static, so the helper built from the first Context passed to
     * getDatabase is the one kept.
     */
    private static DatabaseHelper instance = null;
    private static SQLiteDatabase database = null;

    public DatabaseHelper(Context context) {
        // Raising 11 makes SQLiteOpenHelper run onUpgrade on existing databases; a new column then
        // belongs both in onCreate and in a new block guarded by the previous version number.
        super(context, "alarm.db", null, 11);
    }

    /**
     * Later calls ignore their context and return the open handle. On first open,
     * getWritableDatabase runs onCreate or onUpgrade when needed.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            instance = new DatabaseHelper(context);
            database = instance.getWritableDatabase();

        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns added by upgrades, from alarmCategory through alarmMod, are part of this
        // statement, so a new database needs no upgrade steps.
        db.execSQL("create table chat_room(_id integer primary key autoincrement,"
                + "chatId varchar(50), "
                + "orgId varchar(255), "
                + "orgName varchar(255), "
                + "alarmType varchar(50),"
                + "province varchar(255), "
                + "city varchar(255), "
                + "district varchar(255), "
                + "title varchar(50), "
                + "lastDate date,"
                + "newCount int,"
                + "testMode int,"
                + "state int,"
                + "isDelete int default 0,"
                + "isDownload int default 0,"
                + "formId varchar(255), "
                + "formCount int,"
                + "className varchar(255), "
                + "lastMsg varchar(255),"
                + "alarmCategory varchar(50),"
                + "lastName varchar(50), "
                + "alarmMod varchar(50) "
                + ")");

        db.execSQL("create table chat_info(_id integer primary key autoincrement,"
                + "chatId varchar(50), "
                + "type int, "
                + "msgType varchar(50), "
                + "content text,"
                + "sendState int,"
                + "readState int,"
                + "sentDate date,"
                + "filepath varchar(255),"
                + "time varchar(10), "
                + "header varchar(255), "
                + "imageUrl double,"
                + "iconUrl varchar(255),"
                + "voiceTime varchar(255),"
                + "msgId varchar(200) "
                + ")");
        db.execSQL("create table base_data_version(_id integer primary key autoincrement,"
                + "typeId varchar(50), "
                + "type2Id varchar(50), "
                + "lastTime date"
                + ")");
        db.execSQL("create table base_data(_id integer primary key autoincrement,"
                + "typeId varchar(50), "
                + "type2Id varchar(50), "
                + "lastTime date, "
                + "value varchar(200), "
                + "sn int"
                + ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks are separate if statements, not else-if, so an old database runs every later
        // block in order: from version 7, the blocks for 7, 8, 9 and 10 add formId, formCount,
        // className, isDelete, isDownload and alarmMod.
        if( oldVersion <= 1 ){
            String sql="alter table chat_room add column alarmCategory varchar(50)";
            db.execSQL(sql);

            // Rooms that existed before the column was added get the fixed default category; rooms
            // inserted later get what insert writes.
            sql="update chat_room set  alarmCategory='正常'";
            db.execSQL(sql);
        }
        if(oldVersion<=2){
            String sql="alter table chat_room add column newCount int";
            db.execSQL(sql);
        }
        if(oldVersion<=3){
            String sql="alter table chat_room add column testMode int";
            db.execSQL(sql);
        }
        if(oldVersion<=4){
            String sql="alter table chat_room add column state int";
            db.execSQL(sql);
        }
        if(oldVersion<=5){
            String sql="alter table chat_room add column province varchar(255)";
            db.execSQL(sql);
            sql="alter table chat_room add column city varchar(255)";
            db.execSQL(sql);
            sql="alter table chat_room add column district varchar(255) ";
            db.execSQL(sql);
        }
        if(oldVersion<=6){
            // These table definitions repeat the ones in onCreate and must stay identical to them.
            db.execSQL("create table base_data_version(_id integer primary key autoincrement,"
                    + "typeId varchar(50), "
                    + "type2Id varchar(50), "
                    + "lastTime date" + ")");
            db.execSQL("create table base_data(_id integer primary key autoincrement,"
                    + "typeId varchar(50), "
                    + "type2Id varchar(50), "
                    + "lastTime date, "
                    + "value varchar(200), "
                    + "sn int"
                    + ")");
        }
        if(oldVersion<=7){

            db.execSQL("alter table chat_room add column formId varchar(255)");

            db.execSQL("alter table chat_room add column formCount int");

            db.execSQL("alter table chat_room add column className varchar(255) ");
        }
        if(oldVersion<=8){
            // The default 0 also fills existing rows, so queryPage, which filters on isDelete = 0,
            // keeps listing rooms that were stored before the upgrade.
            db.execSQL("alter table chat_room add column isDelete int default 0");
        }
        if(oldVersion<=9){
            db.execSQL("alter table chat_room add column isDownload int default 0");
        }
        if(oldVersion<=10){
            db.execSQL("alter table chat_room add column alarmMod varchar(50)");
        }
    }
}

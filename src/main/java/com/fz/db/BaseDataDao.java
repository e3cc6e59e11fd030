/*
 * Stores key-value rows in base_data and per-key timestamps in base_data_version, both keyed by
 * the pair typeId and type2Id, through the shared database handle from DatabaseHelper. The version
 * table lets isVersionChanged tell whether a given timestamp differs from the one stored for a key
 * pair. saveVersion then records the new timestamp, updating the row in place or inserting one. No
 * method opens or closes a connection of its own.
 */
package com.fz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fz.model.BaseData;
import com.fz.model.BaseDataVersion;

import java.util.ArrayList;
import java.util.List;

public class BaseDataDao {

    /**
     * Used only to reach DatabaseHelper.getDatabase, where the first context ever passed opens the
     * shared database.
     */
    Context context;

    public BaseDataDao(Context context) {
        this.context = context;
    }

    /**
     * Appends a row without checking for an existing one, so repeated calls for the same key pair
     * and sn store several rows; deleteData clears a key pair first.
     */
    public void insert(BaseData baseData) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("typeId", baseData.getTypeId());
        values.put("type2Id", baseData.getType2Id());
        values.put("lastTime", baseData.getLastTime());
        values.put("value", baseData.getValue());
        values.put("sn", baseData.getSn());
        db.insert("base_data", null, values);
    }

    public void insertVersion(BaseDataVersion version) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("typeId", version.getTypeId());
        values.put("type2Id", version.getType2Id());
        values.put("lastTime", version.getLastTime());
        db.insert("base_data_version", null, values);
    }

    /**
     * Upsert by key pair: an existing version row has only its lastTime overwritten and keeps its
     * _id; otherwise insertVersion adds a new row.
     */
    public void saveVersion(BaseDataVersion version) {
        BaseDataVersion storedVersion = queryVersion(version.getTypeId(), version.getType2Id());
        if (storedVersion != null) {
            SQLiteDatabase db = DatabaseHelper.getDatabase(context);
            ContentValues values = new ContentValues();
            values.put("lastTime", version.getLastTime());
            db.update("base_data_version", values, "typeId=? and type2Id=?", new String[]{version.getTypeId(), version.getType2Id()});
        } else {
            insertVersion(version);
        }
    }

    /**
     * Returns every matching row, or an empty list when none match; a null id is turned into the
     * text "null" by String.valueOf, so it matches only that literal.
     */
    public List<BaseData> queryData(String typeId, String type2Id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String sql = "select * from base_data where typeId=? and type2Id=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(typeId), String.valueOf(type2Id)});
        List<BaseData> list = new ArrayList<BaseData>();
        while (cursor.moveToNext()) {
            BaseData baseData = new BaseData();
            baseData.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            baseData.setTypeId(cursor.getString(cursor.getColumnIndex("typeId")));
            baseData.setType2Id(cursor.getString(cursor.getColumnIndex("type2Id")));
            baseData.setLastTime(cursor.getString(cursor.getColumnIndex("lastTime")));
            baseData.setValue(cursor .getString(cursor.getColumnIndex("value")));
            baseData.setSn(cursor .getInt(cursor.getColumnIndex("sn")));
            list.add(baseData);
        }
        cursor.close();
        return list;
    }

    /**
     * Reads only the first matching row. Any exception is swallowed and yields null, which
     * saveVersion and isVersionChanged treat as no stored version.
     */
    public BaseDataVersion queryVersion(String typeId, String type2Id) {
        BaseDataVersion version = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(context);
            String sql = "select * from base_data_version where typeId=? and type2Id=?";

            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(typeId), String.valueOf(type2Id)});

            if (cursor.moveToNext()) {
                version = new BaseDataVersion();
                version.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                version.setTypeId(cursor.getString(cursor.getColumnIndex("typeId")));
                version.setType2Id(cursor.getString(cursor.getColumnIndex("type2Id")));
                version.setLastTime(cursor.getString(cursor.getColumnIndex("lastTime")));
            }
            cursor.close();
        } catch (Exception ex) {
        }
        return version;
    }

    /**
     * Errors are printed and dropped, so callers cannot tell whether any rows were removed.
     */
    public void deleteData(String typeId, String type2Id) {
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(context);
            db.delete("base_data", "typeId=? and type2Id=?", new String[]{typeId, type2Id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when no version is stored, or when the two lastTime strings differ as exact text: equal
     * text gives false, and any difference, even only in format, gives true. The incoming lastTime
     * must not be null, since equals is called on it.
     */
    public boolean isVersionChanged(BaseDataVersion version) {
        boolean changed = false;
        BaseDataVersion storedVersion = queryVersion(version.getTypeId(), version.getType2Id());
        if (storedVersion != null) {
            changed = !version.getLastTime().equals(storedVersion.getLastTime());
        } else {
            changed = true;
        }
        return changed;
    }
}

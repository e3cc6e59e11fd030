package com.fz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fz.model.BaseData;
import com.fz.model.BaseDataVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores base data rows and one last-change marker per (typeId, type2Id) pair in the shared
 * database.
 */
public class BaseDataDao {

    Context context;

    public BaseDataDao(Context context) {
        this.context = context;
    }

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

    public void insertVersion(BaseDataVersion baseData) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("typeId", baseData.getTypeId());
        values.put("type2Id", baseData.getType2Id());
        values.put("lastTime", baseData.getLastTime());
        db.insert("base_data_version", null, values);
    }

    /**
     * Updates the row for this (typeId, type2Id) pair, or inserts one if there is none. The schema
     * has no unique constraint, so a pair keeps at most one version row only while writes come
     * through here rather than through insertVersion directly.
     */
    public void saveVersion(BaseDataVersion baseData) {
        BaseDataVersion dataVersion = queryVersion(baseData.getTypeId(), baseData.getType2Id());
        if (dataVersion != null) {
            SQLiteDatabase db = DatabaseHelper.getDatabase(context);
            ContentValues values = new ContentValues();
            values.put("lastTime", baseData.getLastTime());
            db.update("base_data_version", values, "typeId=? and type2Id=?", new String[]{baseData.getTypeId(), baseData.getType2Id()});
        } else {
            insertVersion(baseData);
        }
    }

    /**
     * Null arguments become the text "null" through String.valueOf, so they match that literal and
     * never SQL NULL.
     */
    public List<BaseData> queryData(String typeId, String type2Id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String sql = "select * from base_data where typeId=? and type2Id=?";

        Cursor curor = db.rawQuery(sql, new String[]{String.valueOf(typeId), String.valueOf(type2Id)});
        List<BaseData> list = new ArrayList<BaseData>();
        while (curor.moveToNext()) {
            BaseData moTask = new BaseData();
            moTask.setId(curor.getInt(curor.getColumnIndex("_id")));
            moTask.setTypeId(curor.getString(curor.getColumnIndex("typeId")));
            moTask.setType2Id(curor.getString(curor.getColumnIndex("type2Id")));
            moTask.setLastTime(curor.getString(curor.getColumnIndex("lastTime")));
            moTask.setValue(curor .getString(curor.getColumnIndex("value")));
            moTask.setSn(curor .getInt(curor.getColumnIndex("sn")));
            list.add(moTask);
        }
        curor.close();
        return list;
    }

    /**
     * Returns the first matching row or null. Any exception also yields null, so callers treat a
     * read failure as no version stored, and saveVersion then inserts.
     */
    public BaseDataVersion queryVersion(String typeId, String type2Id) {
        BaseDataVersion version = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(context);
            String sql = "select * from base_data_version where typeId=? and type2Id=?";

            Cursor curor = db.rawQuery(sql, new String[]{String.valueOf(typeId), String.valueOf(type2Id)});

            if (curor.moveToNext()) {
                version = new BaseDataVersion();
                version.setId(curor.getInt(curor.getColumnIndex("_id")));
                version.setTypeId(curor.getString(curor.getColumnIndex("typeId")));
                version.setType2Id(curor.getString(curor.getColumnIndex("type2Id")));
                version.setLastTime(curor.getString(curor.getColumnIndex("lastTime")));
            }
            curor.close();
        } catch (Exception ex) {
        }
        return version;
    }

    public void deleteData(String typeId, String type2Id) {
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(context);
            db.delete("base_data", "typeId=? and type2Id=?", new String[]{typeId, type2Id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A pair with no stored version counts as changed. Otherwise lastTime is compared as exact
     * text, so the same time written in another format also counts as changed.
     */
    public boolean isVersionChanged(BaseDataVersion version) {
        boolean super_rv = false;
        BaseDataVersion dataVersion = queryVersion(version.getTypeId(), version.getType2Id());
        if (dataVersion != null) {
            super_rv = !version.getLastTime().equals(dataVersion.getLastTime());
        } else {
            super_rv = true;
        }
        return super_rv;
    }
}

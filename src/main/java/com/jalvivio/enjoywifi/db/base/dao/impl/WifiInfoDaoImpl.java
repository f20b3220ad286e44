/*
 * Reads and writes WifiConnInfo rows keyed by bssid: replace-insert, update, delete, lookup of one
 * bssid and the full list. toValues and fromCursor hold the only mapping between bean fields and
 * columns, shared by every writer and reader.
 */
package com.jalvivio.enjoywifi.db.base.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvivio.enjoywifi.db.base.DBDaoSupport;
import com.jalvivio.enjoywifi.db.base.dao.WifiInfoDao;
import com.jalvivio.enjoywifi.db.bean.WifiConnInfo;
import com.jalvivio.enjoywifi.db.helper.UserDBHelper;
import com.jalvivio.enjoywifi.gloable.GloableParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi connection times in the WifiConnInfo table of the database opened by UserDBHelper; one
 * row per bssid.
 */
public class WifiInfoDaoImpl extends DBDaoSupport<WifiConnInfo> implements WifiInfoDao {

    @Override
    protected void createDBHelper() {
        // Runs inside the DBDaoSupport constructor; the same UserDBHelper class also opens the
        // user table.
        helper = new UserDBHelper(GloableParams.context);
    }

    /**
     * Stores the record, replacing an earlier one of the same bssid. Returns the row id, or -1.
     */
    public long insertWifiConn(WifiConnInfo wifiConnInfo) {
        return db.replace("WifiConnInfo", null, toValues(wifiConnInfo));
    }

    /**
     * All stored records; an empty list when there are none.
     */
    public List<WifiConnInfo> findAllWifiConn() {
        List<WifiConnInfo> result = new ArrayList<WifiConnInfo>();
        // There is no WHERE or ORDER BY, so every row comes back in the order SQLite yields it.
        Cursor cursor = db.rawQuery("SELECT bssid, ssid, startTime, endTime FROM WifiConnInfo", null);
        try {
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor));
            }
        } finally {
            // Closed in finally so an error while reading still releases the cursor.
            cursor.close();
        }
        return result;
    }

    @Override
    public int deleteWifiConn(String bssid) {
        // Returns the number of rows removed, 0 if the bssid is unknown.
        return db.delete("WifiConnInfo", "bssid = ?", new String[]{bssid});
    }

    @Override
    public int updateWifiInfo(WifiConnInfo wifiConnInfo) {
        // Matches on the bean's own bssid and rewrites all four columns; returns 0 when no row has
        // that bssid.
        return db.update("WifiConnInfo", toValues(wifiConnInfo), "bssid = ?",
                new String[]{wifiConnInfo.getBssid()});
    }

    @Override
    public WifiConnInfo findWifiConnInfoByBssid(String bssid) {
        Cursor cursor = db.rawQuery("SELECT bssid, ssid, startTime, endTime FROM WifiConnInfo WHERE bssid = ?",
                new String[]{bssid});
        try {
            // Null when no row matches the bssid.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return fromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    private ContentValues toValues(WifiConnInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("bssid", info.getBssid());
        cv.put("ssid", info.getSsid());
        // Times are longs, written here and read back with getLong in fromCursor.
        cv.put("startTime", info.getStartTime());
        cv.put("endTime", info.getEndTime());
        return cv;
    }

    private WifiConnInfo fromCursor(Cursor cursor) {
        WifiConnInfo info = new WifiConnInfo();
        // Columns are found by name, so each SELECT here must list all four.
        info.setBssid(cursor.getString(cursor.getColumnIndex("bssid")));
        info.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
        info.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
        info.setEndTime(cursor.getLong(cursor.getColumnIndex("endTime")));
        return info;
    }
}

/*
 * Queues Wi-Fi connect events as rows of the UserAction table and removes them once uploaded.
 * addItem writes the new row id back into the bean, getAllUserActions reads every queued row with
 * its _id, and deleteUpdateSuccess deletes by those ids. An action must therefore come from
 * addItem or from getAllUserActions before it can be deleted.
 */
package com.jalvivio.enjoywifi.db.base.user.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvivio.enjoywifi.db.base.DBDaoSupport;
import com.jalvivio.enjoywifi.db.base.user.UserActionDao;
import com.jalvivio.enjoywifi.db.bean.UserAction;
import com.jalvivio.enjoywifi.db.helper.UserDBHelper;
import com.jalvivio.enjoywifi.gloable.GloableParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Connect events in the UserAction table of the database opened by UserDBHelper. Used from
 * background threads, so it opens the database with the application context.
 */
public class UserActionDaoImpl extends DBDaoSupport<UserAction> implements UserActionDao {

    @Override
    protected void createDBHelper() {
        // Called from the DBDaoSupport constructor, so the helper exists before the database is
        // opened.
        helper = new UserDBHelper(GloableParams.application);
    }

    @Override
    public void addItem(UserAction action) {
        ContentValues cv = new ContentValues();
        cv.put("connectDate", action.getConnectDate());
        cv.put("connectorImei", action.getConnectorImei());
        cv.put("connectorUid", action.getConnectorUid());
        cv.put("bssid", action.getBssid());
        cv.put("wifiType", action.getWifiType());
        cv.put("level", action.getLevel());
        cv.put("connectEvent", action.getConnectEvent());
        cv.put("connectWay", action.getConnectWay());
        // insert returns the new row id, or -1 if it fails, and that value becomes the action's id
        // used for deleting it later.
        action.setId(db.insert("UserAction", null, cv));
    }

    @Override
    public List<UserAction> getAllUserActions() {
        List<UserAction> result = new ArrayList<UserAction>();
        // Every queued row is returned, with no limit, in the order SQLite yields it.
        Cursor cursor = db.rawQuery("SELECT _id, connectDate, connectorImei, connectorUid, bssid,"
                + " wifiType, level, connectEvent, connectWay FROM UserAction", null);
        try {
            while (cursor.moveToNext()) {
                UserAction action = new UserAction();
                // This _id is the value deleteUpdateSuccess matches on.
                action.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                action.setConnectDate(cursor.getString(cursor.getColumnIndex("connectDate")));
                action.setConnectorImei(cursor.getString(cursor.getColumnIndex("connectorImei")));
                action.setConnectorUid(cursor.getString(cursor.getColumnIndex("connectorUid")));
                action.setBssid(cursor.getString(cursor.getColumnIndex("bssid")));
                action.setWifiType(cursor.getInt(cursor.getColumnIndex("wifiType")));
                action.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
                action.setConnectEvent(cursor.getInt(cursor.getColumnIndex("connectEvent")));
                action.setConnectWay(cursor.getInt(cursor.getColumnIndex("connectWay")));
                result.add(action);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    @Override
    public void deleteUpdateSuccess(List<UserAction> actions) {
        // All deletes share one transaction: every listed row goes, or none if an exception
        // escapes; an empty list commits an empty transaction.
        db.beginTransaction();
        try {
            for (UserAction action : actions) {
                // The long id is passed as a string argument; an id with no row deletes nothing.
                db.delete("UserAction", "_id = ?", new String[]{String.valueOf(action.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}

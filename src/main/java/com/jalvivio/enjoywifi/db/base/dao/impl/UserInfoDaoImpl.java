/*
 * Maps UserInfo beans to and from rows of the UserInfo table: a batch replace in one transaction,
 * nickname and photo updates keyed by phone number, and single-row lookups by phone number or id
 * through findOne. The database comes from DBDaoSupport, whose constructor calls createDBHelper
 * and then opens the writable database.
 */
package com.jalvivio.enjoywifi.db.base.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvivio.enjoywifi.db.base.DBDaoSupport;
import com.jalvivio.enjoywifi.db.base.dao.UserInfoDao;
import com.jalvivio.enjoywifi.db.bean.UserInfo;
import com.jalvivio.enjoywifi.db.helper.UserDBHelper;
import com.jalvivio.enjoywifi.gloable.GloableParams;

import java.util.List;

/**
 * User storage in the UserInfo table of the database opened by UserDBHelper.
 */
public class UserInfoDaoImpl extends DBDaoSupport<UserInfo> implements UserInfoDao {

    @Override
    protected void createDBHelper() {
        // Called from the DBDaoSupport constructor, before this subclass is fully built, so it
        // must rely only on static state such as GloableParams.context.
        helper = new UserDBHelper(GloableParams.context);
    }

    @Override
    public long insertList(List<UserInfo> users) {
        // With an empty list the loop never runs and -1 is returned; a failed replace also gives
        // -1 but a later success overwrites it.
        long result = -1;
        // One transaction commits the whole batch at once and lets an exception roll back every
        // row.
        db.beginTransaction();
        try {
            // A user already stored under the same id is replaced. Returns the last row id, or -1.
            for (UserInfo bean : users) {
                ContentValues cv = new ContentValues();
                cv.put("id", bean.getId());
                cv.put("phone_number", bean.getPhone_number());
                cv.put("user_name", bean.getUser_name());
                cv.put("bm", bean.getBm());
                result = db.replace("UserInfo", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            // Commits only when setTransactionSuccessful was reached; otherwise the batch is
            // rolled back.
            db.endTransaction();
        }
        return result;
    }

    @Override
    public int modifyUserInfo(String telNum, String nickName) {
        ContentValues cv = new ContentValues();
        cv.put("user_name", nickName);
        // Returns the number of rows changed, 0 when no user has that phone number.
        return db.update("UserInfo", cv, "phone_number = ?", new String[]{telNum});
    }

    @Override
    public UserInfo getUserInfoPhoneNumber(String telphone) {
        return findOne("phone_number = ?", telphone);
    }

    @Override
    public UserInfo getUserInfoById(String userId) {
        return findOne("id = ?", userId);
    }

    @Override
    public int updatePhoto(String phone, byte[] photo) {
        ContentValues cv = new ContentValues();
        cv.put("bm", photo);
        // bm holds the photo bytes as a blob; returns the count of rows changed.
        return db.update("UserInfo", cv, "phone_number = ?", new String[]{phone});
    }

    /**
     * Returns the first row matching the clause, or null when none does.
     */
    private UserInfo findOne(String where, String arg) {
        Cursor cursor = null;
        try {
            // Only the fixed clauses from this class are appended; the value itself is bound as
            // the ? argument.
            cursor = db.rawQuery("SELECT id, phone_number, user_name, bm FROM UserInfo WHERE " + where,
                    new String[]{arg});
            // moveToFirst is false on an empty result; with several matches only the first row is
            // read.
            if (!cursor.moveToFirst()) {
                return null;
            }
            UserInfo info = new UserInfo();
            info.setId(cursor.getString(cursor.getColumnIndex("id")));
            info.setPhone_number(cursor.getString(cursor.getColumnIndex("phone_number")));
            info.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
            info.setBm(cursor.getBlob(cursor.getColumnIndex("bm")));
            return info;
        } finally {
            // cursor stays null if rawQuery throws, hence the check before closing.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

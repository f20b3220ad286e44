/*
 * Stores WiFi recharge cards in the WiFiCardInfo SQLite table through the inherited db handle;
 * createDBHelper sets the inherited helper to a CardDBHelper built on the global context.
 * insertList writes a batch inside one transaction, first deriving each card's endTime from its
 * status. updateByID rewrites one row's columns in a transaction, and findAllCard reads every row
 * back. Each method catches and prints its own exceptions and reports failure through its return
 * value rather than throwing.
 */
package com.jalvivio.enjoywifi.db.base.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jalvivio.enjoywifi.db.base.DBDaoSupport;
import com.jalvivio.enjoywifi.db.base.dao.CardInfoDao;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;
import com.jalvivio.enjoywifi.db.helper.CardDBHelper;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.Config;

import java.util.ArrayList;
import java.util.List;

public class CardInfoDaoImpl extends DBDaoSupport<WiFiCardInfo> implements CardInfoDao {

    @Override
    protected void createDBHelper() {
        helper = new CardDBHelper(GloableParams.context);
    }

    @Override
    public long insertList(List<WiFiCardInfo> cards) {
        // Stays -1 if no insert succeeds; otherwise it holds the row ID returned by the last
        // successful executeInsert.
        long result = -1;
        SQLiteStatement stmt = null;
        try {
            db.beginTransaction();
            // Placeholders are bound from index 2 upward, so index 1 stays unbound and SQLite
            // inserts NULL into the table's first column; the bind order must follow the table's
            // column order.
            stmt = db.compileStatement("INSERT INTO WiFiCardInfo VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            for (WiFiCardInfo bean : cards) {
                // The per-card try lets one failing card be skipped while the loop and the
                // transaction carry on with the rest.
                try {
                    stmt.clearBindings();
                    // 根据卡的状态计算结束时间
                    if (bean.getStatus() == Config.ALLOATED) {
                        // For an allotted card, endTime holds a length in milliseconds, not a
                        // moment: a duration of 2 gives 2*60*60*1000 = 7,200,000.
                        bean.setEndTime(bean.getDuration() * 60 * 60 * 1000);
                    } else if(bean.getStatus() == Config.USING){
                        // For a card in use, endTime becomes an absolute deadline: surplusSecond
                        // 90 gives now + 90,000 ms.
                        bean.setEndTime((bean.getSurplusSecond() * 1000 + System.currentTimeMillis()));
                    } else {
                        // Cards in any other status get an endTime of 0.
                        bean.setEndTime(0);
                    }
                    stmt.bindString(2, bean.getAccount());
                    stmt.bindLong(3, bean.getAlloatUid());
                    stmt.bindLong(4, bean.getCreationDate());
                    stmt.bindLong(5, bean.getDuration());
                    stmt.bindLong(6, bean.getId());
                    stmt.bindLong(7, bean.getOperatorId());
                    stmt.bindString(8, bean.getPassword());
                    stmt.bindString(9, bean.getPicUrl());
                    stmt.bindLong(10, bean.getStatus());
                    stmt.bindLong(11, bean.getSurplusSecond());
                    stmt.bindString(12, bean.getTitleEn());
                    stmt.bindString(13, bean.getTitleYn());
                    stmt.bindLong(14, bean.getUseDate());
                    stmt.bindLong(15, bean.getEndTime());
                    // The result is overwritten on each pass, so only the last inserted row's ID
                    // is returned.
                    result = stmt.executeInsert();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached even when some cards failed in the inner catch, so the rows that did insert
            // are committed.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            // If setTransactionSuccessful was never reached, ending the transaction rolls back
            // every insert in the batch.
            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }
        return result;
    }

    @Override
    public int updateByID(long id, WiFiCardInfo card) {
        // Returns -1 on an exception; otherwise it returns the count of updated rows, which is 0
        // when no row has this id.
        int result = -1;

        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("account", card.getAccount());
            cv.put("duration", card.getDuration());
            // The row is matched by the id argument, but its id column is set from the card, so
            // the row can be re-keyed if the two differ.
            cv.put("id", card.getId());
            cv.put("operatorId", card.getOperatorId());
            cv.put("password", card.getPassword());
            cv.put("picUrl", card.getPicUrl());
            cv.put("status", card.getStatus());
            cv.put("surplusSecond", card.getSurplusSecond());
            cv.put("titleEn", card.getTitleEn());
            cv.put("titleYn", card.getTitleYn());
            cv.put("useDate", card.getUseDate());
            cv.put("endTime", card.getEndTime());

            // Because id is a long, concatenating it yields a plain numeric clause such as id =42.
            result = db.update("WiFiCardInfo", cv, "id =" + id, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return result;

    }

    @Override
    public List<WiFiCardInfo> findAllCard() {
        Cursor cursor = null;
        List<WiFiCardInfo> result = new ArrayList<WiFiCardInfo>();
        try {
            // surplusSecond, alloatUid and creationDate are not selected, so the returned cards
            // carry only what the setters below assign.
            String sql = "SELECT account,"
                    + "duration,"
                    + "id,"
                    + "operatorId,"
                    + "password,"
                    + "picUrl,"
                    + "status,"
                    + "titleEn,"
                    + "titleYn,"
                    + "useDate,"
                    + "endTime"
                    + " FROM WiFiCardInfo";

            cursor = db.rawQuery(sql, null);
            // An empty table yields null, not an empty list, so callers must check for null; the
            // finally block still closes the cursor.
            if(cursor.getCount() <= 0){
                return null;
            }

            //游标循环得到所有数据
            while (cursor.moveToNext()) {
                WiFiCardInfo info = new WiFiCardInfo();
                info.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                info.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                info.setId(cursor.getLong(cursor.getColumnIndex("id")));
                info.setOperatorId(cursor.getInt(cursor.getColumnIndex("operatorId")));
                info.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                info.setPicUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
                info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                // surplusSecond is forced to 0 because it is not read back; callers must rely on
                // endTime, whose meaning depends on status as set in insertList.
                info.setSurplusSecond(0);
                info.setTitleEn(cursor.getString(cursor.getColumnIndex("titleEn")));
                info.setTitleYn(cursor.getString(cursor.getColumnIndex("titleYn")));
                info.setUseDate(cursor.getLong(cursor.getColumnIndex("useDate")));
                info.setEndTime(cursor.getLong(cursor.getColumnIndex("endTime")));

                result.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A query or read failure also returns null, which callers cannot tell apart from an
            // empty table.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void deleteAll() {
        super.deleteAll();
    }
}

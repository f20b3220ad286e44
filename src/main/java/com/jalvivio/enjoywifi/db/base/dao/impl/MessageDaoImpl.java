/*
 * Persists messages in two SQLite tables reached through the inherited db handle: Message, a
 * two-column row of id and is_click, and MessageDetail, which adds title, creation time, imei,
 * type and brief description. createDBHelper sets the inherited helper to a MessageDBHelper on the
 * global context. Inserts and updates each run in their own transaction, print any exception and
 * return -1. The two deletes call db.delete directly, so their exceptions reach the caller. Reads
 * bind a string id to a placeholder and return null when nothing matches, while updates
 * concatenate a long id into the WHERE clause.
 */
package com.jalvivio.enjoywifi.db.base.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jalvivio.enjoywifi.db.base.DBDaoSupport;
import com.jalvivio.enjoywifi.db.base.dao.MessageDao;
import com.jalvivio.enjoywifi.db.bean.Message;
import com.jalvivio.enjoywifi.db.bean.MessageDetail;
import com.jalvivio.enjoywifi.db.helper.MessageDBHelper;
import com.jalvivio.enjoywifi.gloable.GloableParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDaoImpl extends DBDaoSupport<Message> implements MessageDao {
    @Override
    protected void createDBHelper() {
        helper = new MessageDBHelper(GloableParams.context);
    }

    @Override
    public Map<String, Long> findById(String id) {
        Cursor cursor = null;
        // Stays null when the id is absent; otherwise it becomes a map with keys id and is_click,
        // both read as long values.
        Map<String, Long> map = null;
        try {
            String sql = "SELECT id,"
                    + "is_click"
                    + " FROM Message WHERE id =?";
            cursor = db.rawQuery(sql, new String[]{id});
            // The cursor starts before the first row, so moveToFirst must succeed before any
            // column can be read.
            if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return null;
            }
            map = new HashMap<>();
            map.put("id", cursor.getLong(cursor.getColumnIndex("id")));
            map.put("is_click", cursor.getLong(cursor.getColumnIndex("is_click")));
        } catch (Exception e) {
            // An exception is only printed, so the caller gets whatever map held, which is null if
            // the failure came before it was created.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    @Override
    public int deleteMessage(String id) {
        // Uses the table name from the inherited getTableName() instead of a literal; with no
        // catch here, any exception reaches the caller, and the return is the count of deleted
        // rows.
        return db.delete(getTableName(), "id = ? ", new String[]{id});
    }

    @Override
    public int updateByID(long id, int is_click) {
        // Returns -1 on failure, otherwise the number of Message rows changed, which is 0 when the
        // id is absent.
        int result = -1;

        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("is_click", is_click);
            result = db.update("Message", cv, "id =" + id, null);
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
    public long insertList(List<Message> messages) {
        // Follows the same batch pattern as the card insert and returns the row ID of the last
        // successful insert, or -1.
        long result = -1;
        SQLiteStatement stmt = null;
        try {
            db.beginTransaction();
            // The two placeholders are, by position, the id and is_click columns.
            stmt = db.compileStatement("INSERT INTO Message VALUES(?,?)");
            for (Message bean : messages) {
                // A message whose insert fails, for example on a constraint, is skipped while the
                // others still commit.
                try {
                    stmt.clearBindings();
                    stmt.bindLong(1, bean.getId());
                    // New Message rows always start with is_click 0, whatever the bean holds.
                    stmt.bindLong(2, 0);
                    result = stmt.executeInsert();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Inserts a single message the same way insertList inserts each one, inside its own
     * transaction.
     */
    @Override
    public long insertOne(Message message) {
        long result = -1;
        SQLiteStatement stmt = null;
        try {
            db.beginTransaction();
            stmt = db.compileStatement("INSERT INTO Message VALUES(?,?)");
            // A failed insert is caught here, so the transaction is still marked successful and
            // result stays -1.
            try {
                stmt.clearBindings();
                stmt.bindLong(1, message.getId());
                stmt.bindLong(2, 0);
                result = stmt.executeInsert();
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }
        return result;
    }

    @Override
    public long insertOneDetail(MessageDetail message) {
        long result = -1;
        SQLiteStatement stmt = null;
        try {
            db.beginTransaction();
            // The seven placeholders fill the MessageDetail columns by position, so the bind order
            // must match the table. Unlike Message rows, is_click is taken from the bean here.
            stmt = db.compileStatement("INSERT INTO MessageDetail VALUES(?,?,?,?,?,?,?)");
            try {
                stmt.clearBindings();
                stmt.bindLong(1, message.getId());
                // Android's bindString rejects null, so a null title, imei or brief_desc makes the
                // insert fail in the inner catch and return -1.
                stmt.bindString(2, message.getTitle());
                stmt.bindLong(3, message.getCreated_at());
                stmt.bindString(4, message.getImei());
                stmt.bindLong(5, message.getType());
                stmt.bindLong(6, message.getIs_click());
                stmt.bindString(7, message.getBrief_desc());
                result = stmt.executeInsert();
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }
        return result;
    }

    @Override
    public int deleteMessageDetail(String id) {
        // Removes only the MessageDetail row; a Message row with the same id stays until
        // deleteMessage is called.
        return db.delete("MessageDetail", "id = ? ", new String[]{id});
    }

    @Override
    public int updateMessageDetailByID(long id, int is_click) {
        // Returns -1 on failure, otherwise the count of MessageDetail rows whose is_click changed.
        int result = -1;
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("is_click", is_click);
            result = db.update("MessageDetail", cv, "id =" + id, null);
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
    public MessageDetail findDetailById(String id) {
        Cursor cursor = null;
        MessageDetail detail = null;
        try {
            String sql = "SELECT id,"
                    + "title,"
                    + "created_at,"
                    + "imei,"
                    + "type,"
                    + "is_click,"
                    + "brief_desc"
                    + " FROM MessageDetail WHERE id =?";

            cursor = db.rawQuery(sql, new String[]{id});
            // If rows exist but moveToFirst fails, detail stays null and null is returned.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // The constructor takes six of the seven columns, so is_click is set
                    // separately right after.
                    detail = new MessageDetail(cursor.getLong(cursor.getColumnIndex("id")),
                            cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getLong(cursor.getColumnIndex("created_at")),
                            cursor.getString(cursor.getColumnIndex("imei")),
                            cursor.getInt(cursor.getColumnIndex("type")),
                            cursor.getString(cursor.getColumnIndex("brief_desc")));
                    detail.setIs_click(cursor.getInt(cursor.getColumnIndex("is_click")));
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors while reading return null, the same value as a missing id.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return detail;
    }

    @Override
    public List<MessageDetail> findAllMessage() {
        Cursor cursor = null;
        List<MessageDetail> result = new ArrayList<MessageDetail>();
        try {
            String sql = "SELECT id,"
                    + "title,"
                    + "created_at,"
                    + "imei,"
                    + "type,"
                    + "is_click,"
                    + "brief_desc"
                    + " FROM MessageDetail";

            cursor = db.rawQuery(sql, null);

            // No rows yields null instead of an empty list, so callers must check for null.
            if(cursor.getCount() <= 0){
                return null;
            }

            //游标循环得到数据
            while (cursor.moveToNext()) {
                MessageDetail detail = new MessageDetail(cursor.getLong(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getLong(cursor.getColumnIndex("created_at")),
                        cursor.getString(cursor.getColumnIndex("imei")),
                        cursor.getInt(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("brief_desc")));
                detail.setIs_click(cursor.getInt(cursor.getColumnIndex("is_click")));
                result.add(detail);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public int updateMessageDetailContent(long id, String title, String brief_desc) {
        // Changes only title and brief_desc; returns -1 on failure and 0 when no row has the id.
        int result = -1;

        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("title", title);
            cv.put("brief_desc", brief_desc);
            result = db.update("MessageDetail", cv, "id =" + id, null);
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
}

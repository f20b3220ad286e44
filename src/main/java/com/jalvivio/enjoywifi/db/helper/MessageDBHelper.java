package com.jalvivio.enjoywifi.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvivio.enjoywifi.gloable.GloableParams;

/**
 * Database of the message center: Message keeps the read state of server messages, MessageDetail
 * the full local messages. MessageDaoImpl inserts by position, so the column order must stay.
 */
public class MessageDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "wifi_message.db";

    public MessageDBHelper(Context context) {
        super(context, DB_NAME, null, GloableParams.DATABASES_VERSON);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Message("
                + "id INTEGER PRIMARY KEY,"
                + "is_click INTEGER)");
        db.execSQL("CREATE TABLE MessageDetail("
                + "id INTEGER PRIMARY KEY,"
                + "title TEXT,"
                + "created_at INTEGER,"
                + "imei TEXT,"
                + "type INTEGER,"
                + "is_click INTEGER,"
                + "brief_desc TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

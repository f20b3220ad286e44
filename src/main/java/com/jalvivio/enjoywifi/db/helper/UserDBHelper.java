/*
 * Creates the three tables of the user database the first time the file is opened. Each table has
 * its own key rule. The user table is keyed by its id, and connection times are keyed by bssid.
 * Connect events get an autoincrement key, so they pile up until they are removed. onUpgrade does
 * nothing, so a version bump leaves existing tables as they are.
 */
package com.jalvivio.enjoywifi.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvivio.enjoywifi.gloable.GloableParams;

/**
 * Database of the user's own records: the stored user, the connect events waiting for upload
 * (UserAction) and the Wi-Fi connection times (WifiConnInfo).
 */
public class UserDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "wifi_user.db";

    public UserDBHelper(Context context) {
        super(context, DB_NAME, null, GloableParams.DATABASES_VERSON);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The TEXT id is the primary key, so there is one row per user id, and bm holds the avatar
        // bytes as a BLOB.
        db.execSQL("CREATE TABLE UserInfo("
                + "id TEXT PRIMARY KEY,"
                + "phone_number TEXT,"
                + "user_name TEXT,"
                + "bm BLOB)");
        // The autoincrement _id keeps identical events as separate rows. connectDate is TEXT,
        // unlike the INTEGER time columns elsewhere.
        db.execSQL("CREATE TABLE UserAction("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "connectDate TEXT,"
                + "connectorImei TEXT,"
                + "connectorUid TEXT,"
                + "bssid TEXT,"
                + "wifiType INTEGER,"
                + "level INTEGER,"
                + "connectEvent INTEGER,"
                + "connectWay INTEGER)");
        // bssid is the primary key, so a plain insert with a bssid that already exists fails with
        // a constraint error.
        db.execSQL("CREATE TABLE WifiConnInfo("
                + "bssid TEXT PRIMARY KEY,"
                + "ssid TEXT,"
                + "startTime INTEGER,"
                + "endTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

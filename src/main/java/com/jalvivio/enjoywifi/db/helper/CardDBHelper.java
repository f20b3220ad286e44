/*
 * Creates the card database and its single WiFiCardInfo table. onCreate runs only when the file
 * does not exist yet. When DATABASES_VERSON grows, onUpgrade runs and changes nothing, so a schema
 * change here reaches only new installs.
 */
package com.jalvivio.enjoywifi.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvivio.enjoywifi.gloable.GloableParams;

/**
 * Database of the free Wi-Fi cards. CardInfoDaoImpl inserts by position, so the column order
 * below must stay as it is.
 */
public class CardDBHelper extends SQLiteOpenHelper {

    /**
     * The file name of this database. The version number comes from GloableParams and is the same
     * one the other helpers use.
     */
    private static final String DB_NAME = "wifi_card.db";

    public CardDBHelper(Context context) {
        super(context, DB_NAME, null, GloableParams.DATABASES_VERSON);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the local row key. The card's id goes in a separate, non-unique column, so
        // inserting the same card twice gives two rows.
        db.execSQL("CREATE TABLE WiFiCardInfo("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "account TEXT,"
                + "alloatUid INTEGER,"
                + "creationDate INTEGER,"
                + "duration INTEGER,"
                + "id INTEGER,"
                + "operatorId INTEGER,"
                + "password TEXT,"
                + "picUrl TEXT,"
                + "status INTEGER,"
                + "surplusSecond INTEGER,"
                + "titleEn TEXT,"
                + "titleYn TEXT,"
                + "useDate INTEGER,"
                + "endTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

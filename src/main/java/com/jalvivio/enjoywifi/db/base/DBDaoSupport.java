package com.jalvivio.enjoywifi.db.base;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvivio.enjoywifi.db.base.annotation.TableName;

import java.lang.reflect.ParameterizedType;

/**
 * Base of the DAO implementations: the subclass picks its SQLiteOpenHelper in createDBHelper(),
 * and the writable database is opened once in the constructor.
 */
public abstract class DBDaoSupport<T> implements DAO<T> {

    protected SQLiteOpenHelper helper;
    protected SQLiteDatabase db;

    public DBDaoSupport() {
        createDBHelper();
        db = helper.getWritableDatabase();
    }

    /**
     * 创建helper，赋值给helper
     */
    protected abstract void createDBHelper();

    /**
     * The table of T: the value of its @TableName, or else T's simple class name.
     */
    protected String getTableName() {
        Class<?> clazz = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        TableName tableName = clazz.getAnnotation(TableName.class);
        if (tableName != null) {
            return tableName.value();
        }
        return clazz.getSimpleName();
    }

    @Override
    public void deleteAll() {
        db.delete(getTableName(), null, null);
    }
}

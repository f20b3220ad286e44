package com.jalvivio.enjoywifi.db.base;

/**
 * Operations every table DAO offers; T is the bean stored in the table.
 */
public interface DAO<T> {

    /**
     * 删除表中所有记录
     */
    void deleteAll();
}

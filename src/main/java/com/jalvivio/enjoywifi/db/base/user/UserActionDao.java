package com.jalvivio.enjoywifi.db.base.user;

import com.jalvivio.enjoywifi.db.bean.UserAction;

import java.util.List;

/**
 * Local store of Wi-Fi connect events until they are uploaded.
 */
public interface UserActionDao {

    /**
     * 保存一条连接记录
     */
    void addItem(UserAction action);

    /**
     * 查询所有未上传的记录
     */
    List<UserAction> getAllUserActions();

    /**
     * 删除已上传成功的记录（按行id）
     */
    void deleteUpdateSuccess(List<UserAction> actions);
}

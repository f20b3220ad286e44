/*
 * Extends the generic DAO for Message with operations over two record kinds, Message and
 * MessageDetail. Lookups and deletes take the id as a string, while updates take it as a long.
 */
package com.jalvivio.enjoywifi.db.base.dao;

import com.jalvivio.enjoywifi.db.base.DAO;
import com.jalvivio.enjoywifi.db.bean.Message;
import com.jalvivio.enjoywifi.db.bean.MessageDetail;

import java.util.List;
import java.util.Map;

public interface MessageDao extends DAO<Message> {

    Map<String, Long> findById(String id);

    int deleteMessage(String id);

    int updateByID(long id, int is_click);

    long insertList(List<Message> messages);

    long insertOne(Message message);

    long insertOneDetail(MessageDetail message);

    int deleteMessageDetail(String id);

    int updateMessageDetailByID(long id, int is_click);

    MessageDetail findDetailById(String id);

    List<MessageDetail> findAllMessage();

    int updateMessageDetailContent(long id, String title, String brief_desc);

}

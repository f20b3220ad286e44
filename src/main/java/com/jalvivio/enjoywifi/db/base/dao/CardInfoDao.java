package com.jalvivio.enjoywifi.db.base.dao;

import com.jalvivio.enjoywifi.db.base.DAO;
import com.jalvivio.enjoywifi.db.bean.WiFiCardInfo;

import java.util.List;

/**
 * In the shown implementation, insertList returns the row ID of the last inserted card, or -1 if
 * none was inserted.
 */
public interface CardInfoDao extends DAO<WiFiCardInfo> {

	/**
	 * WiFi充值卡的批量插入
	 * @param cards
	 * @return
	 */
	long insertList(List<WiFiCardInfo> cards);


	/**
	 * 根据ID进行更新
	 * @param card
	 * @return
	 */
	int updateByID(long id, WiFiCardInfo card);

	/**
	 * 查找所有表中的记录
	 * @return
	 */
	List<WiFiCardInfo> findAllCard();
}

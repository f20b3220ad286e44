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
	 * @param persons
	 * @return
	 */
	long insertList(List<WiFiCardInfo> persons);


	/**
	 * 根据ID进行更新
	 * @param person
	 * @return
	 */
	int updateByID(long id, WiFiCardInfo person);

	/**
	 * 查找所有表中的记录
	 * @return
	 */
	List<WiFiCardInfo> findAllCard();
}

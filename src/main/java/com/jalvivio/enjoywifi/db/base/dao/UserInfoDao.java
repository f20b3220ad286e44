package com.jalvivio.enjoywifi.db.base.dao;

import com.jalvivio.enjoywifi.db.base.DAO;
import com.jalvivio.enjoywifi.db.bean.UserInfo;

import java.util.List;

/**
 * modifyUserInfo finds the user by phone number, not by ID, and sets the nickname.
 */
public interface UserInfoDao extends DAO<UserInfo> {

	/**
	 * User Info的批量插入
	 * @param users
	 * @return
	 */
	long insertList(List<UserInfo> users);

	/**
	 * 根据用户的ID进行更新
	 * @param nickName
	 * @return
	 */
	int modifyUserInfo(String telNum, String nickName);

	/**
	 * 根据用户的telphone
	 * @param telphone
	 * @return
	 */
	UserInfo getUserInfoPhoneNumber(String telphone);
	

	/**
	 * 根据用户的ID
	 * @param userId
	 * @return
	 */
	UserInfo getUserInfoById(String userId);
	
	/**
	 * 修改用户头像 
	 * @param photo
	 * @return
	 */
	int updatePhoto( String phone, byte[] photo);

}

package com.jalvivio.enjoywifi.db.base.dao;

import com.jalvivio.enjoywifi.db.base.DAO;
import com.jalvivio.enjoywifi.db.bean.WifiConnInfo;

/**
 * Connection records are looked up and deleted by bssid.
 */
public interface WifiInfoDao extends DAO<WifiConnInfo> {


    /**
     * 删除已连接想的Wifi信息数据
     * @param bssid
     * @return
     */
    int deleteWifiConn(String bssid);

    /**
     * 更新Wifi的信息
     * @param wifiConnInfo
     * @return
     */
    int updateWifiInfo(WifiConnInfo wifiConnInfo);

    /**
     *  查询指定的bssid的Wifi连接记录
     * @param bssid
     * @return
     */
    WifiConnInfo findWifiConnInfoByBssid(String bssid);


}

/*
 * Gives timeouts that grow linearly: the nth getConnectTimeOut call returns 5000·n.
 */
package com.jalvivio.enjoywifi.util;

/*
 * 获取超时时间
 * */
public class TimeOut {
	private int CONNECTTIMEOUT=5000;//原始超时时间
	private int READTIMEOUT=15000;
	private int count;//第几次请求接口
	
	public int getConnectTimeOut(){
		count++;
		return CONNECTTIMEOUT*count;
	}
	
	public int getReadTimeOut(){
		// Uses the count as it stands, so this returns 0 before the first getConnectTimeOut call
		// and 15000·n after n calls.
		return READTIMEOUT*count;
	}
}

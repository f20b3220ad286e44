package com.jalvivio.enjoywifi.function.link;

/**
 * 网速测试的信息
 *
 */
public class NetWorkSpeedInfo {
	/**
	 * 当前下载速度
	 */
	public long speed=0L;

	/**
	 * 已下载字节数
	 */
	public long hadFinishedBytes=0L;

	/**
	 * 总字节数
	 */
	public long totalBytes=1024;

	/**
	 * 已下载百分比
	 */
	public int downloadPercent=0;
}

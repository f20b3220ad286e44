/*
 * Scans nearby WiFi on a single scheduler thread, once at start and then every 120 seconds after
 * each run ends. With a network but no WiFi connection, the scan list goes to
 * WifiInfoMgr.getEnjoyWifi under GET_WIFI_LIST. With no network, it counts open networks, meaning
 * those whose capabilities are exactly "[ESS]", and posts that count on the event bus as
 * NO_NET_FREE_WIFI. getInstance must be called first, since it sets the shared context, WifiAdmin
 * and tag that each scan reads. shutdown stops the scheduler and clears both statics.
 */
package com.jalvivio.enjoywifi.util;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.jalvivio.enjoywifi.function.link.WifiAdmin;
import com.jalvivio.enjoywifi.function.link.WifiInfoMgr;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 定时扫描周边WiFi，有网络时请求可用WiFi，无网络时提示免费WiFi
 * 
 */
public class WiFiNotifyTask {

	private static Context context;
	private static WifiAdmin mWifiAdmin;
	private static WiFiNotifyTask notifyTask;
	public static ScheduledExecutorService service;
	/**
	 * 当前任务的TAG标识
	 */
	private static String TAG;
	List<ScanResult> freeList = new ArrayList<ScanResult>();

	private WiFiNotifyTask() {
	}

	/**
	 * Only the first call's context and TAG are kept; later calls get the same instance and their
	 * arguments are ignored until shutdown sets notifyTask back to null.
	 */
	public synchronized static WiFiNotifyTask getInstance(Context context, String TAG) {
		if (notifyTask == null) {
			notifyTask = new WiFiNotifyTask();

			WiFiNotifyTask.context = context;
			mWifiAdmin = new WifiAdmin(context);
			WiFiNotifyTask.TAG = TAG;
		}

		return notifyTask;

	}

	/**
	 * 执行任务
	 */
	public void execute() {
		// The null check keeps repeat calls from starting a second scan loop.
		if (service == null) {
			service = Executors.newScheduledThreadPool(1);
			service.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					// 扫描周边WiFi
					scanWifiNearBy();
				}
				// 2分钟扫描界面周边WiFi
			}, 0, 120, TimeUnit.SECONDS);
		}
	}

	/**
	 * 进行扫描 开启服务就开始 无网络 有网络
	 */
	private void scanWifiNearBy() {
		mWifiAdmin.startScan(context);
		List<ScanResult> tmpList = mWifiAdmin.getWifiList(); 
		// An empty or null scan result ends the run with no request and no event.
		if(tmpList==null||tmpList.size()==0){
			return;
		}
		// 有网络 用户并未连接WiFi
		if (GloableParams.HAS_NET_WORK) {// 数据提醒 ，连接到WiFi了，那就直接返回
			if (PhoneStateUtil.isWifiConnect(context, true)) {
				return;
			}
			HContext hContext = new HContext(context, ReqEnum.GET_WIFI_LIST,
					TAG);
			hContext.setObj(tmpList);
			WifiInfoMgr.getEnjoyWifi(hContext);
					
		} else {
			// freeList is reused across runs, so it is cleared before each count.
			freeList.clear();
			for (ScanResult scanResult : tmpList) {
				if (scanResult.capabilities != null
						&& scanResult.capabilities.equals("[ESS]")) {
					freeList.add(scanResult);
				}
			}
			// 无网络 扫描到了免费WiFi 则提示
			if (freeList.size() > 0) {
				HContext hContext = new HContext(context,
						ReqEnum.NO_NET_FREE_WIFI, TAG);
				hContext.result=freeList.size();
				Controller.eventBus.post(hContext);
			}
		}
	}

	public static void shutdown(){  
		 service.shutdown();
		 notifyTask=null;
		 service=null;
	}
	
	

}

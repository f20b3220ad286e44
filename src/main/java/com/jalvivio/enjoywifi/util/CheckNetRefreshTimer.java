/*
 * Keeps one shared instance. Its execute starts a single-thread scheduler that posts an HContext
 * of kind REFRESH_WIFI_LIST on Controller.eventBus, first after 3 seconds and then 8 seconds after
 * each post finishes. Controller.initEventBus must have run before the first post. shutdown stops
 * the scheduler and clears the instance, so the next getInstance call starts fresh.
 */
package com.jalvivio.enjoywifi.util;

import android.content.Context;

import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * @ClassName: CheckNetRefreshTimer
 * @Description: 检测网络是否发生变化
 * 
 */
public class CheckNetRefreshTimer {

	private static Context context;
	private static String TAG;
	private static CheckNetRefreshTimer instance;
	private CheckNetRefreshTimer() {
	};

	/**
	 * context and TAG are stored only when the instance is created; later calls with other
	 * arguments keep the first values until shutdown.
	 */
	public static synchronized CheckNetRefreshTimer getInstance(Context context,
			String TAG) {
		if (instance == null) {
			instance = new CheckNetRefreshTimer();
			CheckNetRefreshTimer.context = context;
			CheckNetRefreshTimer.TAG=TAG;
		}
		return instance;
	}

	/* 这是一个很关键的线程池 */
	public static ScheduledExecutorService service;

	public void execute() {
		// service is static and checked here, so repeated execute calls do not add more schedules.
		if (service == null) {
			/* 构造了1个容量的线程池 */
			service = Executors.newScheduledThreadPool(1);
			service.scheduleWithFixedDelay(new Runnable() {
				public void run() {
				    Controller.eventBus.post(new HContext(context, ReqEnum.REFRESH_WIFI_LIST,TAG));
				}
			}, 3, 8, TimeUnit.SECONDS);
		}
	}

	public static void shutdown() {
		if (service != null) {
			service.shutdown();
			instance = null;
			service = null;
		}
	}
	boolean connected;
	/**
	 * Polls connectivity once a second on a Timer thread for up to 5 s and cancels once connected;
	 * returns whatever connected holds at that moment, without waiting for the polling.
	 */
	public boolean checkWifiConnect() {
		final Timer timer = new Timer("check wifi connect state");
		connected = false;
		final long startTime = System.currentTimeMillis();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// Ticks come every 1000 ms. If a network is seen at the first tick, the second
				// tick cancels the timer. If none is ever seen, the first tick at or after 5000 ms
				// resets connected to false and cancels.
				if (System.currentTimeMillis() - startTime < 5000) {
				    if(!connected){
				        connected = PhoneStateUtil.isConnect(context);
				    }else{
				        timer.cancel();
				    }
					} else {
						connected = false;
						timer.cancel();
					}

			}
		}, 0, 1000);
		return connected;
	}
}

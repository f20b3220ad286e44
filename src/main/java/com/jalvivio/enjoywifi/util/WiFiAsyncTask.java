/*
 * Runs doInbackgroud on a new thread, then sends an empty message so onPostExecute runs through
 * the handler on the looper thread where this object was built, not on the worker thread;
 * onPreExectue runs first on the caller's thread.
 */
package com.jalvivio.enjoywifi.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * WiFi界面统一采用WiFiAsyncTask 方式来处理大部分的耗时操作
 */
public abstract class WiFiAsyncTask {

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onPostExecute();
		}
	};

	protected abstract void doInbackgroud();

	protected void onPreExectue() {

	}

	protected void onPostExecute() {
	}

	/**
	 * 执行线程
	 */
	public void execute() {
		onPreExectue();
		new Thread() {
			public void run() {
				doInbackgroud();
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Does the same as execute but returns the started thread, so the caller can join or interrupt
	 * it.
	 */
	public Thread executeThread() {
		onPreExectue();
		Thread mthread = new Thread() {

			public void run() {
				doInbackgroud();
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		};
		mthread.start();

		return mthread;
	}

}

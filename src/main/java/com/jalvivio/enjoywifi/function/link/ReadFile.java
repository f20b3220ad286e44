/*
 * Measures download speed by streaming a URL into an 8 KB buffer and writing progress into the
 * NetWorkSpeedInfo it is given. Speed is bytes divided by elapsed milliseconds, about kilobytes
 * per second, and the read stops after 6 seconds. Errors are logged, not rethrown.
 */
package com.jalvivio.enjoywifi.function.link;

import com.jalvivio.enjoywifi.util.Logger;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ReadFile {
	public static void getFileFromUrl(String pageUrl, NetWorkSpeedInfo netWorkSpeedInfo,boolean isCheckSpeed) throws Exception {

		byte[] readBuffer = new byte[1024 * 8];
		HttpURLConnection huc = null;
		long startTime = 0;
		long currentTime = 0;
		Logger.i("------>", "测速中...");
		try {
			Logger.d("URL:", pageUrl);
			URL url = new URL(pageUrl);
			URLConnection urlc;
			
			urlc = url.openConnection();
			huc = (HttpURLConnection) url.openConnection();
			urlc.setConnectTimeout(20000);
			urlc.setReadTimeout(20000);
			huc.setConnectTimeout(20000);
			huc.setReadTimeout(20000);
			int size = urlc.getContentLength();
			// The size comes from the first connection's content length and sets both the
			// requested byte range and totalBytes.
			huc.setRequestProperty("Range", "bytes=" + 0 + "-" + size);
			BufferedInputStream bin = new BufferedInputStream(
					huc.getInputStream());
			int readLength = 0;

			netWorkSpeedInfo.totalBytes = size;
			startTime = System.currentTimeMillis();
			// If isCheckSpeed is already true on entry, the loop body never runs and nothing is
			// measured.
			while ((readLength = bin.read(readBuffer)) > 0 && !isCheckSpeed) {

				currentTime = System.currentTimeMillis();
				netWorkSpeedInfo.hadFinishedBytes += readLength;

				// A zero elapsed time gives a fixed speed of 10. From 1 to 500 ms the previous
				// value is kept. After that, for example, 600000 bytes in 600 ms gives 1000.
				if(currentTime-startTime==0){
					netWorkSpeedInfo.speed = 10;
				}
				else if (currentTime - startTime > 500) {
					netWorkSpeedInfo.speed =  netWorkSpeedInfo.hadFinishedBytes
					/ (currentTime - startTime);
				}  
				Logger.i("------>","已用时："+(currentTime-startTime));
				// After 6000 ms the flag ends the loop and downloadPercent is set to 100.
				if (currentTime - startTime > 6000) {
					isCheckSpeed = true;
					netWorkSpeedInfo.downloadPercent = 100;
					if (huc.getInputStream() != null) {
						huc.getInputStream().close();
					}
				}
			}
			Logger.i("----->","完成下载，总用时："+(currentTime-startTime));
		} catch (Exception e) {
			// Failures are only logged, so the caller keeps whatever values were written before
			// the error.
			Logger.e("exception : ", "" + e.getMessage());
		} finally {
			try {
				if (huc.getInputStream() != null) {
					huc.getInputStream().close();
				}
			} catch (Exception e) {
				Logger.e("exception : ", e.getMessage());
			}
		}
	}
}

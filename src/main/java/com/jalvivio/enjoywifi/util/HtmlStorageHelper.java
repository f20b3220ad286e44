package com.jalvivio.enjoywifi.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps pushed web pages as files (files dir "html", one <id>.html each), so a page can be
 * shown later without the network.
 */
public class HtmlStorageHelper {

	private static final String TAG = "HtmlStorageHelper";

	private File dir;

	public HtmlStorageHelper(Context context) {
		dir = new File(context.getFilesDir(), "html");
	}

	/**
	 * Downloads url on a background thread and stores it under id. The file appears only once the
	 * whole page is in, so isHtmlSaved never sees half a page.
	 */
	public void saveHtml(final String url, final String id, final String title) {
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				File tmp = new File(dir, id + ".tmp");
				try {
					dir.mkdirs();
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					if (!tmp.renameTo(getHtmlFile(id))) {
						tmp.delete();
					}
				} catch (Exception e) {
					Logger.e(TAG, "saving " + title + " from " + url + " failed", e);
					tmp.delete();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	public boolean isHtmlSaved(String id) {
		return getHtmlFile(id).exists();
	}

	public File getHtmlFile(String id) {
		return new File(dir, id + ".html");
	}

	public void deleteHtml(String id) {
		getHtmlFile(id).delete();
	}
}

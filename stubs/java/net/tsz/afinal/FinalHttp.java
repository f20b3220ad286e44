// Stand-in for the afinal library's HTTP client (net.tsz.afinal.FinalHttp): a real GET through
// HttpURLConnection on a background thread, following redirects; the answer goes to the callback on
// the main thread (2xx: onSuccess(body); any other status, an I/O error or a timeout: onFailure).
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    private static final int MAX_REDIRECTS = 5;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mTimeout = 10 * 1000;

    /** Connect and read timeout, in milliseconds. */
    public void configTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void get(final String url, final AjaxCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = fetch(url);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(body);
                        }
                    });
                } catch (final IOException e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.toString());
                        }
                    });
                }
            }
        }).start();
    }

    private String fetch(String url) throws IOException {
        URL current = new URL(url);
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection conn = (HttpURLConnection) current.openConnection();
            try {
                conn.setConnectTimeout(mTimeout);
                conn.setReadTimeout(mTimeout);
                // Redirects are followed here so that http <-> https switches are followed too.
                conn.setInstanceFollowRedirects(false);
                int code = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                if (code >= 300 && code < 400 && location != null && redirects < MAX_REDIRECTS) {
                    current = new URL(current, location);
                    continue;
                }
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + " for " + current);
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                return out.toString("UTF-8");
            } finally {
                conn.disconnect();
            }
        }
    }
}

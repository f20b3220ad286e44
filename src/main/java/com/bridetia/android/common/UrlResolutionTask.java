/*
 * Resolves a URL by following its redirects on a background thread and reports the final address
 * to a listener. A static getResolvedUrl builds the task and starts it, and doInBackground then
 * asks getRedirectLocation for the next address of each hop, stopping at an app-store or non-HTTP
 * address or after ten requests. Each hop turns off automatic redirect following and reads either
 * a 3xx Location header or, on a 200 response, the page body, which RedirectionContextParser
 * searches for a meta or script redirect. onPostExecute passes a non-null result to onSuccess,
 * while a null result or a cancellation ends in onFailure through onCancelled.
 */
package com.bridetia.android.common;

import android.content.Context;
import android.os.AsyncTask;

import com.bridetia.android.common.util.AsyncTasks;
import com.bridetia.android.common.util.IntentUtils;
import com.bridetia.android.common.util.RedirectionContextParser;
import com.bridetia.android.common.util.UserAgent;
import com.bridetia.android.common.util.YMLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlResolutionTask extends AsyncTask<String, Void, String> {
    /**
     * Maximum number of requests doInBackground makes before it falls back to the last URL it
     * requested.
     */
    private static final int REDIRECT_LIMIT = 10;

    public interface UrlResolutionListener {
        void onSuccess(String url);

        void onFailure();
    }

    private final UrlResolutionListener mListener;
    private final Context mContext;


    /**
     * Starts resolution without a Context, so requests carry no User-Agent header. If starting the
     * task throws, the error is logged and the listener gets onFailure at once on the caller's
     * thread.
     */
    public static void getResolvedUrl(String urlString, UrlResolutionListener listener) {
        UrlResolutionTask urlResolutionTask = new UrlResolutionTask(listener);
        try {
            AsyncTasks.safeExecuteOnExecutor(urlResolutionTask, urlString);
        } catch (Exception exception) {
            YMLog.d("Failed to resolve url", exception);
            listener.onFailure();
        }
    }

    /**
     * Same as the variant above, except that the Context lets each request send the current
     * User-Agent.
     */
    public static void getResolvedUrl(String urlString, UrlResolutionListener listener, Context context) {
        UrlResolutionTask urlResolutionTask = new UrlResolutionTask(listener, context);
        try {
            AsyncTasks.safeExecuteOnExecutor(urlResolutionTask, urlString);
        } catch (Exception exception) {
            YMLog.d("Failed to resolve url", exception);
            listener.onFailure();
        }
    }

    UrlResolutionTask(UrlResolutionListener listener) {
        mListener = listener;
        mContext = null;
    }

    UrlResolutionTask(UrlResolutionListener listener, Context context) {
        mListener = listener;
        mContext = context;
    }

    @Override
    protected String doInBackground(String... urls) {
        if (urls != null && urls.length != 0) {
            try {
                String previousUrl = null;
                String currentUrl = urls[0];
                int redirectCount = 0;

                // Each pass requests one URL, and a null next target ends the loop on the page
                // just requested. Example: a redirects to b, and b answers 200 with no redirect,
                // so previousUrl ends as b and b is returned. After ten requests the loop stops
                // even if currentUrl holds a new target.
                while (currentUrl != null && redirectCount < REDIRECT_LIMIT) {
                    // App-store links and non-HTTP schemes are returned as they stand without
                    // being fetched.
                    if (IntentUtils.isAppStoreUrl(currentUrl) ||
                            !IntentUtils.isHttpUrl(currentUrl)) {
                        return currentUrl;
                    }
                    previousUrl = currentUrl;
                    currentUrl = getRedirectLocation(currentUrl);
                    redirectCount++;
                }

                // Fall back to the last url that was followed.
                return previousUrl;
            } catch (IOException exception) {
                // A network error on any hop discards the whole chain and yields null, which the
                // listener sees as a failure.
                return null;
            }
        }
        return null;
    }

    private String getRedirectLocation(String url) throws IOException {
        URL urlObject = new URL(url);
        HttpURLConnection httpUrlConnection = null;
        try {
            httpUrlConnection = (HttpURLConnection) urlObject.openConnection();
            httpUrlConnection.setConnectTimeout(5000);
            // Each 3xx response is handled here so that it counts against the hop limit.
            httpUrlConnection.setInstanceFollowRedirects(false);
            if(mContext != null) {
                httpUrlConnection.setRequestProperty("User-Agent", UserAgent.getCurrentUserAgent(mContext));
            }
            int responseCode = httpUrlConnection.getResponseCode();

            // Any 3xx status counts as a redirect, and one without a Location header returns null,
            // which ends the chain at this URL.
            if (responseCode >= 300 && responseCode < 400) {
                String location = httpUrlConnection.getHeaderField("Location");
                // A relative location is resolved against the url that sent it.
                return location == null ? null : new URL(urlObject, location).toString();
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = httpUrlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder builder = new StringBuilder();
                String line;
                // Lines are joined without separators before the body is handed to the parser.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                is.close();

                return RedirectionContextParser.checkMetaOrJsRedirect(builder.toString());
            }
            // Any other status returns null, so doInBackground returns the URL that produced it.
            return null;
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String url) {
        super.onPostExecute(url);
        // A cancelled task reports failure even when a URL was found.
        if (!isCancelled() && url != null) {
            mListener.onSuccess(url);
        } else {
            // A null result goes through onCancelled, so the listener gets exactly one onFailure
            // call.
            onCancelled();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mListener.onFailure();
    }
}

/*
 * Checks on a background thread whether a local APK file has been fully downloaded and opens it if
 * so. The caller sets the file and the context, then executes the task with the remote URL.
 * doInBackground sends a GET and compares the server's Content-Length with the local file's
 * length, storing the verdict in apkDownloadIsCompleted. onPostExecute reads that flag rather than
 * its Boolean argument and calls ApkUtil.tryOpen only when the lengths matched.
 */
package com.bridetia.android.common.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;

public final class ApkFileDownloadStatusQueryTask extends AsyncTask<String, Void, Boolean> {

    private final String TAG = ApkFileDownloadStatusQueryTask.class.getSimpleName();
    /**
     * Created with the task and cleared by shutdownHttpClient after its one request.
     */
    private HttpClient client = new DefaultHttpClient();
    private File file;
    private Context context;
    /**
     * Stays false unless a 200 response arrives and the local file exists, so any error leaves the
     * APK unopened.
     */
    private boolean apkDownloadIsCompleted;

    private File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    private Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private void setApkDownloadIsCompleted(boolean apkDownloadIsCompleted) {
        this.apkDownloadIsCompleted = apkDownloadIsCompleted;
    }

    public boolean apkDownloadIsCompleted() {
        return apkDownloadIsCompleted;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // A missing URL returns without a request, and the flag stays false, so onPostExecute only
        // logs.
        if (params == null || params.length == 0) {
            return true;
        }

        if(params[0] == null || params[0].length() == 0) {
            return  true;
        }

        String fileUrl = params[0];

        HttpGet httpget = new HttpGet(fileUrl);

        if (!isStateValid()) {
            return false;
        }

        try {

            HttpResponse response = client.execute(httpget);
            int statusCode = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == statusCode) {
                // The entity reports a negative length when the server sends none, which matches
                // no file length. Example: 1048576 against a local 1048576 marks the file
                // complete, while a local 524288 does not.
                long fileLength = response.getEntity().getContentLength();

                File localFile = getFile();
                long localFileLength = localFile.length();

                if(localFile.exists() && localFile.isFile()) {
                    if (localFileLength == fileLength)
                        setApkDownloadIsCompleted(true);
                    else
                        setApkDownloadIsCompleted(false);
                }
            }
        } catch (Exception e) {
            // Errors are only logged, and the method still returns true, so the flag alone decides
            // the outcome.
            Log.d(TAG, "Exception caught while getting file download status: " + e.getLocalizedMessage());
        } finally {
            shutdownHttpClient();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean isSuccessfully) {
        super.onPostExecute(isSuccessfully);

        // The field was set on the background thread and is read here after the task has finished.
        if (apkDownloadIsCompleted) {
            Log.e(TAG, "ApkFile download is finished, try to open.");
            ApkUtil.tryOpen(getFile(), getContext());
        } else {
            Log.e(TAG, "ApkFile is downloading, can not open.");
        }
    }

    private void shutdownHttpClient() {
        if (client != null) {
            ClientConnectionManager manager = client.getConnectionManager();
            if (manager != null) {
                manager.shutdown();
            }
            // Clearing the field makes any later call do nothing.
            client = null;
        }
    }

    private boolean isStateValid() {
        return !isCancelled();
    }
}

/*
 * Logs the progress of one DownloadManager entry each time the observed content changes. onChange
 * calls queryDownloadStatus, which looks up the download by id and logs its title and the bytes
 * downloaded against the total size. It then logs the status, and a failed download is removed
 * from the DownloadManager.
 */
package com.bridetia.android.common.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

class DownloadChangeObserver extends ContentObserver {

    private String TAG = DownloadChangeObserver.class.getSimpleName();
    private long downloadId;
    private DownloadManager downloadManager;

    /**
     * Leaves downloadId at 0 and downloadManager null, while the three-argument constructor
     * supplies both.
     */
    public DownloadChangeObserver(Handler handler) {
        super(handler);
    }

    public DownloadChangeObserver(Handler handler, long downloadId, DownloadManager downloadManager) {
        super(handler);

        this.downloadId = downloadId;
        this.downloadManager = downloadManager;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        queryDownloadStatus();
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    public void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        // Filtering by a single id yields at most one row, so only the first row is read.
        query.setFilterById(downloadId);

        Cursor c = downloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)); int reasonIdx = c.getColumnIndex(DownloadManager.COLUMN_REASON); int titleIdx = c.getColumnIndex(DownloadManager.COLUMN_TITLE); int fileSizeIdx =
                    c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES); int bytesDLIdx = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            String title = c.getString(titleIdx);
            int fileSize = c.getInt(fileSizeIdx);
            int bytesDL = c.getInt(bytesDLIdx);
            c.getInt(reasonIdx); StringBuilder sb = new StringBuilder();
            sb.append(title).append("\n"); sb.append("Downloaded ").append(bytesDL).append(" / ").append(fileSize);
            Log.d(TAG, sb.toString());
            // Status holds one of the DownloadManager STATUS_ constants, and any other value logs
            // nothing.
            switch (status) {

                case DownloadManager.STATUS_PAUSED:
                    Log.e(TAG, "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.e(TAG, "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    Log.e(TAG, "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.e(TAG, "下载完成"); break;
                case DownloadManager.STATUS_FAILED:
                    // Remove the failed download.
                    Log.e(TAG, "STATUS_FAILED"); downloadManager.remove(downloadId); break;
            }
        }
        // The cursor is closed whether or not a row was found.
        if (c != null) {
            c.close();
        }
    }
}

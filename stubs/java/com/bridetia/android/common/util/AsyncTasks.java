// Stand-in for the ad SDK's AsyncTask helper: runs tasks on the shared thread pool, so that click
// resolutions do not queue behind one another.
package com.bridetia.android.common.util;

import android.os.AsyncTask;

public class AsyncTasks {

    @SafeVarargs
    public static <P> void safeExecuteOnExecutor(AsyncTask<P, ?, ?> asyncTask, P... params) {
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}

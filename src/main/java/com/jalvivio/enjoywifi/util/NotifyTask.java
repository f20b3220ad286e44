/*
 * Polls the server for new messages every five seconds on one background thread. getInstance
 * creates the single instance and fixes the context and TAG it will use. execute starts the
 * schedule once, and shutdown stops it and clears both statics, so the next getInstance and
 * execute start over.
 */
package com.jalvivio.enjoywifi.util;

import android.content.Context;

import com.jalvivio.enjoywifi.function.mine.MessageInfoManager;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NotifyTask {
    private static Context context;
    private static String TAG;
    private NotifyTask() {
    }

    private static NotifyTask notifyTask;
    public static ScheduledExecutorService service;

    /**
     * Arguments passed after the first call are ignored until shutdown resets the instance.
     */
    public static synchronized NotifyTask getInstance(Context context, String TAG) {
        if (notifyTask == null) {
            notifyTask = new NotifyTask();
            NotifyTask.context = context;
            NotifyTask.TAG = TAG;
        }
        return notifyTask;
    }

    public void execute() {
        if (service == null) {
            service = Executors.newScheduledThreadPool(1);
            // The first run starts at once, and each later run starts five seconds after the
            // previous one ends; if a run throws, all later runs stop.
            service.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    HContext hContext = new HContext(context, ReqEnum.GET_MESSAGE_LIST_TAG, "LinkFragment");
                    hContext.params.put("imei", PhoneStateUtil.getIMEI_OR_MAC(context));
                    // Sends the stored sinceId, or "1" when none is saved, with a count of one.
                    hContext.params.put("sinceId", SpUtil.getSp().getString("sinceId", "1"));
                    hContext.params.put("count", "1");
                    hContext.params.put("tag", "pullRefresh");
                    MessageInfoManager.getMessageList(hContext);
                }
            }, 0L, 5L, TimeUnit.SECONDS);
        }
    }

    /**
     * Must follow execute, because service is dereferenced without a null check.
     */
    public static void shutdown() {
        service.shutdown();
        notifyTask = null;
        service = null;
    }
}

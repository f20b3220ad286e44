// Stand-in for the ad SDK's click tracking: trackping() reports the click, requests the ad's
// click-record URL, and resolves the click destination URL (redirects, meta and script redirects)
// to its final address through UrlResolutionTask.
package com.bridetia.android.trackping;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bridetia.android.common.UrlResolutionTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class TrackUtil {

    private static final String TAG = TrackUtil.class.getSimpleName();
    private static final int TIMEOUT = 10 * 1000;
    private static TrackUtil sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnTrackListener mTrackListener;

    public static synchronized TrackUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TrackUtil();
        }
        return sInstance;
    }

    public void setTrackListener(OnTrackListener listener) {
        mTrackListener = listener;
    }

    /**
     * Reports arrive on the main thread after this call returns, so a listener set right after it
     * gets them. With resolveDestination false the destination URL is reported as given.
     * The success report names the ad by its package, or by its id when it has no package.
     */
    public static void trackping(final String clickDestinationUrl, Context context, boolean resolveDestination,
                                 final String packageName, String id, final String clickRecordUrl) {
        final TrackUtil util = getInstance();
        final String adKey = TextUtils.isEmpty(packageName) ? id : packageName;
        util.mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (util.mTrackListener != null) {
                    util.mTrackListener.onSendTrackInfo(clickRecordUrl, packageName);
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordClick(clickRecordUrl);
            }
        }).start();

        if (!resolveDestination) {
            util.mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    util.success(adKey, clickDestinationUrl);
                }
            });
            return;
        }
        UrlResolutionTask.getResolvedUrl(clickDestinationUrl, new UrlResolutionTask.UrlResolutionListener() {
            @Override
            public void onSuccess(String url) {
                util.success(adKey, url);
            }

            @Override
            public void onFailure() {
                if (util.mTrackListener != null) {
                    util.mTrackListener.onGetTrackFail("could not resolve " + clickDestinationUrl);
                }
            }
        }, context);
    }

    private void success(String adKey, String url) {
        if (mTrackListener != null) {
            mTrackListener.onGetTrackSuccess(adKey, url);
        }
    }

    /** Hits the click-record URL; the ad server counts the click, its answer body is not needed. */
    private static void recordClick(String clickRecordUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(clickRecordUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            Log.d(TAG, "click record " + clickRecordUrl + ": HTTP " + conn.getResponseCode());
        } catch (Exception e) {
            Log.d(TAG, "click record " + clickRecordUrl + " failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

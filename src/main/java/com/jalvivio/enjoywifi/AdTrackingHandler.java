/*
 * Records an ad click through the tracking library, using the ad details held in mAdInfo. It then
 * sets a listener that logs each tracking callback. For links that start with "market", it also
 * opens the app store page for the ad's package. setAdInfo must be called before track. Any
 * exception thrown during tracking, including one caused by a null ad or URL, is caught and logged
 * instead of reaching the caller.
 */
package com.jalvivio.enjoywifi;

import android.content.Context;
import android.util.Log;

import com.bridetia.android.common.IAdInfo;
import com.bridetia.android.common.util.ApkUtil;
import com.bridetia.android.trackping.OnTrackListener;
import com.bridetia.android.trackping.TrackUtil;

public class AdTrackingHandler {

    /**
     * Stays null until setAdInfo is called, and track reads it on every call.
     */
    private IAdInfo mAdInfo;

    private String TAG = AdTrackingHandler.class.getSimpleName();

    private final Context mContext;

    public AdTrackingHandler(Context context) {
        mContext = context;
    }

    public IAdInfo getAdInfo() {
        return mAdInfo;
    }

    public void setAdInfo(IAdInfo adInfo) {
        mAdInfo = adInfo;
    }

    public void track(String apk_download_url, final Context context) {
        try {

            // 统计点击
            TrackUtil.trackping(mAdInfo.getClickDestinationUrl(), mContext, true,
                    mAdInfo.getPackageName(), mAdInfo.getId(), mAdInfo.getClickRecordUrl());
            TrackUtil.getInstance().setTrackListener(new OnTrackListener() {

                @Override
                public void onSendTrackInfo(String trackUrl, String pkgName) {
                    Log.e(TAG, "[TrackInfo][" + trackUrl + ", " + pkgName + "]");
                }

                @Override
                public void onGetTrackSuccess(String pkgName, String url) {
                    Log.e(TAG, "[TrackSuccessMsg][" + pkgName + ", " + url + "]");
                }

                @Override
                public void onGetTrackFail(String message) {
                    Log.e(TAG, "[TrackFailMsg]" + message);
                }
            });

            // Only store URLs go further; any other URL finishes after the click is tracked.
            if (apk_download_url.startsWith("market")) {
                Log.e(TAG, "Market_Downloading apkFile as pkgName[" + mAdInfo.getPackageName()
                        + "].");
                // This step uses the context argument, so the store page opens from the caller's
                // context.
                ApkUtil.visit_from_market(mAdInfo.getPackageName(), context);
            }
        } catch (Exception e) {
            // Log.e rejects a null message, and many exceptions carry none
            Log.e("[TrackInfo]", String.valueOf(e.getLocalizedMessage()));
        }

    }
}

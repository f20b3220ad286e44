// Stand-in for the ad SDK's ad loader: loadAd() fetches the ad feed from the ad server
// (GET http://api.example/v1/ads/list?app_id=..&slot_id=..&num=..) on a background thread and hands
// the ads to the listener on the main thread; no ads, a code other than 0 or a failed request go to
// onAdFail.
package com.bridetia.android.common;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AdManager {

    private static final String TAG = AdManager.class.getSimpleName();
    private static final String AD_LIST_URL = "http://api.example/v1/ads/list";
    private static final int TIMEOUT = 10 * 1000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnAdReceiveListener mListener;
    private String mAppId;
    private String mSlotId;
    private int mAdNum = 10;
    private boolean mIsDebug;
    // Kept as the caller sets them; the feed carries no package sizes or ad kinds to filter on.
    private float mMaxPackageSize;
    private float mMinPackageSize;
    private boolean mIsNGP;

    public AdManager(Context context) {
    }

    public void setAppId(long appId) {
        mAppId = String.valueOf(appId);
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setSlotId(long slotId) {
        mSlotId = String.valueOf(slotId);
    }

    public void setSlotId(String slotId) {
        mSlotId = slotId;
    }

    public void setAdNum(int adNum) {
        mAdNum = adNum;
    }

    /** In debug mode each request and its outcome are logged. */
    public void setIsDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    public void setMaxPackageSize(float maxPackageSize) {
        mMaxPackageSize = maxPackageSize;
    }

    public void setMinPackageSize(float minPackageSize) {
        mMinPackageSize = minPackageSize;
    }

    public void setIsNGP(boolean isNGP) {
        mIsNGP = isNGP;
    }

    public void setAdReceiveListener(OnAdReceiveListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        final String url = AD_LIST_URL + "?app_id=" + Uri.encode(mAppId)
                + "&slot_id=" + Uri.encode(mSlotId) + "&num=" + mAdNum;
        if (mIsDebug) {
            Log.d(TAG, "loading ads: " + url);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AdResponse> ads = new ArrayList<>();
                String reason = null;
                try {
                    JSONObject answer = JSON.parseObject(get(url));
                    int code = answer.getIntValue("code");
                    JSONObject result = answer.getJSONObject("result");
                    JSONArray list = result == null ? null : result.getJSONArray("ads");
                    if (code != 0) {
                        reason = "code " + code + ": " + answer.getString("msg");
                    } else if (list == null || list.isEmpty()) {
                        reason = "no ads";
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            ads.add(new AdResponse(list.getJSONObject(i)));
                        }
                    }
                } catch (Exception e) {
                    reason = e.toString();
                }
                final String failReason = reason;
                if (mIsDebug) {
                    Log.d(TAG, failReason == null ? ads.size() + " ads received" : "no ads: " + failReason);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failReason == null) {
                            mListener.onAdReceive(ads);
                        } else {
                            mListener.onAdFail(failReason);
                        }
                    }
                });
            }
        }).start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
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

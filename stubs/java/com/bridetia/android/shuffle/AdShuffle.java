// Stand-in for the ad SDK's shuffle: loadAds() loads the ads through AdManager and lists their
// titles in a plain dialog; a failed load is shown as a toast.
package com.bridetia.android.shuffle;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.bridetia.android.common.AdManager;
import com.bridetia.android.common.AdResponse;
import com.bridetia.android.common.OnAdReceiveListener;

import java.util.List;

public class AdShuffle {

    private final AdManager mAdManager;

    public AdShuffle(final Activity activity, AdManager adManager) {
        mAdManager = adManager;
        mAdManager.setAdReceiveListener(new OnAdReceiveListener() {
            @Override
            public void onAdReceive(List<AdResponse> mAdResponses) {
                String[] titles = new String[mAdResponses.size()];
                for (int i = 0; i < titles.length; i++) {
                    titles[i] = mAdResponses.get(i).getTitle();
                }
                new AlertDialog.Builder(activity)
                        .setItems(titles, null)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }

            @Override
            public void onAdFail(String reason) {
                Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void loadAds() {
        mAdManager.loadAd();
    }
}

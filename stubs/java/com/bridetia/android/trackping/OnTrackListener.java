// Stand-in for the ad SDK's click-tracking callback; TrackUtil calls it on the main thread.
package com.bridetia.android.trackping;

public interface OnTrackListener {

    void onSendTrackInfo(String trackUrl, String pkgName);

    void onGetTrackSuccess(String pkgName, String url);

    void onGetTrackFail(String message);
}

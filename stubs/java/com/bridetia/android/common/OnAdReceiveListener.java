// Stand-in for the ad SDK's load callback; AdManager calls it on the main thread.
package com.bridetia.android.common;

import java.util.List;

public interface OnAdReceiveListener {

    void onAdReceive(List<AdResponse> mAdResponses);

    void onAdFail(String reason);
}

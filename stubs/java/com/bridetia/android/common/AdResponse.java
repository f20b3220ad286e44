// Stand-in for the ad SDK's ad: one entry of the ad feed's "ads" list.
package com.bridetia.android.common;

import com.alibaba.fastjson.JSONObject;

/**
 * One ad read from a feed entry's JSON; each field comes from fastjson getString, so a missing key
 * leaves that field null.
 */
public class AdResponse implements IAdInfo {

    private final String id;
    private final String title;
    private final String mainContent;
    private final String iconImageUrl;
    private final String packageName;
    private final String clickDestinationUrl;
    private final String clickRecordUrl;

    AdResponse(JSONObject ad) {
        id = ad.getString("id");
        title = ad.getString("title");
        mainContent = ad.getString("mainContent");
        iconImageUrl = ad.getString("iconImageUrl");
        packageName = ad.getString("packageName");
        clickDestinationUrl = ad.getString("clickDestinationUrl");
        clickRecordUrl = ad.getString("clickRecordUrl");
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMainContent() {
        return mainContent;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getClickDestinationUrl() {
        return clickDestinationUrl;
    }

    @Override
    public String getClickRecordUrl() {
        return clickRecordUrl;
    }
}

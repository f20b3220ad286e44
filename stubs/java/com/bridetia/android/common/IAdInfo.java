// Stand-in for the ad SDK's ad description, as the click tracking reads it.
package com.bridetia.android.common;

public interface IAdInfo {

    String getId();

    String getPackageName();

    String getClickDestinationUrl();

    String getClickRecordUrl();
}

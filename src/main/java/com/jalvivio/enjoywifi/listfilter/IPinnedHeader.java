/*
 * Lets a list adapter report, for each position, whether a pinned header is gone, visible or
 * pushed up, and fill that header view.
 */
package com.jalvivio.enjoywifi.listfilter;

import android.view.View;

/**
 * 
 * @ClassName: IPinnedHeader
 * @Description: 来设置PinnHeader的显示状态。
 * 
 */
public interface  IPinnedHeader {
    int PINNED_HEADER_GONE = 0;
    int PINNED_HEADER_VISIBLE = 1;
    int PINNED_HEADER_PUSHED_UP = 2;
    
    int getPinnedHeaderState(int position);
    void configurePinnedHeader(View pinnedHeaderView, int position);
}

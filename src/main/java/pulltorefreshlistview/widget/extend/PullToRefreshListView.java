package pulltorefreshlistview.widget.extend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import pulltorefreshlistview.widget.RefreshableListView;

/**
 * The pull-to-refresh list used in layouts (the Wi-Fi list of the link screen): its refresh row shows a spinning
 * progress indicator.
 */
public class PullToRefreshListView extends RefreshableListView {

    public PullToRefreshListView(Context context) {
        super(context);
        initHeader(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    private void initHeader(Context context) {
        mHeaderContainer.addView(new ProgressBar(context));
    }
}

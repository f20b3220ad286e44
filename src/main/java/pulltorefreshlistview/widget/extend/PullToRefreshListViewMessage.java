package pulltorefreshlistview.widget.extend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import pulltorefreshlistview.widget.RefreshableListViewMessage;

/**
 * The pull-to-refresh list used in layouts (the message center and the app wall): its refresh row shows a spinning
 * progress indicator.
 */
public class PullToRefreshListViewMessage extends RefreshableListViewMessage {

    public PullToRefreshListViewMessage(Context context) {
        super(context);
        initHeader(context);
    }

    public PullToRefreshListViewMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    private void initHeader(Context context) {
        mHeaderContainer.addView(new ProgressBar(context));
    }
}

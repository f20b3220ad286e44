package pulltorefreshlistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.jalvivio.enjoywifi.listfilter.PinnedHeaderListView;

/**
 * A pinned-header list with a pull-down refresh row as its first (header) row (see RefreshHeader), so adapter
 * items start at list position 1.
 */
public class RefreshableListView extends PinnedHeaderListView {

    public interface OnUpdateTask {
        void onUpdateStart();

        void updateBackground();

        void updateUI();
    }

    /** The refresh row; its height follows the pull. Subclasses put their indicator into it. */
    protected LinearLayout mHeaderContainer;
    private RefreshHeader mRefreshHeader;

    public RefreshableListView(Context context) {
        super(context);
        init();
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mRefreshHeader = new RefreshHeader(this);
        mHeaderContainer = mRefreshHeader.mHeaderContainer;
    }

    public void setOnUpdateTask(OnUpdateTask task) {
        mRefreshHeader.mOnUpdateTask = task;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mRefreshHeader.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}

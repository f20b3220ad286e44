package pulltorefreshlistview.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * The pull-down refresh row of the refreshable lists, added as the list's first (header) row, so
 * adapter items start at list position 1. Pulling the list down from its top by more than the
 * refresh height and letting go runs the OnUpdateTask: onUpdateStart() on the main thread,
 * updateBackground() on a new thread, then updateUI() on the main thread, after which the row
 * closes again.
 */
class RefreshHeader {

    private static final int STATE_NONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /** The refresh row; its height follows the pull. */
    final LinearLayout mHeaderContainer;
    private final ListView mList;
    private int mRefreshHeight;
    private int mState = STATE_NONE;
    private boolean mTracking;
    private float mStartY;
    RefreshableListView.OnUpdateTask mOnUpdateTask;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    RefreshHeader(ListView list) {
        mList = list;
        Context context = list.getContext();
        mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeaderContainer = new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The list measures a row of height 0 as unspecified, which would leave the
                // indicator's height as a gap above the rows: the row is exactly as high as the pull.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY));
            }
        };
        mHeaderContainer.setGravity(Gravity.CENTER);
        mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        mHeaderContainer.setVisibility(View.GONE);
        // not selectable, so a tap on the refresh row is no item click
        list.addHeaderView(mHeaderContainer, null, false);
        list.setHeaderDividersEnabled(false);
    }

    private void setHeaderHeight(int height) {
        // The list keeps the row's view type in its layout params, so they are changed, not replaced.
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
        mHeaderContainer.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    private boolean isAtTop() {
        return mList.getFirstVisiblePosition() == 0
                && (mList.getChildCount() == 0 || mList.getChildAt(0).getTop() >= mList.getListPaddingTop());
    }

    /** Follows a touch on the list; true when the pull took it, else the list handles it. */
    boolean onTouchEvent(MotionEvent ev) {
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = isAtTop();
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_NONE) {
                    if (!isAtTop()) {
                        mTracking = false;
                        break;
                    }
                    if (!mTracking) {
                        mTracking = true;
                        mStartY = ev.getY();
                    }
                }
                int pull = (int) ((ev.getY() - mStartY) / 2);
                if (pull > 0) {
                    setHeaderHeight(pull);
                    mState = pull >= mRefreshHeight ? STATE_RELEASE : STATE_PULL;
                    return true;
                }
                if (mState != STATE_NONE) {
                    setHeaderHeight(0);
                    mState = STATE_NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                if (mState != STATE_NONE) {
                    if (mState == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
                        refresh();
                    } else {
                        setHeaderHeight(0);
                        mState = STATE_NONE;
                    }
                    // The gesture was a pull: the list gets a cancel so it takes no tap on a row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mList.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return false;
    }

    private void refresh() {
        mState = STATE_REFRESHING;
        setHeaderHeight(mRefreshHeight);
        mOnUpdateTask.onUpdateStart();
        new Thread() {
            @Override
            public void run() {
                mOnUpdateTask.updateBackground();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mOnUpdateTask.updateUI();
                        setHeaderHeight(0);
                        mState = STATE_NONE;
                    }
                });
            }
        }.start();
    }
}

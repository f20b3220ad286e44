/*
 * Drives both pull-to-refresh lists through a synthetic downward drag. It checks that each list
 * calls its update task in order: onUpdateStart on the main thread, updateBackground on a worker,
 * then updateUI back on main. One Recorder serves both lists and tags each call with its thread.
 * The lists are tested one after the other on the same activity.
 */
package pulltorefreshlistview.widget.extend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.listfilter.IPinnedHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pulltorefreshlistview.widget.RefreshableListView;
import pulltorefreshlistview.widget.RefreshableListViewMessage;

@RunWith(AppTestRunner.class)
public class PullToRefreshListViewTest {

	/** Records the calls of either list's OnUpdateTask and the thread each ran on. */
	static class Recorder implements RefreshableListView.OnUpdateTask, RefreshableListViewMessage.OnUpdateTask {
		/**
		 * Synchronized because the worker thread adds calls while the test thread reads the size.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

		private void record(String call) {
			// Only the main looper counts as main; any other thread, with or without its own
			// looper, is tagged worker.
			calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@worker"));
		}

		public void onUpdateStart() {
			record("start");
		}

		public void updateBackground() {
			record("background");
		}

		public void updateUI() {
			record("ui");
		}
	}

	/** Two rows; the link screen's list wants an adapter that tells its pinned header's state. */
	static class Adapter extends ArrayAdapter<String> implements IPinnedHeader {
		Adapter(Activity activity) {
			super(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b"));
		}

		public int getPinnedHeaderState(int position) {
			return PINNED_HEADER_GONE;
		}

		public void configurePinnedHeader(View pinnedHeaderView, int position) {
		}
	}

	@Test
	public void pullDownRunsUpdateBackgroundThenUpdateUI() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(activity);
		PullToRefreshListViewMessage messageList = new PullToRefreshListViewMessage(activity);
		Recorder recorder = new Recorder();
		list.setOnUpdateTask(recorder);
		messageList.setOnUpdateTask(recorder);

		for (ListView view : new ListView[] {list, messageList}) {
			// Cleared for each list so the assertion sees only this list's calls.
			recorder.calls.clear();
			view.setAdapter(new Adapter(activity));
			activity.setContentView(view);
			// 400 dp in pixels, so the drag covers the same physical length at any density; at
			// density 2 it is 800 px.
			pull(view, 400 * activity.getResources().getDisplayMetrics().density);
			// Waits up to 100 × 20 ms = 2 s, idling the main looper on each pass so the calls
			// posted back to the main thread can run.
			for (int i = 0; i < 100 && recorder.calls.size() < 3; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Exact list equality also fails on extra, repeated or reordered calls.
			assertEquals(Arrays.asList("start@main", "background@worker", "ui@main"), recorder.calls);
		}
	}

	/**
	 * Feeds down, two moves and up straight into onTouchEvent, 50 ms apart at x = 50, from y = 10
	 * to y = 10 + distance, with the first move halfway.
	 */
	private static void pull(View view, float distance) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 10 + distance / 2, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 10 + distance, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
	}
}

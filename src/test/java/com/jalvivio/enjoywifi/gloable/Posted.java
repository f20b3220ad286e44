package com.jalvivio.enjoywifi.gloable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/**
 * Sends a request of the app's managers and runs the main looper until the manager posts the
 * request's HContext on Controller.eventBus, as the screens receive it (up to 10 s).
 */
public class Posted {

	private final HContext expected;
	private volatile boolean posted;

	private Posted(HContext expected) {
		this.expected = expected;
	}

	public void onEventMainThread(HContext event) {
		if (event == expected) {
			posted = true;
		}
	}

	public static HContext await(HContext hContext, Runnable request) throws InterruptedException {
		Posted subscriber = new Posted(hContext);
		Controller.eventBus.register(subscriber);
		try {
			request.run();
			long end = System.currentTimeMillis() + 10000;
			while (!subscriber.posted && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(10);
			}
		} finally {
			Controller.eventBus.unregister(subscriber);
		}
		assertTrue("no answer posted for " + hContext.rquest_tag, subscriber.posted);
		return hContext;
	}
}

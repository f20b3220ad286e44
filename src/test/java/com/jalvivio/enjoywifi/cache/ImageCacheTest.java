package com.jalvivio.enjoywifi.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.gloable.GloableParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/** The images kept on disk and the views kept in memory. */
@RunWith(AppTestRunner.class)
public class ImageCacheTest {

	private final ImageLoaclCache files = ImageLoaclCache.getImageLoaclCache();

	@Before
	public void setUp() {
		GloableParams.context = RuntimeEnvironment.getApplication();
	}

	/** A save in the background hands back this call's file, there once the queued write has run. */
	@Test
	public void aBackgroundSaveGivesItsOwnFile() throws Exception {
		// The writer is still busy with earlier saves.
		CountDownLatch busy = new CountDownLatch(1);
		ExecutorService writer = ReflectionHelpers.getField(files, "singleThread");
		writer.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		File file = files.saveBookImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "u7");
		assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "u7.png"), file);
		busy.countDown();
		long end = System.currentTimeMillis() + 5000;
		while (file.length() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(file.length() > 0);
	}

	/** A download that breaks off leaves no file behind, so the next one is kept whole. */
	@Test
	public void aBrokenDownloadIsNotKept() throws Exception {
		files.delete("g1");
		files.saveBookImage(new InputStream() {
			private int sent;

			@Override
			public int read() throws IOException {
				if (sent++ < 3000) {
					return 7;
				}
				throw new IOException("connection reset");
			}
		}, "g1");
		assertNull(files.getInputStream("g1"));

		byte[] image = new byte[5000];
		files.saveBookImage(new ByteArrayInputStream(image), "g1");
		try (InputStream kept = files.getInputStream("g1")) {
			assertArrayEquals(image, kept.readAllBytes());
		}
	}

	/** Views removed or cleared from the memory cache no longer count towards its 10 MB. */
	@Test
	public void removedAndClearedViewsLeaveRoom() {
		ImageViewCache views = new ImageViewCache();
		views.put("a", sixMegabytes());
		views.remove("a");
		ImageView b = sixMegabytes();
		views.put("b", b);
		assertSame(b, views.get("b"));

		views.clear();
		ImageView c = sixMegabytes();
		views.put("c", c);
		assertSame(c, views.get("c"));
	}

	private static ImageView sixMegabytes() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setBackground(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(1500, 1000, Bitmap.Config.ARGB_8888)));
		return view;
	}
}

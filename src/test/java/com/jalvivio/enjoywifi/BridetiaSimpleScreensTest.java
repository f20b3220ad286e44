/*
 * Opens the ad SDK's two sample screens and checks what they show once their ads have loaded. The
 * banner must show the first seeded ad's title in the view inside its slot; the shuffle slot must
 * first show an image and, when tapped, open a dialog listing the ads. Both wait with
 * BridetiaAppWallTest.waitFor, which idles the main looper meanwhile.
 */
package com.jalvivio.enjoywifi;

import static com.jalvivio.enjoywifi.BridetiaAppWallTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ad SDK's sample screens: a banner, and a shuffle button that lists the ads when tapped. */
@RunWith(AppTestRunner.class)
public class BridetiaSimpleScreensTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void bannerShowsAnAd() throws Exception {
		BridetiaSimpleBanner banner = Robolectric.buildActivity(BridetiaSimpleBanner.class).setup().get();
		ViewGroup slot = (ViewGroup) banner.findViewById(R.id.banner_adview);
		TextView ad = (TextView) slot.getChildAt(0);
		// The text starts empty and is filled when the ad arrives.
		waitFor(() -> ad.getText().length() > 0);
		assertEquals("Sample Notes", ad.getText().toString());
	}

	@Test
	public void shuffleTapLoadsTheAds() throws Exception {
		BridetiaSimpleShuffle shuffle = Robolectric.buildActivity(BridetiaSimpleShuffle.class).setup().get();
		ViewGroup slot = (ViewGroup) shuffle.findViewById(R.id.shuffle_adview);
		// Before the tap the slot holds only an image.
		assertTrue(slot.getChildAt(0) instanceof ImageView);

		slot.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView ads = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		// The dialog lists two ads; the second is Sample Weather.
		assertEquals(2, ads.getAdapter().getCount());
		assertEquals("Sample Weather", ads.getAdapter().getItem(1));
	}
}

package com.jalvivio.enjoywifi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalvivio.enjoywifi.AppTestRunner;
import com.jalvivio.enjoywifi.gloable.GloableParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(AppTestRunner.class)
public class SpUtilTest {

	/** The name and password saved without a context are kept in the app's files and read back. */
	@Test
	public void savedUserInfoReadsBack() {
		Application app = RuntimeEnvironment.getApplication();
		GloableParams.context = app;
		assertTrue(SpUtil.saveUserInfo("wifilover", "secret"));
		Map<String, Object> info = SpUtil.getTxtFileInfo(app);
		assertEquals("wifilover", info.get("username"));
		assertEquals("secret", info.get("password"));
	}
}

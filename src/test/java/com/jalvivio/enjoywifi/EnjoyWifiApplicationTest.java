/*
 * Checks that Robolectric created the app's own Application class and that its onCreate set every
 * global asserted below, including the key read through SecretUtil.
 */
package com.jalvivio.enjoywifi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.SecretUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class EnjoyWifiApplicationTest {

	@Test
	public void onCreateRunsWholeAndSetsTheGlobals() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof EnjoyWifiApplication);
		assertNotNull(GloableParams.application);
		assertNotNull(GloableParams.imageloader);
		assertNotNull(GloableParams.cacheoption);
		assertNotNull(Controller.eventBus);
		// The native library is loaded: its key reaches Java.
		assertNotNull(SecretUtil.getResultOfKey());
	}
}

package com.jalvivio.enjoywifi;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Robolectric runner that starts the server replacement once for the whole test run. The server
 * package is kept out of Robolectric's sandboxes, so every test class talks to the same instance.
 * The app's own background threads that a test starts end with that test: their posts to the main
 * looper are dropped with it instead of running in the next test's set-up.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		StubServer.start();
	}

	/** The app's classes that keep a scheduler in a static field "service". */
	private static final String[] SERVICES = {"util.NotifyTask", "util.WiFiNotifyTask", "util.CheckNetRefreshTimer",
			"view.widget.ReceiveCodeView", "view.widget.FindPwdCodeView", "function.mine.SplashWebViewContainer"};

	private Set<Thread> running;

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		running = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			// The main screen's scheduled polls and the code and splash countdowns.
			ClassLoader app = bootstrappedMethod.getDeclaringClass().getClassLoader();
			for (String name : SERVICES) {
				Class<?> owner = Class.forName("com.jalvivio.enjoywifi." + name, false, app);
				ExecutorService service = (ExecutorService) owner.getField("service").get(null);
				if (service != null) {
					try {
						owner.getMethod("shutdown").invoke(null);
					} catch (NoSuchMethodException e) {
						owner.getField("service").set(null, null);
					}
					service.shutdownNow();
					service.awaitTermination(10, TimeUnit.SECONDS);
				}
			}
			// WiFiAsyncTask and the other one-off workers are plain threads (Thread-N), such as the
			// main screen's 3 s wait before it registers the supplicant receiver.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (!running.contains(thread) && thread.getName().startsWith("Thread-")) {
					thread.join(10000);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.afterTest(method, bootstrappedMethod);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").build();
	}
}

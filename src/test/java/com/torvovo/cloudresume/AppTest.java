package com.torvovo.cloudresume;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.torvovo.cloudresume.server.CloudServer;
import com.torvovo.cloudresume.server.Store;

/**
 * Base of the app's tests: a fresh backend stand-in (CloudServer, seed data) on a free loopback port for each test,
 * with "cloudresume.server" pointing HttpUtils_2 at it; AsyncTasks run at once on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private CloudServer server;

	@Before
	public void startServer() throws Exception {
		server = new CloudServer(0);
		server.start();
		System.setProperty("cloudresume.server", server.origin());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		System.clearProperty("cloudresume.server");
		server.stop();
	}

	/** Runs what the app has queued (AsyncTasks and their results, posted work) until the main looper is idle. */
	protected void settle() {
		for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The stand-in's data, to arrange a case or to check what a screen wrote. */
	protected Store store() {
		return server.store();
	}
}

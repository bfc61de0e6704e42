package com.obsalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obsalio.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs ExampleActivity under Robolectric against the backend stand-in on port 18089 (the address
 * the test assets' obsalio.properties gives) and prints what the activity showed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		BackendServer backend = BackendServer.start(18089);
		try {
			ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
			long end = System.currentTimeMillis() + 20000;
			while (activity.getResult() == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			System.out.println("ExampleActivity showed:\n" + activity.getResult());
		} finally {
			backend.stop();
		}
	}
}

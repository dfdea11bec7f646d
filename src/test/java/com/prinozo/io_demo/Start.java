/*
 * Launches the app the same way as MainActivityTest and samples both pin status texts every 100
 * ms, printing a line only when either one changes. The run lasts as long as the seconds system
 * property says. The activity is destroyed at the end so its device handle and poller are
 * released.
 */
package com.prinozo.io_demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app (mvn test -Dtest=Start) over the stand-in device, as Android would, and prints
 * each pin's status text as it changes, for -Dseconds (30 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		ActivityController<? extends Activity> controller = MainActivityTest.launch();
		TextView status1 = controller.get().findViewById(R.id.status1);
		TextView status2 = controller.get().findViewById(R.id.status2);
		String shown = null;
		// Long.getLong reads the seconds system property, so the default of 30 becomes 30000 ms.
		for (long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 30);
				System.currentTimeMillis() < end; Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idle();
			String now = "GPIO57: " + status1.getText() + "  GPIO58: " + status2.getText();
			if (!now.equals(shown)) {
				System.out.println(shown = now);
			}
		}
		controller.destroy();
	}
}

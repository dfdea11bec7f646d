/*
 * Drives the app's launcher screen under Robolectric against a file that the app reads as its GPIO
 * device, with three bytes per pin in direction, output and input order. Each test seeds that file
 * through open and launches the activity. It then clicks views and checks view state, the file
 * bytes, the polling thread or the open file handles. The After hook destroys whatever activity a
 * test left, so every test starts from a fresh screen.
 */
package com.prinozo.io_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Tests of the screen, over the stand-in device file named by XL_GPIO_DEV. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The environment variable must be set, since new File(null) throws a NullPointerException
	 * when the class loads and every test then fails.
	 */
	static final File DEV = new File(System.getenv("XL_GPIO_DEV"));
	/**
	 * These are byte offsets within a pin's three-byte record, so pin p's field f sits at 3 * p +
	 * f; pin 58's input byte is at 176.
	 */
	static final int DIR = 0, OUT = 1, IN = 2;

	private ActivityController<? extends Activity> controller;
	private MainActivity activity;

	/** Builds the activity of the manifest's launcher entry, as Android starts the app. */
	static ActivityController<? extends Activity> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is resolved from the launch intent rather than named directly, so the tests
		// follow whatever the manifest launches.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup drives the activity through creation until it is resumed and visible before
		// returning.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Seeds direction and output level of pins 57 and 58, then opens the screen. */
	private void open(int dir57, int out57, int dir58, int out58) throws Exception {
		// The 177 bytes cover pins 0 to 58; every other byte stays zero, including both input
		// bytes.
		byte[] dev = new byte[3 * 59];
		dev[3 * 57 + DIR] = (byte) dir57;
		dev[3 * 57 + OUT] = (byte) out57;
		dev[3 * 58 + DIR] = (byte) dir58;
		dev[3 * 58 + OUT] = (byte) out58;
		// The file is written before launch so the screen shows these values when it first reads
		// the device.
		Files.write(DEV.toPath(), dev);
		controller = launch();
		activity = (MainActivity) controller.get();
	}

	@After
	public void close() {
		// This is null when a test never opened the screen or already destroyed it itself, as
		// closeStopsPollingAndClosesDevice does.
		if (controller != null) {
			controller.destroy();
		}
	}

	static int read(int pin, int field) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(DEV, "r")) {
			// This reads one byte; read returns -1 if the offset lies past the end of the file.
			file.seek(3 * pin + field);
			return file.read();
		}
	}

	static void write(int pin, int field, int value) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(DEV, "rw")) {
			file.seek(3 * pin + field);
			file.write(value);
		}
	}

	/** Runs the main looper until the condition holds or the milliseconds pass. */
	private static boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			// Idling runs whatever the app posted to the main thread, so text set by background
			// polling appears before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// With 100 ms steps, a 3000 ms wait gives roughly thirty checks.
			Thread.sleep(100);
		}
		return false;
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private boolean checked(int id) {
		return ((CompoundButton) view(id)).isChecked();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** An input row shows its status and hides and disables its level buttons; output the reverse. */
	private void assertRow(int ztgroup, int high, int low, boolean input) {
		assertEquals(input ? View.VISIBLE : View.INVISIBLE, view(ztgroup).getVisibility());
		for (int level : new int[] { high, low }) {
			assertEquals(input ? View.INVISIBLE : View.VISIBLE, view(level).getVisibility());
			assertEquals(!input, view(level).isEnabled());
		}
	}

	private void assertRows(boolean input1, boolean input2) {
		assertRow(R.id.ztgroup1, R.id.highlevel, R.id.lowlevel, input1);
		assertRow(R.id.ztgroup2, R.id.highleve2, R.id.lowleve2, input2);
		// The activity's own flags must agree with which rows are in input mode.
		assertEquals(input1, activity.IOTheadST1);
		assertEquals(input2, activity.IOTheadST2);
	}

	@Test
	public void openShowsPinsAsTheyStand() throws Exception {
		open(0, 1, 1, 0);
		assertTrue(checked(R.id.in1) && checked(R.id.highlevel));
		assertTrue(checked(R.id.out2) && checked(R.id.lowleve2));
		// Pin 57 was seeded with direction 0 and pin 58 with 1, so direction 0 means input and 1
		// means output.
		assertRows(true, false);
	}

	@Test
	public void inputPinStatusFollowsLevelOnceASecond() throws Exception {
		open(1, 0, 0, 0);
		String high = activity.getString(R.string.hight), low = activity.getString(R.string.low);
		// Pin 58 is an input here, so polling should pick up the new input byte within three
		// seconds.
		write(58, IN, 1);
		assertTrue(waitFor(() -> text(R.id.status2).equals(high), 3000));
		write(58, IN, 0);
		assertTrue(waitFor(() -> text(R.id.status2).equals(low), 3000));
		// A value other than 0 or 1 must leave the text at low for the whole 2.5 seconds.
		write(58, IN, 7);
		assertFalse(waitFor(() -> !text(R.id.status2).equals(low), 2500));
		// Pin 57 is an output, so its status stays empty.
		assertEquals("", text(R.id.status1));
	}

	@Test
	public void switchingRowsChangesScreenOnly() throws Exception {
		open(1, 0, 0, 0);
		view(R.id.in1).performClick();
		view(R.id.out2).performClick();
		assertRows(true, false);
		view(R.id.out1).performClick();
		view(R.id.in2).performClick();
		assertRows(false, true);
		// Clicks alone leave the device directions as seeded; only save writes them.
		assertEquals(1, read(57, DIR));
		assertEquals(0, read(58, DIR));
	}

	@Test
	public void saveWritesDirectionsAndOutputLevels() throws Exception {
		open(1, 1, 0, 0);
		view(R.id.lowlevel).performClick();
		view(R.id.out2).performClick();
		view(R.id.highleve2).performClick();
		view(R.id.save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, read(57, DIR));
		assertEquals(0, read(57, OUT));
		assertEquals(1, read(58, DIR));
		assertEquals(1, read(58, OUT));

		view(R.id.highlevel).performClick();
		view(R.id.in1).performClick();
		view(R.id.save).performClick();
		// Pin 57 goes back to input, and its output byte stays 0 although high was chosen before
		// the switch.
		assertEquals(0, read(57, DIR));
		assertEquals(0, read(57, OUT));
	}

	private static long devOpenings() throws Exception {
		// This works on Linux only: each entry of /proc/self/fd is a symbolic link to something
		// the process holds open, and entries that can't be read count as not matching.
		try (var fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(DEV.toPath().toAbsolutePath());
				} catch (Exception e) {
					return false;
				}
			}).count();
		}
	}

	private static boolean polling() {
		// The poller is detected only as a live thread whose class name contains InIOStatus.
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().contains("InIOStatus"));
	}

	@Test
	public void closeStopsPollingAndClosesDevice() throws Exception {
		open(0, 0, 0, 0);
		long openings = devOpenings();
		assertTrue(polling());
		controller.destroy();
		controller = null;
		// Destroy must release exactly one handle to the device at once, while the poller may take
		// up to three seconds to end.
		assertEquals(openings - 1, devOpenings());
		assertTrue(waitFor(() -> !polling(), 3000));
	}
}

/*
 * Lets the user set GPIO pins 57 and 58 to input or output, pick an output level, and see each
 * input pin's level refreshed once a second. onCreate opens the device, keeping the descriptor
 * that every native call uses, then init reads each pin's direction and output level to preset the
 * radio buttons. init also starts a poll thread for each pin that reads as input. Choosing input
 * in a group starts a new poll thread, while choosing output clears that pin's flag. The pins
 * themselves change only when SaveClick writes them, and onDestroy stops the poll threads before
 * it closes the device.
 */
package com.prinozo.io_demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavel.xl.ndk.XlGpioControl;

public class MainActivity extends Activity {
	private XlGpioControl gpio;
	/**
	 * Descriptor from OpenGpioDev; the poll threads read through it too, so it is closed only
	 * after they are joined.
	 */
	private int fd;

	/**
	 * Loop flags for the poll threads; written on the main thread and volatile so the polling
	 * threads see the change.
	 */
	volatile boolean IOTheadST1 = false;
	volatile boolean IOTheadST2 = false;
	// The pins' current poll threads; a thread that is no longer current ends at its next check.
	private volatile InIOStatus1 IOThread1;
	private volatile InIOStatus2 IOThread2;
	private Handler handler = null;

	/**
	 * Latest level text, written by the poll thread and read by IOin1 on the main thread.
	 */
	private String IOinStatus1 = "";
	private String IOinStatus2 = "";
	private RadioGroup inout1, highlow1;
	private RadioButton in1, out1, high1, low1;
	private LinearLayout ztgroup1;
	private TextView status1;

	private RadioGroup inout2, highlow2;
	private RadioButton in2, out2, high2, low2;
	private LinearLayout ztgroup2;
	private TextView status2;

	/**
	 * Posted through handler because views may only be updated on the main thread.
	 */
	Runnable IOin1 = new Runnable() {
		public void run() {
			status1.setText(IOinStatus1);
		}
	};
	Runnable IOin2 = new Runnable() {
		public void run() {
			status2.setText(IOinStatus2);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		gpio = new XlGpioControl();
		fd = XlGpioControl.OpenGpioDev();

		// Created on the main thread, so runnables posted from the poll threads run there.
		handler = new Handler();

		inout1 = findViewById(R.id.inout1);
		highlow1 = findViewById(R.id.highlow1);

		in1 = findViewById(R.id.in1);
		out1 = findViewById(R.id.out1);

		high1 = findViewById(R.id.highlevel);
		low1 = findViewById(R.id.lowlevel);

		ztgroup1 = findViewById(R.id.ztgroup1);
		status1 = findViewById(R.id.status1);

		inout2 = findViewById(R.id.inout2);
		highlow2 = findViewById(R.id.highlow2);

		in2 = findViewById(R.id.in2);
		out2 = findViewById(R.id.out2);

		high2 = findViewById(R.id.highleve2);
		low2 = findViewById(R.id.lowleve2);

		ztgroup2 = findViewById(R.id.ztgroup2);
		status2 = findViewById(R.id.status2);

		init();

	}

	private void init() {
		// 0 checks low and any other value checks high; the level is read even for an input pin,
		// whose level buttons are then hidden.
		int val1 = XlGpioControl.GetGpioOutVal(fd, 57);
		if (val1 == 0) {
			low1.setChecked(true);
		} else {
			high1.setChecked(true);
		}

		// Direction 0 means input here and in SaveClick, which writes 0 for input and 1 for
		// output.
		int dir1 = XlGpioControl.GetGpioDir(fd, 57);
		if (dir1 == 0) {
			in1.setChecked(true);
			IOTheadST1 = true;

			IOThread1 = new InIOStatus1(57);
			IOThread1.start();

		} else {
			out1.setChecked(true);
		}

		int val2 = XlGpioControl.GetGpioOutVal(fd, 58);
		if (val2 == 0) {
			low2.setChecked(true);
		} else {
			high2.setChecked(true);
		}

		int dir2 = XlGpioControl.GetGpioDir(fd, 58);
		if (dir2 == 0) {
			in2.setChecked(true);
			IOTheadST2 = true;

			IOThread2 = new InIOStatus2(58);
			IOThread2.start();

		} else {
			out2.setChecked(true);
		}

		// Uses the button state just set rather than dir1 to hide the level buttons and show the
		// status group.
		if (in1.isChecked()) {

			ztgroup1.setVisibility(View.VISIBLE);

			high1.setVisibility(View.INVISIBLE);
			low1.setVisibility(View.INVISIBLE);

			high1.setEnabled(false);
			low1.setEnabled(false);
		}
		if (in2.isChecked()) {

			ztgroup2.setVisibility(View.VISIBLE);

			high2.setVisibility(View.INVISIBLE);
			low2.setVisibility(View.INVISIBLE);

			high2.setEnabled(false);
			low2.setEnabled(false);
		}

		// Registered after the preset above, so those setChecked calls do not reach it and start
		// no second thread.
		inout1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioid = group.getCheckedRadioButtonId();
				RadioButton rb = findViewById(radioid);
				String str = getResources().getString(R.string.input);
				// The choice is decided by comparing the button's text with the input string
				// resource.
				if (rb.getText().toString().equals(str)) {

					ztgroup1.setVisibility(View.VISIBLE);

					high1.setVisibility(View.INVISIBLE);
					low1.setVisibility(View.INVISIBLE);

					high1.setEnabled(false);
					low1.setEnabled(false);

					// The flag is set before start so the loop condition holds on its first check.
					IOTheadST1 = true;
					IOThread1 = new InIOStatus1(57);
					IOThread1.start();
				} else {

					ztgroup1.setVisibility(View.INVISIBLE);

					high1.setVisibility(View.VISIBLE);
					low1.setVisibility(View.VISIBLE);

					high1.setEnabled(true);
					low1.setEnabled(true);
					// The running thread sees this only after its current sleep, so up to a second
					// later.
					IOTheadST1 = false;
				}
			}
		});

		inout2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioid = group.getCheckedRadioButtonId();
				RadioButton rb = findViewById(radioid);
				String str = getResources().getString(R.string.input);
				if (rb.getText().toString().equals(str)) {
					ztgroup2.setVisibility(View.VISIBLE);

					high2.setVisibility(View.INVISIBLE);
					low2.setVisibility(View.INVISIBLE);

					high2.setEnabled(false);
					low2.setEnabled(false);

					IOTheadST2 = true;
					IOThread2 = new InIOStatus2(58);
					IOThread2.start();
				} else {

					ztgroup2.setVisibility(View.INVISIBLE);

					high2.setVisibility(View.VISIBLE);
					low2.setVisibility(View.VISIBLE);

					high2.setEnabled(true);
					low2.setEnabled(true);

					IOTheadST2 = false;
				}
			}
		});

	}

	/**
	 * Direction is written before level; for an input pin only direction 0 is written and its
	 * level choice is ignored. Example: with out1 and high1 checked, pin 57 gets SetGpioDir(fd,
	 * 57, 1) then SetGpioVal(fd, 57, 1).
	 */
	public void SaveClick(View v) {
		if (in1.isChecked()) {

			XlGpioControl.SetGpioDir(fd, 57, 0);
		} else {
			XlGpioControl.SetGpioDir(fd, 57, 1);
			if (high1.isChecked()) {
				XlGpioControl.SetGpioVal(fd, 57, 1);
			} else {
				XlGpioControl.SetGpioVal(fd, 57, 0);
			}
		}

		if (in2.isChecked()) {

			XlGpioControl.SetGpioDir(fd, 58, 0);
		} else {
			XlGpioControl.SetGpioDir(fd, 58, 1);
			if (high2.isChecked()) {
				XlGpioControl.SetGpioVal(fd, 58, 1);
			} else {
				XlGpioControl.SetGpioVal(fd, 58, 0);
			}
		}

		// Shown whatever the native calls returned.
		Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT)
				.show();

	}

	@Override
	protected void onDestroy() {
		// Clearing the flags lets both poll loops end at their next check; the interrupt wakes
		// them from their sleep, and the device is closed only once they have ended.
		IOTheadST1 = false;
		IOTheadST2 = false;
		// A slot is null if that pin never read as input, so it is skipped.
		for (Thread poll : new Thread[] { IOThread1, IOThread2 }) {
			if (poll != null) {
				poll.interrupt();
				try {
					poll.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		XlGpioControl.CloseGpioDev(fd);
		super.onDestroy();

	}

	/**
	 * Polls the pin once a second while IOTheadST1 is true and this is IOThread1. An interrupt is
	 * caught and polling continues, so only the flag or a newer thread stops it.
	 */
	private class InIOStatus1 extends Thread {

		private int gpio_num;
		private boolean run = true;

		public InIOStatus1(int gpio_num) {
			this.gpio_num = gpio_num;
		}

		public void run() {
			while (IOTheadST1 && IOThread1 == this) {
				try {
					// A value other than 0 or 1 leaves the previous text, which is posted again.
					int val = XlGpioControl.GetGpioInVal(fd, gpio_num);
					if (val == 0) {
						IOinStatus1 = getResources().getString(R.string.low);
					} else if (val == 1) {
						IOinStatus1 = getResources().getString(R.string.hight);
					}

					handler.post(IOin1);
					sleep(1000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same loop as InIOStatus1, for the second pin, using IOTheadST2, IOThread2, IOinStatus2 and
	 * IOin2.
	 */
	private class InIOStatus2 extends Thread {

		private int gpio_num;
		private boolean run = true;

		public InIOStatus2(int gpio_num) {
			this.gpio_num = gpio_num;
		}

		public void run() {
			while (IOTheadST2 && IOThread2 == this) {
				try {
					int val = XlGpioControl.GetGpioInVal(fd, gpio_num);
					if (val == 0) {
						IOinStatus2 = getResources().getString(R.string.low);
					} else if (val == 1) {
						IOinStatus2 = getResources().getString(R.string.hight);
					}

					handler.post(IOin2);
					sleep(1000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		}
	}

}

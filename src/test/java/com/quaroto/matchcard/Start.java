/*
 * Launches the app as a user would and walks it through steps taken from system properties,
 * printing each new screen and saving a picture of it. start() first probes TCPClient.host and
 * TCPClient.port and starts a GameServer in this process if nothing answers. Each step is "back",
 * "type:text", or the name of a view to tap, and steps are separated by ";". settle() advances the
 * clock in 200 ms slices and calls show() after each, and the fields last, shots and toasts keep
 * what has been printed so output only appears when something changes.
 */
package com.quaroto.matchcard;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

/**
 * The start command (README): launches the app as a user would, taps the given steps, prints each
 * screen it reaches and saves a picture of it in target/screens/. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * The last screen printed, or "exit" once the end is reported; an unchanged screen is neither
	 * printed nor pictured again.
	 */
	private String last = "";
	/**
	 * Numbers the pictures in order, 01, 02 and on.
	 */
	private int shots;
	/**
	 * Toasts already printed, compared with ShadowToast's running count.
	 */
	private int toasts;

	@Test
	public void start() throws Exception {
		// A successful connect means a server is already listening; any failure starts one on the
		// same port.
		try (Socket s = new Socket(TCPClient.host, TCPClient.port)) {
		} catch (Exception e) {
			new GameServer(TCPClient.port).start();
		}
		String book = System.getProperty("book", "");
		Phone phone = new Phone(System.getProperty("phone", "01011112222"),
				book.isEmpty() ? new String[0] : book.split(","));
		// Set before launch so resources resolve for that locale.
		if (System.getProperty("locale") != null)
			RuntimeEnvironment.setQualifiers(System.getProperty("locale"));
		phone.start(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));
		show(phone);
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.isEmpty())
				continue;
			settle(phone, 3000);
			boolean done = step.equals("back") ? back(phone)
					: step.startsWith("type:") ? type(phone, step.substring(5)) : phone.tap(step);
			System.out.println(">> " + step + (done ? "" : "  (not on this screen)"));
			settle(phone, 1000);
		}
		// "time" is in seconds and defaults to 10, so the app runs 10000 ms after the last step.
		settle(phone, Long.getLong("time", 10) * 1000);
	}

	private boolean back(Phone phone) {
		Dialog d = phone.dialog();
		// Down then up go to the dialog when one shows, else to the top activity; the step always
		// reports done.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			if (d != null)
				d.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
			else if (phone.top() != null)
				phone.top().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		phone.pump();
		return true;
	}

	/** Puts text into the text field on the dialog on top, or else on the screen, as a keyboard would. */
	private boolean type(Phone phone, String text) {
		Dialog d = phone.dialog();
		// Looks in the dialog first, then the top activity; with neither, no field is found and
		// the step reports not done.
		View root = d != null ? d.getWindow().getDecorView() : phone.top() == null ? null : phone.top().getWindow().getDecorView();
		for (View v : root == null ? new ArrayList<View>() : root.getFocusables(View.FOCUS_FORWARD))
			if (v instanceof EditText) {
				v.requestFocus();
				((EditText) v).setText(text);
				((EditText) v).setSelection(text.length());
				phone.pump();
				return true;
			}
		return false;
	}

	private void settle(Phone phone, long ms) throws Exception {
		// For example, ms = 1000 runs five 200 ms slices, stopping early once the app has ended.
		for (long t = 0; t < ms && !phone.exited; t += 200) {
			phone.run(200);
			show(phone);
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("   toast [" + ShadowToast.getTextOfLatestToast() + "]");
			}
		}
		// The end is printed once, and last no longer matches any screen.
		if (phone.exited && !last.equals("exit")) {
			last = "exit";
			System.out.println("== the app ended");
		}
	}

	private void show(Phone phone) throws Exception {
		Activity a = phone.top();
		if (a == null || phone.exited)
			return;
		Dialog d = phone.dialog();
		List<String> texts = new ArrayList<>();
		Phone.texts(a.getWindow().getDecorView(), texts);
		// The activity's class name and its texts identify the screen, with the dialog's texts
		// added below.
		String screen = "== " + a.getClass().getSimpleName() + " " + texts;
		if (d != null) {
			List<String> dt = new ArrayList<>();
			Phone.texts(d.getWindow().getDecorView(), dt);
			screen += "\n   dialog " + dt;
		}
		if (screen.equals(last))
			return;
		last = screen;
		System.out.println(screen);
		View root = a.getWindow().getDecorView();
		// A zero width means the views are not laid out, so the screen is printed without a
		// picture.
		if (root.getWidth() == 0)
			return;
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			// Centers the dialog over the activity; for example, a 1080 wide root and 900 wide
			// dialog shift it 90 right.
			canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		// For example "03-MainMenu.png" for the third picture.
		File file = new File(dir, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture " + file);
	}
}

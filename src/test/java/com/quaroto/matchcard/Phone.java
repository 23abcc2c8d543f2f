package com.quaroto.matchcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import gameserver.GameServer;

/**
 * Plays the device's part that Robolectric leaves out: this phone's number and phone book, the
 * activities and the service that the app asks for, the clock, and taps. System.exit ends the
 * app (exited) instead of the JVM.
 */
public class Phone {
	static final class Exit extends SecurityException {
	}

	static {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				if (StackWalker.getInstance().walk(s -> s.anyMatch(f -> f.getClassName().startsWith("com.quaroto.matchcard.")
						&& !f.getClassName().startsWith(Phone.class.getName()))))
					throw new Exit();
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
	}

	final Application app = RuntimeEnvironment.getApplication();
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	ServiceController<MyService> service;
	boolean exited;

	/** Starts a game server stand-in on a free port of this machine and points TCPClient at it. */
	public static GameServer serve() throws IOException {
		try (ServerSocket free = new ServerSocket(0)) {
			TCPClient.port = free.getLocalPort();
		}
		GameServer server = new GameServer(TCPClient.port);
		server.start();
		return server;
	}

	/** A phone as new: number, book ("number:name" pairs), no connection, no singletons. */
	public Phone(String number, String... book) {
		try {
			TCPClient.getInstance().close();
			Field contact = Contact.class.getDeclaredField("uniqInstance");
			contact.setAccessible(true);
			contact.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		PhoneBookData.init();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setLine1Number(number);
		final MatrixCursor contacts = new MatrixCursor(new String[] {
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME });
		for (String entry : book)
			contacts.addRow(entry.split(":", 2));
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				contacts.moveToPosition(-1);
				return contacts;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	/** The terms agreed and the guideline seen, as after a first start. */
	public void agree() {
		app.getSharedPreferences("MatchCard_Agree", 0).edit().putBoolean("MatchCard_Agree", true).commit();
		app.getSharedPreferences("Guide", 0).edit().putBoolean("GuideSee", false).commit();
	}

	/** Closes the connection and waits for the service's reader, so it ends in this test, not a later one. */
	public void hangUp() throws IOException, InterruptedException {
		if (service != null) {
			TCPClient.getInstance().close();
			service.get().thread.join(3000);
		}
	}

	/** Launches the manifest's launcher entry. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		shadowOf(app).getNextStartedActivity();
		start(intent);
		pump();
		return top();
	}

	public Activity start(Intent intent) {
		try {
			ComponentName c = intent.getComponent() != null ? intent.getComponent()
					: app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName();
			Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
				for (int i = stack.size() - 1; i >= 0; i--)
					if (stack.get(i).get().getClass() == cls) {
						for (int j = stack.size() - 1; j >= i; j--)
							stack.get(j).get().finish();
						retire();
						break;
					}
			android.os.Parcel copy = android.os.Parcel.obtain(); // the activity gets its own copy, as on a device
			intent.writeToParcel(copy, 0);
			copy.setDataPosition(0);
			ActivityController<? extends Activity> ac = Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(copy));
			copy.recycle();
			if (!stack.isEmpty() && top().isResumed()) // as on a device: the one leaving pauses first, finishing or not
				stack.get(stack.size() - 1).pause();
			stack.add(ac);
			ac.setup();
			return ac.get();
		} catch (Exit e) {
			exited = true;
			return null;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs what is due now and hands on what the app asked for, until nothing is left. */
	public void pump() {
		for (int n = 0; n < 50 && !exited; n++) {
			try {
				shadowOf(Looper.getMainLooper()).idle();
				Intent next;
				boolean more = false;
				while ((next = shadowOf(app).getNextStoppedService()) != null) {
					if (service != null)
						service.destroy();
					service = null;
					more = true;
				}
				while ((next = shadowOf(app).getNextStartedService()) != null) {
					if (service == null) {
						service = Robolectric.buildService(MyService.class, next).create();
						ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
						info.service = new ComponentName(app, MyService.class);
						shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
								.setServices(Collections.singletonList(info));
					}
					service.withIntent(next).startCommand(0, 1);
					more = true;
				}
				while ((next = shadowOf(app).getNextStartedActivity()) != null) {
					start(next);
					more = true;
				}
				more |= retire();
				if (!more)
					return;
			} catch (Exit e) {
				exited = true;
			}
		}
	}

	private boolean retire() {
		boolean any = false;
		for (int i = stack.size() - 1; i >= 0; i--)
			if (stack.get(i).get().isFinishing()) {
				ActivityController<? extends Activity> ac = stack.remove(i);
				(ac.get().isResumed() ? ac.pause() : ac).stop().destroy();
				any = true;
			}
		if (any && !stack.isEmpty() && !top().isResumed())
			stack.get(stack.size() - 1).resume();
		if (any && stack.isEmpty())
			shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(new ArrayList<>());
		return any;
	}

	/** Lets ms of the phone's time pass, in real time, since the service reads a real socket. */
	public void run(long ms) {
		for (long t = 0; t < ms && !exited; t += 20) {
			try {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			} catch (Exit e) {
				exited = true;
			} catch (InterruptedException e) {
				return;
			}
			pump();
		}
	}

	/** Runs until the condition holds or ms have passed; says whether it holds. */
	public boolean waitFor(BooleanSupplier condition, long ms) {
		for (long t = 0; t < ms && !exited; t += 20) {
			if (condition.getAsBoolean())
				return true;
			run(20);
		}
		return condition.getAsBoolean();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The showing dialog on top, or null. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && !(owner(shown.get(i)) != null && owner(shown.get(i)).isDestroyed()))
				return shown.get(i);
		return null;
	}

	/** The activity a dialog was made in: its window goes with that activity's. */
	static Activity owner(Dialog d) {
		android.content.Context c = d.getContext();
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity))
			c = ((android.content.ContextWrapper) c).getBaseContext();
		return c instanceof Activity ? (Activity) c : null;
	}

	/** Taps a dialog button, a view or a list row by its text or its id name; says whether found. */
	public boolean tap(String label) {
		Dialog d = dialog();
		if (d instanceof AlertDialog)
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				Button b = ((AlertDialog) d).getButton(which);
				if (b != null && b.getVisibility() == View.VISIBLE && label.contentEquals(b.getText())) {
					b.performClick();
					pump();
					return true;
				}
			}
		View root = d != null ? d.getWindow().getDecorView() : top() == null ? null : top().getWindow().getDecorView();
		View v = root == null ? null : find(root, label);
		if (v == null)
			return false;
		ViewGroup parent = v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null;
		while (parent != null && !(parent instanceof AdapterView))
			parent = parent.getParent() instanceof ViewGroup ? (ViewGroup) parent.getParent() : null;
		if (parent != null && !v.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else {
			touch(v, MotionEvent.ACTION_DOWN);
			touch(v, MotionEvent.ACTION_UP);
		}
		pump();
		return true;
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static View find(View v, String label) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText()))
			return v;
		if (v.getId() > 0 && v.getId() >>> 24 == 0x7f && label.equals(v.getResources().getResourceEntryName(v.getId())))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The visible texts under v, in order. */
	static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}
}

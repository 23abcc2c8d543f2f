/*
 * Checks MainMenu's Option, Help and Exit screens, the notification's way back, and invitations
 * that arrive while Help or Option is showing. setUp marks the terms as agreed before launching,
 * so MainMenu comes up with no terms or guideline dialog. tearDown hangs up first, so the
 * service's reader thread ends before the server closes. The helpers read an ImageButton's bitmap
 * by its id name, send Back, fake an invitation broadcast, count the invitation dialogs that are
 * showing, and read the countdown of the screen on top.
 */
package com.quaroto.matchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

/** Option, Help, Exit and the notification's way back, from MainMenu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	GameServer server;
	Phone phone;

	@Before
	public void setUp() throws Exception {
		server = Phone.serve();
		phone = new Phone("01011112222");
		phone.agree();
		launch();
	}

	@After
	public void tearDown() throws Exception {
		// hangUp closes the TCP connection and joins the service's reader thread for up to 3 s; it
		// does nothing if no service was started.
		phone.hangUp();
		server.close();
	}

	void launch() {
		phone.launch();
		assertTrue(phone.waitFor(() -> phone.top() instanceof MainMenu, 3000));
	}

	Bitmap image(String id) {
		Activity a = phone.top();
		// getIdentifier turns an id name such as "btnSound" into its resource id. The tests
		// compare the returned Bitmaps by identity, so a toggle's state is read from which shared
		// bitmap its button shows.
		return ((BitmapDrawable) ((ImageButton) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())))
				.getDrawable()).getBitmap();
	}

	void back() {
		// Only the key-down is sent, and it is enough to trigger the screen's back handling; pump
		// then retires any activity that finished.
		phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		phone.pump();
	}

	@Test
	public void optionTogglesChangeTheirImagesAndAreKeptAfterLeavingAndStartingAgain() {
		assertTrue(phone.tap("btn_Option"));
		assertTrue(phone.top() instanceof Option);
		// On a first start, sound and vibration show the "on" image and blind mode shows the "off"
		// image.
		Bitmap on = image("btnSound"), off = image("btnBlind");
		assertSame(on, image("btnVibe"));
		assertNotSame(on, off);
		// Each tap flips one toggle, so the three images swap; a fourth tap turns sound back on.
		phone.tap("btnSound");
		phone.tap("btnVibe");
		phone.tap("btnBlind");
		assertSame(off, image("btnSound"));
		assertSame(off, image("btnVibe"));
		assertSame(on, image("btnBlind"));
		phone.tap("btnSound");
		assertSame(on, image("btnSound"));
		// Turning sound back on plays Option's MediaPlayer, which Phone's ShadowMediaPlayer
		// provider gives a 200 ms clip.
		assertTrue(((Option) phone.top()).mp.isPlaying());
		assertTrue(phone.tap("bt_option_back"));
		assertTrue(phone.top() instanceof MainMenu);
		assertTrue(MyService.optBlind);
		phone.tap("btn_Exit");
		phone.tap("exit_yes");
		// Exit with yes empties the stack; the launch below starts a new MainMenu that reads the
		// saved settings.
		assertTrue(phone.stack.isEmpty());
		launch();
		assertTrue(phone.tap("btn_Option"));
		Bitmap on2 = image("btnSound");
		// After the restart, sound and blind show the same image and vibration shows the other,
		// matching the last taps.
		assertSame(on2, image("btnBlind"));
		assertNotSame(on2, image("btnVibe"));
		back();
		assertTrue(phone.top() instanceof MainMenu);
	}

	@Test
	public void helpReturnsToMainMenuByItsButtonAndByBack() {
		assertTrue(phone.tap("btn_Help"));
		assertTrue(phone.top() instanceof Help);
		assertTrue(phone.tap("bt_help"));
		assertTrue(phone.top() instanceof MainMenu);
		assertTrue(phone.tap("btn_Help"));
		assertTrue(phone.top() instanceof Help);
		back();
		assertTrue(phone.top() instanceof MainMenu);
	}

	@Test
	public void exitAsksNoStaysYesClosesTheApp() {
		assertTrue(phone.tap("btn_Exit"));
		assertNotNull(phone.dialog().findViewById(R.id.exit_yes));
		assertTrue(phone.tap("exit_no"));
		assertEquals(null, phone.dialog());
		assertTrue(phone.top() instanceof MainMenu);
		// Back on MainMenu opens the same exit dialog as the Exit button.
		back();
		assertNotNull(phone.dialog().findViewById(R.id.exit_yes));
		assertTrue(phone.tap("exit_yes"));
		assertTrue(phone.stack.isEmpty());
	}

	@Test
	public void notificationReopensMainMenu() {
		assertTrue(phone.tap("btn_Help"));
		// NotificationActivity is started directly; pump then starts whatever activity it asks
		// for.
		phone.start(new Intent(phone.app, NotificationActivity.class));
		phone.pump();
		assertTrue(phone.top() instanceof MainMenu);
		assertTrue(phone.top().getIntent().getBooleanExtra("noti", false));
	}

	/** An invitation from Mina, as MyService broadcasts it on her "+V/". */
	void invited() {
		// The inviter's number is set on the static field before the broadcast, because the screen
		// reads it when the broadcast is delivered.
		MyService.invite_number = "01022223333";
		phone.app.sendBroadcast(new Intent(MyService.Invite));
		phone.pump();
	}

	int invitations() {
		int n = 0;
		// getShownDialogs also keeps dismissed dialogs, so only dialogs still showing and holding
		// an invitee view are counted.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.invitee) != null)
				n++;
		return n;
	}

	int left() {
		// Only Help and Option are expected on top; any other activity would fail the cast.
		return phone.top() instanceof Help ? ((Help) phone.top()).time : ((Option) phone.top()).time;
	}

	/** The invitation's countdown takes a second a tick, not less. */
	void countsDownOnce() {
		int from = left();
		long start = System.currentTimeMillis();
		phone.run(3000);
		// Ticks are allowed up to the whole seconds elapsed plus one. For example, if 3.1 s pass,
		// 3100 / 1000 = 3, so at most 4 ticks are allowed; two timers running at once would exceed
		// this.
		assertTrue(from - left() <= (System.currentTimeMillis() - start) / 1000 + 1);
	}

	@Test
	public void aSecondInvitationOnHelpOrOptionReplacesTheFirstAndCountsDownOnce() {
		for (String screen : new String[] { "btn_Help", "btn_Option" }) {
			assertTrue(phone.tap(screen));
			invited();
			invited();
			// Two broadcasts must leave only one invitation showing.
			assertEquals(1, invitations());
			countsDownOnce();
			assertTrue(phone.tap("no"));
			assertTrue(phone.top() instanceof MainMenu);
		}
	}

	@Test
	public void leavingOptionAndComingBackDuringAnInvitationCountsDownOnce() {
		assertTrue(phone.tap("btn_Option"));
		invited();
		// Pausing and resuming the top activity in place stands in for leaving Option and coming
		// back while the invitation is still showing.
		phone.stack.get(phone.stack.size() - 1).pause().resume();
		phone.pump();
		assertEquals(1, invitations());
		countsDownOnce();
		assertTrue(phone.tap("no"));
	}
}

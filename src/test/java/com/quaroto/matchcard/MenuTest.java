package com.quaroto.matchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
		phone.hangUp();
		server.close();
	}

	void launch() {
		phone.launch();
		assertTrue(phone.waitFor(() -> phone.top() instanceof MainMenu, 3000));
	}

	Bitmap image(String id) {
		Activity a = phone.top();
		return ((BitmapDrawable) ((ImageButton) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())))
				.getDrawable()).getBitmap();
	}

	void back() {
		phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		phone.pump();
	}

	@Test
	public void optionTogglesChangeTheirImagesAndAreKeptAfterLeavingAndStartingAgain() {
		assertTrue(phone.tap("btn_Option"));
		assertTrue(phone.top() instanceof Option);
		Bitmap on = image("btnSound"), off = image("btnBlind");
		assertSame(on, image("btnVibe"));
		assertNotSame(on, off);
		phone.tap("btnSound");
		phone.tap("btnVibe");
		phone.tap("btnBlind");
		assertSame(off, image("btnSound"));
		assertSame(off, image("btnVibe"));
		assertSame(on, image("btnBlind"));
		phone.tap("btnSound");
		assertSame(on, image("btnSound"));
		assertTrue(((Option) phone.top()).mp.isPlaying());
		assertTrue(phone.tap("bt_option_back"));
		assertTrue(phone.top() instanceof MainMenu);
		assertTrue(MyService.optBlind);
		phone.tap("btn_Exit");
		phone.tap("exit_yes");
		assertTrue(phone.stack.isEmpty());
		launch();
		assertTrue(phone.tap("btn_Option"));
		Bitmap on2 = image("btnSound");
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
		back();
		assertNotNull(phone.dialog().findViewById(R.id.exit_yes));
		assertTrue(phone.tap("exit_yes"));
		assertTrue(phone.stack.isEmpty());
	}

	@Test
	public void notificationReopensMainMenu() {
		assertTrue(phone.tap("btn_Help"));
		phone.start(new Intent(phone.app, NotificationActivity.class));
		phone.pump();
		assertTrue(phone.top() instanceof MainMenu);
		assertTrue(phone.top().getIntent().getBooleanExtra("noti", false));
	}
}

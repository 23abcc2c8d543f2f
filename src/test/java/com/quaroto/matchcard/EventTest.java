/*
 * Checks the event dialog at launch when GameServer's static event fields are set before the
 * server starts. Under a Korean locale it shows on the start after Friend.launch, closes to
 * MainMenu, and is not shown again once its check box was ticked; it also shows right after the
 * terms are agreed. Under a US locale it never shows.
 */
package com.quaroto.matchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gameserver.GameServer;

/** The launch's event dialog: on a KR device, when the stand-in's event is ON. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class EventTest {
	static final String ME = "01011112222";
	GameServer server;
	Phone phone;

	@Before
	public void setUp() throws Exception {
		GameServer.eventOn = true;
		GameServer.eventTitle = "Spring";
		// The %c at the start of the second line is not in the shown content, as the expected text
		// shows.
		GameServer.eventLines = new String[] { "Play 3 games", "%cWin a prize" };
		server = Phone.serve();
		phone = new Phone(ME);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	Dialog event() {
		// Waits up to 3 s, then returns the dialog only if it holds the event title, else null, so
		// an absent event can be asserted.
		phone.waitFor(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.event_title) != null, 3000);
		return phone.dialog() != null && phone.dialog().findViewById(R.id.event_title) != null ? phone.dialog() : null;
	}

	String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void theNextStartShowsTheEventOnceADayUnlessTicked() throws Exception {
		assertEquals("KR", phone.app.getResources().getConfiguration().locale.getCountry());
		// Friend.launch has already started the app once, so this launch is the next start.
		Friend.launch(phone, ME);
		phone.launch();
		Dialog event = event();
		assertTrue(phone.top() instanceof Main);
		assertEquals("Spring", text(event, R.id.event_title));
		assertEquals("Play 3 games\nWin a prize\n", text(event, R.id.event_content));
		assertTrue(phone.tap("event_close"));
		assertTrue(phone.top() instanceof MainMenu);
		phone.launch();
		event = event();
		assertTrue(phone.tap("event_check"));
		assertTrue(((CheckBox) event.findViewById(R.id.event_check)).isChecked());
		assertTrue(phone.tap("event_close"));
		// With the box ticked, the third launch shows no event and goes straight to MainMenu.
		phone.launch();
		assertEquals(null, event());
		assertTrue(phone.top() instanceof MainMenu);
	}

	@Test
	public void agreeingToTheTermsShowsTheEvent() throws Exception {
		phone.launch();
		// Taps the button with this label on the first screen.
		assertTrue(phone.tap("\ub3d9\uc758"));
		assertEquals("Spring", text(event(), R.id.event_title));
		assertTrue(phone.top() instanceof MainMenu);
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void outsideKoreaThereIsNoEvent() throws Exception {
		Friend.launch(phone, ME);
		phone.launch();
		assertEquals(null, event());
		assertTrue(phone.top() instanceof MainMenu);
	}
}

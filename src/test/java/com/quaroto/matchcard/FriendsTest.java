/*
 * Tests ConnectList against a live GameServer, with Mina as a second registered socket and the
 * phone book holding Mina and Joe, Joe's number written with dashes. Each test first launches the
 * phone to MainMenu, then opens the list and checks its texts, refreshing, blind mode and its
 * background animation after leaving.
 */
package com.quaroto.matchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/** The friends list: Play, then the phone-book button, ConnectList. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	static final String ME = "01011112222", MINA = "01022223333", JOE = "01099998888";
	GameServer server;
	Phone phone;
	Friend mina;

	@Before
	public void setUp() throws Exception {
		server = Phone.serve();
		mina = new Friend(MINA);
		// Joe's entry is written with dashes while his socket registers without them;
		// refreshAsksAgain still expects Joe to show once that socket is online.
		phone = new Phone(ME, MINA + ":Mina", "010-9999-8888:Joe");
		Friend.launch(phone, ME);
	}

	@After
	public void tearDown() throws Exception {
		mina.socket.close();
		server.close();
	}

	List<String> texts() {
		List<String> t = new ArrayList<>();
		Phone.texts(phone.top().getWindow().getDecorView(), t);
		return t;
	}

	@Test
	public void theListShowsRandomPlayTheContactsOnlineAndTheScore() throws Exception {
		// Two wins and a loss are reported for ME; the +S reply 2:1 confirms the counts before the
		// list is opened.
		mina.out.println("+W/" + ME);
		mina.out.println("+W/" + ME);
		mina.out.println("+L/" + ME);
		mina.out.println("+S/" + ME); // the stand-in has counted them before the phone asks
		mina.expect("+S/2:1");
		Friend.friends(phone);
		// The screen's texts in order; Joe is absent because no socket with his number is
		// registered.
		assertEquals("[Score: , Win , x 2, Lose , x 1, Blind, Random Play, Mina, Refresh, Start]", texts().toString());
	}

	@Test
	public void refreshAsksAgain() throws Exception {
		Friend.friends(phone);
		// Joe shows only after his socket registers and refresh asks again, and no dialog is left
		// showing.
		assertTrue(!texts().contains("Joe"));
		Friend joe = new Friend(JOE);
		assertTrue(phone.tap("refresh"));
		assertTrue(phone.waitFor(() -> texts().contains("Joe"), 5000));
		assertEquals(null, phone.dialog());
		joe.socket.close();
	}

	@Test
	public void blindSwitchesTheModeOfTheInvitation() throws Exception {
		Friend.friends(phone);
		assertTrue(phone.tap("blind"));
		assertEquals(View.VISIBLE, phone.top().findViewById(R.id.mode).getVisibility());
		assertEquals("Blind Mode", ((TextView) phone.top().findViewById(R.id.mode)).getText().toString());
		assertTrue(MyService.optBlind);
		assertTrue(phone.app.getSharedPreferences("Option", 0).getBoolean("Blind", false));
		assertTrue(phone.tap("Mina"));
		assertTrue(phone.tap("friend_start"));
		// In blind mode the invitation Mina receives ends in :1, where InviteTest expects :0
		// without it.
		assertTrue(mina.expect("+V/").endsWith(":" + ME + ":1"));
	}

	@Test
	public void leavingTheListStopsItsBackgroundAnimation() throws Exception {
		ConnectList list = Friend.friends(phone);
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		phone.pump();
		assertTrue(list.isDestroyed());
		Thread.sleep(1200); // two turns of the animation
		// After destroy, no message 0 stays queued on animHandler, so the animation loop has
		// stopped.
		assertTrue(!list.animHandler.hasMessages(0));
	}
}

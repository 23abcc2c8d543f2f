package com.quaroto.matchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import java.lang.reflect.Field;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/** Random match: ConnectList, "Random Play", Start. */
@RunWith(RobolectricTestRunner.class)
public class RandomTest {
	static final String ME = "01011112222", JOE = "01099998888";
	GameServer server;
	Phone phone;
	Friend joe;

	@Before
	public void setUp() throws Exception {
		MyService._isRandom = false; // a new process
		server = Phone.serve();
		joe = new Friend(JOE);
		phone = new Phone(ME);
		Friend.launch(phone, ME);
		Friend.friends(phone);
		assertTrue(phone.tap("Random Play"));
		assertTrue(phone.tap("friend_start"));
		// The waiting dialog is recognised by its cancel button.
		assertTrue(phone.waitFor(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.btn_randomcancel) != null, 5000));
	}

	@After
	public void tearDown() throws Exception {
		joe.socket.close();
		server.close();
	}

	@Test
	public void aMatchOpensGameOnBoth() throws Exception {
		joe.out.println("+SV/0:1:" + JOE + ":0");
		String sj = joe.expect("+SJ/");
		// The pairing line carries a game rule number, then this phone's number, then Joe's.
		assertTrue(sj, sj.matches("\\+SJ/\\d+:" + ME + ":" + JOE));
		assertTrue(phone.waitFor(() -> phone.top() instanceof Game, 5000));
		assertEquals("Server", phone.top().getIntent().getStringExtra("Tcp"));
		// Splitting on "/" and ":" turns, for example, "+SJ/3:ME:JOE" into ["+SJ", "3", ME, JOE],
		// so element 1 is the rule, 3, which the service must have stored.
		assertEquals(Integer.parseInt(sj.split("[/:]")[1]), MyService.invite_game_rule);
		assertTrue(MyService._isRandom);
	}

	@Test
	public void cancelStopsTheWait() throws Exception {
		assertTrue(phone.tap("btn_randomcancel"));
		assertTrue(phone.waitFor(() -> phone.dialog() == null, 5000));
		assertTrue(phone.top() instanceof ConnectList);
		joe.out.println("+SV/0:1:" + JOE + ":0");
		// After the cancel, Joe's request gets back the bare "+SV" rather than a pairing with this
		// phone.
		assertEquals("+SV", joe.expect("+SV"));
	}

	@Test
	public void noMatchIn30sPlaysSinglePlayAsARandomGame() throws Exception {
		// The main looper's virtual clock is moved 31 s ahead, so the 30 s timer fires without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		phone.pump();
		Activity game = phone.top();
		assertTrue(game instanceof SinglePlay);
		assertTrue(MyService._isRandom);
		joe.out.println("+SV/0:1:" + JOE + ":0");
		assertEquals("+SV", joe.expect("+SV"));
		// a win, found from the faces of the opening count, is a random game's win
		Bitmap[] faces = new Bitmap[30];
		// The faces are read during the opening count, while every card still shows its picture.
		for (int i = 0; i < 30; i++)
			faces[i] = ((BitmapDrawable) card(game, i).getDrawable()).getBitmap();
		Field touchOk = SinglePlay.class.getDeclaredField("touchOk");
		touchOk.setAccessible(true);
		// Each visible card i is paired with the next card that has the same bitmap; cards matched
		// earlier are hidden and skipped. For example, if cards 0 and 7 match, imgButton1 and
		// imgButton8 are tapped and card 7 is then waited on.
		for (int i = 0; i < 30; i++) {
			if (card(game, i).getVisibility() != View.VISIBLE)
				continue;
			int j = i + 1;
			while (faces[j] != faces[i])
				j++;
			// touchOk is a private field read through reflection; taps are only made once the game
			// accepts touches.
			assertTrue(phone.waitFor(() -> (Boolean) get(touchOk, game), 10000));
			assertTrue(phone.tap("imgButton" + (i + 1)));
			assertTrue(phone.tap("imgButton" + (j + 1)));
			// k is a final copy of j so that the lambda can capture it.
			int k = j;
			assertTrue(phone.waitFor(() -> card(game, k).getVisibility() != View.VISIBLE, 3000));
		}
		assertTrue(phone.waitFor(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.bingo_btn) != null, 4000));
		assertEquals(1, phone.app.getSharedPreferences("ConsecutiveVictories", 0).getInt("Victory", 0));
		joe.out.println("+S/" + ME);
		// Joe asks the server about this phone, and the reply must be exactly "+S/1:0" after the
		// single-play win.
		assertEquals("+S/1:0", joe.expect("+S/"));
	}

	static ImageButton card(Activity game, int i) {
		// The 30 card ids are taken to follow on from R.id.imgButton1 in order.
		return (ImageButton) game.findViewById(R.id.imgButton1 + i);
	}

	static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}

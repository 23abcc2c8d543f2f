/*
 * Plays networked card games between this phone and a raw socket registered as OTHER, through a
 * GameServer on a free port. setUp points TCPClient at that port, drops any old connection and
 * starts MyService; pairedGame pairs both sides with +P and +J, and game opens Game with a fixed
 * seed and records each card's match by comparing face bitmaps. Turns are driven by clicking cards
 * for this phone and by sending +G lines for the other, with the main looper idled for animations
 * and timers. The tests cover a whole game, dealing by seed, turn passing, time-outs and leaving a
 * game.
 */
package com.quaroto.matchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

/** The network game: this phone against a test's own socket that speaks the protocol, over the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	static final String ME = "01011112222", OTHER = "01033334444";
	GameServer server;
	Phone phone;
	Socket other;
	BufferedReader in;
	PrintWriter out;
	/**
	 * partner[i] is the index of the other card whose face is the same Bitmap object as card i's;
	 * game fills it for all 30 cards.
	 */
	int[] partner = new int[30];

	@Before
	public void setUp() throws Exception {
		// Port 0 picks a free port, freed again for GameServer; TCPClient.port is static, so the
		// app's client connects there.
		try (ServerSocket s = new ServerSocket(0)) {
			TCPClient.port = s.getLocalPort();
		}
		server = new GameServer(TCPClient.port);
		server.start();
		// Closes a connection left from earlier so the service connects to this server.
		TCPClient.getInstance().close();
		phone = new Phone(ME, OTHER + ":Mina");
		PhoneBookData.init();
		phone.app.getSharedPreferences("Option", 0).edit().putBoolean("Sound", false).commit();
		Contact.getInstance(phone.app).setPhoneNumber("");
		phone.app.startService(new Intent(phone.app, MyService.class));
		phone.pump();
		other = new Socket("127.0.0.1", TCPClient.port);
		other.setSoTimeout(5000);
		in = new BufferedReader(new InputStreamReader(other.getInputStream(), "UTF-8"));
		out = new PrintWriter(other.getOutputStream(), true);
		out.println("+I/" + OTHER + ":A:1.0");
		// Mode flags start off; tests that need random or channel mode set them afterwards.
		MyService.optBlind = false;
		MyService._isRandom = false;
		MyService._isChannel = false;
	}

	@After
	public void tearDown() throws Exception {
		// The reader ends while a game is on (MyService.isGame), so it asks for no reconnection.
		TCPClient.getInstance().close();
		// Waits up to 5 s for the service's reader thread to end after the close.
		phone.service.get().thread.join(5000);
		for (int i = phone.stack.size() - 1; i >= 0; i--)
			phone.stack.get(i).pause().stop().destroy();
		phone.service.destroy();
		other.close();
		server.close();
	}

	/** A game paired over the stand-in: "Server" joined by the other phone, or "client" joining it. */
	Game serverGame(int seed) throws Exception {
		return pairedGame("Server", seed);
	}

	Game pairedGame(String tcp, int seed) throws Exception {
		// Sends +P for ME until the reply is exactly +P/ME; any other +P reply leads to another
		// try.
		do
			out.println("+P/" + ME);
		while (!expect("+P/").equals("+P/" + ME));
		// As "Server" the other socket sends +J naming ME first; as client this phone sends +J
		// naming OTHER first through TCPClient.
		if (tcp.equals("Server"))
			out.println("+J/" + ME + ":" + OTHER);
		else
			TCPClient.getInstance().println("+J/" + OTHER + ":" + ME);
		expect("+J/");
		// Both players are in MyService.User before the Game opens.
		waitUntil(() -> MyService.User.size() == 2);
		return game(tcp, seed);
	}

	Game game(String tcp, int seed) {
		MyService.invite_game_rule = seed;
		MyService.invite_number = OTHER;
		Game g = (Game) phone.start(new Intent(phone.app, Game.class).putExtra("Tcp", tcp));
		// Pairs are found by Bitmap identity (==), so matching cards share one Bitmap object; each
		// i keeps the last j that matches it.
		for (int i = 0; i < 30; i++)
			for (int j = 0; j < 30; j++)
				if (i != j && face(g, i) == face(g, j))
					partner[i] = j;
		return g;
	}

	static ImageButton card(Game g, int i) {
		// Relies on the card button ids running consecutively from imgButton1.
		return (ImageButton) g.findViewById(R.id.imgButton1 + i);
	}

	static Bitmap face(Game g, int i) {
		return ((BitmapDrawable) card(g, i).getDrawable()).getBitmap();
	}

	static String text(Object owner, int id) {
		View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((Game) owner).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time so posted
		// work runs; the final assert fails if the condition still is false.
		for (int t = 0; t < 500 && !condition.getAsBoolean(); t++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	String expect(String prefix) throws Exception {
		String line;
		while (!(line = in.readLine()).startsWith(prefix))
			;
		return line;
	}

	/** This phone's two flips, as the other phone sees them, then their judging. */
	void flip(Game g, int a, int b) throws Exception {
		card(g, a).performClick();
		card(g, b).performClick();
		// The server passes each click to the other socket as a +G line with the card index, in
		// the order of the clicks.
		assertEquals("+G/" + ME + ":" + ME + ":P:" + a, expect("+G/"));
		assertEquals("+G/" + ME + ":" + ME + ":P:" + b, expect("+G/"));
		// 500 ms of looper time lets the pair be judged.
		idle(500);
	}

	void otherFlips(int a, int b) throws Exception {
		out.println("+G/" + ME + ":" + OTHER + ":P:" + a);
		out.println("+G/" + ME + ":" + OTHER + ":P:" + b);
		// The other's second flip has arrived once Data_Heap[1] is no longer the string "null";
		// 800 ms then lets it be judged.
		waitUntil(() -> !"null".equals(MyService.Data_Heap[1]));
		idle(800);
	}

	/** The first card still on the board that is none of these. */
	static int next(Game g, int... not) {
		// Scans from 0, skipping the indices in not and hidden cards; e.g. next(g, 0, 5) with card
		// 1 hidden returns 2.
		outer: for (int i = 0;; i++) {
			for (int n : not)
				if (i == n)
					continue outer;
			if (card(g, i).getVisibility() == View.VISIBLE)
				return i;
		}
	}

	@Test
	public void wholeGameEndsInTheWinDialogAndEndsTheSession() throws Exception {
		MyService._isRandom = true;
		Game g = serverGame(42);
		assertEquals("Mina", text(g, R.id.user02));
		// 5 s of looper time before any flip; after it the faces are the cover, as
		// pairKeepsTheTurnAndMissPassesIt checks.
		idle(5000);
		int a = next(g);
		// This phone misses once, the other makes 7 pairs then misses, and this phone takes the
		// last 8: 15 pairs over 30 cards, 8 to 7.
		flip(g, a, next(g, a, partner[a]));
		for (int n = 0; n < 7; n++) {
			a = next(g);
			otherFlips(a, partner[a]);
		}
		a = next(g);
		otherFlips(a, next(g, a, partner[a]));
		for (int n = 0; n < 8; n++) {
			a = next(g);
			flip(g, a, partner[a]);
		}
		assertEquals("8 points", text(g, R.id.score01));
		assertEquals("7 points", text(g, R.id.score02));
		idle(2200);
		// 2.2 s later the win dialog shows, the server gets +E, and the +S reply counts one win
		// and no loss.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bingo_btn) != null);
		assertEquals("+E/" + ME, expect("+E/"));
		out.println("+S/" + ME);
		assertEquals("+S/1:0", expect("+S/"));
	}

	@Test
	public void sameSeedDealsTheSameBoardAndBlindCoversItAtOnce() throws Exception {
		// Two games dealt with seed 7 match card by card; seed 8 differs in at least one card.
		Game a = game("client", 7), b = game("client", 7), c = game("client", 8);
		boolean differs = false;
		for (int i = 0; i < 30; i++) {
			assertTrue(face(a, i).sameAs(face(b, i)));
			differs |= !face(a, i).sameAs(face(c, i));
		}
		assertTrue(differs);
		// With optBlind every card shows card 0's Bitmap object from the start.
		MyService.optBlind = true;
		Game blind = game("client", 7);
		for (int i = 1; i < 30; i++)
			assertTrue(face(blind, i) == face(blind, 0));
	}

	@Test
	public void pairKeepsTheTurnAndMissPassesIt() throws Exception {
		Game g = serverGame(5);
		idle(5000);
		Bitmap cover = face(g, 0);
		int a = next(g);
		// A pair scores 1 point, hides its cards and keeps the turn, so this phone flips again; a
		// miss turns card a back to the cover.
		flip(g, a, partner[a]);
		assertEquals("1 points", text(g, R.id.score01));
		assertEquals(View.INVISIBLE, card(g, partner[a]).getVisibility());
		a = next(g);
		flip(g, a, next(g, a, partner[a]));
		assertTrue(face(g, a) == cover);
		// Clicked during the other's turn, this must send no +G, or the later expect would read it
		// first.
		card(g, partner[a]).performClick();
		otherFlips(a, partner[a]);
		assertEquals("1 points", text(g, R.id.score02));
		a = next(g);
		// The other's miss passes the turn back, so this phone's next click is sent.
		otherFlips(a, next(g, a, partner[a]));
		a = next(g);
		card(g, a).performClick();
		assertEquals("+G/" + ME + ":" + ME + ":P:" + a, expect("+G/"));
	}

	@Test
	public void timedOutTurnPassesWithT() throws Exception {
		Game g = pairedGame("client", 9);
		idle(5000);
		Bitmap cover = face(g, 0);
		card(g, 1).performClick();
		out.println("+G/" + OTHER + ":" + OTHER + ":P:2");
		// T:-1 ends the other's turn with card 2 flipped, and card 2 turns back to the cover.
		out.println("+G/" + OTHER + ":" + OTHER + ":T:-1");
		waitUntil(() -> !"null".equals(MyService.Data_Heap[1]));
		idle(300);
		assertTrue(face(g, 2) == cover);
		card(g, 0).performClick();
		assertEquals("+G/" + OTHER + ":" + ME + ":P:0", expect("+G/"));
		// 10 s with no second flip times out this phone's turn: it sends T:-1 and covers card 0.
		idle(10000);
		assertEquals("+G/" + OTHER + ":" + ME + ":T:-1", expect("+G/"));
		assertTrue(face(g, 0) == cover);
		// Clicked during the other's turn; after the other's T:-1 is read into Data_Heap[0], card
		// 4 is sent as this phone's flip.
		card(g, 3).performClick();
		out.println("+G/" + OTHER + ":" + OTHER + ":T:-1");
		waitUntil(() -> !"null".equals(MyService.Data_Heap[0]));
		idle(200);
		card(g, 4).performClick();
		assertEquals("+G/" + OTHER + ":" + ME + ":P:4", expect("+G/"));
	}

	Dialog shown() throws Exception {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void quitDisconnectAndBack() throws Exception {
		serverGame(3);
		// +E from the other side shows the quit dialog with Mina's name; with _isChannel set its
		// button starts MainMenu with isCh true.
		out.println("+E/" + ME + ":" + OTHER);
		Dialog quit = shown();
		assertEquals("Mina", text(quit, R.id.UserName));
		MyService._isChannel = true;
		quit.findViewById(R.id.quit_btn).performClick();
		Intent next = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isCh", false));

		Game g = serverGame(4);
		// Back asks to exit; yes sends +E with ME only and finishes the Game.
		g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shown().findViewById(R.id.exit_yes).performClick();
		assertEquals("+E/" + ME, expect("+E/"));
		assertTrue(g.isFinishing());

		serverGame(6);
		// Closing the other socket shows the disconnect dialog.
		other.close();
		assertEquals("Mina is disconnect", text(shown(), R.id.disUserName));
	}
}

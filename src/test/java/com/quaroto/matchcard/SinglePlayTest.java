/*
 * Drives single play against the computer through the UI under Robolectric, against a GameServer
 * on this machine. play() records each card's face bitmap in faces, and a pair is two cards
 * holding the same Bitmap instance, so comparisons use == and assertSame. The helpers takePair,
 * miss and playUntil step the game and wait on the phone's clock, while field() and set() read and
 * poke the activity's private fields by name to learn the turn and steer the computer. Renaming
 * touchOk, Stage_Percent, Data_Heap, Empty_Card, Fliped_Card, the timer fields or the sound
 * players fails these tests with IllegalStateException.
 */
package com.quaroto.matchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import gameserver.GameServer;

/** Single play against the computer, from MainMenu's single button. */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayTest {
	GameServer server;
	Phone phone;
	Activity game;
	/**
	 * Index i holds card i's face (view imgButton1 + i), filled by play().
	 */
	Bitmap[] faces = new Bitmap[30];

	@Before
	public void setUp() throws Exception {
		server = Phone.serve();
		phone = new Phone("01011112222");
		phone.agree();
	}

	/** Launches, (blind: turns the option on,) taps the single button, learns the faces as they show (blind: as dealt). */
	void play(boolean blind) {
		launch();
		if (blind) {
			assertTrue(phone.tap("btn_Option"));
			assertTrue(phone.tap("btnBlind"));
			assertTrue(phone.tap("bt_option_back"));
		}
		assertTrue(phone.tap("btn_SinglePlay"));
		game = phone.top();
		// The normal option opens SinglePlay; the blind option must open some other activity.
		assertTrue(game instanceof SinglePlay != blind);
		for (int i = 0; i < 30; i++) {
			// Blind cards are covered from the start, so the faces come from tempBtnImg and must
			// differ from what shows; otherwise the view's own bitmap is the face.
			faces[i] = blind ? ((Bitmap[]) field("tempBtnImg"))[i] : shown(i);
			assertTrue(blind != (faces[i] == shown(i)));
		}
		// Up to 7 s until card 0 is covered again and touchOk lets the player tap.
		assertTrue(phone.waitFor(() -> shown(0) != faces[0] && myTurn(), 7000));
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

	Bitmap shown(int i) {
		return ((BitmapDrawable) card(i).getDrawable()).getBitmap();
	}

	ImageButton card(int i) {
		// Assumes the 30 ids from imgButton1 on are consecutive in R.
		return (ImageButton) game.findViewById(R.id.imgButton1 + i);
	}

	int pairOf(int i) {
		// Finds the other card sharing the same Bitmap instance; an AssertionError means the deal
		// broke the two-per-face rule.
		for (int j = 0; j < 30; j++)
			if (j != i && faces[j] == faces[i])
				return j;
		throw new AssertionError("no pair for " + i);
	}

	Object field(String name) {
		try {
			// getDeclaredField looks only in the runtime class, not its superclasses, so each
			// named field must be declared in that activity class itself.
			Field f = game.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(game);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	void set(String name, Object value) {
		try {
			Field f = game.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(game, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whose turn it is: the activity's own touchOk, which lets the player's taps count. */
	boolean myTurn() {
		// Unboxes the field, so touchOk must be a non-null Boolean.
		return (Boolean) field("touchOk");
	}

	int left() {
		int n = 0;
		for (int i = 0; i < 30; i++)
			if (card(i).getVisibility() == View.VISIBLE)
				n++;
		return n;
	}

	void back() {
		// Only the key-down is dispatched; that alone must open the exit dialog.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		phone.pump();
	}

	String score(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/** The player takes one pair still on the board and keeps the turn. */
	void takePair() {
		int i = 0;
		// Takes the first card still visible, so on a fresh board this is card 0.
		while (card(i).getVisibility() != View.VISIBLE)
			i++;
		int j = pairOf(i), n = left();
		assertTrue(phone.tap("imgButton" + (i + 1)));
		assertSame(faces[i], shown(i));
		assertTrue(phone.tap("imgButton" + (j + 1)));
		// Taking the last pair may end the game with the turn gone, hence the left() == 0 escape.
		assertTrue(phone.waitFor(() -> left() == n - 2 && (myTurn() || left() == 0), 3000));
	}

	/** The player turns two cards that don't pair: both are covered again, the turn passes and the computer plays. */
	void miss() {
		int i = 0, k = 1;
		while (card(i).getVisibility() != View.VISIBLE)
			i++;
		// k skips card i, taken cards and any card with i's face, so the two taps are sure to
		// miss.
		while (k == i || card(k).getVisibility() != View.VISIBLE || faces[k] == faces[i])
			k++;
		final int a = i, b = k, n = left();
		assertTrue(phone.tap("imgButton" + (a + 1)));
		assertTrue(phone.tap("imgButton" + (b + 1)));
		assertSame(faces[b], shown(b));
		assertTrue(phone.waitFor(() -> shown(a) != faces[a] && shown(b) != faces[b], 2000));
		assertTrue(!myTurn());
		// The computer has played once any visible card shows its face or a pair has gone.
		assertTrue(phone.waitFor(() -> {
			for (int c = 0; c < 30; c++)
				if (card(c).getVisibility() == View.VISIBLE && shown(c) == faces[c])
					return true;
			return left() < n;
		}, 5000));
	}

	/** The player takes pairs whenever it is its turn, leaving the last pair (or none) to the computer. */
	void playUntil(int last) {
		// For example, last = 2 leaves the final pair for the computer; each wait allows 30 s
		// because the computer may take several pairs in a row.
		while (left() > last) {
			assertTrue(phone.waitFor(() -> myTurn() || left() <= last, 30000));
			if (left() > last)
				takePair();
		}
	}

	@Test
	public void singleButtonDealsFacesUpThenCoversThem() {
		play(false);
		java.util.Set<Bitmap> distinct = new java.util.HashSet<>();
		for (int i = 0; i < 30; i++) {
			distinct.add(faces[i]);
			assertNotSame(faces[i], shown(i));
			// Every covered card shows one shared back bitmap, here compared with card 0's.
			assertSame(shown(0), shown(i));
		}
		// 30 cards with 15 distinct faces means each face is dealt exactly twice.
		assertEquals(15, distinct.size());
		assertEquals("Computer", score(R.id.user02));
	}

	@Test
	public void aPairFoundDisappearsScoresAndTheWinShowsTheWinDialog() {
		play(false);
		takePair();
		assertEquals("1 points", score(R.id.score01));
		assertEquals(28, left());
		while (left() > 0)
			takePair();
		assertTrue(phone.waitFor(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.bingo_btn) != null, 4000));
		assertEquals("15 points", score(R.id.score01));
		assertTrue(phone.tap("bingo_btn"));
		assertTrue(phone.top() instanceof MainMenu);
	}

	@Test
	public void aMissPassesTheTurnToTheComputerWhichPlaysAndTakesTheLastPair() {
		play(false);
		miss();
		playUntil(2);
		assertTrue(phone.waitFor(() -> phone.dialog() != null
				&& (phone.dialog().findViewById(R.id.lose_btn) != null || phone.dialog().findViewById(R.id.bingo_btn) != null), 30000));
		// whoever found more pairs wins
		boolean won = Integer.parseInt(score(R.id.score01).split(" ")[0]) > Integer.parseInt(score(R.id.score02).split(" ")[0]);
		assertTrue(phone.tap(won ? "bingo_btn" : "lose_btn"));
		assertTrue(phone.top() instanceof MainMenu);
	}

	/** The player takes 13 pairs and misses; the computer, sure to match, takes the last two: the player still wins. */
	void morePairsWin(boolean blind) {
		play(blind);
		for (int n = 0; n < 13; n++)
			takePair();
		// 13 pairs leave 4 cards; with every Stage_Percent at 100 the computer takes the two pairs
		// left, for 13 to 2.
		Arrays.fill((int[]) field("Stage_Percent"), 100);
		miss();
		assertTrue(phone.waitFor(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.bingo_btn) != null, 20000));
		assertEquals("13 points", score(R.id.score01));
		assertEquals("2 points", score(R.id.score02));
	}

	@Test
	public void thePlayerWithMorePairsWinsThoughTheComputerTakesTheLastPair() {
		morePairsWin(false);
	}

	@Test
	public void theBlindPlayerWithMorePairsWinsThoughTheComputerTakesTheLastPair() {
		morePairsWin(true);
	}

	@Test
	public void backAsksWithTheExitDialog() {
		play(false);
		back();
		assertNotNull(phone.dialog().findViewById(R.id.exit_yes));
		assertTrue(phone.tap("exit_no"));
		assertEquals(null, phone.dialog());
		assertSame(game, phone.top());
		back();
		assertTrue(phone.tap("exit_yes"));
		assertTrue(phone.top() instanceof MainMenu);
		// Two more seconds confirm nothing queued brings the game back.
		phone.run(2000);
		assertTrue(phone.top() instanceof MainMenu);
	}

	/** Leaves through the exit dialog: nothing of the game stays queued and its sound players are released. */
	void leave() {
		back();
		assertTrue(phone.tap("exit_yes"));
		phone.run(6000); // past the opening countdown too
		assertTrue(phone.top() instanceof MainMenu);
		// No queued count or open runnable may outlive the activity.
		assertTrue(!((Handler) field("timeHandler")).hasCallbacks((Runnable) field("timesForCount")));
		assertTrue(!((Handler) field("handler")).hasCallbacks((Runnable) field("timesForOpen")));
		// END in the shadow's state means release() was called on each player.
		for (String player : new String[] { "mp", "mp1", "mp2", "beep1", "beep2" })
			assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) field(player)).getState());
	}

	@Test
	public void leavingMidGameOrInTheCountdownKeepsNoTimerAndReleasesTheSounds() {
		play(false);
		leave();
		// The second game is left right after it opens, during the opening countdown rather than
		// mid-game.
		assertTrue(phone.tap("btn_SinglePlay"));
		game = phone.top();
		leave();
	}

	/** Two cards left, 7 and 9, in the opening countdown of a new game. */
	void twoCardsLeft() {
		launch();
		assertTrue(phone.tap("btn_SinglePlay"));
		// Only entries equal to 7 and 9 stay in Empty_Card.
		game = phone.top();
		((List<?>) field("Empty_Card")).retainAll(Arrays.asList(7, 9));
	}

	@Test
	public void theComputersMissRedrawsItsSecondCardFromTheBoard() {
		twoCardsLeft();
		Arrays.fill((int[]) field("Stage_Percent"), 0); // it always misses
		Arrays.fill((int[]) field("time_table"), 0);
		String[] queue = (String[]) field("Data_Heap");
		for (int n = 0; n < 20; n++) {
			((SinglePlay) game).flipCard();
			// The second queued entry must name card 7 or 9 and differ from the first; the message
			// shows both on failure.
			assertTrue(queue[0] + " " + queue[1], queue[1].matches(".*:[79]") && !queue[1].equals(queue[0]));
			// Reset to the string "null" so the next round's entries are not mixed with this
			// one's.
			Arrays.fill(queue, "null");
		}
	}

	@Test
	public void atTimeSevenTheComputersMissingSecondCardIsTheOtherCardOnTheBoard() {
		twoCardsLeft();
		String[] queue = (String[]) field("Data_Heap");
		for (int n = 0; n < 20; n++) {
			set("selected_index", 7); // its first card is queued
			set("Card_cnt", 1);
			set("touchOk", false); // the computer's turn
			set("time", 8);
			((Runnable) field("timesForCount")).run();
			// With card 7 already queued as the computer's first card, the entry queued next must
			// be card 9, the only other card left.
			assertTrue(queue[0], queue[0].endsWith(":9"));
			Arrays.fill(queue, "null");
		}
	}

	@Test
	public void blindOptionCoversTheFacesFromTheStartAndTheBlindBoardPlaysToItsEnd() {
		play(true);
		takePair();
		assertEquals("1 points", score(R.id.score01));
		miss();
		playUntil(0);
		assertTrue(phone.waitFor(() -> phone.dialog() != null
				&& (phone.dialog().findViewById(R.id.lose_btn) != null || phone.dialog().findViewById(R.id.bingo_btn) != null), 4000));
	}

	@Test
	public void theBlindComputerForgetsThePairThePlayerTakes() {
		play(true);
		takePair();
		// Fliped_Card holds card indices; takePair took card 0 and its pair, and neither may stay
		// remembered.
		List<?> memory = (List<?>) field("Fliped_Card");
		assertTrue(memory.toString(), !memory.contains(0) && !memory.contains(pairOf(0)));
	}

	@Test
	public void leavingTheBlindGameKeepsNoTimerAndReleasesTheSounds() {
		play(true);
		leave();
	}

	@Test
	public void amusementGameRunsItsBoardToItsEnd() {
		launch();
		game = phone.start(new Intent(phone.app, AmusementGame.class)); // nothing in the app starts it
		phone.pump();
		// the player never taps, so the computer takes every pair and wins
		assertTrue(phone.waitFor(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.lose_btn) != null, 40000));
		for (int i = 0; i < 30; i++)
			assertEquals(View.INVISIBLE, game.findViewById(R.id.imgBtn1_1 + i).getVisibility());
		assertTrue(phone.tap("lose_btn"));
		assertTrue(phone.top() instanceof MainMenu);
	}

	@Test
	public void leavingAmusementGameMidGameKeepsNoTimerAndReleasesTheSounds() {
		launch();
		game = phone.start(new Intent(phone.app, AmusementGame.class));
		// Seven seconds in, so leave() is called mid-game.
		phone.run(7000);
		leave();
	}
}

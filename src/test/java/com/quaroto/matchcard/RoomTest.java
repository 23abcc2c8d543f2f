/*
 * Tests a chat room using ChannelBase's helpers: the phone enters or makes room 1, and the other
 * player is a plain socket that writes protocol lines and reads what the server relays. The tests
 * cover chat in both directions and the refusal of empty or colon-containing text, starting a game
 * when both players are ready and returning to the room afterwards, leaving and deleting an empty
 * room, a chat that arrives together with the entrance notice, and Back pressed just as a game
 * starts.
 */
package com.quaroto.matchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Room: chat, ready and start, leaving; the other phone is the test's own socket. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest extends ChannelBase {

	void say(Room room, String text) {
		((EditText) room.findViewById(R.id.room_in_edit)).setText(text);
		// Send is found by its button text, and the tap pumps, so the outgoing line has been
		// written before the test reads it.
		assertTrue(phone.tap("Send"));
	}

	@Test
	public void chatGoesBothWaysAndEmptyOrColonIsRefused() throws Exception {
		Other other = new Other(OTHER);
		Room room = enter(other);
		say(room, "hello");
		// A chat goes out as "+A/chat:", then the room number, the sender's number and the text.
		assertEquals("+A/chat:1:" + ME + ":hello", other.expect("+A/chat"));
		assertTrue(phone.waitFor(() -> texts(room).contains("나 : hello"), 3000));
		other.out.println("+A/chat:1:" + OTHER + ":hi there");
		assertTrue(phone.waitFor(() -> texts(room).contains("Mina : hi there"), 3000));
		// The server also relays the other player's own chat back to it.
		assertEquals("+A/chat:1:" + OTHER + ":hi there", other.expect("+A/chat"));
		// Both inputs are refused with a toast: the colon is the field separator in the "+A/chat"
		// line, and the empty text has nothing to send.
		for (String refused : new String[] { "", "a:b" }) {
			ShadowToast.reset();
			say(room, refused);
			assertEquals("Do not insert empty text or special text \":\".", ShadowToast.getTextOfLatestToast());
		}
		say(room, "ok");
		// The next chat line the other player receives is "ok", so neither refused input reached
		// the server.
		assertEquals("+A/chat:1:" + ME + ":ok", other.expect("+A/chat"));
	}

	@Test
	public void allReadyStartsTheGameWithTheHostAsServerThenBackIntoTheRoom() throws Exception {
		Other other = new Other(OTHER);
		channel();
		Room room = make("Fun");
		other.out.println("+A/in:1:" + OTHER);
		assertTrue(phone.waitFor(() -> texts(room).contains("Me|Mina"), 3000));
		assertTrue(phone.tap("Ready"));
		assertEquals("+A/ready:1:" + ME + ":1", other.expect("+A/ready"));
		// Being ready is seen in the ready button's background switching to the btn_ready2
		// drawable.
		assertTrue(phone.waitFor(() -> room.findViewById(R.id.room_in_ready).getBackground() != null
				&& shadowOf(room.findViewById(R.id.room_in_ready).getBackground()).getCreatedFromResId() == R.drawable.btn_ready2, 3000));
		other.out.println("+A/ready:1:" + OTHER + ":1");
		assertTrue(other.expect("+A/start").startsWith("+A/start:1:Normal:"));
		assertTrue(phone.waitFor(() -> phone.top() instanceof Game, 3000));
		// The room's host opens the game as "Server".
		assertEquals("Server", phone.top().getIntent().getStringExtra("Tcp"));
		assertTrue(MyService._isChannel);
		other.out.println("+E/" + ME + ":" + OTHER);
		// The quit button only appears once the game ends, so the tap is retried until it
		// succeeds.
		assertTrue(phone.waitFor(() -> phone.tap("quit_btn"), 3000));
		assertTrue(phone.waitFor(() -> phone.top() instanceof Room, 5000));
		assertEquals("1", phone.top().getIntent().getStringExtra("RoomNumber"));
		assertEquals("Fun", phone.top().getIntent().getStringExtra("RoomName"));
		// Only the room is left on the stack, so the game was finished rather than left below it.
		assertEquals(1, phone.stack.size());
		assertTrue(phone.waitFor(() -> texts(phone.top()).startsWith("1|Fun|Ready|Me|Mina"), 3000));
	}

	@Test
	public void leavingShowsToTheOtherAndTheEmptyRoomIsDeleted() throws Exception {
		Other other = new Other(OTHER);
		Room room = enter(other);
		other.out.println("+A/rexit:1:" + OTHER);
		assertTrue(phone.waitFor(() -> texts(room).contains("|Me|System : Mina leaves the room."), 3000));
		room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(phone.waitFor(() -> phone.top() instanceof Channel, 3000));
		// The phone was the last player in the room, so leaving it sends the delete for room 1.
		assertEquals("+A/del:1", other.expect("+A/del"));
		assertTrue(rows(phone.top()).isEmpty());
	}

	@Test
	public void aChatArrivingWithTheEntranceNoticeIsShown() throws Exception {
		Other other = new Other(OTHER);
		Room room = enter(other);
		Thread.sleep(1200); // the entrance notice is due
		other.out.println("+A/chat:1:" + OTHER + ":hi there");
		// The test waits until the service holds both the entrance notice and the chat before the
		// looper runs, so the screen handles both at once.
		while (MyService.Room_Chat.size() < 2)
			Thread.sleep(5);
		assertTrue(phone.waitFor(() -> texts(room).contains("Mina : hi there"), 3000));
		assertTrue(texts(room).contains("System : You have admission the No.1 room."));
	}

	/** Whether the service has sent this broadcast yet; the screen gets it when the looper runs. */
	boolean sent(String action) {
		// The broadcast list is read while the service thread may still be adding to it; a
		// concurrent change is treated as not yet sent.
		try {
			return shadowOf(phone.app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
		} catch (java.util.ConcurrentModificationException e) {
			return false;
		}
	}

	@Test
	public void backAsTheGameStartsLeavesTheAppRunning() throws Exception {
		Other other = new Other(OTHER);
		Room room = enter(other);
		other.out.println("+A/ready:1:" + OTHER + ":1");
		other.expect("+A/ready");
		// The other player is ready first, so pressing the phone's ready button makes the server
		// send the start.
		InviteTest.press(room.findViewById(R.id.room_in_ready));
		other.expect("+A/start");
		while (!sent(MyService.RoomStart))
			Thread.sleep(5);
		room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // not yet ready here: leaving
		// The looper is run one task at a time, so the room sees the Back and then the RoomStart
		// broadcast, in that order.
		while (!room.isFinishing()) // the start comes: Game
			shadowOf(Looper.getMainLooper()).runOneTask();
		phone.stack.remove(phone.stack.size() - 1).pause().stop().destroy(); // the room goes as it finishes
		assertTrue(phone.waitFor(() -> phone.top() instanceof Game, 5000));
		// 11 s of real time passes, and afterwards the app must not have exited, the service must
		// still be running and Game must still be on top.
		phone.run(11000);
		assertTrue(!phone.exited && phone.service != null && phone.top() instanceof Game);
	}
}

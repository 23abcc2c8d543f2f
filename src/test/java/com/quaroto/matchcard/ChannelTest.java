/*
 * Drives Channel against a live GameServer with extra sockets playing the other phones. One test
 * fills and changes the rooms from those sockets and checks each row's text and enter-button
 * image, one makes a room and checks the host's view and a notification while paused, and one
 * enters a room as client.
 */
package com.quaroto.matchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Channel: the list of rooms kept current, making a room, entering one. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest extends ChannelBase {

	/**
	 * Reads the drawable resource the row's enter-button background was created from, through
	 * Robolectric's shadow.
	 */
	static int enterImage(Channel ch, int row) {
		View enter = ((ListView) ch.findViewById(R.id.channel_list)).getChildAt(row).findViewById(R.id.btn_list_enter);
		return shadowOf(enter.getBackground()).getCreatedFromResId();
	}

	@Test
	public void listShowsTheRoomsAndKeepsThemCurrent() throws Exception {
		Other host = new Other(OTHER), third = new Other(THIRD);
		host.out.println("+A/make:" + OTHER + ":Fun:Blind");
		host.expect("+A/create");
		third.out.println("+A/in:1:" + THIRD);
		third.expect("+A/user");
		host.out.println("+A/ready:1:" + OTHER + ":1");
		third.out.println("+A/ready:1:" + THIRD + ":1");
		// Both players ready and the game starts before this phone opens the channel, so the room
		// is listed full, 2/2.
		host.expect("+A/start");
		Channel ch = channel();
		assertTrue(MyService._isChannel);
		assertTrue(phone.waitFor(() -> rows(ch).equals(Arrays.asList("1 Fun 0W 0L 2/2 Blind")), 3000));
		assertEquals(R.drawable.room_enter3, enterImage(ch, 0));
		ListViewAdapter before = ListViewAdapter.la;
		assertTrue(phone.tap("Fun"));
		// Tapping the full room opens nothing: the list is rebuilt with a new adapter and Channel
		// stays on top.
		assertTrue(phone.waitFor(() -> ListViewAdapter.la != before && rows(ch).size() == 1, 3000));
		assertTrue(phone.top() == ch);
		// After the host's +W and a second room made by THIRD, the first row shows 1W and one
		// player, and the two rooms are listed by number.
		host.out.println("+W/" + OTHER);
		third.out.println("+A/make:" + THIRD + ":Two:Normal");
		assertTrue(phone.waitFor(() -> rows(ch).equals(Arrays.asList("1 Fun 1W 0L 1/2 Blind", "2 Two 0W 0L 1/2 Normal")), 3000));
		assertEquals(R.drawable.room_enter3, enterImage(ch, 0));
		assertEquals(R.drawable.room_enter, enterImage(ch, 1));
		// After the host's +E naming THIRD, the first room's enter image changes from room_enter3
		// to room_enter.
		host.out.println("+E/" + OTHER + ":" + THIRD);
		assertTrue(phone.waitFor(() -> enterImage(ch, 0) == R.drawable.room_enter, 3000));
		third.out.println("+A/rexit:2:" + THIRD);
		assertTrue(phone.waitFor(() -> rows(ch).equals(Arrays.asList("1 Fun 1W 0L 1/2 Blind")), 3000));
		// Back returns to MainMenu and clears MyService._isChannel.
		ch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		phone.pump();
		assertTrue(phone.top() instanceof MainMenu);
		assertTrue(!MyService._isChannel);
	}

	@Test
	public void makeRoomEntersItAsHostAndANewcomerNotifiesTheHostAway() throws Exception {
		Other other = new Other(OTHER);
		channel();
		assertTrue(phone.tap("Make Room"));
		// An empty name is refused with a toast before a valid room is made.
		edit(phone.dialog().getWindow().getDecorView()).setText("");
		assertTrue(phone.tap("Normal"));
		assertEquals("Do not insert empty text or special text \":\".", ShadowToast.getTextOfLatestToast());
		Room room = make("Fun");
		// The other socket in the channel is sent the new room as an +A/add line.
		assertEquals("+A/add:1:Fun:0W 0L:1:Normal", other.expect("+A/add"));
		assertEquals("1|Fun|Ready|Me|Send", texts(room));
		// With the top activity paused, the arriving player brings a notification with id 5991;
		// after resume, the room lists Mina with a system message.
		phone.stack.get(phone.stack.size() - 1).pause();
		other.out.println("+A/in:1:" + OTHER);
		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(phone.waitFor(() -> shadowOf(nm).getNotification(5991) != null, 3000));
		phone.stack.get(phone.stack.size() - 1).resume();
		assertTrue(phone.waitFor(() -> texts(room).contains("Me|Mina|System : Mina has admission the room."), 3000));
	}

	@Test
	public void enterRoomFromItsRowAsClient() throws Exception {
		Other other = new Other(OTHER);
		Room room = enter(other);
		assertEquals("+A/user:1:" + OTHER + ":" + ME, other.expect("+A/user"));
		assertEquals("1|Fun|Ready|Mina|Me|Send", texts(room));
	}
}

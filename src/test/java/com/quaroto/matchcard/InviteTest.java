/*
 * Tests invitations both ways against a live GameServer, with Mina as a raw socket and in the
 * phone book. Sending from ConnectList, the phone sends +V to Mina, opens Game as Server when she
 * answers +J, shows the reject dialog on +N or after the count-down, and says she is playing when
 * she is in a game. Receiving, a +V from Mina shows a dialog with a 20 s count-down, or a
 * notification while paused, whose yes opens Game as client and whose no or expiry sends +N back.
 * Later tests cover leaving and returning, and an invitation arriving just as Refresh is tapped.
 */
package com.quaroto.matchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/** Inviting a friend from ConnectList, and receiving an invitation. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
	static final String ME = "01011112222", MINA = "01022223333";
	GameServer server;
	Phone phone;
	Friend mina;

	@Before
	public void setUp() throws Exception {
		// a new process: no invitation left from an earlier test
		MyService.invite_chk = false;
		MyService.isNil_chk = true;
		MyService.isNil = "nil";
		server = Phone.serve();
		mina = new Friend(MINA);
		phone = new Phone(ME, MINA + ":Mina");
		Friend.launch(phone, ME);
	}

	@After
	public void tearDown() throws Exception {
		mina.socket.close();
		server.close();
	}

	String text(int id) {
		return ((TextView) phone.dialog().findViewById(id)).getText().toString();
	}

	void invite() throws Exception {
		Friend.friends(phone);
		assertTrue(phone.tap("Mina"));
		assertTrue(phone.tap("friend_start"));
	}

	@Test
	public void anAcceptedInvitationOpensGameAsServer() throws Exception {
		invite();
		String v = mina.expect("+V/");
		// Two digits, then ME, then 0 with blind mode off.
		assertTrue(v, v.matches("\\+V/\\d\\d:" + ME + ":0"));
		// Mina's +J naming ME, then herself, accepts, and the inviter opens Game as Server.
		mina.out.println("+J/" + ME + ":" + MINA);
		assertTrue(phone.waitFor(() -> phone.top() instanceof Game, 5000));
		assertEquals("Server", phone.top().getIntent().getStringExtra("Tcp"));
	}

	/** Mina declines the invitation that reached her, and the reject dialog shows. */
	void declined() throws Exception {
		mina.expect("+V/");
		mina.out.println("+N/" + ME + ":" + MINA);
		assertTrue(phone.waitFor(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.reject_tv) != null, 5000));
	}

	@Test
	public void aDeclinedOrUnansweredInvitationShowsTheRejectDialog() throws Exception {
		invite();
		declined();
		assertEquals("Rejected or did not response.", text(R.id.reject_tv));
		assertTrue(phone.tap("reject_btn"));
		assertEquals(null, phone.dialog());
		assertTrue(phone.tap("Mina"));
		assertTrue(phone.tap("friend_start"));
		mina.expect("+V/");
		// 21 s of looper time, past the count-down, shows the same reject dialog, and Mina then
		// receives an +N naming ME twice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals("Rejected or did not response.", text(R.id.reject_tv));
		assertEquals("+N/" + ME + ":" + ME, mina.expect("+N/"));
	}

	@Test
	public void aFriendInAGameIsPlayingGame() throws Exception {
		Friend joe = new Friend("01099998888");
		// Joe and Mina both send +SV; once Mina has read +SJ, inviting her brings the playing
		// dialog instead of an invitation.
		joe.out.println("+SV/0:1:01099998888:0");
		mina.out.println("+SV/0:1:" + MINA + ":0");
		mina.expect("+SJ/");
		invite();
		assertTrue(phone.waitFor(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.PlayUserName) != null, 5000));
		assertEquals("Mina is playing game.", text(R.id.PlayUserName));
		joe.socket.close();
	}

	@Test
	public void aReceivedInvitationYesJoinsGameAsClient() throws Exception {
		// 37 ends up in MyService.invite_game_rule; then ME, MINA and a final flag.
		mina.out.println("+V/37:1:" + ME + ":" + MINA + ":0");
		assertTrue(phone.waitFor(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.invitee) != null, 5000));
		assertEquals("Mina", text(R.id.invitee));
		// The count-down starts at 20 s.
		assertEquals("Time Left : 20 sec", text(R.id.invite_counter));
		assertTrue(phone.tap("yes"));
		assertTrue(phone.waitFor(() -> phone.top() instanceof Game, 5000));
		assertEquals("client", phone.top().getIntent().getStringExtra("Tcp"));
		assertEquals(37, MyService.invite_game_rule);
	}

	@Test
	public void onTheFriendsListTooAnInvitationIsAsked() throws Exception {
		Friend.friends(phone);
		mina.out.println("+V/37:1:" + ME + ":" + MINA + ":0");
		assertTrue(phone.waitFor(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.invitee) != null, 5000));
		assertEquals("Mina", text(R.id.invitee));
		assertTrue(phone.tap("yes"));
		// Yes sends +J to Mina, and Game is already on top by the time she reads it.
		assertEquals("+J/" + ME, mina.expect("+J/"));
		assertTrue(phone.top() instanceof Game);
		assertEquals("client", phone.top().getIntent().getStringExtra("Tcp"));
	}

	@Test
	public void aReceivedInvitationNoOrTheCountDownDeclines() throws Exception {
		mina.out.println("+V/37:1:" + ME + ":" + MINA + ":0");
		assertTrue(phone.waitFor(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.invitee) != null, 5000));
		assertTrue(phone.tap("no"));
		assertEquals("+N/" + MINA + ":" + ME, mina.expect("+N/"));
		assertEquals(null, phone.dialog());
		mina.out.println("+V/37:1:" + ME + ":" + MINA + ":0");
		assertTrue(phone.waitFor(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.invitee) != null, 5000));
		// No tap for up to 25 s, past the 20 s count-down: the dialog closes and +N is sent as for
		// no.
		assertTrue(phone.waitFor(() -> phone.dialog() == null, 25000));
		assertEquals("+N/" + MINA + ":" + ME, mina.expect("+N/"));
		assertTrue(phone.top() instanceof MainMenu);
	}

	@Test
	public void awayTheInvitationIsANotificationThatJoinsTheGame() throws Exception {
		// With the top activity paused the invitation becomes a notification with id 5990 and no
		// dialog; sending its content intent opens Game as client.
		phone.stack.get(phone.stack.size() - 1).pause();
		mina.out.println("+V/37:1:" + ME + ":" + MINA + ":1");
		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(phone.waitFor(() -> shadowOf(nm).getNotification(5990) != null, 5000));
		Notification n = shadowOf(nm).getNotification(5990);
		assertEquals("Mina invtes you.", shadowOf(n).getContentText().toString());
		assertEquals(null, phone.dialog());
		n.contentIntent.send();
		assertTrue(phone.waitFor(() -> phone.top() instanceof Game, 5000));
		assertEquals("client", phone.top().getIntent().getStringExtra("Tcp"));
	}

	/** Touches a view of the screen as a finger does, leaving what it causes for the next pump. */
	static void press(View v) {
		// Down and up share one time stamp and the position (1, 1), so the view takes them as a
		// tap.
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(now, now, action, 1, 1, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	void leaveAndReturn() {
		// Pause then resume of the top activity, as when leaving the app and coming back.
		phone.stack.get(phone.stack.size() - 1).pause();
		phone.stack.get(phone.stack.size() - 1).resume();
	}

	@Test
	public void afterLeavingTheRejectDialogTheNextRejectionShowsItAgain() throws Exception {
		invite();
		declined();
		// Leaving after the first reject dialog must not stop the second one from showing.
		leaveAndReturn();
		assertTrue(phone.tap("Mina"));
		assertTrue(phone.tap("friend_start"));
		declined();
		assertEquals("Rejected or did not response.", text(R.id.reject_tv));
	}

	@Test
	public void aFriendInAGameAnsweredAfterLeavingTheWaitIsPlayingGame() throws Exception {
		Friend joe = new Friend("01099998888");
		joe.out.println("+SV/0:1:01099998888:0");
		mina.out.println("+SV/0:1:" + MINA + ":0");
		mina.expect("+SJ/");
		Friend.friends(phone);
		assertTrue(phone.tap("Mina"));
		press(phone.top().findViewById(R.id.friend_start));
		leaveAndReturn(); // before the answer comes
		assertTrue(phone.waitFor(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.PlayUserName) != null, 5000));
		assertEquals("Mina is playing game.", text(R.id.PlayUserName));
		joe.socket.close();
	}

	/** Mina's invitation is read by the service just as Refresh is tapped on the friends list. */
	void inviteAsRefreshIsTapped() throws Exception {
		Friend.friends(phone);
		mina.out.println("+V/37:1:" + ME + ":" + MINA + ":0");
		// Polls every 5 ms until the service has read Mina's +V and set invite_number, so the tap
		// lands after the invitation arrived.
		while (!MINA.equals(MyService.invite_number))
			Thread.sleep(5);
		assertTrue(phone.tap("refresh"));
		// Within 5 s no dialog is left showing.
		assertTrue(phone.waitFor(() -> phone.dialog() == null, 5000));
	}

	@Test
	public void anInvitationArrivingAsRefreshIsTappedLeavesTheListUsable() throws Exception {
		inviteAsRefreshIsTapped();
		assertTrue(phone.top() instanceof ConnectList);
	}

	@Test
	public void aPendingInvitationOnReturnAfterRefreshLeavesTheListUsable() throws Exception {
		inviteAsRefreshIsTapped();
		// With the invitation still pending, leaving, returning and pumping the queue must keep
		// ConnectList on top.
		leaveAndReturn();
		phone.pump();
		assertTrue(phone.top() instanceof ConnectList);
	}
}

/*
 * Base for the channel tests: each test starts a GameServer through Phone.serve, then launches
 * this phone with sound off, after phone.agree(), until MainMenu shows and MyService holds ME as
 * its number; tearDown dismantles the activities, the service, the sockets and the server. Other
 * opens extra raw sockets that register and join the channel by hand. The helpers drive the UI
 * from MainMenu into Channel and into a Room, and read the list rows and screen texts back as
 * strings for assertions.
 */
package com.quaroto.matchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;

import gameserver.GameServer;

/** This phone, launched to MainMenu, and other phones that are the test's own sockets. */
abstract class ChannelBase {
	/**
	 * Three distinct numbers; OTHER is also in this phone's contacts as Mina, so the rows and
	 * texts show that name for it.
	 */
	static final String ME = "01011112222", OTHER = "01033334444", THIRD = "01055556666";
	GameServer server;
	Phone phone;
	/**
	 * Every Other socket is recorded here so tearDown can close it even when a test fails midway.
	 */
	final List<Socket> sockets = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = Phone.serve();
		phone = new Phone(ME, OTHER + ":Mina");
		phone.agree();
		phone.app.getSharedPreferences("Option", 0).edit().putBoolean("Sound", false).commit();
		phone.launch();
		assertTrue(phone.waitFor(() -> phone.top() instanceof MainMenu && ME.equals(MyService.myPhoneNumber), 5000));
	}

	@After
	public void tearDown() throws Exception {
		try {
			// Activities are destroyed from the top of the stack down, then the service; a
			// Phone.Exit thrown while shutting down is swallowed, so the sockets and the server
			// still get closed.
			for (int i = phone.stack.size() - 1; i >= 0; i--)
				phone.stack.get(i).pause().stop().destroy();
			if (phone.service != null)
				phone.service.destroy();
		} catch (Phone.Exit e) {
		}
		for (Socket s : sockets)
			s.close();
		server.close();
	}

	/** Another phone: registered and in the channel. */
	class Other {
		final BufferedReader in;
		final PrintWriter out;

		Other(String num) throws Exception {
			Socket s = new Socket("127.0.0.1", TCPClient.port);
			sockets.add(s);
			s.setSoTimeout(5000);
			in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			out = new PrintWriter(s.getOutputStream(), true);
			out.println("+I/" + num + ":A:1.0");
			out.println("+A/ent:" + num);
			expect("+A/per");
		}

		String expect(String prefix) throws Exception {
			String line;
			// Skips lines until one has the prefix; with the 5000 ms timeout a missing line fails
			// with SocketTimeoutException, and a closed socket makes readLine return null, which
			// fails here.
			while (!(line = in.readLine()).startsWith(prefix))
				;
			return line;
		}
	}

	/** Play, then the channel button: Channel once the four answers to "+A/ent" have come. */
	Channel channel() {
		assertTrue(phone.tap("btn_Play"));
		assertTrue(phone.tap("btn_channel"));
		assertTrue(phone.waitFor(() -> phone.top() instanceof Channel, 5000));
		return (Channel) phone.top();
	}

	/** Makes a room from the channel; its maker enters it as host. */
	Room make(String name) {
		assertTrue(phone.tap("Make Room"));
		// The name goes into the first EditText of the dialog's view tree.
		edit(phone.dialog().getWindow().getDecorView()).setText(name);
		assertTrue(phone.tap("Normal"));
		assertTrue(phone.waitFor(() -> phone.top() instanceof Room, 5000));
		assertEquals("Server", phone.top().getIntent().getStringExtra("RoomType"));
		return (Room) phone.top();
	}

	/** The other phone makes a room; this phone enters it from its row in the channel. */
	Room enter(Other other) throws Exception {
		Channel ch = channel();
		other.out.println("+A/make:" + OTHER + ":Fun:Normal");
		// Waits for the other phone's room to be the only row before tapping its name.
		assertTrue(phone.waitFor(() -> rows(ch).size() == 1, 3000));
		assertTrue(phone.tap("Fun"));
		assertTrue(phone.waitFor(() -> phone.top() instanceof Room, 3000));
		assertEquals("Client", phone.top().getIntent().getStringExtra("RoomType"));
		return (Room) phone.top();
	}

	static EditText edit(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		// Depth-first: the loop condition also stops at once for a plain View, which then returns
		// null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = edit(((ViewGroup) v).getChildAt(i));
			if (e != null)
				return e;
		}
		return null;
	}

	/** The rows of the channel's list, each as its texts. */
	static List<String> rows(Activity ch) {
		ListView list = ch.findViewById(R.id.channel_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> t = new ArrayList<>();
			Phone.texts(list.getChildAt(i), t);
			// One row's texts joined with spaces, e.g. "1 Fun 0W 0L 2/2 Blind".
			rows.add(String.join(" ", t));
		}
		return rows;
	}

	static String texts(Activity a) {
		List<String> t = new ArrayList<>();
		Phone.texts(a.getWindow().getDecorView(), t);
		return String.join("|", t);
	}
}

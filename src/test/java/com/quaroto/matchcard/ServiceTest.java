/*
 * Exercises the game-server session that MyService keeps, under Robolectric, against a GameServer
 * on this machine. A second client, Friend, asks the server which numbers are connected, which is
 * how registered() checks the session from outside. The tests cover first registration, the
 * restart after a dropped connection, a rejected version, no server at all, the form of the
 * number, an unreadable line and a connectivity broadcast. Static fields (GameServer.minVersion,
 * MyService.Service_chk, TCPClient.port) outlive each test, so tests set what they need and
 * tearDown clears the first two.
 */
package com.quaroto.matchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import gameserver.GameServer;

/** The server session that MyService keeps. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * The phone's own number: the number Phone is built with and the one registered() expects
	 * back.
	 */
	static final String ME = "01011112222";
	GameServer server;
	Phone phone = new Phone(ME);

	@After
	public void tearDown() throws Exception {
		// Static and read on every +I/ line, so a leftover value would make later tests' servers
		// reject the phone.
		GameServer.minVersion = null;
		MyService.Service_chk = false; // the app ended: a new process starts without it
		if (server != null)
			server.close();
	}

	/** Whether the stand-in has this phone connected under its number. */
	boolean registered() throws Exception {
		Friend joe = new Friend("01099998888");
		// GameServer answers +P/ with only those listed numbers that are connected, or "+P/-1"
		// when none, so an exact "+P/" + ME means this phone's connection is registered.
		joe.out.println("+P/" + ME);
		String line = joe.expect("+P/");
		joe.socket.close();
		return line.equals("+P/" + ME);
	}

	@Test
	public void theStartRegistersAndADroppedConnectionComesBack() throws Exception {
		server = Phone.serve();
		Friend.launch(phone, ME);
		assertTrue(registered());
		// Closing the server drops the phone's socket; the app must end within 5 s and broadcast
		// ConnectionError.
		server.close();
		assertTrue(phone.waitFor(() -> phone.exited, 5000));
		assertTrue(shadowOf(phone.app).getBroadcastIntents().stream()
				.anyMatch(i -> MyService.ConnectionError.equals(i.getAction())));
		// the device starts the sticky service again, in a new process
		server = new GameServer(TCPClient.port);
		server.start();
		// A fresh Phone plays the new process, and startService is what the device does for a
		// sticky service; pump runs the queued work.
		phone = new Phone(ME);
		phone.app.startService(new Intent(phone.app, MyService.class));
		phone.pump();
		assertTrue(registered());
	}

	@Test
	public void aVersionTooOldShowsTheUpdateDialog() throws Exception {
		// compareVersions puts any version the app sends below 2.0 under this, so the server
		// answers "+I/VersionFalse".
		GameServer.minVersion = "2.0";
		server = Phone.serve();
		Friend.launch(phone, ME);
		assertTrue(phone.waitFor(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.Version_yes) != null, 5000));
		assertTrue(phone.top() instanceof MainMenu);
		assertTrue(phone.tap("Version_no"));
		assertTrue(phone.exited);
	}

	@Test
	public void noServerEndsTheAppAndTheNextStartSaysSo() throws Exception {
		// Port 0 gets a free port, and closing it at once leaves nothing listening there, so the
		// app's connect fails.
		try (ServerSocket free = new ServerSocket(0)) {
			TCPClient.port = free.getLocalPort();
		}
		phone.app.getSharedPreferences("MatchCard_Agree", 0).edit().putBoolean("MatchCard_Agree", true).commit();
		phone.launch();
		assertTrue(phone.waitFor(() -> phone.exited, 5000));
		// Main.socket_chk is static and survives into the next Phone, which is how the second
		// start knows to show the error.
		assertTrue(Main.socket_chk);
		assertTrue(shadowOf(phone.app).getBroadcastIntents().stream()
				.anyMatch(i -> MyService.ConnectionError.equals(i.getAction())));
		phone = new Phone(ME);
		phone.start(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));
		AlertDialog error = (AlertDialog) phone.dialog();
		assertEquals("Can't connect to server", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
		assertTrue(phone.tap("OK"));
		assertTrue(phone.exited);
	}

	@Test
	public void aThaiNumberInInternationalFormRegistersInItsHomeForm() throws Exception {
		server = Phone.serve();
		phone = new Phone("+66812345678");
		// The expected registered form is 0812345678: the "+66" prefix of the phone's number
		// replaced by "0".
		Friend.launch(phone, "0812345678");
	}

	@Test
	public void aLineItCannotReadLeavesTheReaderReading() throws Exception {
		try (ServerSocket stand = new ServerSocket(0)) { // the test plays the server
			TCPClient.port = stand.getLocalPort();
			Friend.launch(phone, ME);
			Socket s = stand.accept();
			// Cleared so the later contains check sees only what the reader parsed from this
			// socket.
			MyService.connect_number.clear();
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			// An empty line comes first; the "+P/" line after it can reach connect_number only if
			// the reader went on reading.
			out.println("");
			out.println("+P/01022223333");
			assertTrue(phone.waitFor(() -> MyService.connect_number.contains("01022223333"), 5000));
			phone.hangUp();
			s.close();
		}
	}

	@Test
	public void aNetworkChangeOnAPhoneWithoutMobileRadioKeepsTheSession() throws Exception {
		server = Phone.serve();
		Friend.launch(phone, ME);
		ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio, and wifi down
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// After the broadcast and pump, the session must still be registered with mobile info null
		// and wifi disconnected.
		phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		phone.pump();
		assertTrue(registered());
	}
}

package com.quaroto.matchcard;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/** The second phone: the test's own socket, speaking the protocol to the stand-in. */
class Friend {
	final Socket socket;
	final BufferedReader in;
	final PrintWriter out;

	Friend(String number) throws IOException {
		socket = new Socket("127.0.0.1", TCPClient.port);
		socket.setSoTimeout(5000);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		out = new PrintWriter(socket.getOutputStream(), true);
		out.println("+I/" + number + ":A:1.0");
		expect("+EVU/");
	}

	/** Reads lines until one starts with prefix, and returns it. */
	String expect(String prefix) throws IOException {
		String line;
		while (!(line = in.readLine()).startsWith(prefix))
			;
		return line;
	}

	/** Launches the app with the terms agreed and the guideline seen, up to MainMenu, registered. */
	static void launch(Phone phone, String me) {
		phone.agree();
		phone.launch();
		assertTrue(phone.waitFor(() -> phone.top() instanceof MainMenu && me.equals(MyService.myPhoneNumber), 5000));
	}

	/** Play, then the phone-book button: ConnectList. */
	static ConnectList friends(Phone phone) {
		assertTrue(phone.tap("btn_Play"));
		assertTrue(phone.tap("btn_connectlist"));
		assertTrue(phone.waitFor(() -> phone.top() instanceof ConnectList, 5000));
		return (ConnectList) phone.top();
	}
}

package com.quaroto.matchcard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * The app's one connection to the game server, one text line per message. Host and port are the
 * settings matchcard.host and matchcard.port (system properties), this machine by default.
 */
public class TCPClient {
	private static TCPClient uniqInstance = null;
	
	static String host = System.getProperty("matchcard.host", "127.0.0.1");
	static int port = Integer.getInteger("matchcard.port", 9100);
	
	private Socket socket;
	private PrintWriter out;
	private BufferedReader in;
	
	public static synchronized TCPClient getInstance() {
		if(uniqInstance == null) {
			uniqInstance = new TCPClient();
		}
		return uniqInstance;
	}
	
	/**
	 * Connects when not yet connected. A failed connection sets Main.socket_chk, so Main shows
	 * "Can't connect to server".
	 */
	public synchronized boolean isSocketCreated() {
		if(socket == null) {
			try {
				Socket s = new Socket();
				s.connect(new InetSocketAddress(host, port), 3000);
				out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
				in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				socket = s;
				Main.socket_chk = false;
			} catch (IOException e) {
				Main.socket_chk = true;
			}
		}
		return socket != null;
	}
	
	public void println(String line) throws IOException {
		if(!isSocketCreated())
			throw new SocketException("Can't connect to server");
		out.println(line);
	}
	
	/**
	 * The next line from the server. A connection that cannot be made or that the server closed is
	 * a SocketException, which MyService's reader takes as a dropped connection.
	 */
	public String readLine() throws IOException {
		BufferedReader reader;
		synchronized (this) {
			if(!isSocketCreated())
				throw new SocketException("Can't connect to server");
			reader = in;
		}
		String line = reader.readLine();
		if(line == null)
			throw new SocketException("Connection closed");
		return line;
	}
	
	public synchronized void close() throws IOException {
		if(socket != null) {
			Socket s = socket;
			socket = null;
			s.close();
		}
	}
	
	public void reconnect() throws IOException {
		close();
		if(!isSocketCreated())
			throw new SocketException("Can't connect to server");
	}
}

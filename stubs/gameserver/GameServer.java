/*
 * Stand-in for the game's server, which no registry serves: a small TCP line server on this
 * machine that routes what the phones send. Every answer is computed from the phones' own lines
 * (who registered, who asked, who is paired, which rooms exist); there are no canned answers.
 * Plain Java, no Android classes. One UTF-8 text line per message, each ending "\n".
 *
 *   java -cp target/classes gameserver.GameServer [port]        (port 9100 by default)
 *   in-process: new GameServer(port).start() ... close()
 * Options (static fields, or the system properties in brackets when run from the command line):
 *   minVersion [gameserver.minVersion]  "+I/VersionFalse" below it; none by default
 *   eventOn [gameserver.eventOn], eventTitle, eventLines ("|"-separated), eventUri: the event
 *   sent on registering, "+EV/ON|OFF:title:line:line..." then "+EVU/uri"; OFF by default
 *
 * Phone -> server, answered as MyService's reader parses them:
 *   +I/num:A:version  registers; "+I/VersionFalse" if too old, else "+EV/..." and "+EVU/..."
 *   +P/n1:n2:...      "+P/" with those connected ("+P/-1" when none)
 *   +W/num, +L/num    count; +S/num -> "+S/win:lose"
 *   +V/RR:count:invitee...:inviter:mode  each free invitee gets "+V/RR:inviter:mode"; one in a
 *                     game or not connected -> the inviter gets "+V/nil:invitee"
 *   +J/inviter:joiner both get "+u/inviter:inviter:joiner" and "+J/joiner"; the two are paired
 *   +N/a:b            "+N/a:b" to the other party; "+N/me:me" withdraws me's invitations
 *   +SV/rule:1:me:mode  "+SV" while waiting; a second request of the same mode pairs them: both
 *                     get "+u/..." and "+SJ/seed:first:second" (seed 1..99); +SN/me -> "+SN"
 *   +G/...            to the partner as it is; +E/... -> the partner gets "+E/me", pair ends
 *   bye, or a drop    the partner gets "+E/dis:me"; out of queue and room
 *   lto, +SJ/me       accepted silently
 * Rooms ("the channel" = phones that sent +A/ent):
 *   +A/ent:me         +A/condi:, +A/mode:, +A/num:, +A/name:, +A/score:, +A/per: (each "-1"
 *                     when there are no rooms; condi 0 waiting / 1 playing; mode Normal|Blind)
 *   +A/make:me:name:mode  (designed here; mode Normal|Blind) a new room with me as host: me
 *                     gets "+A/create:room:name", the rest of the channel
 *                     "+A/add:room:name:score:1:mode" (score = the host's "xW yL")
 *   +A/in:room:me     (designed here) me enters (or, already a member, re-enters after a game):
 *                     members get "+A/state:room:num_0|1..." and "+A/user:room:host:guest",
 *                     the channel "+A/rper:room:count" and "+A/rcondi:room:0|1"; a full,
 *                     playing or missing room answers me with the six lists instead
 *   +A/ready:room:me:0|1  "+A/ready:room:me:state" to members; all (2) ready -> members get
 *                     "+u/host:host:guest" and "+A/start:room:Normal|Blind:seed", paired host first
 *   +A/chat:room:me:text  to members as it is; +A/state:room:... relayed to members
 *   +A/rexit:room:me  me gets "+A/rexit", the rest "+A/user:..." ("+A/del:room" to the channel
 *                     when it is empty; a new host's score as "+A/rscore:room:score")
 */
package gameserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class GameServer {
	public static String minVersion = System.getProperty("gameserver.minVersion");
	public static boolean eventOn = Boolean.getBoolean("gameserver.eventOn");
	public static String eventTitle = System.getProperty("gameserver.eventTitle", "");
	public static String[] eventLines = System.getProperty("gameserver.eventLines", "").isEmpty()
			? new String[0] : System.getProperty("gameserver.eventLines").split("\\|");
	public static String eventUri = System.getProperty("gameserver.eventUri", "");

	private final int port;
	private ServerSocket server;
	private Thread acceptor;
	private final Random random = new Random();
	// all state below is guarded by this
	private final List<Conn> conns = new ArrayList<>();
	private final Map<String, Conn> phones = new HashMap<>();
	private final Map<String, int[]> scores = new HashMap<>();
	private final Map<String, String> partner = new HashMap<>();
	private final Map<String, List<String>> invites = new HashMap<>();
	private final Map<String, String> waiting = new LinkedHashMap<>(); // random match: num -> mode
	private final Set<String> channel = new LinkedHashSet<>();
	private final TreeMap<Integer, RoomData> rooms = new TreeMap<>();
	private int nextRoom = 1;

	static class RoomData {
		String name, mode, score;
		boolean playing;
		final List<String> users = new ArrayList<>(); // host first
		final Map<String, String> ready = new HashMap<>();
	}

	class Conn extends Thread {
		final Socket socket;
		PrintWriter out;
		String num;

		Conn(Socket socket) {
			this.socket = socket;
			setDaemon(true);
		}

		void send(String line) {
			log("> " + num + " " + line);
			out.print(line + "\n");
			out.flush();
		}

		public void run() {
			try {
				out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					log("< " + num + " " + line);
					synchronized (GameServer.this) {
						try {
							handle(this, line);
						} catch (RuntimeException e) {
							log("bad line from " + num + ": " + line + " (" + e + ")");
						}
					}
				}
			} catch (Exception e) {
				log("connection " + num + ": " + e);
			}
			synchronized (GameServer.this) {
				drop(this);
				conns.remove(this);
			}
			try { socket.close(); } catch (IOException e) { }
		}
	}

	public GameServer(int port) {
		this.port = port;
	}

	/** Binds 127.0.0.1:port and accepts on a daemon thread; returns once listening. */
	public void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		acceptor = new Thread(() -> {
			try {
				while (true) {
					Conn c = new Conn(server.accept());
					synchronized (this) {
						conns.add(c);
					}
					c.start();
				}
			} catch (IOException e) {
				log("stopped accepting: " + e.getMessage());
			}
		}, "gameserver-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		log("listening on 127.0.0.1:" + port);
	}

	public void close() throws IOException {
		server.close();
		synchronized (this) {
			for (Conn c : conns)
				try { c.socket.close(); } catch (IOException e) { }
		}
	}

	public static void main(String[] args) throws Exception {
		GameServer gs = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
		gs.start();
		gs.acceptor.join();
	}

	static void log(String s) {
		System.err.println("[gameserver] " + s);
	}

	private void send(String num, String line) {
		Conn c = phones.get(num);
		if (c != null)
			c.send(line);
	}

	private void handle(Conn c, String line) {
		String[] f = line.length() > 3 ? line.substring(line.indexOf('/') + 1).split(":") : new String[0];
		if (line.startsWith("+I/")) {
			if (c.num != null && phones.get(c.num) == c)
				phones.remove(c.num);
			c.num = f[0];
			phones.put(c.num, c);
			if (minVersion != null && compareVersions(f.length > 2 ? f[2] : "", minVersion) < 0) {
				c.send("+I/VersionFalse");
				return;
			}
			StringBuilder ev = new StringBuilder("+EV/" + (eventOn ? "ON" : "OFF") + ":" + eventTitle);
			for (String l : eventLines)
				ev.append(":").append(l);
			c.send(ev.toString());
			c.send("+EVU/" + eventUri);
		} else if (line.startsWith("+P/")) {
			List<String> on = new ArrayList<>();
			for (String n : f)
				if (phones.containsKey(n) && !on.contains(n))
					on.add(n);
			c.send("+P/" + (on.isEmpty() ? "-1" : String.join(":", on)));
		} else if (line.startsWith("+W/") || line.startsWith("+L/")) {
			scores.computeIfAbsent(f[0], k -> new int[2])[line.charAt(1) == 'W' ? 0 : 1]++;
			for (Map.Entry<Integer, RoomData> e : rooms.entrySet())
				if (e.getValue().users.get(0).equals(f[0])) {
					e.getValue().score = scoreText(f[0]);
					toChannel("+A/rscore:" + e.getKey() + ":" + e.getValue().score, null);
				}
		} else if (line.startsWith("+S/")) {
			int[] s = scores.getOrDefault(f[0], new int[2]);
			c.send("+S/" + s[0] + ":" + s[1]);
		} else if (line.startsWith("+V/")) {
			String inviter = f[f.length - 2], mode = f[f.length - 1];
			for (String invitee : Arrays.asList(f).subList(2, f.length - 2)) {
				if (phones.containsKey(invitee) && !partner.containsKey(invitee)) {
					invites.computeIfAbsent(inviter, k -> new ArrayList<>()).add(invitee);
					send(invitee, "+V/" + f[0] + ":" + inviter + ":" + mode);
				} else {
					send(inviter, "+V/nil:" + invitee);
				}
			}
		} else if (line.startsWith("+J/")) {
			invites.remove(f[0]);
			pair(f[0], f[1]);
			send(f[0], "+J/" + f[1]);
			send(f[1], "+J/" + f[1]);
		} else if (line.startsWith("+N/")) {
			if (f[0].equals(f[1])) {
				List<String> l = invites.remove(f[0]);
				if (l != null)
					for (String invitee : l)
						send(invitee, line);
			} else {
				if (invites.containsKey(f[0]))
					invites.get(f[0]).remove(f[1]);
				send(f[0].equals(c.num) ? f[1] : f[0], line);
			}
		} else if (line.startsWith("+G/")) {
			if (partner.containsKey(c.num))
				send(partner.get(c.num), line);
		} else if (line.startsWith("+E/")) {
			String p = partner.get(c.num);
			if (p != null) {
				send(p, "+E/" + c.num);
				unpair(c.num, p);
			}
		} else if (line.startsWith("+SV/")) {
			String me = f[2], mode = f.length > 3 ? f[3] : "0";
			String first = null;
			for (Map.Entry<String, String> e : waiting.entrySet())
				if (!e.getKey().equals(me) && e.getValue().equals(mode)) {
					first = e.getKey();
					break;
				}
			if (first == null) {
				waiting.put(me, mode);
				c.send("+SV");
			} else {
				waiting.remove(first);
				pair(first, me);
				String sj = "+SJ/" + (1 + random.nextInt(99)) + ":" + first + ":" + me;
				send(first, sj);
				send(me, sj);
			}
		} else if (line.startsWith("+SN/")) {
			waiting.remove(f[0]);
			c.send("+SN");
		} else if (line.equals("bye")) {
			drop(c);
		} else if (line.startsWith("+A/")) {
			room(c, f, line);
		} else if (!line.equals("lto") && !line.startsWith("+SJ/")) {
			log("unknown line from " + c.num + ": " + line);
		}
	}

	private void room(Conn c, String[] f, String line) {
		String tag = line.substring(3, line.indexOf(':') < 0 ? line.length() : line.indexOf(':'));
		if (tag.equals("ent")) {
			channel.add(f[1]);
			lists(c);
		} else if (tag.equals("make")) {
			leaveRoom(f[1]);
			RoomData r = new RoomData();
			int n = nextRoom++;
			r.name = f[2];
			r.mode = f.length > 3 && f[3].equals("Blind") ? "Blind" : "Normal";
			r.score = scoreText(f[1]);
			r.users.add(f[1]);
			r.ready.put(f[1], "0");
			rooms.put(n, r);
			c.send("+A/create:" + n + ":" + r.name);
			toChannel("+A/add:" + n + ":" + r.name + ":" + r.score + ":1:" + r.mode, f[1]);
		} else if (tag.equals("in")) {
			RoomData r = rooms.get(toInt(f[1]));
			String me = f[2];
			if (r == null || !r.users.contains(me) && (r.users.size() >= 2 || r.playing)) {
				lists(c);
				return;
			}
			if (!r.users.contains(me)) {
				leaveRoom(me);
				r.users.add(me);
				r.ready.put(me, "0");
			}
			StringBuilder state = new StringBuilder("+A/state:" + f[1]);
			for (String u : r.users)
				state.append(":").append(u).append("_").append(r.ready.get(u));
			toRoom(r, state.toString());
			toRoom(r, "+A/user:" + f[1] + ":" + String.join(":", r.users));
			announce(toInt(f[1]), r);
		} else if (tag.equals("ready")) {
			RoomData r = rooms.get(toInt(f[1]));
			if (r == null || !r.users.contains(f[2]))
				return;
			r.ready.put(f[2], f[3]);
			toRoom(r, "+A/ready:" + f[1] + ":" + f[2] + ":" + f[3]);
			if (r.users.size() == 2 && !r.ready.containsValue("0")) {
				r.playing = true;
				r.ready.replaceAll((k, v) -> "0");
				pair(r.users.get(0), r.users.get(1));
				toRoom(r, "+A/start:" + f[1] + ":" + r.mode + ":" + (1 + random.nextInt(99)));
				announce(toInt(f[1]), r);
			}
		} else if (tag.equals("chat") || tag.equals("state")) {
			RoomData r = rooms.get(toInt(f[1]));
			if (r != null)
				toRoom(r, line);
		} else if (tag.equals("rexit")) {
			leaveRoom(f[2]);
			c.send("+A/rexit");
		} else {
			log("unknown room line from " + c.num + ": " + line);
		}
	}

	/** The answer to +A/ent: condition and mode first, so they are in place when the four come. */
	private void lists(Conn c) {
		String[] tags = {"condi", "mode", "num", "name", "score", "per"};
		for (String tag : tags) {
			StringBuilder sb = new StringBuilder("+A/" + tag);
			for (Map.Entry<Integer, RoomData> e : rooms.entrySet()) {
				RoomData r = e.getValue();
				sb.append(":").append(tag.equals("condi") ? (r.playing ? "1" : "0") : tag.equals("mode") ? r.mode
						: tag.equals("num") ? "" + e.getKey() : tag.equals("name") ? r.name
						: tag.equals("score") ? r.score : "" + r.users.size());
			}
			c.send(rooms.isEmpty() ? sb + ":-1" : sb.toString());
		}
	}

	private void announce(int n, RoomData r) {
		toChannel("+A/rper:" + n + ":" + r.users.size(), null);
		toChannel("+A/rcondi:" + n + ":" + (r.playing ? "1" : "0"), null);
	}

	private void leaveRoom(String num) {
		for (Map.Entry<Integer, RoomData> e : rooms.entrySet()) {
			RoomData r = e.getValue();
			int i = r.users.indexOf(num);
			if (i < 0)
				continue;
			r.users.remove(num);
			r.ready.remove(num);
			if (r.users.isEmpty()) {
				rooms.remove(e.getKey());
				toChannel("+A/del:" + e.getKey(), null);
				return;
			}
			if (i == 0) {
				r.score = scoreText(r.users.get(0));
				toChannel("+A/rscore:" + e.getKey() + ":" + r.score, null);
			}
			toRoom(r, "+A/user:" + e.getKey() + ":" + String.join(":", r.users));
			announce(e.getKey(), r);
			return;
		}
	}

	private void toRoom(RoomData r, String line) {
		for (String u : r.users)
			send(u, line);
	}

	private void toChannel(String line, String except) {
		for (String n : channel)
			if (!n.equals(except))
				send(n, line);
	}

	/** Pairs two phones for a game, host first; both get the user list as MyService reads it. */
	private void pair(String host, String guest) {
		partner.put(host, guest);
		partner.put(guest, host);
		send(host, "+u/" + host + ":" + host + ":" + guest);
		send(guest, "+u/" + host + ":" + host + ":" + guest);
	}

	private void unpair(String a, String b) {
		partner.remove(a);
		partner.remove(b);
		for (Map.Entry<Integer, RoomData> e : rooms.entrySet())
			if (e.getValue().playing && (e.getValue().users.contains(a) || e.getValue().users.contains(b))) {
				e.getValue().playing = false;
				announce(e.getKey(), e.getValue());
			}
	}

	/** A phone that said bye or dropped: its partner hears "+E/dis:num"; it leaves queue and room. */
	private void drop(Conn c) {
		String num = c.num;
		if (num == null || phones.get(num) != c)
			return;
		String p = partner.get(num);
		if (p != null) {
			send(p, "+E/dis:" + num);
			unpair(num, p);
		}
		List<String> l = invites.remove(num);
		if (l != null)
			for (String invitee : l)
				send(invitee, "+N/" + num + ":" + num);
		waiting.remove(num);
		leaveRoom(num);
		channel.remove(num);
		phones.remove(num);
		log("dropped " + num);
		c.num = null;
	}

	private String scoreText(String num) {
		int[] s = scores.getOrDefault(num, new int[2]);
		return s[0] + "W " + s[1] + "L";
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D.*", ""));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? toInt(x[i]) : 0) - (i < y.length ? toInt(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}
}

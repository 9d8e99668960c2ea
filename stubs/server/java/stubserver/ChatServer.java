// Stand-in for the chat server the app reaches at HttpInterface.chatDomainName:chatPort through
// com.brivalio.socket.client (plain JDK sockets). Frame layout, both ways (as ChannelMessage):
// 4-byte big-endian payload length, 1 type byte (1 text, 2 binary), the payload. A text payload
// is a JSON message (MessageBase.toJsonStr); a binary payload is a 4-byte head length, the JSON
// head and the file bytes (picture preview, voice, video frame, map picture; the full picture or
// video travels by HTTP upload, its URL in the head's content).
// The server takes the connect message, answers pings, acknowledges every message with a
// receipt (messageType RESPONSE, rpMid, rpMessageType), relays chat messages and revokes to the
// addressed user of the other side (customers connect with userType 1, pharmacists with any
// other) and keeps them until that user is connected and has returned its own receipt.
package stubserver;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatServer {

	// frame types (DataType)
	static final int FRAME_TEXT = 1;
	static final int FRAME_BINARY = 2;
	// message types (MessageType values)
	static final int TEXT = 1;
	static final int REVOKE = 7;
	static final int RESPONSE = 8;
	static final int PING = 9;
	static final int CONNECT = 10;
	// UserType.NORMAL: a customer; every other user type is a pharmacist (staff)
	public static final int USER_TYPE_NORMAL = 1;
	public static final int USER_TYPE_PHARMACIST = 2;
	// the server's own user id, as the client addresses its receipts
	static final String SERVER_ID = "0";
	static final int MAX_FRAME = 64 * 1024 * 1024;

	private ServerSocket serverSocket;
	private final List<Conn> conns = new ArrayList<Conn>();
	// "user:<id>" or "staff:<id>" -> the connection of that user
	private final Map<String, Conn> online = new HashMap<String, Conn>();
	// same keys -> frames kept until delivered
	private final Map<String, Deque<Frame>> kept = new HashMap<String, Deque<Frame>>();

	public ChatServer() {
	}

	/**
	 * Listens on the loopback address; port 0 picks a free port (see getPort).
	 */
	public synchronized void start(int port) throws IOException {
		if (serverSocket != null) {
			return;
		}
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		serverSocket = ss;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop(ss);
			}
		}, "chat-accept");
		t.setDaemon(true);
		t.start();
	}

	public synchronized int getPort() {
		return serverSocket == null ? -1 : serverSocket.getLocalPort();
	}

	/**
	 * Closes the listener and every connection; kept messages stay for a later start.
	 */
	public void stop() {
		List<Conn> all;
		synchronized (this) {
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					// closing anyway
				}
				serverSocket = null;
			}
			all = new ArrayList<Conn>(conns);
		}
		for (Conn c : all) {
			c.close();
		}
	}

	/**
	 * Sends a text from a pharmacist to a customer (kept until the customer connects), as the
	 * welcome message of a new chat. Returns the message id.
	 */
	public String sendText(String fromStaffId, String fromName, String toUserId, String text) {
		JSONObject jo = newMessage(TEXT, fromStaffId, fromName, toUserId, null);
		put(jo, "content", text);
		String mid = jo.optString("mid");
		deliver("user:" + toUserId, new Frame(FRAME_TEXT, utf8(jo.toString()), mid));
		return mid;
	}

	/**
	 * Whether a user of that side (USER_TYPE_*) has a connection now.
	 */
	public synchronized boolean isOnline(String userId, int userType) {
		return online.containsKey(sideKey(userType) + userId);
	}

	// ---- connections ----

	private void acceptLoop(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				final Conn c = new Conn(s);
				synchronized (this) {
					conns.add(c);
				}
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						readLoop(c);
					}
				}, "chat-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void readLoop(Conn c) {
		try {
			while (true) {
				Frame f = readFrame(c.in);
				handle(c, f);
			}
		} catch (IOException e) {
			// peer gone
		} finally {
			c.close();
			dropConnection(c);
		}
	}

	private void handle(Conn c, Frame f) {
		JSONObject m = f.json();
		if (m == null) {
			return;
		}
		f.mid = m.optString("mid", null);
		if (f.mid == null) {
			f.mid = "s" + UUID.randomUUID().toString().replace("-", "");
		}
		int type = m.optInt("messageType");
		if (type == CONNECT) {
			register(c, m);
			return;
		}
		if (type == PING) {
			c.send(response(m, null, PING));
			return;
		}
		if (c.key == null) {
			// sent before its connect message: handled once the connection says who it is
			synchronized (c) {
				c.early.add(f);
			}
			return;
		}
		if (type == RESPONSE) {
			// a receiver's receipt for a message it got from here
			String rpMid = m.optString("rpMid", null);
			if (rpMid != null) {
				synchronized (this) {
					c.pending.remove(rpMid);
				}
			}
			return;
		}
		String toUserId = m.optString("toUserId", null);
		if (toUserId != null && !toUserId.isEmpty()) {
			deliver(otherSide(c.userType) + toUserId, f);
		}
		c.send(response(m, c.userName, type));
	}

	private void register(Conn c, JSONObject m) {
		String userId = m.optString("userId", m.optString("fromUserId", null));
		if (userId == null) {
			return;
		}
		int userType = m.optInt("userType", USER_TYPE_NORMAL);
		String key = sideKey(userType) + userId;
		Conn old;
		synchronized (this) {
			c.userType = userType;
			c.userName = m.optString("userName", null);
			c.key = key;
			old = online.put(key, c);
			if (old != null && old != c) {
				// the same user again: what the old connection had not confirmed goes first
				requeue(old);
				old.key = null;
			}
		}
		if (old != null && old != c) {
			old.close();
		}
		List<Frame> early;
		synchronized (c) {
			early = new ArrayList<Frame>(c.early);
			c.early.clear();
		}
		for (Frame f : early) {
			handle(c, f);
		}
		flush(key);
	}

	private void dropConnection(Conn c) {
		synchronized (this) {
			conns.remove(c);
			if (c.key != null && online.get(c.key) == c) {
				online.remove(c.key);
				requeue(c);
			}
		}
	}

	/**
	 * Puts the frames a connection got but did not confirm back in front of its user's queue.
	 */
	private void requeue(Conn c) {
		if (c.pending.isEmpty() || c.key == null) {
			return;
		}
		Deque<Frame> q = queue(c.key);
		List<Frame> back = new ArrayList<Frame>(c.pending.values());
		for (int i = back.size() - 1; i >= 0; i--) {
			q.addFirst(back.get(i));
		}
		c.pending.clear();
	}

	private void deliver(String key, Frame f) {
		synchronized (this) {
			queue(key).addLast(f);
		}
		flush(key);
	}

	/**
	 * Sends what is kept for key if its user is connected, one sender at a time per connection
	 * so that the order holds.
	 */
	private void flush(String key) {
		Conn c;
		synchronized (this) {
			c = online.get(key);
		}
		if (c == null) {
			return;
		}
		synchronized (c.flushLock) {
			while (true) {
				Frame f;
				synchronized (this) {
					Deque<Frame> q = kept.get(key);
					if (online.get(key) != c || q == null || q.isEmpty()) {
						return;
					}
					f = q.pollFirst();
					c.pending.put(f.mid, f);
				}
				if (!c.send(f)) {
					// the connection is gone; dropConnection puts the frame back
					c.close();
					dropConnection(c);
					return;
				}
			}
		}
	}

	private Deque<Frame> queue(String key) {
		Deque<Frame> q = kept.get(key);
		if (q == null) {
			q = new ArrayDeque<Frame>();
			kept.put(key, q);
		}
		return q;
	}

	private static String sideKey(int userType) {
		return userType == USER_TYPE_NORMAL ? "user:" : "staff:";
	}

	private static String otherSide(int userType) {
		return userType == USER_TYPE_NORMAL ? "staff:" : "user:";
	}

	// ---- messages ----

	private static JSONObject newMessage(int type, String fromUserId, String fromUserName, String toUserId,
			String toUserName) {
		JSONObject jo = new JSONObject();
		put(jo, "mid", "s" + UUID.randomUUID().toString().replace("-", ""));
		put(jo, "messageType", type);
		put(jo, "chatObjType", 1);
		put(jo, "fromUserId", fromUserId);
		put(jo, "fromUserName", fromUserName);
		put(jo, "toUserId", toUserId);
		put(jo, "toUserName", toUserName);
		put(jo, "displayDate", System.currentTimeMillis());
		return jo;
	}

	/**
	 * Receipt for message m of type rpType, addressed to its sender.
	 */
	private static Frame response(JSONObject m, String senderName, int rpType) {
		JSONObject jo = newMessage(RESPONSE, SERVER_ID, "system", m.optString("fromUserId", null),
				senderName != null ? senderName : m.optString("fromUserName", null));
		put(jo, "rpMid", m.optString("mid", null));
		put(jo, "rpMessageType", rpType);
		return new Frame(FRAME_TEXT, utf8(jo.toString()), null);
	}

	/**
	 * JSONObject.put without the checked exception (names are never null here).
	 */
	static JSONObject put(JSONObject jo, String name, Object value) {
		try {
			return jo.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	// ---- frames ----

	static final class Frame {
		final int type;
		final byte[] payload;
		String mid;

		Frame(int type, byte[] payload, String mid) {
			this.type = type;
			this.payload = payload;
			this.mid = mid;
		}

		/**
		 * The message (text) or the head (binary); null if it is no JSON.
		 */
		JSONObject json() {
			try {
				if (type == FRAME_TEXT) {
					return new JSONObject(new String(payload, StandardCharsets.UTF_8));
				}
				if (payload.length < 4) {
					return null;
				}
				int headLength = ((payload[0] & 0xff) << 24) | ((payload[1] & 0xff) << 16)
						| ((payload[2] & 0xff) << 8) | (payload[3] & 0xff);
				if (headLength <= 0 || headLength > payload.length - 4) {
					return null;
				}
				return new JSONObject(new String(payload, 4, headLength, StandardCharsets.UTF_8));
			} catch (JSONException e) {
				return null;
			}
		}

		/**
		 * File part of a binary frame.
		 */
		byte[] file() {
			int headLength = ((payload[0] & 0xff) << 24) | ((payload[1] & 0xff) << 16)
					| ((payload[2] & 0xff) << 8) | (payload[3] & 0xff);
			byte[] b = new byte[payload.length - 4 - headLength];
			System.arraycopy(payload, 4 + headLength, b, 0, b.length);
			return b;
		}
	}

	static Frame readFrame(DataInputStream in) throws IOException {
		int length = in.readInt();
		int type = in.readUnsignedByte();
		if (length < 0 || length > MAX_FRAME || (type != FRAME_TEXT && type != FRAME_BINARY)) {
			throw new IOException("bad frame header: length " + length + ", type " + type);
		}
		byte[] payload = new byte[length];
		in.readFully(payload);
		return new Frame(type, payload, null);
	}

	static void writeFrame(DataOutputStream out, Frame f) throws IOException {
		out.writeInt(f.payload.length);
		out.writeByte(f.type);
		out.write(f.payload);
		out.flush();
	}

	static final class Conn {
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;
		String userName;
		int userType;
		String key;
		// delivered, not yet confirmed by the receiver: mid -> frame
		final Map<String, Frame> pending = new LinkedHashMap<String, Frame>();
		final List<Frame> early = new ArrayList<Frame>();
		final Object flushLock = new Object();

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.in = new DataInputStream(socket.getInputStream());
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		boolean send(Frame f) {
			synchronized (out) {
				try {
					writeFrame(out, f);
					return true;
				} catch (IOException e) {
					return false;
				}
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	// ---- the other side of a chat, for tests and tools ----

	/**
	 * A chat client outside the app (e.g. the pharmacist side): connects, says who it is, sends
	 * texts and returns a receipt for every message it gets, as the app does.
	 */
	public static class Peer implements Closeable {
		private final Socket socket;
		private final DataOutputStream out;
		private final String userId;
		private final String userName;
		private final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		private final BlockingQueue<String> responses = new LinkedBlockingQueue<String>();

		public Peer(String host, int port, String userId, String userName, int userType) throws IOException {
			this.userId = userId;
			this.userName = userName;
			socket = new Socket(host, port);
			out = new DataOutputStream(socket.getOutputStream());
			final DataInputStream in = new DataInputStream(socket.getInputStream());
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					readLoop(in);
				}
			}, "chat-peer-" + userId);
			t.setDaemon(true);
			t.start();
			JSONObject jo = newMessage(CONNECT, userId, userName, SERVER_ID, "system");
			put(jo, "userId", userId);
			put(jo, "userName", userName);
			put(jo, "userType", userType);
			put(jo, "device", "peer");
			put(jo, "timeStamp", String.valueOf(System.currentTimeMillis()));
			sendJson(jo.toString());
		}

		/**
		 * Sends a text to a user of the other side; returns its mid.
		 */
		public String sendText(String toUserId, String toUserName, String text) throws IOException {
			JSONObject jo = newMessage(TEXT, userId, userName, toUserId, toUserName);
			put(jo, "content", text);
			sendJson(jo.toString());
			return jo.optString("mid");
		}

		/**
		 * Revokes the message mid sent to toUserId.
		 */
		public void revoke(String mid, String toUserId, String toUserName) throws IOException {
			JSONObject jo = newMessage(REVOKE, userId, userName, toUserId, toUserName);
			put(jo, "mid", mid);
			put(jo, "content", put(new JSONObject(), "rmid", mid).toString());
			sendJson(jo.toString());
		}

		public void sendJson(String json) throws IOException {
			synchronized (out) {
				writeFrame(out, new Frame(FRAME_TEXT, utf8(json), null));
			}
		}

		/**
		 * Sends a binary message: JSON head and file bytes.
		 */
		public void sendBinary(String headJson, byte[] file) throws IOException {
			byte[] head = utf8(headJson);
			byte[] payload = new byte[4 + head.length + file.length];
			payload[0] = (byte) (head.length >>> 24);
			payload[1] = (byte) (head.length >>> 16);
			payload[2] = (byte) (head.length >>> 8);
			payload[3] = (byte) head.length;
			System.arraycopy(head, 0, payload, 4, head.length);
			System.arraycopy(file, 0, payload, 4 + head.length, file.length);
			synchronized (out) {
				writeFrame(out, new Frame(FRAME_BINARY, payload, null));
			}
		}

		/**
		 * Next message received (for a binary one its head, with "fileLength"), or null after the
		 * timeout.
		 */
		public String nextMessage(long timeoutMillis) throws InterruptedException {
			return messages.poll(timeoutMillis, TimeUnit.MILLISECONDS);
		}

		/**
		 * Next receipt from the server, or null after the timeout.
		 */
		public String nextResponse(long timeoutMillis) throws InterruptedException {
			return responses.poll(timeoutMillis, TimeUnit.MILLISECONDS);
		}

		@Override
		public void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
		}

		private void readLoop(DataInputStream in) {
			try {
				while (true) {
					Frame f = readFrame(in);
					JSONObject m = f.json();
					if (m == null) {
						continue;
					}
					if (m.optInt("messageType") == RESPONSE) {
						if (m.optInt("rpMessageType") != PING) {
							responses.add(m.toString());
						}
						continue;
					}
					if (f.type == FRAME_BINARY) {
						put(m, "fileLength", f.file().length);
					}
					JSONObject receipt = newMessage(RESPONSE, userId, userName, SERVER_ID, "system");
					put(receipt, "rpMid", m.optString("mid", null));
					put(receipt, "rpMessageType", m.optInt("messageType"));
					sendJson(receipt.toString());
					messages.add(m.toString());
				}
			} catch (EOFException e) {
				// closed by the server
			} catch (IOException e) {
				// closed
			}
		}
	}
}

/*
 * Keeps one process-wide TCP client connection on a non-blocking NIO SocketChannel. getInstance
 * creates the shared instance or swaps its listener. connect() tears down any earlier channel,
 * selector and reader thread, then opens a new connection, registers it with a fresh Selector and
 * starts a ClientReadWorker on it. Outgoing strings or bytes are packed by ChannelMessage, staged
 * in writeBuffer and written on the caller's thread. Progress is reported through ClientListener
 * and tracked in clientStatus, which the static isConnect() reads.
 */
package com.brivalio.socket.client;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class Client {

	SocketChannel socketChannel;
	private String hostIp;
	private int hostListenningPort;
	private ClientListener clientListener;
	private boolean finishConnect;
	private Selector selector;

	/**
	 * 写数据buffer
	 */
	private XByteBuffer writeBuffer;

	/**
	 * 写数据缓存大小
	 */
	private int defaultWriteBufferSize = 65535;
	

	/**
	 * Socket读取线程
	 */
	public ClientReadWorker clientReaderWorker = null;
	/**
	 * client连接状态
	 */
	private ClientStatus clientStatus = ClientStatus.CONNECT_CLOSE;

	private Client(String hostIp, int hostListenningPort,
			ClientListener clientListener) {
		this.hostIp = hostIp;
		this.hostListenningPort = hostListenningPort;
		this.clientListener = clientListener;
		writeBuffer = new XByteBuffer(defaultWriteBufferSize);
	}

	private static Client client;

	/**
	 * Later calls ignore hostIp and port and only replace the listener, so the first caller's
	 * address stays in use.
	 */
	public static Client getInstance(String hostIp, int hostListenningPort,
			ClientListener clientListener) {
		if (client == null) {

			Log.i("websocketlog", "--------new Client------------------");

			client = new Client(hostIp, hostListenningPort, clientListener);
		} else {
			Log.i("websocketlog", "--------client------------------");
			client.setClientListener(clientListener);
		}
		return client;
	}

	/**
	 * closeConnect leaves socketChannel null, so initialize always opens a new channel when called
	 * from here.
	 */
	public void connect() {
		closeConnect();
		initialize();
	}

	/**
	 * 初始化
	 */
	private void initialize() {

		try {

			// The listener gets the current socketChannel field, which is null when reached
			// through connect().
			clientListener.onConnecting(socketChannel);

			// Status becomes CONNECTING before the socket is open, and isConnect() already reports
			// true from here on.
			clientStatus = ClientStatus.CONNECTING;
			// Open the socket channel and connect to the server
			InetSocketAddress serverAddress = new InetSocketAddress(hostIp,
					this.hostListenningPort);
			if (socketChannel == null) {
				socketChannel = SocketChannel.open(serverAddress);
			} else {
				try {
					socketChannel.connect(serverAddress);

					Log.i("websocketlog",
							"--------------socketChannel.connect(serverAddress)----------------");

				} catch (ClosedChannelException e) {
					// A closed channel cannot connect again, so a new one is opened instead.
					socketChannel = SocketChannel.open(serverAddress);
					Log.i("websocketlog",
							"--------------ClosedChannelException----------------");
				}
			}

			if (socketChannel != null) {
				socketChannel.socket().setKeepAlive(true);
				socketChannel.socket().setOOBInline(false);
				// linger超时为0，close时立即关闭

				socketChannel.socket().setSoLinger(true, 0);
				// Must be non-blocking before the register call below, because a Selector rejects
				// blocking channels.
				socketChannel.configureBlocking(false);
			}
			selector = Selector.open();
			ReceiveReader readerTemp = new ReceiveReader(
					UUIDGenerator.getUUID());
			// ClientReadWorker takes the attached ReceiveReader from this key to reassemble
			// incoming packets.
			socketChannel.register(selector, SelectionKey.OP_CONNECT
					| SelectionKey.OP_READ, readerTemp);

			try {
				// A channel from SocketChannel.open(address) is already connected, so this is true
				// at once; otherwise the loop polls every 100 ms with no time limit.
				finishConnect = socketChannel.finishConnect()
						&& socketChannel.isConnected();
				while (!finishConnect) {
					Thread.sleep(100);
					finishConnect = socketChannel.finishConnect()
							&& socketChannel.isConnected();
				}

				// The reader thread starts inside the ClientReadWorker constructor, before onOpen
				// is called.
				clientStatus = ClientStatus.CONNECTED;

				// 启动socket监听线程
				clientReaderWorker = new ClientReadWorker(this, selector);
				clientListener.onOpen(socketChannel);
			} catch (Exception e) {
				throw e;
			}

		} catch (IOException e1) {
			e1.printStackTrace();
			try {

				if (selector != null) {
					selector.close();
				}
				if (socketChannel != null) {
					socketChannel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			finishConnect = false;
			clientListener.onError(e1.getMessage());
			clientStatus = ClientStatus.CONNECT_CLOSE;

		} catch (Exception e1) {
			finishConnect = false;
			clientListener.onError(e1.getMessage());
			clientStatus = ClientStatus.CONNECT_CLOSE;

		}

	}

	/**
	 * 关闭连接
	 */
	public void closeConnect() {
		// The worker is told to stop first, so its finally block finds a null client and does not
		// call closeConnect again; closing the selector then wakes a worker blocked in select().
		finishConnect = false;
		try {

			if (clientReaderWorker != null) {
				clientReaderWorker.close();
				clientReaderWorker = null;
			}

			if (socketChannel != null) {
				socketChannel.close();
				socketChannel = null;
			}
			if (selector != null) {
				selector.close();
				selector = null;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		clientStatus = ClientStatus.CONNECT_CLOSE;
		if (clientListener != null) {
			// socketChannel was set to null above, so the listener receives null here.
			clientListener.onClose(socketChannel);
		}

	}

	/**
	 * 是否连接
	 */
	public static boolean isConnect() {
		// Any status other than CONNECT_CLOSE counts, so CONNECTING already returns true.
		return client != null
				&& client.clientStatus != ClientStatus.CONNECT_CLOSE;
	}

	/**
	 * 发送字符串消息
	 * 
	 * @param message
	 *            消息字符串
	 */

	public synchronized boolean sendMsg(String message) {
		Log.i("message--------", "sendMsg" + message);
		if (message == null || message.equals("")) {
			return false;
		}
		if (!isConnect()) { // 未连接
			return false;
		}

		ByteBuffer msgBuf = ChannelMessage.createPackageMessage(message);
		// 发送消息
		writeBuffer.append(msgBuf, msgBuf.capacity());
		writeData();
		return true;
	}

	/**
	 * 发送字节消息
	 */
	public synchronized boolean sendByte(byte[] message) {
		// Unlike sendMsg, this checks the channel's connected flag rather than clientStatus.
		if (message == null || message.length <= 0 || socketChannel == null
				|| !socketChannel.isConnected()) {
			return false;
		}

		ByteBuffer msgBuf = ChannelMessage.createPackageMessage(message);
		// 发送消息
		writeBuffer.append(msgBuf, msgBuf.capacity());
		writeData();
		return true;
	}

	/**
	 * 发送数据
	 */
	protected void writeData() {
		// The channel is non-blocking, so write can return 0; the loop below spins until every
		// staged byte is accepted.
		if (socketChannel != null && writeBuffer.getLength() > 0
				&& isConnect()) {
			try {

				Log.i("websocketlog", "--------------\u5f00\u5199----------------");
				ByteBuffer out = ByteBuffer.wrap(writeBuffer.getBytes());
				while (out.hasRemaining()) {
					socketChannel.write(out);
				}
				writeBuffer.reset();

				Log.i("websocketlog", "--------------write\u5b8c\u4e86----------------");
			} catch (IOException e) {
				Log.i("websocketlog",
						"--------------\u5f00\u5199IOException----------------");
				// On failure the staged bytes are dropped, not retried, and the whole connection
				// is torn down.
				writeBuffer.reset();
				closeConnect();

			}

		}
	}

	public ClientListener getClientListener() {
		return clientListener;
	}

	public void setClientListener(ClientListener clientListener) {
		this.clientListener = clientListener;
	}

}

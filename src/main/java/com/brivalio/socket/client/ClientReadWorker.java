/*
 * Runs a background thread, started by the constructor, that waits on the Selector set up by
 * Client and turns incoming bytes into messages. For each readable key it reads 1 KB chunks into
 * the key's attached ReceiveReader. It then hands every finished ChannelMessage to the client's
 * listener as bytes or text, according to its DataType. The loop ends when the client reports
 * closed, the selector closes, the peer ends the stream, close() is called or an exception
 * escapes. The finally block then calls closeConnect, unless close() has already detached the
 * client.
 */
package com.brivalio.socket.client;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public class ClientReadWorker implements Runnable {

	/**
	 * Set when a read hits end of stream; it is checked after the key loop to end the thread.
	 */
	private boolean stopListener = false;

	private Thread workThread = null;
	/**
	 * True while the thread should keep running; only close() clears it.
	 */
	private volatile boolean stopWorker = true;
	
	/**
	 * Volatile so that close() on another thread is seen; code below copies it into a local
	 * because it may turn null at any time.
	 */
	private volatile Client client;

	// channel管理器
	private Selector selector;

	public ClientReadWorker(Client client, Selector selector) {
		this.client = client;
		this.selector = selector;
		this.stopListener = false;
		this.workThread = new Thread(this);
		this.workThread.start();
	}

	@Override
	public void run() {
		try {
			// Only the periodic log below updates this, so "listener running" appears at most once
			// every 2 seconds.
			long lastLogTime = 0;
			while (true && stopWorker) {
				if ((client != null && !Client.isConnect())||!selector.isOpen()) {

					if (selector != null) {
						Log.i("websocketlog", "socketselector.isOpen()\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7"
								+ selector.isOpen()+"\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
					}
					Log.i("websocketlog", "socketselector.isOpen()\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7"+client+"\u00b7\u00b7\u00b7"
							+ Client.isConnect()+"\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
					break;
				}
				// select() blocks until a key is ready or the selector is woken or closed; a zero
				// result sleeps 100 ms and rechecks the exit conditions.
				if (selector.select() <= 0) {
					Thread.currentThread();
					Thread.sleep(100);
					continue;
				}

				Set<SelectionKey> keys = selector.selectedKeys();

				Iterator<SelectionKey> keyIterator = keys.iterator();

				while (keyIterator.hasNext()) {

					SelectionKey sk = keyIterator.next();

					if (sk.isReadable()) {
						ReceiveReader reader = (ReceiveReader) sk.attachment();
						reader.access(); // 更新最后一次访问socket通道的时间

						SocketChannel sc = (SocketChannel) sk.channel();
						ByteBuffer buffer = ByteBuffer.allocate(1024);
						buffer.clear();

						int count = 0;
						// Reading stops once the reader holds a complete package, so later bytes
						// stay in the channel and select() reports the key again.
						while ((count = sc.read(buffer)) > 0) {
							Log.i("read data size:",count+"");
							buffer.flip();
							if (buffer.hasArray()) {
								reader.readData(buffer.array(), 0, count, false);
							} else {
								reader.readData(buffer, count, false);
							}
							buffer.clear();
							if (reader.hasPackage()) {
								Log.i("websocketlog", "reader.hasPackage()\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7"
										+ reader.hasPackage()+"\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
								break;
							}
						}
						// A return of -1 means the peer closed its side; break leaves the key
						// loop, and stopListener then ends the thread.
						if (count == -1) {// 监听已断
							if (System.currentTimeMillis() - lastLogTime > 2000) {
								Log.i("websockettag", "--------------count=-1---------");
							}

							stopListener = true;

							Log.i("websocketlog", "count == -1\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
							break;
						}

						// 接收到socket发送过来的消息

						ChannelMessage[] messages;
						// execute() is called only when reader.count() is non-zero; otherwise
						// nothing is dispatched for this read.
						int messageCount = reader.count();
						if (messageCount == 0) { // 未读到包信息
							messages = new ChannelMessage[0];
						} else {
							messages = reader.execute();
						}

						// Copied locally so that a concurrent close() cannot null the field
						// between the check and the calls.
						Client currentClient = client;
						if (currentClient != null&&currentClient.getClientListener() != null) {
							for (int i = 0; i < messages.length; i++) {
								ChannelMessage oneMessage = messages[i];
								// Messages whose type is neither BINARY nor TEXT are skipped.
								if (oneMessage.getDataType() == DataType.BINARY) {
									currentClient.getClientListener()
											.receiveMessage(
													oneMessage.getBytesContent(),
													this);
								} else if (oneMessage.getDataType() == DataType.TEXT) {
									currentClient.getClientListener().receiveMessage(
											oneMessage.getStringContent(), this);
								}
							}

						}
						// Drops the OP_CONNECT interest registered in initialize, so read is the
						// only event still watched.
						sk.interestOps(SelectionKey.OP_READ); // 读取完成后将sk注册到读队列
					} else if (sk.isConnectable()) {
						Client currentClient = client;
						if (currentClient != null) {
							currentClient.getClientListener();
						}
					} else if (sk.isWritable()) {
						// 写操作无需处理
					} else if (sk.isAcceptable()) {
						// 该部分为客户端可忽略代码
						SocketChannel sc = (SocketChannel) sk.channel();
						sc.register(selector, SelectionKey.OP_READ);
					}
					// 处理完毕后从Keys中移除该项通知
					selector.selectedKeys().remove(sk);

				}

				if (stopListener) {
					Log.i("websocketlog", "\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7stopListener\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
					break;
				}
				if (System.currentTimeMillis() - lastLogTime > 2000) {
					lastLogTime = System.currentTimeMillis();
					Log.i("websockettag", "listener running");
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("websocketlog", "ClientReadWorker\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7" + e
					+ "\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
		} catch (ClosedSelectorException e){
			e.printStackTrace();
			Log.i("websocketlog", "ClientReadWorker\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7" + e
					+ "\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("websocketlog", "ClientReadWorker\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7" + e
					+ "\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
		} finally {
			Log.i("websocketlog", "ClientReadWorker\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7finally\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
			// After close() has nulled client this does nothing, which keeps closeConnect from
			// running again during its own worker shutdown.
			Client currentClient = client;
			if (currentClient != null) {
				currentClient.closeConnect();
			}
		}
	}

	/**
	 * Does not interrupt the thread; a thread blocked in select() leaves only once woken, for
	 * example when closeConnect closes the selector.
	 */
	public void close() {
		client = null;
		stopWorker = false;
	}

}

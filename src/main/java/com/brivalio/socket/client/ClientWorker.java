/*
 * Keeps one process-wide socket chat session. A singleton worker builds a Client with a listener
 * and sends a CONNECT handshake when the socket opens. It parses incoming JSON text and
 * length-prefixed binary frames into message objects, acknowledges most of them with RESPONSE
 * messages, and passes them to the event listener by message type. Each send runs on a new thread.
 * Once the socket reports connecting, a 20-second timer sends a ping or reconnects, depending on
 * whether the isPing flag was set again since the last tick; every status callback is also
 * broadcast as a "socketlog" intent through the listener cast to an Android Service.
 */
package com.brivalio.socket.client;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.util.Log;

import com.brivalio.brivalio2c.chat.AudioMessage;
import com.brivalio.brivalio2c.chat.BinaryMessage;
import com.brivalio.brivalio2c.chat.ConnectMessage;
import com.brivalio.brivalio2c.chat.MapMessage;
import com.brivalio.brivalio2c.chat.MedicinalMessage;
import com.brivalio.brivalio2c.chat.MessageBase;
import com.brivalio.brivalio2c.chat.MessageType;
import com.brivalio.brivalio2c.chat.PictureMessage;
import com.brivalio.brivalio2c.chat.PingMessage;
import com.brivalio.brivalio2c.chat.ResponseMessage;
import com.brivalio.brivalio2c.chat.RevokeMessage;
import com.brivalio.brivalio2c.chat.UserType;
import com.brivalio.brivalio2c.chat.VideoMessage;
import com.brivalio.brivalio2c.person.ChatObjType;

import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ClientWorker implements Runnable {
	/**
	 * Receives every RESPONSE acknowledgement and is the target user id in the mids this class
	 * builds.
	 */
	private String serverUserId = "0";
	private String myUserId;
	private String myUserName = "药店加";

	/**
	 * Null until setDEVICE_ID is called; it is sent as the device token on connect and compared
	 * with the content of PUSHOUT messages.
	 */
	private String DEVICE_ID;
	private String appName = "all";
	private UserType nowUserType = UserType.NORMAL;

	private ClientListener clientListener;
	/**
	 * Changed only by the listener callbacks; the timer treats any value other than CONNECT_CLOSE
	 * as a live connection.
	 */
	private ClientStatus clientStatus = ClientStatus.CONNECT_CLOSE;
	private ConnectInfo connectInfo;
	private ClientEventListener eventListener;
	private static TLogger log = TLogger.getLogger();
	/**
	 * Non-null while a timer is scheduled, which stops createConnectTimer from starting a second
	 * one; closeTimer sets it back to null.
	 */
	private Timer connnectTimer;
	/**
	 * Cleared by closeConnect and by a PUSHOUT from another device, and set again by reConnect;
	 * while it is false, timer ticks only broadcast their state.
	 */
	private boolean isNeedReconnect = true;
	/**
	 * Shared by all broadcasts, with its action taken from the appName of the first construction;
	 * each broadcast overwrites the "socketlog" extra.
	 */
	private static Intent intent;
	private JSONObject jo;
	private Client client;
	private static ClientWorker clientWorker;
	/**
	 * Set on every received message and on open or connecting, and cleared on close, on error and
	 * when a ping goes out; the timer reads it as "traffic since the last ping".
	 */
	private boolean isPing = true;

	/**
	 * Reached only through getInstance, and this is the only place the shared intent is created.
	 */
	private ClientWorker(ConnectInfo connectInfo, ClientEventListener eventListener, String appName) {

		this.connectInfo = connectInfo;
		this.eventListener = eventListener;
		this.myUserId = connectInfo.getMyUserId();
		this.myUserName = connectInfo.getMyUserName();
		jo = new JSONObject();
		intent = new Intent(appName);
	}

	/**
	 * Builds the singleton on the first call only; later calls replace connection info, listener
	 * and user fields but keep the first appName's intent.
	 */
	public static ClientWorker getInstance(ConnectInfo connectInfo, ClientEventListener eventListener, String appName) {
		if (clientWorker == null) {
			clientWorker = new ClientWorker(connectInfo, eventListener, appName);
		}
		clientWorker.connectInfo = connectInfo;
		clientWorker.eventListener = eventListener;
		clientWorker.myUserId = connectInfo.getMyUserId();
		clientWorker.myUserName = connectInfo.getMyUserName();
		return clientWorker;
	}

	public void setEventListener(ClientEventListener eventListener) {
		this.eventListener = eventListener;
	}

	@Override
	public void run() {
		if (client == null) {
			initOneClient();
		} else {
			if (Client.isConnect() == false) {
				client.connect();
			}
		}
	}

	public void initOneClient() {
		/**********初始化client**********************/
		clientListener = new ClientListener() {
			@Override
			public void receiveMessage(byte[] message, Runnable runnable) {
				// Drops callbacks from any reader other than the current client's reader worker,
				// so a stale reader cannot deliver messages.
				if (client.clientReaderWorker == runnable) {
					BinaryMessage binaryMessageBean = getBinaryMessage(message);
					analyBinaryMessage(binaryMessageBean);
					isPing = true;
				}
			}

			@Override
			public void receiveMessage(String message, Runnable runnable) {
				if (client.clientReaderWorker == runnable) {
					Log.i("message--------", "receiveMessage----" + message);
					MessageBase messageBean = MessageBase.getNewInstance().initFromJsonStr(message);
					// The package set here stays on the shared intent for later broadcasts from
					// the other callbacks.
					intent.setPackage(((Service) eventListener).getPackageName());
					intent.putExtra("socketlog", "receiveMessage:" + message);
					((Service) eventListener).sendBroadcast(intent);
					analyTextMessage(messageBean);
					isPing = true;
				}
			}

			@Override
			public void onOpen(SocketChannel channel) {
				Log.i("websocketlog", "socket\u8fde\u63a5\u6210\u529f\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
				// The handshake is queued on its own send thread before the status switches to
				// CONNECTED.
				sendConnectMessage();
				clientStatus = ClientStatus.CONNECTED;
				intent.putExtra("socketlog", "onOpen:" + myUserId);
				((Service) eventListener).sendBroadcast(intent);
				if (eventListener != null) {
					eventListener.onConnectStatusChange(clientStatus);
				}
				isPing = true;
			}

			@Override
			public void onClose(SocketChannel channel) {
				Log.i("websocketlog", "socket\u5173\u95ed\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
				clientStatus = ClientStatus.CONNECT_CLOSE;
				intent.putExtra("socketlog", "onClose:" + myUserId);
				((Service) eventListener).sendBroadcast(intent);
				if (eventListener != null) {
					eventListener.onConnectStatusChange(clientStatus);
				}
				isPing = false;
			}

			@Override
			public void onConnecting(SocketChannel channel) {
				Log.i("websocketlog", "socket\u6b63\u5728\u8fde\u63a5\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
				clientStatus = ClientStatus.CONNECTING;
				intent.putExtra("socketlog", "onConnecting:" + myUserId);
				((Service) eventListener).sendBroadcast(intent);
				if (eventListener != null) {
					eventListener.onConnectStatusChange(clientStatus);
				}
				// Repeated connecting callbacks do not stack timers, because createConnectTimer
				// does nothing while one exists.
				createConnectTimer();
				isPing = true;
			}

			@Override
			public void onError(String errorMessage) {
				Log.i("websocketlog", "socket\u5f02\u5e38\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7" + errorMessage + "\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
				intent.putExtra("socketlog", "onError:" + errorMessage);
				((Service) eventListener).sendBroadcast(intent);
				clientStatus = ClientStatus.CONNECT_CLOSE;
				if (eventListener != null) {
					eventListener.onConnectStatusChange(clientStatus);
				}
				isPing = false;
			}
		};
		// Connects only when the static Client.isConnect reports false, so an already open channel
		// is reused.
		client = Client.getInstance(connectInfo.getHost(), connectInfo.getPort(), clientListener);
		if (Client.isConnect() == false) {
			client.connect();
		}
	}

	public boolean isConnect() {
		return Client.isConnect();
	}

	public ClientStatus connectStatus() {
		return clientStatus;
	}

	/**
	 * Identifies this user and device to the server; its mid pairs myUserId with serverUserId "0".
	 */
	private void sendConnectMessage() {
		ConnectMessage cMessage = new ConnectMessage();
		cMessage.setMid(ClientWorker.createMid(myUserId, serverUserId));
		cMessage.setMessageType(MessageType.CONNECT);
		cMessage.setChatObjType(ChatObjType.USER);
		cMessage.setFromUserId(myUserId);
		cMessage.setUserType(nowUserType.getId());
		cMessage.setDeviceToken(DEVICE_ID);
		cMessage.setUserId(myUserId);
		cMessage.setUserName(myUserName);
		cMessage.setFromUserName(myUserName);
		cMessage.setDevice("android");
		cMessage.setTimeStamp(String.valueOf(System.currentTimeMillis()));
		System.out.println(cMessage.toJsonStr());
		sendMessage(cMessage.toJsonStr());
	}

	public String getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(String myUserId) {
		this.myUserId = myUserId;
	}

	public String getDEVICE_ID() {
		return DEVICE_ID;
	}

	public void setDEVICE_ID(String dEVICE_ID) {
		this.DEVICE_ID = dEVICE_ID;
	}

	/**
	 * A null message is dropped without sending anything.
	 */
	public void sendMessage(final MessageBase message) {
		if (message != null) {
			sendMessage(message.toJsonStr());
		}

	}

	/**
	 * Frames the message with createBinaryMessage and sends it through the byte[] overload.
	 */
	public void sendMessage(final BinaryMessage message) {
		sendMessage(ClientWorker.createBinaryMessage(message));
	}

	/**
	 * Each call starts its own thread, so concurrent sends have no guaranteed order; if no client
	 * exists yet, one is initialised and this message is not sent.
	 */
	public void sendMessage(final String message) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (client != null) {
					boolean suc = client.sendMsg(message);
					System.out.println("send message-------" + message + "---------:" + suc);
				} else {
					System.out.println("send message-------client==null---------:");
					initOneClient();
				}
			}
		}).start();
	}

	public void sendMessage(final byte[] message) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (client != null) {
					client.sendByte(message);
				} else {
					System.out.println("send message-------client==null---------:");
					initOneClient();
				}

			}
		}).start();
	}

	/**
	 * Every message that is not a RESPONSE is acknowledged, including types that no branch below
	 * passes on.
	 */
	private void analyTextMessage(MessageBase message) {
		if (message != null && eventListener != null) {// 如果是接收到response则不回复
			if (message.getMessageType() != MessageType.RESPONSE) {
				returnResponseMessage(message);
			}
			if (message.getMessageType() == MessageType.MAP) {
				eventListener.receiveMessage((MapMessage) message);
			} else if (message.getMessageType() == MessageType.MEDICINAL) {
				eventListener.receiveMessage((MedicinalMessage) message);
			} else if (message.getMessageType() == MessageType.TEXT) {
				eventListener.receiveMessage(message);
			} else if (message.getMessageType() == MessageType.RESPONSE) {
				ResponseMessage rm = (ResponseMessage) message;
				// Acknowledgements of PING messages are swallowed here, so heartbeats never reach
				// the listener.
				if (rm.getRpMessageType() != MessageType.PING) {
					eventListener.receiveResponseMessage((ResponseMessage) message);
				}
			} else if (message.getMessageType() == MessageType.REVOKE) {
				eventListener.receiveMessage((RevokeMessage) message);
			} else if (message.getMessageType() == MessageType.PUSHOUT) {
				// Another device's login pushes this one out: with DEVICE_ID "A", content "B" or
				// null stops reconnection and notifies the listener, while content "A" is ignored.
				if ((message.getContent() != null && !message.getContent().equals(this.getDEVICE_ID())) || message.getContent() == null) {
					isNeedReconnect = false;
					eventListener.receiveMessage(message);
				}
			} else if (message.getMessageType() == MessageType.GROUPINFORM) {
				eventListener.receiveMessage(message);
			} else if (message.getMessageType() == MessageType.ORDER) {
				eventListener.receiveMessage(message);
			}
		}
	}

	/**
	 * Handles binary frames the same way as text messages: it acknowledges non-RESPONSE types and
	 * passes only AUDIO, PICTURE, MAP and VIDEO to the listener.
	 */
	private void analyBinaryMessage(BinaryMessage message) {
		if (message != null && eventListener != null) {// 如果是接收到response则不回复
			if (message.getMessageType() != MessageType.RESPONSE) {
				returnResponseMessage(message);
			}
			if (message.getMessageType() == MessageType.AUDIO) {
				eventListener.receiveMessage((AudioMessage) message);
			} else if (message.getMessageType() == MessageType.PICTURE) {
				eventListener.receiveMessage((PictureMessage) message);
			} else if (message.getMessageType() == MessageType.MAP) {
				eventListener.receiveMessage((MapMessage) message);
			} else if (message.getMessageType() == MessageType.VIDEO) {
				eventListener.receiveMessage((VideoMessage) message);
			}
		}
	}

	/**
	 * 发送回执
	 */
	public void returnResponseMessage(MessageBase message) {
		// The acknowledgement is sent as if from the original recipient; rpMid and rpMessageType
		// tie it to the message it answers.
		ResponseMessage responseMessage = new ResponseMessage();
		responseMessage.setFromUserId(message.getToUserId());
		responseMessage.setFromUserName(message.getToUserName());
		responseMessage.setMessageType(MessageType.RESPONSE);
		responseMessage.setToUserId(this.serverUserId);
		responseMessage.setToUserName("system");
		responseMessage.setMid(createMid(message.getToUserId(), String.valueOf(this.serverUserId)));
		responseMessage.setRpMessageType(message.getMessageType());
		responseMessage.setRpMid(message.getMid());
		sendMessage(responseMessage);
	}

	/**
	 * A frame is a 4-byte header length, the header, then the file bytes; for 20 bytes with head
	 * length 10, the header is bytes 4 to 13 and the file is the last 6 (20-10-4). Input shorter
	 * than 4 bytes or with a length outside 1..length-4 returns null.
	 */
	public static BinaryMessage getBinaryMessage(byte[] bytes) {
		BinaryMessage message = null;
		if (bytes != null && bytes.length >= 4) {
			int headLength = ByteUtil.toInt(bytes, 0);
			if (headLength > 0 && headLength <= bytes.length - 4) {
				byte[] headBytes = ByteUtil.subByteArray(bytes, 4, headLength);
				byte[] fileBytes = ByteUtil.subByteArray(bytes, 4 + headLength, bytes.length - headLength - 4);
				// 获得头信息,工具类转换
				message = BinaryMessage.init(headBytes, fileBytes);
			}
		}
		return message;
	}

	@SuppressLint("NewApi")
	public static byte[] createBinaryMessage(BinaryMessage message) {
		byte[] allContent = null;
		if (message != null && message.getBinaryContent() != null) {
			String headStr = message.toJsonStr();
			byte[] headLengthContent = new byte[4];
			byte[] headContent = headStr.getBytes(Charset.forName("utf-8"));
			allContent = new byte[4 + headContent.length + message.getBinaryContent().length];
			ByteUtil.toBytes(headContent.length, headLengthContent, 0);

			System.arraycopy(headLengthContent, 0, allContent, 0, 4);
			System.arraycopy(headContent, 0, allContent, 4, headContent.length);
			System.arraycopy(message.getBinaryContent(), 0, allContent, 4 + headContent.length, message.getBinaryContent().length);
		}
		return allContent;
	}

	/**
	 * Concatenates "m", both user ids, the current milliseconds and six random digits; for ids
	 * "12" and "0" at millis 123, that gives "m120123" followed by the digits.
	 */
	public static String createMid(String fromUserId, String toUserId) {
		return String.format("m%s%s%s%s", fromUserId, toUserId, String.valueOf(System.currentTimeMillis()), getRandomValue(6));
	}

	/**
	 * Appends count digits from 0 to 9 and keeps leading zeros; a count of 0 or less returns "".
	 */
	public static String getRandomValue(int count) {
		Random random = new Random();
		String result = "";
		for (int i = 0; i < count; i++) {
			// 每次追加一位0-9的随机数字
			result = result + random.nextInt(10);
		}
		return result;
	}

	/**
	 * Sets isNeedReconnect first so the timer keeps checking, then connects on a new thread so the
	 * caller does not block.
	 */
	public void reConnect() {
		isNeedReconnect = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (client != null) {
						client.connect();
					} else {
						initOneClient();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The first tick fires after 20 s and the rest every 20 s. A tick sends a ping if the link is
	 * not closed and traffic arrived since the last ping; otherwise it reconnects. So a ping with
	 * no reply by the next tick triggers reConnect.
	 */
	public void createConnectTimer() {
		if (isNeedReconnect && connnectTimer == null) {
			connnectTimer = new Timer();
			connnectTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Log.i("websocketlog", "socketConnectTimer\u68c0\u6d4b\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
					if (isNeedReconnect) {
						if (clientStatus != ClientStatus.CONNECT_CLOSE && isPing) {
							isPing = false;
							PingMessage pingMessage = new PingMessage(myUserId);
							sendMessage(pingMessage.toJsonStr());
							Log.i("websocketlog", "\u53d1\u9001ping\u6d88\u606f\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
						} else {
							reConnect();
						}
					}
					// Uses a fresh intent so the timer thread never changes the shared intent's
					// extras.
					Intent timerIntent = new Intent(intent.getAction());
					timerIntent.setPackage(intent.getPackage());
					timerIntent.putExtra("socketlog", "connnectTimer.schedule:" + isNeedReconnect + "---" + clientStatus.getName() + "---" + isPing);
					((Service) eventListener).sendBroadcast(timerIntent);

				}
			}, 20000, 20000);
		}
	}

	/**
	 * Clears the field after cancelling so that a later connecting callback can schedule a new
	 * timer.
	 */
	public void closeTimer() {
		if (connnectTimer != null) {
			connnectTimer.cancel();
			connnectTimer = null;
		}
	}

	/**
	 * Clearing isNeedReconnect first stops timer ticks from reopening the connection, but the
	 * timer keeps running unless closeTimer is also called.
	 */
	public void closeConnect() {
		isNeedReconnect = false;
		if (client != null) {
			client.closeConnect();
		}

	}

	/**
	 * Stops the timer before closing, so no tick can run between the two calls and reconnect.
	 */
	public void exit() {
		closeTimer();
		closeConnect();
	}
}

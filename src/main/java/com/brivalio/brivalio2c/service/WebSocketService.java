/*
 * Runs as a background Android service that keeps a chat socket open for the logged-in user,
 * stores incoming messages and passes them on to the app. onStartCommand opens or closes the
 * ClientWorker connection based on network state, and saves then sends any message handed over in
 * the "mb" extra. ClientWorker calls the receiveMessage overloads, which write binary payloads to
 * the message cache directory and hand each message to SendToActivityOrNotification. That method
 * stores the message in chatTable and userTable, then broadcasts it and may raise a notification.
 * Picture and video files are uploaded through UploadChatUtil, whose callbacks broadcast progress,
 * and each reconnect resends messages still pending in the table.
 */
package com.brivalio.brivalio2c.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.brivalio.brivalio2c.BaseApplication;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.activity.ChatActivity;
import com.brivalio.brivalio2c.activity.LoginActivity;
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.chat.AudioMessage;
import com.brivalio.brivalio2c.chat.BinaryMessage;
import com.brivalio.brivalio2c.chat.MapMessage;
import com.brivalio.brivalio2c.chat.MedicinalMessage;
import com.brivalio.brivalio2c.chat.MessageBase;
import com.brivalio.brivalio2c.chat.MessageState;
import com.brivalio.brivalio2c.chat.MessageType;
import com.brivalio.brivalio2c.chat.PictureMessage;
import com.brivalio.brivalio2c.chat.ResponseMessage;
import com.brivalio.brivalio2c.chat.RevokeMessage;
import com.brivalio.brivalio2c.chat.VideoMessage;
import com.brivalio.brivalio2c.dao.CharTableDao;
import com.brivalio.brivalio2c.dao.UserTableDao;
import com.brivalio.brivalio2c.person.ChatObjType;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.FileUtils;
import com.brivalio.brivalio2c.util.NetWorkUtils;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.brivalio.brivalio2c.util.TextUtils;
import com.brivalio.brivalio2c.util.UploadChatUtil;
import com.brivalio.socket.client.ClientEventListener;
import com.brivalio.socket.client.ClientStatus;
import com.brivalio.socket.client.ClientWorker;
import com.brivalio.socket.client.ConnectInfo;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接受服务
 */
@SuppressLint("NewApi") public class WebSocketService extends Service implements ClientEventListener, UploadChatUtil.OnUploadProcessListener{
	/**
	 * Used to read the top running task, which decides whether an incoming message raises a
	 * notification.
	 */
	private ActivityManager activityManager;
	private NotificationManager notificationManager;
	/**
	 * One builder is shared by every notification, so the ticker, title, text, intent and defaults
	 * are overwritten for each new message.
	 */
	private Notification.Builder builder;
	private Ringtone ringtone;
	private PowerManager pm;
	private UserTableDao userTable;
	private CharTableDao chatTable;
	/**
	 * Holds the package name; it is used both for the process-alive check and as the substring
	 * that marks an app activity on top.
	 */
	private String Process_Name;
	private UploadChatUtil uploadUtil;
	/**
	 * Time of the last notification that got full defaults; it throttles sound and vibration to
	 * once per 3000 ms.
	 */
	private long ringtoneTime;
	/**
	 * Read once in onCreate; it stays null if no user was loaded at that point.
	 */
	private String userId;
	/**
	 * clientClose records the closed status here only when this is non-null.
	 */
	private SharedPreferences sp;
	private TelephonyManager tm;
	private NetWorkUtils netWork;
	private ConnectInfo connectInfo;
	private ClientWorker clientWorker;
 	/**
 	 * Filled on each CONNECTED event with pending messages and cleared after they are resent.
 	 */
 	private List<MessageBase> messageList;

	
	/**
	 * Each memory-trim callback also rechecks, through keepService, whether the process must be
	 * restarted.
	 */
	@Override
	public void onTrimMemory(int level) {
		keepService();
	}

	/**
	 * 守护进程
	 */
	private void keepService(){
		//判断WebSocketService进程是否被杀死，如果杀死就再次启动
		boolean isRun = Utils.isProessRunning(this, Process_Name);
		// Requires a stored user; when the user has logged out, nothing is restarted.
		if(UserBean.getUserInfo(this) != null && !isRun){
            try {
            	// Goes through the local StrongService stub, whose startService only broadcasts
            	// the restart intent.
            	startS2.startService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("websocketlog", "--------WebSocketService----启动了------------------");
		// Must be set before keepService, which passes it to the running-process check.
		Process_Name = this.getPackageName();
		keepService();
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		ringtone = RingtoneManager.getRingtone(this, notification);
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		createNotivity();
		userTable = new UserTableDao(this);
		chatTable = new CharTableDao(this);
		uploadUtil = UploadChatUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		netWork = new NetWorkUtils(this);
		// SendToActivityOrNotification stamps this id on every incoming message as its native
		// user.
		userId = BaseApplication.userBean != null ? BaseApplication.userBean.getId() : null;
	}

	/**
	 * Builds the connection target from HttpInterface and the current user, so
	 * BaseApplication.userBean must be non-null; connect checks this before calling. ClientWorker
	 * then runs on its own thread and reports back through this listener.
	 */
	public void init() {
		connectInfo = new ConnectInfo();
		connectInfo.setHost(HttpInterface.chatDomainName);
		connectInfo.setPort(HttpInterface.chatPort);
		connectInfo.setMyUserId(BaseApplication.userBean.getId());
		connectInfo.setMyUserName(BaseApplication.userBean.getNickName());
		clientWorker = ClientWorker.getInstance(connectInfo, this,"com.brivalio.ydj");
		
		clientWorker.setDEVICE_ID(tm.getDeviceId());
		new Thread(clientWorker).start();
	}
	
	private void createNotivity() {
		builder = new Notification.Builder(WebSocketService.this);
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.app_icon);
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setSound(null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("websocketlog", "·············onStartCommand····················");
		if (BaseApplication.userBean != null) {
			// Any network type triggers a connect; with no network the existing connection is
			// closed instead of left to fail.
			if (netWork.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
				connect();
			} else {
				clientClose();
			}
			// A message passed in by the UI is stored first, so it is kept even when not
			// connected. In that case it is sent only if chatTable.queryStateing returns it after
			// a later reconnect.
			if (intent != null && intent.getSerializableExtra("mb") != null) {
				MessageBase mb = (MessageBase) intent.getSerializableExtra("mb");
				chatTable.addMsg(mb);
				userTable.add(mb);
				if(clientWorker != null && clientWorker.isConnect()){
					socketSendMessage(mb);
				}
			}
		} else {
			clientClose();
			stopSelf();
		}
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	/**
	 * A null worker is created, a dropped connection is reopened, and a live connection is left
	 * alone.
	 */
	private void connect(){
		if (BaseApplication.userBean.getId() != null) {
			if (clientWorker == null) {
				Log.i("websocketlog", "·········检查连接········clientWorker=null·······");
				init();
			} else if (!clientWorker.isConnect()) {
				Log.i("websocketlog", "·········连接是断开的·······");
				clientWorker.reConnect();
			}else{
				Log.i("websocketlog", "·········连接正常·······");
			}
		}
	}
	/**
	 * Does nothing if no worker was ever created; the timer is stopped before the connection is
	 * closed.
	 */
	private void clientClose(){
		if (clientWorker == null) {
			return;
		}
		clientWorker.closeTimer();
		clientWorker.closeConnect();
		if(sp != null){
			sp.edit().putInt("online", ClientStatus.CONNECT_CLOSE.getValue()).commit();
		}
	}
	
	/**
	 * A picture or video in SENDING state is uploaded over HTTP first, with the file sent as field
	 * "url". Once its state is FILED, the same message goes over the socket. Every other type is
	 * sent straight away.
	 */
	private void socketSendMessage(MessageBase mb){
		if(mb.getMessageType() == MessageType.PICTURE && mb.getState() == MessageState.SENDING){
			uploadUtil.uploadFile(((PictureMessage) mb).getFileCachePath(), "url", HttpInterface.chatUpImaPath, null, mb);
		}else if(mb.getMessageType() == MessageType.VIDEO && mb.getState() == MessageState.SENDING){
			uploadUtil.uploadFile(((VideoMessage) mb).getFileCachePath(), "url", HttpInterface.chatUpImaPath, null, mb);
		}else if(mb.getMessageType() == MessageType.PICTURE && mb.getState() == MessageState.FILED){
			clientWorker.sendMessage((PictureMessage) mb);
		}else if(mb.getMessageType() == MessageType.VIDEO && mb.getState() == MessageState.FILED){
			clientWorker.sendMessage((VideoMessage) mb);
		}else if(mb.getMessageType() == MessageType.AUDIO){
			clientWorker.sendMessage((AudioMessage) mb);
		}else if(mb.getMessageType() == MessageType.MAP){
			clientWorker.sendMessage((MapMessage) mb);
		}else if(mb.getMessageType() == MessageType.REVOKE){
			clientWorker.sendMessage(mb);
		}else{
			clientWorker.sendMessage(mb);
		}
	}

	/**
	 * Revokes update the target row and are broadcast. Any other message whose mid is already
	 * stored is dropped without a broadcast, so a redelivered message is not shown twice.
	 */
	@SuppressLint("NewApi") private void SendToActivityOrNotification(MessageBase mb) {
		mb.setNativeUserId(userId);
		if (mb.getMessageType() == MessageType.REVOKE) {
			chatTable.upDateType(mb.toRevokeMessage().getRmid(), MessageType.REVOKE);
			Intent intent1 = new Intent("com.brivalio.brivalio2c.IM.ReceiveMessage");
			intent1.putExtra("mb", mb);
			sendBroadcast(intent1);
		} else {
			if (!chatTable.queryByMid(mb.getMid())) {
				mb.setMy(false);
				// The sort time is the local receive time, not a time set by the sender.
				mb.setRankingDate(System.currentTimeMillis());
				String oppositeUserId;
				// Group messages are keyed by group id and direct messages by sender id when
				// deciding whether to show a date header.
				if (mb.getChatObjType() == ChatObjType.GROUP) {
					oppositeUserId = mb.getGroupId();
				} else {
					oppositeUserId = mb.getFromUserId();
				}
				if (userTable.isDisplayDate(BaseApplication.userBean.getId(), oppositeUserId, mb.getChatObjType()
						.getValue(), mb.getRankingDate())) {
					mb.setIsDisplayDate(true);
				}
				chatTable.addMsg(mb);
				userTable.add(mb);
				/**
				 * 判断本程序是否在运行
				 */
				ActivityManager.RunningTaskInfo cc = activityManager.getRunningTasks(1).get(0);
				ComponentName bb = cc.topActivity;
				String ee = bb.getClassName();
				System.out.println(ee);
				if (!ee.contains(Process_Name) || !pm.isScreenOn()) {
					long currentTime = System.currentTimeMillis();
					// For example, messages at 0, 1000 and 4500 ms: the first gets full defaults,
					// the second is silent, and the third is full again. ringtoneTime moves only
					// when full defaults fire.
					if (currentTime - ringtoneTime > 3000) {
						ringtoneTime = currentTime;
						builder.setDefaults(Notification.DEFAULT_ALL);
					} else {
						builder.setDefaults(0);
					}
					Intent intent = new Intent(this, ChatActivity.class);
					UserBean ub = new UserBean();
					ub.setName(mb.getFromUserName());
					ub.setId(mb.getFromUserId());
					intent.putExtra("PersonBase", ub);
					// Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share
					// one PendingIntent, whose PersonBase extra is replaced by the newest sender.
					PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					String storagMessage;
					if (mb.getMessageType() == MessageType.TEXT) {
						storagMessage = mb.getContent();
					} else {
						// Non-text messages show their type's display name in brackets instead of
						// content.
						storagMessage = ("[" + mb.getMessageType().getShowName() + "]");
					}
					builder.setTicker(mb.getFromUserName() + ":" + storagMessage);
					builder.setContentIntent(pi);
					builder.setContentTitle(mb.getFromUserName());
					builder.setContentText(storagMessage);
					// The sender id, parsed as an integer, is the notification id, so each sender
					// has one notification that newer messages replace. A non-numeric id throws
					// NumberFormatException.
					notificationManager.notify(Integer.valueOf(mb.getFromUserId()), builder.build());
				}
				// The broadcast goes out whether or not a notification was shown.
				Intent intent1 = new Intent("com.brivalio.brivalio2c.IM.ReceiveMessage");
				intent1.putExtra("mb", mb);
				sendBroadcast(intent1);
			}
		}
	}
	@Override
	public void onDestroy() {
		// While a user is still stored, a restart broadcast is sent. Either way the connection is
		// closed and the worker dropped, so the next connect calls init again.
		if (UserBean.getUserInfo(this) == null) {
			clientClose();
		} else {
			sendBroadcast(new Intent("com.brivalio.brivalio2c.IM.StartService"));
			clientClose();
		}
		clientWorker = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is driven only by start intents.
		return null;
	}

	/**
	 * Rejects null, ".", ".." and names containing separators, so the file stays directly under
	 * MESSAGEIMA_PATH. For example "12.jpg" becomes MESSAGEIMA_PATH + "12.jpg".
	 */
	private static String cacheFilePath(String name) throws IOException {
		if (name == null || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.equals(".") || name.equals("..")) {
			throw new IOException("Invalid file name: " + name);
		}
		return PhotoUtils.MESSAGEIMA_PATH + name;
	}

	/**
	 * Overwrites any existing file; the finally block closes the stream even if the write throws.
	 */
	private static void writeFile(String path, byte[] data) throws IOException {
		FileOutputStream fos = new FileOutputStream(path);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}

	@Override
	public void receiveMessage(AudioMessage message) {
		try {
			// Audio is cached as "voice" + mid + "." + file type, which keeps its name apart from
			// picture and map files with the same mid.
			String filepath = cacheFilePath("voice" + message.getMid() + "." + message.getFileTypeName());
			writeFile(filepath, message.getBinaryContent());
			message.setFileCachePath(filepath);
			message.buildContent();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The message is delivered even if writing failed; its cache path and content are then
		// left as received.
		SendToActivityOrNotification(message);
	}

	@Override
	public void receiveMessage(MapMessage message) {
		try {
			// Map snapshots are always cached as mid + ".jpg".
			String filePath = cacheFilePath(message.getMid() + ".jpg");
			writeFile(filePath, message.getBinaryContent());
			message.setFileCachePath(filePath);
			message.buildContent();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		SendToActivityOrNotification(message);
	}

	@Override
	public void receiveMessage(MedicinalMessage message) {
		// This type carries no binary payload, so it is passed on unchanged.
		SendToActivityOrNotification(message);
	}

	@Override
	public void receiveMessage(PictureMessage message) {
		String fileName;
		String url = message.getFileUrl();
		try {
			// The extension depends only on the URL: mid 7 with a URL containing ".jpg" gives
			// "7.jpg". An empty, null or other URL gives the bare "7".
			if (TextUtils.notEmpty(url) && url.contains(".jpg")) {
				fileName = cacheFilePath(message.getMid() + ".jpg");
			} else {
				fileName = cacheFilePath(String.valueOf(message.getMid()));
			}
			writeFile(fileName, message.getBinaryContent());
			message.setFileCachePath(fileName);
			message.buildContent();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		SendToActivityOrNotification(message);
	}

	@Override
	public void receiveMessage(VideoMessage message) {
		String fileName;
		String url = message.getFileUrl();
		try {
			if (TextUtils.notEmpty(url) && url.contains(".jpg")) {
				fileName = cacheFilePath(message.getMid() + ".jpg");
			} else {
				fileName = cacheFilePath(String.valueOf(message.getMid()));
			}
			writeFile(fileName, message.getBinaryContent());
			message.setFileCachePath(fileName);
			message.buildContent();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		SendToActivityOrNotification(message);
	}
	@Override
	public void receiveMessage(MessageBase message) {
		// A PUSHOUT message is neither stored nor broadcast. The connection closes and the UI work
		// is posted to kickOutHandler, which was created on the service's thread.
		if (message.getMessageType() == MessageType.PUSHOUT) {
			clientClose();
			kickOutHandler.sendEmptyMessage(0);
		} else {
			SendToActivityOrNotification(message);
		}
	}
	
	@Override
	public void receiveMessage(RevokeMessage message) {
		// The target row is marked revoked here and again inside SendToActivityOrNotification
		// before the broadcast.
		chatTable.upDateType(message.getRmid(), MessageType.REVOKE);
		SendToActivityOrNotification(message);
	}

	/**
	 * Server acknowledgements are matched by rpMid. A revoke ack marks the row revoked, and any
	 * other ack marks it SENDED, before the ack is broadcast to the UI.
	 */
	@Override
	public void receiveResponseMessage(ResponseMessage message) {
		if (message.getRpMessageType() == MessageType.REVOKE) {
			chatTable.upDateType(message.getRpMid(), MessageType.REVOKE);
		} else {
			message.setState(MessageState.SENDED);
			chatTable.upDateState(message.getRpMid(), MessageState.SENDED);
		}
		Intent intent1 = new Intent("com.brivalio.brivalio2c.IM.ReceiveMessage");
		intent1.putExtra("mb", message);
		sendBroadcast(intent1);
	}

	/**
	 * 被踢出
	 */
	Handler kickOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clearing the stored user first stops keepService and onDestroy from asking for a
			// restart.
			UserBean.clearInfo(WebSocketService.this);
			Intent intent = new Intent(WebSocketService.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// The dialog has no activity to attach to, so it uses the application context and a
			// system alert window type, which needs the overlay permission to show.
			AlertDialog.Builder adb = new AlertDialog.Builder(getApplicationContext());
			adb.setTitle("登录提示");
			adb.setMessage("当前账号已在其他设备登录，如果不是您的操作建议尽快修改密码");
			adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {}
			});
			AlertDialog xadb = adb.create();
			xadb.setCanceledOnTouchOutside(false);
			xadb.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			xadb.show();
		}
	};

	/**
	 * Used in-process only. startService broadcasts the same restart intent as onDestroy, and
	 * stopService stops WatchService.
	 */
	private StrongService startS2 = new StrongService.Stub(){
	    @Override
	    public void stopService() throws RemoteException {
	        Intent i = new Intent(getBaseContext(), WatchService.class);
	        getBaseContext().stopService(i);
	    }
	    @Override
	    public void startService() throws RemoteException {
	        sendBroadcast(new Intent("com.brivalio.brivalio2c.IM.StartService"));
	    }
	};
	@Override
	public void initUpload(MessageBase mb, int fileSize) {
		
	}

	@Override
	public void onUploadDone(MessageBase mb, int responseCode, String message) {
		// Only a message already in FILED state takes "urlartwork" from the JSON reply as its file
		// URL. A parse error leaves the URL unchanged, and the progress broadcast is sent in every
		// case.
		if(mb.getState() == MessageState.FILED){
			try {
				JSONObject jo = new JSONObject(message);
				if(!jo.isNull("urlartwork"))
				((BinaryMessage) mb).setFileUrl(jo.getString("urlartwork"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent("com.brivalio.brivalio2c.IM.PhotoUploadPragress");
		intent.putExtra("mb", mb);
		sendBroadcast(intent);
	}
	@Override
	public void onUploadProcess(MessageBase mb, int uploadSize) {
		// Stores the message's own progress value, not uploadSize, so the table matches what the
		// UI receives.
		chatTable.upDatePragress(mb.getMid(), mb.getPragress());
		Intent intent = new Intent("com.brivalio.brivalio2c.IM.PhotoUploadPragress");
		intent.putExtra("mb", mb);
		sendBroadcast(intent);
	}
	@Override
	public void onConnectStatusChange(ClientStatus status) {
		// On each CONNECTED event, pending rows in SENDING or FILED state are resent. Missing
		// payloads are rebuilt from the cached file: a 200x200 picture bitmap, a video's first
		// frame, or raw audio and map bytes. A picture still in SENDING state goes through the
		// upload again.
		if(status == ClientStatus.CONNECTED){
			messageList = chatTable.queryStateing(BaseApplication.userBean.getId(), BaseApplication.userBean.getNickName());
			if(messageList!=null&&!messageList.isEmpty()){
				for(MessageBase mb:messageList){
					if(mb.getState()==MessageState.SENDING || mb.getState()==MessageState.FILED){
						if(mb.getMessageType() ==  MessageType.PICTURE){
							PictureMessage pm = mb.toPictureMessage();
							if(pm.getBinaryContent() == null){
								pm.setBinaryContent(PhotoUtils.Bitmap2Bytes(PhotoUtils.createBitmap(pm.getFileCachePath(),200,200)));
							}
							
							socketSendMessage(pm);
						}else if(mb.getMessageType() ==  MessageType.VIDEO){
							VideoMessage vm = mb.toVideoMessage();
							if(vm.getBinaryContent() == null){
								vm.setBinaryContent(PhotoUtils.Bitmap2Bytes(PhotoUtils.getVideoFirstframe(vm.getFileCachePath())));
							}
							socketSendMessage(vm);
						}else if(mb.getMessageType() ==  MessageType.AUDIO){
							AudioMessage am = mb.toAudioMessage();
							if(am.getBinaryContent() == null){
								am.setBinaryContent(FileUtils.getBytes(am.getFileCachePath()));
							}
							socketSendMessage(am);
						}else if(mb.getMessageType() ==  MessageType.MAP){
							MapMessage am = mb.toMapMessage();
							if(am.getBinaryContent() == null){
								am.setBinaryContent(FileUtils.getBytes(am.getFileCachePath()));
							}
							socketSendMessage(am);
						}else if(mb.getMessageType() ==  MessageType.MEDICINAL){
							MedicinalMessage am = mb.toMedicinalMessage();
							socketSendMessage(am);
						}else{
							socketSendMessage(mb);
						}
					
					}
				}
				// Cleared so the next connection builds a fresh list rather than resending these
				// objects.
				messageList.clear();
			}
		}
		// Every status change, not just CONNECTED, is broadcast so the UI can refresh its
		// connection indicator.
		Intent intent  = new  Intent("com.brivalio.brivalio2c.IM.ConnectStateChange");
        sendBroadcast(intent);
	}
	
}

/*
 * Checks chat with a pharmacist: the app's WebSocketService talks to the chat server, and a
 * ChatServer.Peer plays pharmacist 501 on the other side. Robolectric records service starts
 * without running them, so runStartedServices drains those starts and feeds each WebSocketService
 * start to a single service built on the first one. settleWithServices must be called after
 * anything that may start the service, so the connection exists before messages are expected. The
 * tests cover replies shown in an open chat, messages and a file kept while the app was offline
 * plus a revoked message, and boot starting services only when someone is logged in. The peer and
 * the service are closed after each test.
 */
package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.brivalio2c.activity.ChatActivity;
import com.brivalio.brivalio2c.activity.MainActivity;
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.person.PharmacistBean;
import com.brivalio.brivalio2c.service.WatchService;
import com.brivalio.brivalio2c.service.WebSocketService;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.PhotoUtils;
import com.keyboard.XhsEmoticonsKeyBoardBar;

import java.io.File;
import java.util.Collections;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.ChatServer;

/** Chat with a pharmacist through WebSocketService and the chat server, the pharmacist played by a Peer. */
public class ChatTest extends AppTest {

	/**
	 * Built on the first WebSocketService start of a test and destroyed in stopChat; null while
	 * the test has started none.
	 */
	private ServiceController<WebSocketService> service;
	/**
	 * Grows by one for each start handed to the service, so every start gets its own id, as under
	 * the system.
	 */
	private int startId;
	private ChatServer.Peer pharmacist;

	/** The app's chat port is a setting like the HTTP proxy: the chat server of this run listens on stub.chatPort. */
	@Before
	public void useTheChatServerOfThisRun() {
		// When stub.chatPort is not set, the app's current chat port is kept.
		HttpInterface.chatPort = Integer.getInteger("stub.chatPort", HttpInterface.chatPort);
	}

	/**
	 * Robolectric does not run started services: hands every start of WebSocketService the app asked for to one
	 * running service, as the system would. The service reads the phone state and the top task.
	 */
	private void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Every recorded start is taken from the queue, so a later call sees only starts made
		// after this one.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Other services, such as WatchService, are dropped without running.
			if (!intent.getComponent().getClassName().equals(WebSocketService.class.getName())) {
				continue;
			}
			// The permission and the top task are set before the service is created, because the
			// service reads the phone state and the top task.
			if (service == null) {
				shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
				ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
				task.topActivity = new ComponentName(app, ChatActivity.class);
				shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
				service = Robolectric.buildService(WebSocketService.class, intent).create();
			}
			// Every start, including the first, goes through onStartCommand on the same instance.
			service.get().onStartCommand(intent, 0, ++startId);
		}
	}

	/** Lets the app work and runs the service starts it asked for meanwhile. */
	private void settleWithServices() throws InterruptedException {
		// The first settle lets the app ask for its service starts, and the last lets the
		// service's connection and messages take effect.
		settle();
		runStartedServices();
		settle();
	}

	/** The pharmacist 李明 (501) connected to the chat server the app uses. */
	private ChatServer.Peer pharmacist() throws Exception {
		// Stored in the field so that received() can read from it and stopChat can close it.
		pharmacist = new ChatServer.Peer(HttpInterface.chatDomainName, HttpInterface.chatPort, "501", "李明",
				ChatServer.USER_TYPE_PHARMACIST);
		return pharmacist;
	}

	/** The next message the pharmacist got that contains text, or null. */
	private String received(String text) throws InterruptedException {
		String message;
		// Messages without the text are skipped; each wait passes 5000 to nextMessage.
		while ((message = pharmacist.nextMessage(5000)) != null) {
			if (message.contains(text)) {
				return message;
			}
		}
		// Null once a wait returns nothing, so an assertNotNull on the result fails rather than
		// hanging.
		return null;
	}

	@After
	public void stopChat() {
		// The peer is closed before the service is destroyed; either may be missing when a test
		// stopped early.
		if (pharmacist != null) {
			pharmacist.close();
		}
		if (service != null) {
			service.destroy();
		}
	}

	/** The texts of the chat after scrolling it to its newest message, as a person would. */
	private String newest(ChatActivity chat) throws InterruptedException {
		ListView messages = (ListView) chat.findViewById(R.id.char_listView);
		// Scrolls to the last row so the newest messages are laid out as views and appear in
		// texts().
		messages.setSelection(messages.getCount() - 1);
		settle();
		return texts(chat);
	}

	private Button sendButton(View view) {
		// Found by its label "发送", searching depth-first through the keyboard bar's views.
		if (view instanceof Button && "发送".equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		// Children are searched in order, and the first match is returned; null when no button has
		// that label.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = sendButton(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** ChatActivity, started from the message list, shows what the pharmacist replies. */
	@Test
	public void pharmacistReplyShowsInChatOpenedFromMessageList() throws Exception {
		UserBean me = login(PHONE);
		// The login starts the service, which is run here so the app is connected before the
		// pharmacist writes.
		settleWithServices();
		pharmacist().sendText(me.getId(), me.getNickName(), "您好，我是药师李明");
		settle();

		MainActivity main = open(MainActivity.class);
		click(main, R.id.main_rb3);
		ListView chats = (ListView) main.findViewById(R.id.mainf3_listview);
		// Walks the visible rows until the one named 李明; row equals the child count if none
		// matches.
		int row = 0;
		while (row < chats.getChildCount() && !((TextView) chats.getChildAt(row).findViewById(R.id.mainf3_list_item_name))
				.getText().toString().equals("李明")) {
			row++;
		}
		// The row was found, so the assertion on its last message reads a real row.
		assertTrue(texts(main), row < chats.getChildCount());
		assertEquals("您好，我是药师李明",
				((TextView) chats.getChildAt(row).findViewById(R.id.mainf3_list_item_lastmess)).getText().toString());
		// Opens the chat by the list's own item click, so ChatActivity gets the intent the list
		// builds.
		chats.performItemClick(chats.getChildAt(row), row, row);
		ChatActivity chat = open(ChatActivity.class, shadowOf(main).getNextStartedActivity());
		assertTrue(texts(chat), newest(chat).contains("您好，我是药师李明"));

		XhsEmoticonsKeyBoardBar bar = (XhsEmoticonsKeyBoardBar) chat.findViewById(R.id.kv_bar);
		bar.getEt_chat().setText("感冒了吃什么药？");
		// Sending may start the service again, so settleWithServices is used before the
		// pharmacist's inbox is checked.
		sendButton(bar).performClick();
		settleWithServices();
		assertNotNull("the pharmacist gets the question", received("感冒了吃什么药？"));

		pharmacist.sendText(me.getId(), me.getNickName(), "多喝水，可以吃感冒灵颗粒");
		settle();
		assertTrue(texts(chat), newest(chat).contains("多喝水，可以吃感冒灵颗粒"));
	}

	@Test
	public void messagesSentWhileOfflineArriveOnConnectWithTheirFilesAndARevokedOneShowsAsRevoked() throws Exception {
		UserBean me = login(PHONE);
		pharmacist().sendText(me.getId(), me.getNickName(), "处方已经审核通过");
		// The id sendText returns for this message is what the revoke on the next line names.
		String wrong = pharmacist.sendText(me.getId(), me.getNickName(), "发错了的一条");
		pharmacist.revoke(wrong, me.getId(), me.getNickName());
		// The mid is made unique with nanoTime, and the same value names the file the app stores.
		JSONObject picture = new JSONObject().put("mid", "s" + System.nanoTime()).put("messageType", 3)
				.put("chatObjType", 1).put("fromUserId", "501").put("fromUserName", "李明").put("toUserId", me.getId())
				.put("displayDate", System.currentTimeMillis()).put("content", "{\"fileTypeName\":\"jpg\"}");
		pharmacist.sendBinary(picture.toString(), new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		// Four sends (two texts, a revoke, a file), so four answers are awaited before the app
		// connects.
		for (int i = 0; i < 4; i++) {
			assertNotNull("the chat server keeps what the app is not there for", pharmacist.nextResponse(5000));
		}
		// Only now does the service run, so everything above reaches the app on connect.
		settleWithServices();

		PharmacistBean person = new PharmacistBean();
		person.setId("501");
		person.setName("李明");
		ChatActivity chat = open(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("PersonBase", person));
		String shown = newest(chat);
		assertTrue(shown, shown.contains("处方已经审核通过"));
		assertTrue(shown, shown.contains("“李明”撤回了一条消息"));
		assertFalse(shown, shown.contains("发错了的一条"));
		// The stored file has the eight bytes that were sent.
		assertEquals("the picture is kept", 8, new File(PhotoUtils.MESSAGEIMA_PATH + picture.getString("mid")).length());
	}

	@Test
	public void bootStartsTheChatServicesOnlyForALoggedInUser() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		// With nobody logged in, boot starts no service and stops WebSocketService instead.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(WebSocketService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// started again by the system with nobody logged in: it stops itself
		WebSocketService restarted = Robolectric.buildService(WebSocketService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(restarted).isStoppedBySelf());

		login(PHONE);
		settle();
		// Drains the start the login made, so the next check sees only the starts caused by boot.
		while (shadowOf(app).getNextStartedService() != null) {
			// the login's own start
		}
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		// With a user logged in, boot starts WebSocketService first and WatchService second.
		assertEquals(WebSocketService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(WatchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}

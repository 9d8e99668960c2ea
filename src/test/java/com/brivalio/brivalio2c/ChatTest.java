package com.brivalio.brivalio2c;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.CheckBox;

import com.brivalio.brivalio2c.activity.ChatActivity;
import com.brivalio.brivalio2c.activity.MainActivity;
import com.brivalio.brivalio2c.activity.RecordVideoActivity;
import com.brivalio.brivalio2c.activity.SendDrug;
import com.brivalio.brivalio2c.baidumap.ChooseChatActivity;
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.person.PharmacistBean;
import com.brivalio.brivalio2c.service.WebSocketService;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.ChatServer;

public class ChatTest extends AppTest {
	ServiceController<WebSocketService> svc;
	int startId;

	void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (!i.getComponent().getClassName().equals(WebSocketService.class.getName())) continue;
			if (svc == null) {
				shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
				ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
				task.topActivity = new ComponentName(app, ChatActivity.class);
				shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
				svc = Robolectric.buildService(WebSocketService.class, i).create();
			}
			svc.get().onStartCommand(i, 0, ++startId);
		}
	}

	void step(String name, Activity a, ChatServer.Peer peer) throws Exception {
		runServices();
		settle();
		runServices();
		System.out.println("== " + name + " ==\n" + texts(a));
		if (a instanceof ChatActivity) {
			ListView cl = (ListView) a.findViewById(R.id.char_listView);
			System.out.println("LIST h=" + cl.getHeight() + " children=" + cl.getChildCount() + " first=" + cl.getFirstVisiblePosition() + " last=" + cl.getLastVisiblePosition() + " count=" + cl.getCount() + " decor=" + a.getWindow().getDecorView().getHeight());
			java.lang.reflect.Field f = ChatActivity.class.getDeclaredField("mblist");
			f.setAccessible(true);
			for (Object o : (java.util.List<?>) f.get(a)) {
				com.brivalio.brivalio2c.chat.MessageBase mb = (com.brivalio.brivalio2c.chat.MessageBase) o;
				System.out.println("MB " + mb.getMessageType() + " " + mb.getState() + " " + mb.getMid() + " " + mb.getPragress() + " " + mb.getClass().getSimpleName());
			}
		}
		String m;
		while ((m = peer.nextMessage(500)) != null) System.out.println("PEER GOT " + m);
	}

	@Test
	public void explore() throws Exception {
		long t0 = System.currentTimeMillis();
		UserBean me = login(PHONE);
		settle();
		runServices();
		ChatServer.Peer peer = new ChatServer.Peer("127.0.0.1", Integer.getInteger("stub.chatPort", 8001), "501", "李明", ChatServer.USER_TYPE_PHARMACIST);
		System.out.println("T setup " + (System.currentTimeMillis() - t0));
		PharmacistBean pb = new PharmacistBean();
		pb.setId("501");
		pb.setName("李明");
		Intent ci = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("PersonBase", pb);
		System.out.println("T before open " + (System.currentTimeMillis() - t0));
		ChatActivity chat = open(ChatActivity.class, ci);
		System.out.println("T open " + (System.currentTimeMillis() - t0));
		step("welcome", chat, peer);
		System.out.println("T welcome " + (System.currentTimeMillis() - t0));
		EditText et = (EditText) chat.findViewById(R.id.kv_bar).findViewById(android.R.id.edit);
		chat.OnSendBtnClick("请问感冒药怎么吃");
		step("text", chat, peer);
		String mid = peer.sendText(me.getId(), me.getNickName(), "一天三次，饭后服用");
		step("reply", chat, peer);
		peer.revoke(mid, me.getId(), me.getNickName());
		step("revoke", chat, peer);
		System.out.println("T text " + (System.currentTimeMillis() - t0));

		// picture from the camera
		chat.findViewById(R.id.char_add_ps).performClick();
		Intent pi = shadowOf(chat).getNextStartedActivityForResult().intent;
		android.os.Bundle b = new android.os.Bundle();
		b.putParcelable("data", android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888));
		shadowOf(chat).receiveResult(pi, Activity.RESULT_OK, new Intent().putExtras(b));
		step("picture", chat, peer);
		step("picture2", chat, peer);
		System.out.println("T picture " + (System.currentTimeMillis() - t0));
		// video
		chat.findViewById(R.id.char_add_sp).performClick();
		Intent vi = shadowOf(chat).getNextStartedActivityForResult().intent;
		RecordVideoActivity rv = Robolectric.buildActivity(RecordVideoActivity.class, vi).setup().get();
		((CheckBox) rv.findViewById(R.id.record_but)).setChecked(true);
		Start_settle(1200);
		((CheckBox) rv.findViewById(R.id.record_but)).setChecked(false);
		rv.findViewById(R.id.send_but).performClick();
		String path = shadowOf(rv).getResultIntent().getStringExtra("path");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(org.robolectric.shadows.util.DataSource.toDataSource(path), 0, android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888));
		shadowOf(chat).receiveResult(vi, shadowOf(rv).getResultCode(), shadowOf(rv).getResultIntent());
		step("video", chat, peer);
		step("video2", chat, peer);
		System.out.println("T video " + (System.currentTimeMillis() - t0));
		// voice
		android.view.View voice = ((com.keyboard.XhsEmoticonsKeyBoardBar) chat.findViewById(R.id.kv_bar)).getBtn_voice();
		long now = SystemClock.uptimeMillis();
		voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Start_settle(1200);
		voice.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, 10, 10, 0));
		step("voice", chat, peer);
		step("voice2", chat, peer);
		System.out.println("T end " + (System.currentTimeMillis() - t0));
		peer.close();
		svc.destroy();
	}

	void Start_settle(long ms) throws Exception { com.brivalio.brivalio2c.start.Start.settle(ms); }
}

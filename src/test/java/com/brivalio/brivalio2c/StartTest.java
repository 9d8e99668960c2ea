package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brivalio.brivalio2c.activity.MainActivity;
import com.brivalio.brivalio2c.service.WebSocketService;
import com.brivalio.brivalio2c.start.Start;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The program's start, logged in through the login screen, shows the home tab filled from home/page. */
public class StartTest extends AppTest {

	@Test
	public void startLogsInAndShowsHomeMessagesAndMe() throws Exception {
		Activity main = Start.launch(server);
		assertTrue(main instanceof MainActivity);
		String home = texts(main);
		assertTrue(home, home.contains("安康药房(武林店)"));
		assertTrue(home, home.contains("附近药店"));

		// one log-in, one start of the chat service: the home screen's token check is no new log-in
		int chats = 0;
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			chats += started.getComponent().getClassName().equals(WebSocketService.class.getName()) ? 1 : 0;
		}
		assertEquals(1, chats);

		click(main, R.id.main_rb3);
		assertTrue(texts(main), texts(main).contains("暂无消息"));

		click(main, R.id.main_rb4);
		assertEquals("张三", ((TextView) main.findViewById(R.id.Personalcenter_nickname_txt)).getText().toString());
	}
}

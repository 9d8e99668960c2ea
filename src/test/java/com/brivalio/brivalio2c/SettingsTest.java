package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.brivalio.brivalio2c.activity.AboutAppActivity;
import com.brivalio.brivalio2c.activity.ActivitySetAbout;
import com.brivalio.brivalio2c.activity.ActivitySetFeedback;
import com.brivalio.brivalio2c.activity.ActivitySetShare;
import com.brivalio.brivalio2c.activity.SetActivity;
import com.brivalio.brivalio2c.activity.WebViewActivity;
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.service.UpdataInfoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings with the update check and about screens, feedback, and sharing. */
public class SettingsTest extends AppTest {

	/** With no newer version on the server the check says so; about shows the installed version. */
	@Test
	public void settingsChecksForUpdateAndShowsAbout() throws Exception {
		login(PHONE);
		SetActivity set = open(SetActivity.class);
		click(set, R.id.set_updataapp_layout);
		assertEquals("当前是已最新版本", ShadowToast.getTextOfLatestToast());
		click(set, R.id.set_abountapp_layout);
		Activity about = open(ActivitySetAbout.class, shadowOf(set).getNextStartedActivity());
		assertTrue(texts(about), texts(about).contains("药店加 Version 1.0"));
		assertTrue(texts(open(AboutAppActivity.class)).contains("用户协议"));
	}

	/** A newer release: the dialog shows its notes line by line, and confirming downloads the package into the installer. */
	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		server.releaseApp("1.1", "新增意见反馈$修复已知问题", new byte[20000]);
		try {
			login(PHONE);
			SetActivity set = open(SetActivity.class);
			click(set, R.id.set_updataapp_layout);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("新增意见反馈\r\n修复已知问题", shadowOf(dialog).getMessage().toString());
			shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
			Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(UpdataInfoService.class.getName(), download.getComponent().getClassName());
			Robolectric.buildService(UpdataInfoService.class, download).create().startCommand(0, 1);
			settle();
			assertEquals("下载完成，正在安装", ShadowToast.getTextOfLatestToast());
		} finally {
			server.releaseApp("1.0", "", null);
		}
	}

	/** A release numbered in three parts is offered as newer. */
	@Test
	public void threePartVersionIsOffered() throws Exception {
		server.releaseApp("1.0.1", "修复已知问题", new byte[100]);
		try {
			login(PHONE);
			click(open(SetActivity.class), R.id.set_updataapp_layout);
			assertEquals("修复已知问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			server.releaseApp("1.0", "", null);
		}
	}

	/** Blank feedback stays on the screen; real feedback goes to feedback/add and closes it. */
	@Test
	public void feedbackIsSent() throws Exception {
		login(PHONE);
		ActivitySetFeedback feedback = open(ActivitySetFeedback.class);
		EditText edit = feedback.findViewById(R.id.set_activity_feedback_edit);
		edit.setText("   ");
		click(feedback, R.id.set_activity_feedback_queding);
		assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		edit.setText("送药很快，希望多些夜间门店");
		click(feedback, R.id.set_activity_feedback_queding);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	/**
	 * A platform of the share screen reports nothing shared (the sharing service can't be had here), so no
	 * success toast; a shared web page opens the share board with its link.
	 */
	@Test
	public void shareScreenAndSharedPage() throws Exception {
		UserBean user = login(PHONE);
		ActivitySetShare share = open(ActivitySetShare.class);
		click(share, R.id.weixin);
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("分享成功"));

		String page = "http://shop.example/wxpublicity/pages/zyqianggou.html?shareuserid=" + user.getId();
		Intent intent = new Intent(share, WebViewActivity.class).putExtra("path", page).putExtra("isshare", true);
		WebViewActivity web = open(WebViewActivity.class, intent);
		shadowOf(web).clickMenuItem(R.id.store_share);
		Intent board = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, board.getAction());
		String text = board.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.endsWith(" " + page));
	}
}

/*
 * Exercises the account screens against the replacement server: SMS-code and password login,
 * logout, registration with profile completion, password reset and change, refusals, and profile
 * editing with an avatar upload. Several helpers call the server directly, as the screens would,
 * so a test can start from a registered or known state. The `sms` helper builds the broadcast a
 * phone would get, so the login screen fills in its code field by itself. Each test takes its own
 * phone number so its changes to the server stay apart from the others. Screens are driven by
 * clicks, and the results are read from toasts, started intents, the stored UserBean and later
 * server logins.
 */
package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.brivalio.brivalio2c.activity.ActivitySetXiugai;
import com.brivalio.brivalio2c.activity.BackPasswordActivity;
import com.brivalio.brivalio2c.activity.LoginActivity;
import com.brivalio.brivalio2c.activity.MainActivity;
import com.brivalio.brivalio2c.activity.Name;
import com.brivalio.brivalio2c.activity.PersonalInfo;
import com.brivalio.brivalio2c.activity.PersonalInformationActivity;
import com.brivalio.brivalio2c.activity.RegisterPasswordActivity;
import com.brivalio.brivalio2c.activity.RegisterPhoneNumber;
import com.brivalio.brivalio2c.activity.ResetPasswordActivity;
import com.brivalio.brivalio2c.activity.SetActivity;
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.service.WebSocketService;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Log in and out, register, forgotten password, change password, profile. */
public class AccountTest extends AppTest {

	/**
	 * Shared by the tests to read the stored UserBean and the queues of started and stopped
	 * services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** An incoming SMS as the radio hands it on: SMS_RECEIVED with one GSM deliver PDU (UCS-2 text). */
	private static Intent sms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		// The address length byte counts digits, not bytes, so it takes the unpadded length:
		// "1069000" gives 7.
		pdu.write(from.length());
		pdu.write(0x81);
		// Semi-octet packing needs an even digit count, so an odd number is padded with F:
		// "1069000" becomes "1069000F".
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written with its digits swapped, low nibble first: "10" gives 0x01,
			// "69" gives 0x96, "0F" gives 0xF0.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00); // protocol
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] { 0x61, 0x01, 0x01, 0x21, 0x00, 0x00, 0x23 });
		// UCS-2 text is carried as big-endian UTF-16, two bytes per character for the Chinese text
		// the tests send.
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		// A single byte holds the user-data length, so the text must encode to at most 255 bytes
		// (127 such characters).
		pdu.write(ud.length);
		pdu.writeBytes(ud);
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// The platform's SMS parsing reads an array of PDUs from "pdus" and decodes them by the
		// "format" extra.
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		return intent;
	}

	/** Registers a new number with a password at the server, by the requests of the register screens. */
	private static void register(String phone, String password) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		HttpUtils_2.sendget(HttpInterface.path + "mall/validate", map);
		// The code comes from the server's record of the code it sent, which stands in for reading
		// the phone.
		map.put("validate", server.smsCode(phone));
		HttpUtils_2.sendget(HttpInterface.path + "mall/dovalidate", map);
		// The map is reused, so the code is removed before registering; mall/register then gets
		// only phone and password.
		map.remove("validate");
		map.put("password", password);
		assertTrue(new JSONObject(HttpUtils_2.post(HttpInterface.path + "mall/register", map)).getBoolean("success"));
	}

	/** The server's answer to a password login, as the login screen sends it. */
	private static String passwordLogin(String phone, String password) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("class", "1");
		map.put("phone", phone);
		// The password travels in the same "validate" field that AppTest.login fills with the SMS
		// code, with the same class value.
		map.put("validate", password);
		// Only the message text is returned, and the tests compare it with "登录成功" or "密码错误".
		return new JSONObject(HttpUtils_2.post(HttpInterface.path + "mall/fregister", map)).getString("message");
	}

	private static void setText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String screen(Intent intent) {
		// A null intent maps to null, so a screen that was never started fails as an assertEquals
		// mismatch rather than a NullPointerException.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, so a sent broadcast reaches its receiver
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logInWithSmsCodeThenLogOut() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		setText(login, R.id.login_phone_editText, PHONE);
		// The click makes the server issue a code for PHONE, which the next line reads back.
		click(login, R.id.login_verificationcode_but);
		String code = server.smsCode(PHONE);
		// The text carries the code the way a real message would; the assertion after idle()
		// checks that the screen took it from the broadcast into its code field.
		login.sendBroadcast(sms("1069000", "【药店】您的验证码是" + code + "，5分钟内有效。"));
		idle();
		assertEquals(code, text(login, R.id.login_verificationcode_edit));
		click(login, R.id.login_confimr_but);
		assertEquals(MainActivity.class.getName(), screen(shadowOf(login).getNextStartedActivity()));
		// The seeded user PHONE has the nickname 张三 on the server, and the login stored it
		// locally.
		assertEquals("张三", UserBean.getUserInfo(app).getNickName());
		// LoginAction starts the chat service
		assertEquals(WebSocketService.class.getName(), screen(shadowOf(app).getNextStartedService()));

		SetActivity set = open(SetActivity.class);
		// Drains every stop recorded so far, so the stopped-service check after logout sees only
		// the stop that the logout caused.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		set.findViewById(R.id.set_exit_but).performClick();
		idle();
		assertNull(UserBean.getUserInfo(app));
		assertEquals(LoginActivity.class.getName(), screen(shadowOf(set).getNextStartedActivity()));
		// LogoutAction stops it; the login screen offers the last number
		assertEquals(WebSocketService.class.getName(), screen(shadowOf(app).getNextStoppedService()));
		// After logout a new login screen is prefilled with the number that last logged in.
		assertEquals(PHONE, text(open(LoginActivity.class), R.id.login_phone_editText));
	}

	@Test
	public void loginRejectsBadNumberWrongCodeAndWrongPassword() throws Exception {
		String phone = "13912340008";
		register(phone, "right1");
		LoginActivity login = open(LoginActivity.class);
		// Ten digits, one short of a valid number, so the screen refuses it before asking the
		// server for a code.
		setText(login, R.id.login_phone_editText, "1391234000");
		login.findViewById(R.id.login_verificationcode_but).performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		// No code was issued, which shows the request never reached the server.
		assertNull(server.smsCode("1391234000"));

		setText(login, R.id.login_phone_editText, phone);
		((RadioButton) login.findViewById(R.id.login_rb2)).setChecked(true);
		setText(login, R.id.login_password_editText, "wrong1");
		click(login, R.id.login_confimr_but);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

		((RadioButton) login.findViewById(R.id.login_rb1)).setChecked(true);
		click(login, R.id.login_verificationcode_but);
		String code = server.smsCode(phone);
		// A six-digit code whose first digit differs from the real one, so it is always wrong: a
		// real code "123456" gets "200000", and "654321" gets "100000".
		setText(login, R.id.login_verificationcode_edit, code.startsWith("1") ? "200000" : "100000");
		click(login, R.id.login_confimr_but);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// After all three refusals no user has been stored.
		assertNull(UserBean.getUserInfo(app));
	}

	@Test
	public void registerThenCompleteProfile() throws Exception {
		String phone = "13912340004";
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.login_register_txt).performClick();
		// The register screen is opened from the intent the login screen started, so any extras it
		// passed are kept.
		RegisterPhoneNumber reg = open(RegisterPhoneNumber.class, shadowOf(login).getNextStartedActivity());
		setText(reg, R.id.registerp_phonenumber_edit, phone);
		click(reg, R.id.registerp_verificationcode_but);
		setText(reg, R.id.registerp_verificationcode_edit, server.smsCode(phone));
		click(reg, R.id.registerp_confirm_but);

		RegisterPasswordActivity pw = open(RegisterPasswordActivity.class, shadowOf(reg).getNextStartedActivity());
		setText(pw, R.id.registerpassword_passwordedit, "pass1234");
		setText(pw, R.id.registerpassword_confirm_edit, "pass1234");
		click(pw, R.id.registerpassword_confirm_but);
		// Setting the password completes registration and stores the new user locally before the
		// profile screen opens.
		assertEquals(phone, UserBean.getUserInfo(app).getPhone());

		PersonalInformationActivity info = open(PersonalInformationActivity.class, shadowOf(pw).getNextStartedActivity());
		setText(info, R.id.personalinfo_nickname_edit, "小王");
		((RadioButton) info.findViewById(R.id.personalinfo_radio_woman)).setChecked(true);
		((DatePicker) info.findViewById(R.id.personalinfo_datePicker)).updateDate(1992, 4, 20);
		click(info, R.id.personalinfo_confirm_but);
		assertEquals("完善信息成功", ShadowToast.getTextOfLatestToast());
		UserBean user = UserBean.getUserInfo(app);
		assertEquals("小王", user.getNickName());
		// Choosing the woman button is stored as sex 0.
		assertEquals(0, user.getSex());
		// DatePicker months count from zero, so updateDate(1992, 4, 20) is stored as "1992-5-20".
		assertEquals("1992-5-20", user.getBirthday());
		// A password login at the server proves that the password set on the register screen took
		// effect.
		assertEquals("登录成功", passwordLogin(phone, "pass1234"));
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		String phone = "13912340005";
		register(phone, "old123");
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.login_forgetpassword_txt).performClick();
		BackPasswordActivity back = open(BackPasswordActivity.class, shadowOf(login).getNextStartedActivity());
		setText(back, R.id.backpassword_phoneedit, phone);
		click(back, R.id.back_verification_but);
		setText(back, R.id.back_verification_edit, server.smsCode(phone));
		click(back, R.id.back_confirm_but);

		// The reset screen comes from the intent the code check started, which carries the number
		// being reset.
		ResetPasswordActivity reset = open(ResetPasswordActivity.class, shadowOf(back).getNextStartedActivity());
		setText(reset, R.id.reset_passwordedit, "new456");
		click(reset, R.id.reset_confirm_but);
		assertEquals("重新设置密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), screen(shadowOf(reset).getNextStartedActivity()));
		assertEquals("登录成功", passwordLogin(phone, "new456"));
		// The old password no longer works once it has been replaced.
		assertEquals("密码错误", passwordLogin(phone, "old123"));
	}

	@Test
	public void changePasswordLogsOut() throws Exception {
		String phone = "13912340006";
		register(phone, "old123");
		login(phone);
		SetActivity set = open(SetActivity.class);
		set.findViewById(R.id.set_xiugai_layout).performClick();
		ActivitySetXiugai change = open(ActivitySetXiugai.class, shadowOf(set).getNextStartedActivity());
		setText(change, R.id.set_activity_dangqian, "old123");
		setText(change, R.id.set_activity_new, "new789");
		setText(change, R.id.set_activity_queren, "new789");
		// A successful change logs the user out: the stored user is cleared and the login screen
		// is started.
		click(change, R.id.queren);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), screen(shadowOf(change).getNextStartedActivity()));
		assertNull(UserBean.getUserInfo(app));
		assertEquals("登录成功", passwordLogin(phone, "new789"));
	}

	@Test
	public void passwordScreensShowTheServersRefusal() throws Exception {
		// a registered number can't register again
		RegisterPhoneNumber reg = open(RegisterPhoneNumber.class);
		// This number is already registered on the server, so asking for a code is refused.
		setText(reg, R.id.registerp_phonenumber_edit, "13800000002");
		click(reg, R.id.registerp_verificationcode_but);
		assertEquals("该手机号已注册，请直接登录", ShadowToast.getTextOfLatestToast());
		// The code button is enabled again after the refusal, so the user can correct the number.
		assertTrue(reg.findViewById(R.id.registerp_verificationcode_but).isEnabled());
		// an unknown number can't get a code for a new password
		BackPasswordActivity back = open(BackPasswordActivity.class);
		setText(back, R.id.backpassword_phoneedit, "13912340099");
		click(back, R.id.back_verification_but);
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
		// a wrong current password changes nothing and keeps the user
		String phone = "13912340009";
		// A fresh number is registered so that the refused change cannot disturb the other tests'
		// users.
		register(phone, "old123");
		login(phone);
		ActivitySetXiugai change = open(ActivitySetXiugai.class);
		setText(change, R.id.set_activity_dangqian, "bad123");
		setText(change, R.id.set_activity_new, "new789");
		setText(change, R.id.set_activity_queren, "new789");
		click(change, R.id.queren);
		assertEquals("当前密码错误", ShadowToast.getTextOfLatestToast());
		// After a wrong current password the user stays logged in, and the old password still
		// works.
		assertNotNull(UserBean.getUserInfo(app));
		assertEquals("登录成功", passwordLogin(phone, "old123"));
	}

	@Test
	public void profileEditsNicknameSexAndAvatar() throws Exception {
		login("13912340007");
		PersonalInfo info = open(PersonalInfo.class);
		// The profile screen shows the logged-in number.
		assertTrue(texts(info).contains("13912340007"));

		info.findViewById(R.id.personal_nickname_layout).performClick();
		Intent toName = shadowOf(info).getNextStartedActivity();
		Name name = open(Name.class, toName);
		setText(name, R.id.name_name_editText, "阿七");
		// Saving is a menu item, so it is clicked through the shadow; settle then lets the
		// server's answer arrive before finishing is checked.
		shadowOf(name).clickMenuItem(R.id.name_save);
		settle();
		assertTrue(name.isFinishing());
		// The result is handed back to the profile screen by hand, with no data, so its
		// onActivityResult runs as it would on a device.
		shadowOf(info).receiveResult(toName, shadowOf(name).getResultCode(), null);

		info.findViewById(R.id.personal_sex_layout).performClick();
		Intent toSex = shadowOf(info).getNextStartedActivity();
		Name sex = open(Name.class, toSex);
		// The same Name screen also edits the sex, according to the intent the sex row started.
		sex.findViewById(R.id.name_woman_rb2).performClick();
		shadowOf(sex).clickMenuItem(R.id.name_save);
		settle();
		shadowOf(info).receiveResult(toSex, shadowOf(sex).getResultCode(), null);
		info.findViewById(R.id.personal_birthday_layout).performClick();
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January, so the profile then shows "1990-1-5".
		birthday.updateDate(1990, 0, 5);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		String shown = texts(info);
		assertTrue(shown, shown.contains("阿七") && shown.contains("女") && shown.contains("1990-1-5"));

		// avatar: picked from the gallery, cropped, uploaded, then set by mall/modify
		info.findViewById(R.id.personal_headportrait_layout).performClick();
		// The avatar row opens a popup window whose gallery button starts the pick.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		// The gallery answers with a content URI, which makes the screen start a crop next.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		// A 200×200 bitmap filled with one colour stands in for the cropped picture, returned in
		// the "data" extra.
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		settle();
		UserBean user = UserBean.getUserInfo(app);
		assertEquals("阿七", user.getNickName());
		assertEquals(0, user.getSex());
		assertEquals("1990-1-5", user.getBirthday());
		// The stored photo is a URL under the server's upload path, so the upload and the later
		// modify both took place.
		assertTrue(user.getPhoto(), user.getPhoto().startsWith(HttpInterface.upImaPath + "hwimg/files/"));
		// Fetching the URL checks that the server really holds image bytes at that address.
		try (InputStream in = new URL(user.getPhoto()).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}
}

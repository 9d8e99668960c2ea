/*
 * Drives the member card and collection screens through Robolectric against the shared test
 * server. The tests cover receiving a card through a merchant's form, binding an offline card and
 * binding it again by card number and phone, the merchant's activity and instruction pages, and
 * removing a collected goods. Card tests give place their own phone number and then check the card
 * list, where row 0 opens the card's detail. State carries between screens, so each flow ends by
 * reading back what it changed.
 */
package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brivalio.brivalio2c.activity.BindVipCardAgain;
import com.brivalio.brivalio2c.activity.BinderVip;
import com.brivalio.brivalio2c.activity.CardActivity;
import com.brivalio.brivalio2c.activity.Collection;
import com.brivalio.brivalio2c.activity.CollectionContent;
import com.brivalio.brivalio2c.activity.ReceiveVipCardActivity;
import com.brivalio.brivalio2c.activity.ToReceiveVip;
import com.brivalio.brivalio2c.activity.VIP_activity;
import com.brivalio.brivalio2c.activity.VIPexplain;
import com.brivalio.brivalio2c.activity.VipCardActivity;
import com.brivalio.brivalio2c.activity.VipDetail;
import com.brivalio.brivalio2c.bean.UserBean;
import com.brivalio.brivalio2c.staticattribute.HttpInterface;
import com.brivalio.brivalio2c.util.HttpUtils_2;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Member cards and collections. */
public class VipTest extends AppTest {

	@Test
	public void receivedCardIsListedWithItsDetailAndCode() throws Exception {
		// The form for merchant M1001 is opened only to check that it hides the sex field.
		place("13900002501");
		// each merchant's own form: 安康's asks for no sex or birthday
		ReceiveVipCardActivity other = open(ReceiveVipCardActivity.class, new Intent().putExtra("storeid", "101").putExtra("mercode", "M1001"));
		assertEquals(View.GONE, other.findViewById(R.id.receive_vip_card_sex_layout).getVisibility());
		Intent form = new Intent().putExtra("storeid", "103").putExtra("mercode", "M1002").putExtra("mName", "仁心大药房");
		ReceiveVipCardActivity receive = open(ReceiveVipCardActivity.class, form);
		((EditText) receive.findViewById(R.id.receive_vip_card_phone)).setText("1390000250");
		// A ten-digit phone number is refused with a toast before the form is sent.
		click(receive, R.id.receive_vip_card_button);
		assertEquals("请正确填写手机号", ShadowToast.getTextOfLatestToast());
		((EditText) receive.findViewById(R.id.receive_vip_card_phone)).setText("13900002501");
		((EditText) receive.findViewById(R.id.receive_vip_card_name)).setText("赵六");
		// Picks item 1 in the sex dialog and confirms the date dialog with its default date.
		// Settle lets the picked values reach the form.
		click(receive, R.id.receive_vip_card_sex_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(receive, R.id.receive_vip_card_day_layout);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Submitting starts the result screen, which is opened from its started intent.
		click(receive, R.id.receive_vip_card_button);
		ToReceiveVip got = open(ToReceiveVip.class, shadowOf(receive).getNextStartedActivity());
		assertTrue(texts(got), texts(got).contains("领取会员卡成功"));

		CardActivity cards = open(CardActivity.class);
		assertTrue(texts(cards), texts(cards).contains("仁心会员卡"));
		ListView list = (ListView) cards.findViewById(R.id.cardlist);
		// Row 0 of the card list opens the card detail, and the card number there must start with
		// VIP.
		list.performItemClick(list.getChildAt(0), 0, 0);
		VipDetail detail = open(VipDetail.class, shadowOf(cards).getNextStartedActivity());
		String shown = texts(detail);
		String number = ((android.widget.TextView) detail.findViewById(R.id.vipd_cardnum_txt)).getText().toString();
		assertTrue(shown, shown.contains("仁心大药房") && number.startsWith("VIP"));
		// The code screen shows the same number with its QR code view visible.
		click(detail, R.id.huiyuanka_code);
		VipCardActivity code = open(VipCardActivity.class, shadowOf(detail).getNextStartedActivity());
		assertTrue(texts(code), texts(code).contains(number));
		assertEquals(View.VISIBLE, code.findViewById(R.id.vipcard_QRcode).getVisibility());
	}

	@Test
	public void offlineCardIsBoundOnceAndRebindingChecksThePhone() throws Exception {
		place("13900002502");
		// The offer carries holder, card number, phone and store as extras for the binding screen.
		Intent offer = new Intent().putExtra("cardholder", "王五").putExtra("memcardno", "KN20160088")
				.putExtra("handset", "13900002502").putExtra("storeid", "101");
		BinderVip binder = open(BinderVip.class, offer);
		// Confirming starts a result screen whose title and cardNumber extras carry the bound
		// card.
		click(binder, R.id.binder_confimr_but);
		Intent bound = shadowOf(binder).getNextStartedActivity();
		assertEquals("绑定会员卡成功", bound.getStringExtra("title"));
		assertEquals("KN20160088", bound.getStringExtra("cardNumber"));

		BindVipCardAgain again = open(BindVipCardAgain.class, new Intent().putExtra("merCode", "M1001"));
		// Binding again first needs a card number, then a phone that matches the card. A wrong
		// phone shows a toast, and only the matching one finishes the screen.
		again.findViewById(R.id.bind_but).performClick();
		assertEquals("请填写会员卡号！", ShadowToast.getTextOfLatestToast());
		((EditText) again.findViewById(R.id.vipcardId)).setText("KN20160088");
		((EditText) again.findViewById(R.id.phoneNumber)).setText("13800000001");
		click(again, R.id.bind_but);
		assertEquals("会员卡号与手机号不匹配", ShadowToast.getTextOfLatestToast());
		((EditText) again.findViewById(R.id.phoneNumber)).setText("13900002502");
		click(again, R.id.bind_but);
		assertTrue(again.isFinishing());

		CardActivity cards = open(CardActivity.class);
		ListView list = (ListView) cards.findViewById(R.id.cardlist);
		list.performItemClick(list.getChildAt(0), 0, 0);
		VipDetail detail = open(VipDetail.class, shadowOf(cards).getNextStartedActivity());
		// The bound card's detail must show 88 points.
		assertEquals("88", ((android.widget.TextView) detail.findViewById(R.id.vipd_integral_txt)).getText().toString());
	}

	@Test
	public void merchantDocumentsShowItsActivityAndInstructions() throws Exception {
		// These pages need no login and are chosen by merchantId alone.
		VIP_activity activity = open(VIP_activity.class, new Intent().putExtra("merchantId", "M1002"));
		assertTrue(texts(activity), texts(activity).contains("新会员首单赠送10元现金券"));
		VIPexplain explain = open(VIPexplain.class, new Intent().putExtra("merchantId", "M1002"));
		assertTrue(texts(explain), texts(explain).contains("在仁心大药房门店出示会员卡即可享受会员价"));
	}

	@Test
	public void collectedGoodsAreListedAndALongPressRemovesThem() throws Exception {
		UserBean user = place("13900002601");
		Map<String, String> params = new HashMap<String, String>();
		params.put("goodsid", "1003");
		params.put("token", user.getToken());
		// Goods 1003 is collected by posting straight to collect/add with the user's token, so
		// only the list and the removal go through screens.
		HttpUtils_2.post(HttpInterface.path + "collect/add", params);

		Collection collection = open(Collection.class);
		click(collection, R.id.collection_drug_layout);
		CollectionContent goods = open(CollectionContent.class, shadowOf(collection).getNextStartedActivity());
		assertTrue(texts(goods), texts(goods).contains("蒙脱石散"));
		ListView list = (ListView) goods.findViewById(R.id.listview);
		// Calls the long-click listener directly on row 0, then confirms the dialog it opens.
		// Settle lets the removal finish, and the list then shows its empty text.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(texts(goods), texts(goods).contains("暂无收藏") && !texts(goods).contains("蒙脱石散"));
	}
}

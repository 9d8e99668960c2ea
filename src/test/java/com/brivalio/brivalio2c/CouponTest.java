/*
 * Tests for the coupon screens, driven through their views. Coupons are claimed from the
 * CardAllActivity list, then the user's coupon lists (CouponActivity, or the CardVoucher bag) are
 * opened, a row is clicked, and the dialog, detail screen or started activity is checked. row and
 * clickRow find a shown list row by its text, and count counts how often a text appears in a
 * screen's text. Each test places its own phone number.
 */
package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.brivalio2c.activity.CardAllActivity;
import com.brivalio.brivalio2c.activity.CardDetail;
import com.brivalio.brivalio2c.activity.CardVoucher;
import com.brivalio.brivalio2c.activity.CouponActivity;
import com.brivalio.brivalio2c.activity.CouponDetails;
import com.brivalio.brivalio2c.activity.SpecifiedGoods;
import com.brivalio.brivalio2c.activity.StoreSingePageActivity;
import com.brivalio.brivalio2c.start.Start;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Coupons: claiming in CardAllActivity, my coupons (CouponActivity, CardVoucher) and their details. */
public class CouponTest extends AppTest {

	/** The shown row of a list that holds text. */
	static View row(ListView list, String text) {
		// Only laid-out children are searched, not the whole adapter, so a row scrolled out of
		// view fails the lookup.
		for (int i = 0; i < list.getChildCount(); i++) {
			// The text may appear anywhere in the row's gathered text; the first matching child
			// wins.
			if (Start.texts(list.getChildAt(i), new StringBuilder()).indexOf(text) >= 0) {
				return list.getChildAt(i);
			}
		}
		// Failing here names the missing text, so a missing row reads as a test failure and not a
		// null pointer.
		throw new AssertionError(text + " not in the list");
	}

	/** Clicks the shown row of a list that holds text, as a tap on it does. */
	static void clickRow(ListView list, String text) {
		View v = row(list, text);
		// getPositionForView turns the child into its adapter position, which is the value
		// item-click listeners receive.
		list.performItemClick(v, list.getPositionForView(v), 0);
	}

	private static int count(String texts, String text) {
		// The limit -1 keeps trailing empty pieces, so the count is the pieces minus one: "A x A"
		// split on "A" gives ["", " x ", ""], which is 3 - 1 = 2. The text is used as a regular
		// expression.
		return texts.split(text, -1).length - 1;
	}

	@Test
	public void claimedCouponShowsInMyCouponsWithItsDetails() throws Exception {
		place("13900002401");
		CardAllActivity all = open(CardAllActivity.class);
		View row = row((ListView) all.findViewById(R.id.cardlist), "满50减10");
		// The row's own button claims the coupon, and settle lets the claim finish before the next
		// screen reads it.
		row.findViewById(R.id.Receive_immediately).performClick();
		settle();

		CouponActivity mine = open(CouponActivity.class);
		// The whole screen text is the failure message, so a failed check shows what was on
		// screen.
		assertTrue(texts(mine), texts(mine).contains("满50减10") && texts(mine).contains("满50元可用"));
		clickRow((ListView) mine.findViewById(R.id.cardlist), "满50减10");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("安康药房", ((TextView) dialog.findViewById(R.id.couponDialog_store_name)).getText().toString());
		dialog.findViewById(R.id.couponDialog_coupon_detail).performClick();
		// The dialog's detail button only records an intent, which is then opened as
		// CouponDetails.
		CouponDetails details = open(CouponDetails.class, shadowOf(mine).getNextStartedActivity());
		String shown = texts(details);
		assertTrue(shown, shown.contains("满50元可用") && shown.contains("安康药房各门店通用，不与其他优惠同享"));
	}

	@Test
	public void dialogClaimsOnlyUpToTheLimitAndCardBagShowsTheCoupon() throws Exception {
		place("13900002402");
		CardAllActivity all = open(CardAllActivity.class);
		row((ListView) all.findViewById(R.id.cardlist), "感冒药专享券").findViewById(R.id.xiangqing).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView label = (TextView) dialog.findViewById(R.id.button_receive_txt);
		// The label shows the claimable count before any claim.
		assertEquals("立即领取  X 1", label.getText().toString());
		dialog.findViewById(R.id.button_receive).performClick();
		settle();
		assertEquals("已领取", label.getText().toString());
		// A second claim after the label changed; the bag check below expects only one copy.
		dialog.findViewById(R.id.button_receive).performClick();
		settle();

		CardVoucher bag = open(CardVoucher.class);
		assertEquals(texts(bag), 1, count(texts(bag), "感冒药专享券"));
		// PullToRefreshListView wraps a ListView; row and clickRow need the inner one.
		clickRow(((PullToRefreshListView) bag.findViewById(R.id.listview)).getRefreshableView(), "感冒药专享券");
		CardDetail detail = open(CardDetail.class, shadowOf(bag).getNextStartedActivity());
		String shown = texts(detail);
		assertTrue(shown, shown.contains("面值：￥5") && shown.contains("满20元可用") && shown.contains("限指定感冒药使用"));
	}

	@Test
	public void useOpensTheGoodsOfALimitedCouponAndTheShopOfAGeneralOne() throws Exception {
		place("13900002403");
		CardAllActivity all = open(CardAllActivity.class);
		ListView offers = (ListView) all.findViewById(R.id.cardlist);
		// Two claims, each settled before the next row is used.
		row(offers, "感冒药专享券").findViewById(R.id.Receive_immediately).performClick();
		settle();
		row(offers, "5元现金券").findViewById(R.id.Receive_immediately).performClick();
		settle();

		CouponActivity mine = open(CouponActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.cardlist);
		clickRow(list, "感冒药专享券");
		ShadowDialog.getLatestDialog().findViewById(R.id.couponDialog_use_button).performClick();
		Intent goods = shadowOf(mine).getNextStartedActivity();
		SpecifiedGoods specified = open(SpecifiedGoods.class, goods);
		String shown = texts(specified);
		assertTrue(shown, shown.contains("感冒灵颗粒") && shown.contains("布洛芬缓释胶囊") && !shown.contains("蒙脱石散"));

		// The same CouponActivity list is reused after the goods screen was started.
		clickRow(list, "5元现金券");
		ShadowDialog.getLatestDialog().findViewById(R.id.couponDialog_use_button).performClick();
		settle();
		Intent shop = shadowOf(mine).getNextStartedActivity();
		assertEquals(StoreSingePageActivity.class.getName(), shop.getComponent().getClassName());
		// The general coupon starts exactly one activity, the store page.
		assertNull(shadowOf(mine).getNextStartedActivity());
	}
}

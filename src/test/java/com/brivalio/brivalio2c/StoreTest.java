/*
 * Drives the nearby-store list, a store's goods, detail and pharmacist pages, and search through
 * Robolectric against the shared test server. Tests set up a session with place, open screens with
 * open, openShown or next, and read them back as text. Private helpers stand in for gestures:
 * popupList and pick choose an entry in the latest popup menu, type taps the search box, enters a
 * key and presses search, and addFirstRow taps the first goods row's add button. The helpers that
 * act end with settle, so answers arrive before the next check.
 */
package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivalio.brivalio2c.activity.MainActivity;
import com.brivalio.brivalio2c.activity.NearbyStoreActivity;
import com.brivalio.brivalio2c.activity.SearchActivity;
import com.brivalio.brivalio2c.activity.SearchMoreActivity;
import com.brivalio.brivalio2c.activity.StoreContentActivity;
import com.brivalio.brivalio2c.activity.StoreSingePageActivity;
import com.brivalio.brivalio2c.activity.VipDetail;
import com.brivalio.brivalio2c.bean.MenuBean;
import com.brivalio.brivalio2c.myview.MyPopupWindow;
import com.brivalio.brivalio2c.storesinglepage.StoreSPpharmacistlist;
import com.brivalio.brivalio2c.storesinglepage.StoreSinglepage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Nearby stores, a store's pages and search. */
public class StoreTest extends AppTest {

	/** The home tab's nearby stores, narrowed to a service picked from the first menu; a row opens its store. */
	@Test
	public void nearbyStoresNarrowToAServiceAndOpenTheStore() throws Exception {
		place(PHONE);
		Activity main = open(MainActivity.class);
		click(main, R.id.mainActivity_fujinmendian);
		NearbyStoreActivity near = next(main, NearbyStoreActivity.class);
		assertTrue(texts(near), texts(near).contains("安康药房(武林店)"));

		click(near, R.id.nearby_menu1_layout);
		// Picking the 24-hour service changes the menu's label and keeps only the store that
		// offers it, so one store stays and the other drops out.
		pick(popupList(), "24小时营业");
		assertEquals("24小时营业", ((TextView) near.findViewById(R.id.nearby_menu1_txt)).getText().toString());
		assertTrue(texts(near), texts(near).contains("安康药房(湖滨店)"));
		assertFalse(texts(near), texts(near).contains("安康药房(武林店)"));

		((ListView) near.findViewById(R.id.nearby_listview)).performItemClick(null, 0, 0);
		// Clicking position 0 with a null view opens that store's page, which shows its address.
		StoreSingePageActivity page = next(near, StoreSingePageActivity.class);
		assertTrue(texts(page), texts(page).contains("杭州市上城区平海路38号"));
	}

	/** A store's goods page adds a goods to the cart, and opens the store's detail and its pharmacists. */
	@Test
	public void storeGoodsPageAddsToCartAndShowsDetailAndPharmacists() throws Exception {
		place(PHONE);
		// The badge is read first because the cart may already hold goods, and adding one must
		// raise it by exactly one.
		StoreContentActivity goods = openShown(StoreContentActivity.class, store(StoreContentActivity.class, "102"));
		TextView badge = (TextView) goods.findViewById(R.id.qipao_txt);
		int inCart = Integer.parseInt(badge.getText().toString());
		// Searching narrows the list so that the first goods row is the wanted one.
		type(goods, "健胃消食");
		assertTrue(texts(goods), texts(goods).contains("健胃消食片"));
		addFirstRow(goods);
		assertEquals(String.valueOf(inCart + 1), badge.getText().toString());

		click(goods, R.id.store_content_detail_layout);
		StoreSinglepage detail = openShown(StoreSinglepage.class, shadowOf(goods).getNextStartedActivity());
		assertTrue(texts(detail), texts(detail).contains("24小时营业，夜间送药。"));

		// The consult button lists only store 102's pharmacist, not the other store's.
		click(goods, R.id.Store_content_zx);
		StoreSPpharmacistlist pharmacists = next(goods, StoreSPpharmacistlist.class);
		assertTrue(texts(pharmacists), texts(pharmacists).contains("王芳"));
		assertFalse(texts(pharmacists), texts(pharmacists).contains("李明"));
	}

	/** The goods page refuses prescription drugs and goods out of stock before asking the server. */
	@Test
	public void goodsPageRefusesPrescriptionDrugsAndEmptyStock() throws Exception {
		place(PHONE);
		StoreContentActivity goods = openShown(StoreContentActivity.class, store(StoreContentActivity.class, "102"));
		// Store 102's match is a prescription drug and is refused with a toast. showedToast checks
		// every toast shown, not only the latest.
		type(goods, "二甲双胍");
		addFirstRow(goods);
		assertTrue(ShadowToast.showedToast("本品是处方药，不能加入购物车"));

		// Store 103's match has no stock.
		goods = openShown(StoreContentActivity.class, store(StoreContentActivity.class, "103"));
		type(goods, "蒙脱石");
		addFirstRow(goods);
		assertTrue(ShadowToast.showedToast("库存不足"));
	}

	/**
	 * The store page's collect button flips the server's state both ways; its member card button finds the card. A goods
	 * tab picked before the store's answer comes leaves that answer to arrive.
	 */
	@Test
	public void storePageCollectsBothWaysAndFindsTheMemberCard() throws Exception {
		place(PHONE);
		StoreSingePageActivity page;
		// The second tab is checked while the server's store is locked, so the tab changes before
		// the store's answer. Settle then lets that answer arrive, and the opening hours still
		// show.
		synchronized (server.store()) {
			page = Robolectric.buildActivity(StoreSingePageActivity.class, store(StoreSingePageActivity.class, "102")).setup().get();
			((RadioGroup) page.findViewById(R.id.rg)).check(R.id.rb2);
		}
		settle();
		assertTrue(texts(page), texts(page).contains("营业时间:"));
		// Collecting flips the label, and reopening the page shows the flipped label, so the
		// server kept the state. The second click brings back the label read at first.
		String before = collectLabel(page);
		click(page, R.id.shoucangButton);
		String after = collectLabel(page);
		assertFalse(before.equals(after));
		page = open(StoreSingePageActivity.class, store(StoreSingePageActivity.class, "102"));
		assertEquals(after, collectLabel(page));
		click(page, R.id.shoucangButton);
		assertEquals(before, collectLabel(page));

		assertEquals("查看会员卡", ((TextView) page.findViewById(R.id.vip)).getText().toString());
		click(page, R.id.vipButton);
		Intent card = shadowOf(page).getNextStartedActivity();
		assertEquals(VipDetail.class.getName(), card.getComponent().getClassName());
	}

	/** Search from the home tab finds goods, and "more" pages through every match. */
	@Test
	public void searchFromHomeFindsGoodsAndShowsMore() throws Exception {
		place(PHONE);
		Activity main = open(MainActivity.class);
		// The home tab's search box starts the search screen.
		main.findViewById(R.id.main_search).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		type(search, "维生素C");
		String found = texts(search);
		assertTrue(found, found.contains("维生素C泡腾片") && found.contains("安康药房(湖滨店)"));

		click(search, R.id.searchmore_goods_layout);
		SearchMoreActivity more = next(search, SearchMoreActivity.class);
		// The goods "more" list holds every match for this key, two in all.
		assertEquals(2, ((ListView) more.findViewById(R.id.searchmore_lv)).getAdapter().getCount());

		// The same screen is searched again with a store name, and the stores "more" list shows
		// the other store too.
		type(search, "安康");
		assertTrue(texts(search), texts(search).contains("安康药房(武林店)"));
		click(search, R.id.searchmore_store_layout);
		more = next(search, SearchMoreActivity.class);
		assertTrue(texts(more), texts(more).contains("安康药房(湖滨店)"));
	}

	/** A search without matches says so and drops the results shown before. */
	@Test
	public void searchWithoutMatchesDropsEarlierResults() throws Exception {
		place(PHONE);
		SearchActivity search = open(SearchActivity.class);
		type(search, "维生素C");
		assertTrue(texts(search), texts(search).contains("维生素C泡腾片"));
		// A key without matches shows a toast and empties the results instead of keeping the
		// earlier ones.
		type(search, "无此药品");
		assertTrue(ShadowToast.showedToast("没有找到相关信息"));
		assertFalse(texts(search), texts(search).contains("维生素C泡腾片"));
	}

	private ListView popupList() {
		// Casts the application's latest popup to MyPopupWindow to reach its list. It throws
		// ClassCastException if some other popup was shown last.
		return ((MyPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).getListview();
	}

	private void pick(ListView list, String text) throws InterruptedException {
		// Finds the entry by its MenuBean text and clicks that position, passing the position as
		// the id too. With no match it fails with an AssertionError that names the text.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((MenuBean) list.getAdapter().getItem(i)).getText().equals(text)) {
				list.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + text);
	}

	/** Taps the screen's search box, types the key and presses the keyboard's search key. */
	private void type(Activity screen, String key) throws InterruptedException {
		EditText edit = (EditText) screen.findViewById(R.id.address_search_edit);
		// A touch down and up at 1,1 inside the box come before the text, as a tap would. Each
		// event is recycled after dispatch.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent tap = MotionEvent.obtain(0, 0, action, 1, 1, 0);
			edit.dispatchTouchEvent(tap);
			tap.recycle();
		}
		edit.setText(key);
		// The search action, not the text change, runs the search, and settle waits for the
		// results.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	/** Taps the add button of the first goods row (the list's row 0 is its header). */
	private void addFirstRow(StoreContentActivity goods) throws InterruptedException {
		ListView list = (ListView) goods.findViewById(R.id.nearby_listview);
		// getChildAt counts only laid-out rows from the first visible one, so position 1 is child
		// 1 - firstVisible: child 1 at the top of the list, or child 0 after scrolling one row.
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		row.findViewById(R.id.ditem_add_but).performClick();
		settle();
	}

	private String collectLabel(StoreSingePageActivity page) {
		return ((TextView) page.findViewById(R.id.shoucang_txt)).getText().toString();
	}
}

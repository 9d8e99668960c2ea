/*
 * Tests for choosing the delivery location, by device fix, saved address, open city, place search
 * or map pick. Each choice is checked in the stored CentreAddress read through centre(), and on
 * SelectLocationActivity by a restart of MainActivity with the screen finishing. The map screens
 * are also tested on their own, by the extras they put in their result intent. The failure test
 * sets the system property stub.location only around the device-location click.
 */
package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.core.PoiInfo;
import com.brivalio.brivalio2c.activity.BaiDuMap;
import com.brivalio.brivalio2c.activity.BdMapActivity;
import com.brivalio.brivalio2c.activity.MainActivity;
import com.brivalio.brivalio2c.activity.ManualAddress;
import com.brivalio.brivalio2c.activity.SelectLocationActivity;
import com.brivalio.brivalio2c.baidumap.ChooseCentreActivity;
import com.brivalio.brivalio2c.bean.CentreAddress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The delivery location, chosen on SelectLocationActivity and the map screens. */
public class LocationTest extends AppTest {

	/**
	 * The Robolectric application, used both for reading the stored centre and for building
	 * intents.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private CentreAddress centre() {
		// Calls getCentreAddress on each use instead of keeping one result, so each assert reads
		// the choice made just before.
		return CentreAddress.getCentreAddress(app);
	}

	/** The chosen address restarts the main screen. */
	private void assertRestartsMain(Activity screen) {
		// getNextStartedActivity takes the recorded intent off the queue, so the restart is
		// checked once per choice.
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void searchedPlaceBecomesTheAddressOfTheHomeTab() throws Exception {
		login(PHONE);
		MainActivity main = open(MainActivity.class);
		// Tapping the home screen's address text starts the select screen, opened from that
		// recorded intent.
		main.findViewById(R.id.main_marqueetext).performClick();
		SelectLocationActivity select = open(SelectLocationActivity.class, shadowOf(main).getNextStartedActivity());
		String shown = texts(select);
		// saved address, the located one as history, the open city
		assertTrue(shown, shown.contains("杭州市拱墅区延安路530号,延安路530号商务楼501室"));
		assertTrue(shown, shown.contains("浙江省杭州市拱墅区延安路530号"));
		assertTrue(shown, shown.contains("武林广场"));

		((EditText) select.findViewById(R.id.address_search_edit)).setText("湖滨");
		// settle lets the search answer arrive after the text change.
		settle();
		shown = texts(select);
		// The search results replace the city list, so the open city is no longer shown.
		assertTrue(shown, shown.contains("安康药房(湖滨店)") && shown.contains("湖滨银泰") && !shown.contains("武林广场"));
		ListView found = (ListView) select.findViewById(R.id.Select_location_searchview_listv);
		shadowOf(found).performItemClick(0);
		settle();
		assertRestartsMain(select);
		assertEquals("安康药房(湖滨店)", centre().getName());
		// The district stored with the pick comes from the search result.
		assertEquals("上城区", centre().getDistrict());

		// A fresh MainActivity shows the new centre name in its address text.
		main = open(MainActivity.class);
		assertEquals("安康药房(湖滨店)", ((TextView) main.findViewById(R.id.main_marqueetext)).getText().toString());
	}

	@Test
	public void deviceSavedOpenCityAndMapPickEachRestartMain() throws Exception {
		login(PHONE);
		SelectLocationActivity select = open(SelectLocationActivity.class);
		// The device-location row stores the located address and its place name.
		click(select, R.id.Select_location_bdlocation_layout);
		assertRestartsMain(select);
		assertEquals("浙江省杭州市拱墅区延安路530号", centre().getAddress());
		assertEquals("延安路530号商务楼", centre().getName());

		select = open(SelectLocationActivity.class);
		((LinearLayout) select.findViewById(R.id.Select_location_city_layout)).getChildAt(0).performClick();
		// Picking the open city stores the city's place as the address.
		assertRestartsMain(select);
		assertEquals("武林广场", centre().getAddress());

		select = open(SelectLocationActivity.class);
		((LinearLayout) select.findViewById(R.id.Select_location_address_layout)).getChildAt(0).performClick();
		assertRestartsMain(select);
		// The saved address sets both the address and its district.
		assertEquals("杭州市拱墅区延安路530号", centre().getAddress());
		assertEquals("拱墅区", centre().getDistrict());

		// the map: the places around the saved centre, one picked
		select = open(SelectLocationActivity.class);
		// The menu item with id 1000 starts the map screen.
		shadowOf(select).clickMenuItem(1000);
		Intent toMap = shadowOf(select).getNextStartedActivity();
		ChooseCentreActivity map = open(ChooseCentreActivity.class, toMap);
		ListView around = (ListView) map.findViewById(R.id.address_listv);
		// The nearby list starts with the saved centre's place.
		assertEquals("延安路530号商务楼", ((PoiInfo) around.getItemAtPosition(0)).name);
		String picked = ((PoiInfo) around.getItemAtPosition(1)).name;
		shadowOf(around).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		// The map stores the picked place itself, before SelectLocationActivity gets any result.
		assertEquals(picked, centre().getName());
		// Handing the map's result back makes the select screen restart main.
		shadowOf(select).receiveResult(toMap, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		assertRestartsMain(select);
	}

	@Test
	public void failedFixOrUnknownPlaceKeepsTheAddress() throws Exception {
		login(PHONE);
		SelectLocationActivity select = open(SelectLocationActivity.class);
		((LinearLayout) select.findViewById(R.id.Select_location_city_layout)).getChildAt(0).performClick();
		// Choosing the open city first gives a known address that both failures below must leave
		// unchanged.
		assertRestartsMain(select);
		select = open(SelectLocationActivity.class);
		// Set only around this click, and cleared in finally even if the click throws, so later
		// steps and tests see the normal fix.
		System.setProperty("stub.location", "none");
		try {
			click(select, R.id.Select_location_bdlocation_layout);
		} finally {
			System.clearProperty("stub.location");
		}
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(select).getNextStartedActivity());
		// A failed fix starts nothing and keeps the screen open.
		assertFalse(select.isFinishing());

		((EditText) select.findViewById(R.id.address_search_edit)).setText("火星基地");
		settle();
		// An unknown place gives an empty result list.
		assertEquals(0, ((ListView) select.findViewById(R.id.Select_location_searchview_listv)).getCount());
		assertEquals("武林广场", centre().getAddress());
	}

	@Test
	public void mapScreensReturnThePlace() throws Exception {
		login(PHONE);
		// live location: the device's place comes back on confirm
		BdMapActivity live = open(BdMapActivity.class, new Intent(app, BdMapActivity.class).putExtra("activity", "char"));
		shadowOf(live).clickMenuItem(R.id.baidumap_confirm);
		Intent result = shadowOf(live).getResultIntent();
		// The latitude is compared within 1e-6, as doubles from the map layer need a tolerance.
		assertEquals(30.27762, result.getDoubleExtra("latitude", 0), 1e-6);
		assertEquals("浙江省杭州市拱墅区延安路530号", result.getStringExtra("address"));

		// manual pick: the first fix, then where a drag leaves the map centre
		ManualAddress manual = open(ManualAddress.class, new Intent(app, ManualAddress.class).putExtra("mapAddress", "延安路530号"));
		assertTrue(texts(manual).contains("延安路530号"));
		MapView mapView = (MapView) manual.findViewById(R.id.bmapView);
		long t = SystemClock.uptimeMillis();
		// A 100 px drag to the right across the map, sent as down, move and up.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 100, 0));
		manual.findViewById(R.id.manualadd_comfirm_but).performClick();
		result = shadowOf(manual).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(manual).getResultCode());
		// The returned longitude must be more than 1e-4 below the start value after the drag.
		assertTrue(result.getDoubleExtra("longitude", 0) < 120.16921 - 1e-4);
		// The address passed in comes back unchanged with the new position.
		assertEquals("延安路530号", result.getStringExtra("mapAddress"));

		// a store shown on the map; confirming a place returns it with the map snapshot's file
		BaiDuMap show = open(BaiDuMap.class, new Intent(app, BaiDuMap.class).putExtra("sign", "show")
				.putExtra("addrStr", "杭州市上城区平海路38号").putExtra("latitude", 30.2615).putExtra("longitude", 120.1690));
		// In show mode the map is centred on the latitude passed in.
		assertEquals(30.2615, ((MapView) show.findViewById(R.id.bmapView)).getMap().getMapStatus().target.latitude, 1e-6);
		BaiDuMap pick = open(BaiDuMap.class, new Intent(app, BaiDuMap.class).putExtra("sign", "location")
				.putExtra("addrStr", "杭州市上城区平海路38号").putExtra("latitude", 30.2615).putExtra("longitude", 120.1690));
		shadowOf(pick).clickMenuItem(R.id.baidumap_confirm);
		// settle waits for the map snapshot to be written before the result is read.
		settle();
		result = shadowOf(pick).getResultIntent();
		assertEquals("杭州市上城区平海路38号", result.getStringExtra("address"));
		assertTrue(result.getStringExtra("filePath").endsWith(".jpg"));
		// The snapshot file must exist and hold data, not just have a .jpg name.
		assertTrue(new java.io.File(result.getStringExtra("filePath")).length() > 0);
	}
}

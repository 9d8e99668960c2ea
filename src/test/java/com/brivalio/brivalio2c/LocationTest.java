package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brivalio.brivalio2c.activity.MainActivity;
import com.brivalio.brivalio2c.activity.SelectLocationActivity;
import com.brivalio.brivalio2c.bean.CentreAddress;
import com.brivalio.brivalio2c.start.Start;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J2: the delivery location. */
public class LocationTest extends AppTest {

	@Test
	public void pickSearchedPlaceRestartsMain() throws Exception {
		Activity main = Start.launch(server);
		System.out.println("==MAIN\n" + texts(main));
		main.findViewById(R.id.main_marqueetext).performClick();
		SelectLocationActivity select = (SelectLocationActivity) open(SelectLocationActivity.class, shadowOf(main).getNextStartedActivity());
		String shown = texts(select);
		System.out.println("==SELECT\n" + shown);
		((EditText) select.findViewById(R.id.address_search_edit)).setText("药房");
		settle();
		ListView list = (ListView) select.findViewById(R.id.Select_location_searchview_listv);
		System.out.println("==SEARCH\n" + texts(select));
		shadowOf(list).performItemClick(0);
		settle();
		Intent next = shadowOf(select).getNextStartedActivity();
		System.out.println("==NEXT " + next);
		CentreAddress ca = CentreAddress.getCentreAddress(RuntimeEnvironment.getApplication());
		System.out.println("==CA " + ca.getName() + " " + ca.getCityName() + " " + ca.getDistrict() + " " + ca.getAddress());
		Activity main2 = open(MainActivity.class, next);
		Start.settle(3000);
		System.out.println("==MAIN2\n" + texts(main2));
	}

	@Test
	public void otherSources() throws Exception {
		login(PHONE);
		SelectLocationActivity select = open(SelectLocationActivity.class);
		click(select, R.id.Select_location_bdlocation_layout);
		System.out.println("==NEXT " + shadowOf(select).getNextStartedActivity() + " " + select.isFinishing());
		CentreAddress ca = CentreAddress.getCentreAddress(RuntimeEnvironment.getApplication());
		System.out.println("==CA " + ca.getName() + " " + ca.getCityName() + " " + ca.getDistrict() + " " + ca.getAddress() + " " + ca.getLatitude());

		select = open(SelectLocationActivity.class);
		LinearLayout saved = (LinearLayout) select.findViewById(R.id.Select_location_address_layout);
		saved.getChildAt(0).performClick();
		ca = CentreAddress.getCentreAddress(RuntimeEnvironment.getApplication());
		System.out.println("==CA " + ca.getName() + " " + ca.getCityName() + " " + ca.getDistrict() + " " + ca.getAddress() + " " + ca.getLatitude());

		select = open(SelectLocationActivity.class);
		((LinearLayout) select.findViewById(R.id.Select_location_city_layout)).getChildAt(0).performClick();
		ca = CentreAddress.getCentreAddress(RuntimeEnvironment.getApplication());
		System.out.println("==CA " + ca.getName() + " " + ca.getCityName() + " " + ca.getDistrict() + " " + ca.getAddress() + " " + ca.getLatitude());

		select = open(SelectLocationActivity.class);
		shadowOf(select).clickMenuItem(1000);
		Intent toMap = shadowOf(select).getNextStartedActivity();
		System.out.println("==NEXT " + toMap);
		Activity map = open(com.brivalio.brivalio2c.baidumap.ChooseCentreActivity.class, toMap);
		System.out.println("==MAP\n" + texts(map));
		ListView lv = (ListView) map.findViewById(R.id.address_listv);
		shadowOf(lv).performItemClick(1);
		settle();
		System.out.println("==RESULT " + shadowOf(map).getResultCode() + " " + map.isFinishing());
		shadowOf(select).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		System.out.println("==NEXT " + shadowOf(select).getNextStartedActivity());
		ca = CentreAddress.getCentreAddress(RuntimeEnvironment.getApplication());
		System.out.println("==CA " + ca.getName() + " " + ca.getCityName() + " " + ca.getDistrict() + " " + ca.getAddress() + " " + ca.getLatitude());
	}

	@Test
	public void mapScreens() throws Exception {
		login(PHONE);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), com.brivalio.brivalio2c.activity.BdMapActivity.class).putExtra("activity", "char");
		Activity bd = open(com.brivalio.brivalio2c.activity.BdMapActivity.class, in);
		shadowOf(bd).clickMenuItem(R.id.baidumap_confirm);
		Intent r = shadowOf(bd).getResultIntent();
		System.out.println("==BD " + shadowOf(bd).getResultCode() + " " + r.getDoubleExtra("latitude", 0) + " " + r.getDoubleExtra("longitude", 0) + " " + r.getStringExtra("address"));

		in = new Intent(RuntimeEnvironment.getApplication(), com.brivalio.brivalio2c.activity.ManualAddress.class).putExtra("mapAddress", "延安路530号");
		Activity man = open(com.brivalio.brivalio2c.activity.ManualAddress.class, in);
		System.out.println("==MAN\n" + texts(man));
		click(man, R.id.manualadd_comfirm_but);
		r = shadowOf(man).getResultIntent();
		System.out.println("==MAN " + shadowOf(man).getResultCode() + " " + (r == null ? null : r.getDoubleExtra("latitude", 0) + " " + r.getDoubleExtra("longitude", 0) + " " + r.getStringExtra("mapAddress")));

		in = new Intent(RuntimeEnvironment.getApplication(), com.brivalio.brivalio2c.activity.BaiDuMap.class).putExtra("sign", "show")
				.putExtra("addrStr", "杭州市拱墅区延安路512号").putExtra("latitude", 30.2764).putExtra("longitude", 120.1693);
		Activity bm = open(com.brivalio.brivalio2c.activity.BaiDuMap.class, in);
		com.baidu.mapapi.map.MapView mv = (com.baidu.mapapi.map.MapView) bm.findViewById(R.id.bmapView);
		System.out.println("==BM " + mv.getMap().getMapStatus().target.latitude + " " + mv.getMap().getMapStatus().zoom);
		shadowOf(bm).clickMenuItem(R.id.map_web_menu);
		System.out.println("==BM " + shadowOf(bm).getNextStartedActivity());
		in = new Intent(RuntimeEnvironment.getApplication(), com.brivalio.brivalio2c.activity.BaiDuMap.class).putExtra("sign", "location")
				.putExtra("addrStr", "杭州市拱墅区延安路512号").putExtra("latitude", 30.2764).putExtra("longitude", 120.1693);
		bm = open(com.brivalio.brivalio2c.activity.BaiDuMap.class, in);
		shadowOf(bm).clickMenuItem(R.id.baidumap_confirm);
		settle();
		r = shadowOf(bm).getResultIntent();
		System.out.println("==BM " + shadowOf(bm).getResultCode() + " " + (r == null ? null : r.getExtras()));
	}
}

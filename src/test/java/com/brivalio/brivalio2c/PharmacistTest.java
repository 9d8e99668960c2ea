/*
 * Drives the pharmacist and doctor screens through Robolectric against the test server from
 * AppTest: the lists and their filters, the detail pages with follow and like, and the comment
 * form. Each test gets a session through login or Start.launch, builds screens with the intent
 * helper, and reads them back through texts, findViewById and the shadow's next started activity.
 * State carries between screens, so a new comment is checked by opening the comments screen for
 * the same id.
 */
package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivalio.brivalio2c.activity.ChatActivity;
import com.brivalio.brivalio2c.activity.DoctorDetail;
import com.brivalio.brivalio2c.activity.DoctorList;
import com.brivalio.brivalio2c.activity.EmployeeComment;
import com.brivalio.brivalio2c.activity.MemberDetail;
import com.brivalio.brivalio2c.activity.PharmacistComment;
import com.brivalio.brivalio2c.activity.PharmacistDetail;
import com.brivalio.brivalio2c.activity.PharmacistList;
import com.brivalio.brivalio2c.bean.CentreAddress;
import com.brivalio.brivalio2c.person.ChatObjBase;
import com.brivalio.brivalio2c.start.Start;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pharmacist and doctor lists, the detail of a pharmacist or doctor and its comments. */
public class PharmacistTest extends AppTest {

	/** The delivery place as SelectLocationActivity saves it: the seeded city. */
	private void placeInSeededCity() {
		// Saves a fixed city and point through saveCentreAddress so that screens reading the
		// delivery place find one. The doctor and merchant tests call this right after login.
		CentreAddress place = new CentreAddress();
		place.setCityName("杭州市");
		place.setDistrict("拱墅区");
		place.setCityCode("330100");
		place.setLatitude(30.2773);
		place.setLongitude(120.1687);
		place.saveCentreAddress(RuntimeEnvironment.getApplication());
	}

	/**
	 * Takes string extras as key, value pairs. For intent(X, "a", "1", "b", "2") the loop puts a=1
	 * at i=0 and b=2 at i=2, then stops at i=4. The extras must come in pairs, or extras[i + 1]
	 * runs past the array.
	 */
	private Intent intent(Class<?> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	/**
	 * Reads a counter view as an int. Integer.parseInt throws NumberFormatException if the text is
	 * not a plain number, which fails the test.
	 */
	private int number(Activity screen, int id) {
		return Integer.parseInt(((TextView) screen.findViewById(id)).getText().toString());
	}

	@Test
	public void homeShortcutListsNearbyPharmacistsAndOpensChatAndDetail() throws Exception {
		// The program's own launch creates the home screen, and its pharmacist shortcut then
		// starts the list.
		Activity main = Start.launch(server);
		click(main, R.id.mainActivity_zixunyaoshi);
		PharmacistList list = open(PharmacistList.class, shadowOf(main).getNextStartedActivity());
		String shown = texts(list);
		// Both pharmacists appear with their stores and the doctor does not, so the shortcut lists
		// pharmacists only.
		assertTrue(shown, shown.contains("李明") && shown.contains("安康药房(武林店)"));
		assertTrue(shown, shown.contains("王芳") && shown.contains("安康药房(湖滨店)"));
		assertFalse("no doctor among pharmacists", shown.contains("赵医生"));

		ListView rows = (ListView) list.findViewById(R.id.nearby_listview);
		// Row views exist only after the list has laid them out. Clicking row 0 as a whole starts
		// a chat whose ChatObjBase carries the pharmacist's id.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("501", ((ChatObjBase) chat.getSerializableExtra("PersonBase")).getId());

		// Tapping the picture inside row 1, rather than the row itself, starts the member detail
		// with the name under the key pahrmacistname.
		rows.getChildAt(1).findViewById(R.id.pharmacist_list_item_img).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(MemberDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("王芳", detail.getStringExtra("pahrmacistname"));
	}

	@Test
	public void doctorFilterOnlineHidesTheOfflineDoctor() throws Exception {
		login(PHONE);
		placeInSeededCity();
		DoctorList list = open(DoctorList.class);
		assertTrue(texts(list), texts(list).contains("赵医生"));

		// The third menu opens a popup window, and its content view is taken from the
		// application's latest popup.
		click(list, R.id.nearby_menu3_layout);
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView options = (ListView) filter.findViewById(R.id.pop_listv);
		// Option 0 is checked to be the online switch before it is turned on, so that toggling
		// some other filter cannot pass the test.
		assertEquals("在线", ((TextView) options.getChildAt(0).findViewById(R.id.support_txt2)).getText().toString());
		((ToggleButton) options.getChildAt(0).findViewById(R.id.popupmenu_toggleButton)).setChecked(true);
		// Confirming reloads the list, and settle lets the reload finish before the doctor's
		// absence is checked.
		filter.findViewById(R.id.pop_but_layout_comfirm).performClick();
		settle();
		assertFalse(texts(list), texts(list).contains("赵医生"));
	}

	@Test
	public void aMemberCardsMerchantLimitsThePharmacistsToItsStores() throws Exception {
		login(PHONE);
		placeInSeededCity();
		// A merchant code keeps only that merchant's stores: M1001 shows both pharmacists and
		// M1002 shows neither.
		String ownStores = texts(open(PharmacistList.class, intent(PharmacistList.class, "VipDetailMerCode", "M1001")));
		assertTrue(ownStores, ownStores.contains("李明") && ownStores.contains("王芳"));
		String otherMerchant = texts(open(PharmacistList.class, intent(PharmacistList.class, "VipDetailMerCode", "M1002")));
		assertFalse(otherMerchant, otherMerchant.contains("李明") || otherMerchant.contains("王芳"));
	}

	@Test
	public void followAndLikeChangeTheCountsAndALikeCountsOnce() throws Exception {
		login(PHONE);
		MemberDetail detail = open(MemberDetail.class,
				intent(MemberDetail.class, "pahrmacistid", "502", "pahrmacistname", "王芳"));
		TextView follow = (TextView) detail.findViewById(R.id.memberdetail_guanzhu);
		// Brings the button to the unfollowed state first, so the next click always follows and
		// the counts read below are the baseline.
		if (follow.getText().toString().equals("已关注")) {
			click(detail, R.id.memberdetail_guanzhu);
		}
		int fans = number(detail, R.id.pharmacist_txt2);
		int likes = number(detail, R.id.pharmacist_txt3);

		click(detail, R.id.memberdetail_guanzhu);
		assertEquals("已关注", follow.getText().toString());
		assertEquals(fans + 1, number(detail, R.id.pharmacist_txt2));

		// The first like adds one to the likes. A second like only shows a toast and leaves the
		// count at likes + 1.
		click(detail, R.id.memberdetail_zan);
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已点赞", ((TextView) detail.findViewById(R.id.memberdetail_zan)).getText().toString());
		assertEquals(likes + 1, number(detail, R.id.pharmacist_txt3));
		click(detail, R.id.memberdetail_zan);
		assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());
		assertEquals(likes + 1, number(detail, R.id.pharmacist_txt3));

		// Unfollowing returns the fans count to its baseline; the like is not undone.
		click(detail, R.id.memberdetail_guanzhu);
		assertEquals("关注", follow.getText().toString());
		assertEquals(fans, number(detail, R.id.pharmacist_txt2));
	}

	@Test
	public void commentNeedsAScoreAndSixCharactersThenShowsInTheComments() throws Exception {
		login(PHONE);
		PharmacistComment comment = open(PharmacistComment.class, intent(PharmacistComment.class, "employeeId", "503"));
		assertTrue(texts(comment), texts(comment).contains("赵医生"));
		EditText text = (EditText) comment.findViewById(R.id.pharmacistcomment_edit);
		text.setText("问诊很耐心，讲得清楚");
		// The rating is checked before the text, so ten characters with no rating still ask for a
		// score.
		click(comment, R.id.pharmacistcomment_confirm_but);
		assertEquals("您还没有评分哦~", ShadowToast.getTextOfLatestToast());
		((RatingBar) comment.findViewById(R.id.pharmacistcomment_ratingBar)).setRating(4);
		// With a rating of 4, a two-character comment is below the six-character minimum and the
		// screen stays open.
		text.setText("很好");
		click(comment, R.id.pharmacistcomment_confirm_but);
		assertEquals("请填写6~500字的评论！", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());

		// A valid comment returns RESULT_OK and finishes, and the comments list for id 503 then
		// shows it.
		text.setText("问诊很耐心，讲得清楚");
		click(comment, R.id.pharmacistcomment_confirm_but);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
		assertTrue(comment.isFinishing());

		EmployeeComment comments = open(EmployeeComment.class, intent(EmployeeComment.class, "employeeid", "503"));
		assertTrue(texts(comments), texts(comments).contains("问诊很耐心，讲得清楚"));
	}

	@Test
	public void detailScreensShowTheIntroductionOnlyForDoctors() throws Exception {
		login(PHONE);
		DoctorDetail doctor = open(DoctorDetail.class, intent(DoctorDetail.class, "doctorId", "503", "doctorName", "赵医生"));
		assertTrue(texts(doctor), texts(doctor).contains("全科医生，每周二、四坐诊。"));
		assertTrue(texts(doctor), texts(doctor).contains("YI330100003"));

		PharmacistDetail pharmacist = open(PharmacistDetail.class,
				intent(PharmacistDetail.class, "pahrmacistid", "502", "pahrmacistname", "王芳"));
		String shown = texts(pharmacist);
		// The pharmacist's detail shows the placeholder where a doctor's shows an introduction,
		// and the pharmacist's own introduction text stays hidden.
		assertTrue(shown, shown.contains("安康药房(湖滨店)") && shown.contains("暂无简介"));
		assertFalse(shown, shown.contains("耐心细致，夜班坐堂。"));

		// the comments tab and the consult button tapped before the detail has come
		synchronized (server.store()) {
			// Nothing is asserted after this block, so the test passes as long as these early
			// taps, and the answers handled by settle once the lock is left, throw nothing.
			PharmacistDetail early = Robolectric.buildActivity(PharmacistDetail.class,
					intent(PharmacistDetail.class, "pahrmacistid", "502", "pahrmacistname", "王芳")).setup().get();
			early.findViewById(R.id.pharmacist_detail_rb2).performClick();
			early.findViewById(R.id.pharmacise_detail_consult_layout).performClick();
		}
		settle();
	}
}

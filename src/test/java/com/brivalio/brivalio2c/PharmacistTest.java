package com.brivalio.brivalio2c;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.brivalio.brivalio2c.activity.DoctorDetail;
import com.brivalio.brivalio2c.activity.EmployeeComment;
import com.brivalio.brivalio2c.activity.MemberDetail;
import com.brivalio.brivalio2c.activity.MemberDetailTest;
import com.brivalio.brivalio2c.activity.PharmacistComment;
import com.brivalio.brivalio2c.activity.PharmacistDetail;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PharmacistTest extends AppTest {

	Intent intent(Class<?> c, String... kv) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
		return i;
	}

	@Test
	public void explore() throws Exception {
		login(PHONE);
		MemberDetail md = open(MemberDetail.class, intent(MemberDetail.class, "pahrmacistid", "501", "pahrmacistname", "李明"));
		click(md, R.id.memberdetail_guanzhu);
		System.out.println("== MD after follow ==\n" + texts(md) + "\ntoast " + ShadowToast.getTextOfLatestToast());
		click(md, R.id.memberdetail_zan);
		System.out.println("== MD after zan ==\n" + texts(md) + "\ntoast " + ShadowToast.getTextOfLatestToast());
		click(md, R.id.memberdetail_zan);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		click(md, R.id.memberdetail_guanzhu);
		System.out.println("== MD after unfollow ==\n" + texts(md) + "\ntoast " + ShadowToast.getTextOfLatestToast());

		PharmacistDetail pd = open(PharmacistDetail.class, intent(PharmacistDetail.class, "pahrmacistid", "502", "pahrmacistname", "王芳"));
		System.out.println("== PD ==\n" + texts(pd));
		DoctorDetail dd = open(DoctorDetail.class, intent(DoctorDetail.class, "doctorId", "503", "doctorName", "赵医生"));
		System.out.println("== DD ==\n" + texts(dd));
		MemberDetailTest mt = open(MemberDetailTest.class, intent(MemberDetailTest.class, "pahrmacistid", "504", "pahrmacistname", "陈店员"));
		System.out.println("== MT ==\n" + texts(mt));

		PharmacistComment pc = open(PharmacistComment.class, intent(PharmacistComment.class, "employeeId", "502"));
		System.out.println("== PC ==\n" + texts(pc));
		((RatingBar) pc.findViewById(R.id.pharmacistcomment_ratingBar)).setRating(4);
		((EditText) pc.findViewById(R.id.pharmacistcomment_edit)).setText("回答很专业，谢谢");
		click(pc, R.id.pharmacistcomment_confirm_but);
		System.out.println("PC finishing " + pc.isFinishing() + " toast " + ShadowToast.getTextOfLatestToast());
		EmployeeComment ec = open(EmployeeComment.class, intent(EmployeeComment.class, "employeeid", "502"));
		System.out.println("== EC ==\n" + texts(ec));
	}
}

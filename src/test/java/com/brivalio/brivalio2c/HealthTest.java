/*
 * Tests that record health readings by dragging the note screens' dials and rulers, then check
 * them on the detail, calendar and overview screens. A detail screen's add button records an
 * intent; the test opens the note with it, saves, then hands the note's result code back with
 * receiveResult and settles so the detail shows the new reading. turnDial and drag send raw touch
 * sequences, and tapToday works out where today's calendar cell lies from the view's size.
 */
package com.brivalio.brivalio2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brivalio.brivalio2c.activity.BloodActivity;
import com.brivalio.brivalio2c.activity.BloodOxygenDetail;
import com.brivalio.brivalio2c.activity.BloodOxygenNote;
import com.brivalio.brivalio2c.activity.BloodPressDetail;
import com.brivalio.brivalio2c.activity.BloodPressNote;
import com.brivalio.brivalio2c.activity.BloodSugarDetail;
import com.brivalio.brivalio2c.activity.BloodSugarNote;
import com.brivalio.brivalio2c.activity.ByCalendarBloodOxygenActivity;
import com.brivalio.brivalio2c.activity.ByCalendarBloodSugarActivity;
import com.brivalio.brivalio2c.activity.ByCalendarSeeDateActivity;
import com.brivalio.brivalio2c.activity.CopyOfHealthDateActivity;
import com.brivalio.brivalio2c.myview.KCalendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The health diary, readings recorded on its screens and read back from the server. */
public class HealthTest extends AppTest {

	@Test
	public void overviewAveragesTheDayAndTheMonth() throws Exception {
		// Uses its own number, unlike the other tests, which log in with PHONE.
		login("13800000002");
		// A reading now at the dials' rest values, and one two days ago with the systolic dial turned
		BloodActivity now = open(BloodActivity.class);
		// The first reading keeps the dials at their rest values.
		click(now, R.id.add_bpNote);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(now.isFinishing());
		BloodActivity before = open(BloodActivity.class);
		// Starting at the dial's top middle and moving 40 left turns the systolic dial; the value
		// shown afterwards is kept for the average check.
		String sys = turnDial(before, R.id.yuanpan135, R.id.bloodnumb, -40, 8);
		Calendar day = Calendar.getInstance();
		// Calendar.add handles month and year rollover, so two days back works on the 1st or 2nd
		// of a month.
		day.add(Calendar.DAY_OF_MONTH, -2);
		click(before, R.id.date_layout);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog takes a 0-based month, which is what Calendar.MONTH holds.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Calling onClick with BUTTON_POSITIVE stands in for pressing OK, so the screen's date
		// listener runs.
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		click(before, R.id.add_bpNote);
		assertTrue(before.isFinishing());

		CopyOfHealthDateActivity overview = open(CopyOfHealthDateActivity.class);
		// The day view shows only today's reading, the one at rest values.
		assertEquals("90", text(overview, R.id.height_pressure_txt));
		assertEquals("135", text(overview, R.id.low_pressure_txt));
		click(overview, R.id.radioButton3);
		// After switching, the average of both readings is expected, rounded: with sys 120, (135 +
		// 120) / 2f = 127.5, and Math.round gives "128".
		assertEquals(String.valueOf(Math.round((135 + Integer.parseInt(sys)) / 2f)), text(overview, R.id.low_pressure_txt));
	}

	@Test
	public void pressureNoteAddsAReadingToTheDetailAndTheCalendar() throws Exception {
		login(PHONE);
		BloodPressDetail detail = open(BloodPressDetail.class);
		click(detail, R.id.add_data_but);
		Intent next = shadowOf(detail).getNextStartedActivity();
		BloodPressNote note = open(BloodPressNote.class, next);
		String sys = turnDial(note, R.id.yuanpan135, R.id.bloodnumb, -40, 8);
		click(note, R.id.add_bpNote);
		assertTrue(note.isFinishing());
		// No data intent is passed; the detail gets only the note's result code.
		shadowOf(detail).receiveResult(next, shadowOf(note).getResultCode(), null);
		settle();
		// Screen texts are joined by newlines, so the reading, its /90 and its label must come in
		// that order.
		assertTrue(texts(detail), texts(detail).contains(sys + "/90\n偏高\n"));

		ByCalendarSeeDateActivity calendar = open(ByCalendarSeeDateActivity.class);
		tapToday((KCalendar) calendar.findViewById(R.id.bloop_calendar));
		assertTrue(texts(calendar), texts(calendar).contains(sys + "/90\n偏高\n"));
	}

	@Test
	public void pressureBelowTheDiastolicIsRefusedAndTheNoteStaysOpen() throws Exception {
		login(PHONE);
		BloodPressNote note = open(BloodPressNote.class);
		// A drag 95 right of the middle down to y 100 is expected to land below 90, checked next
		// as this test's precondition.
		String sys = turnDial(note, R.id.yuanpan135, R.id.bloodnumb, 95, 100);
		assertTrue(sys, Integer.parseInt(sys) < 90);
		click(note, R.id.add_bpNote);
		assertEquals("血压值不正确", ShadowToast.getTextOfLatestToast());
		// The note must stay open after the refusal so the user can correct the value.
		assertFalse(note.isFinishing());
	}

	@Test
	public void sugarNoteAddsAReadingWithItsMealSlot() throws Exception {
		login(PHONE);
		BloodSugarDetail detail = open(BloodSugarDetail.class);
		click(detail, R.id.bloodsugardetail_note);
		Intent next = shadowOf(detail).getNextStartedActivity();
		BloodSugarNote note = open(BloodSugarNote.class, next);
		// Dragging the ruler left from x 200 to 80 sets the value checked next.
		drag(note.findViewById(R.id.bloodSugar_ruler), 200, 20, 80, 20);
		String value = text(note, R.id.bloodSugar_number);
		assertEquals("6.5", value);
		click(note, R.id.bloodSugar_time_slot);
		// clickOnItem(1) picks the second meal slot of the list dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(note, R.id.bloodSugar_but);
		assertTrue(note.isFinishing());
		shadowOf(detail).receiveResult(next, shadowOf(note).getResultCode(), null);
		settle();
		assertTrue(texts(detail), texts(detail).contains("早餐后\n6.5\n偏高\n"));

		ByCalendarBloodSugarActivity calendar = open(ByCalendarBloodSugarActivity.class);
		tapToday((KCalendar) calendar.findViewById(R.id.bloop_calendar));
		assertTrue(texts(calendar), texts(calendar).contains("早餐后\n6.5\n偏高\n"));
	}

	@Test
	public void oxygenNoteAddsAReadingShownAsAWholePercent() throws Exception {
		login(PHONE);
		BloodOxygenDetail detail = open(BloodOxygenDetail.class);
		click(detail, R.id.add_data_but);
		Intent next = shadowOf(detail).getNextStartedActivity();
		BloodOxygenNote note = open(BloodOxygenNote.class, next);
		drag(note.findViewById(R.id.bloodOxygen_ruler), 200, 20, 240, 20);
		assertEquals("93", text(note, R.id.bloodOxygen_number));
		click(note, R.id.bloodOxygen_but);
		assertTrue(note.isFinishing());
		shadowOf(detail).receiveResult(next, shadowOf(note).getResultCode(), null);
		settle();
		// The detail shows one decimal and the calendar a whole percent, as the next check
		// expects.
		assertTrue(texts(detail), texts(detail).contains("93.0%\n异常\n"));

		ByCalendarBloodOxygenActivity calendar = open(ByCalendarBloodOxygenActivity.class);
		tapToday((KCalendar) calendar.findViewById(R.id.bloop_calendar));
		assertTrue(texts(calendar), texts(calendar).contains("93%\n异常\n"));
	}

	/** Drags from the top of a dial to (dx from its middle, y) and returns the value it then shows. */
	private static String turnDial(Activity activity, int dial, int number, float dx, float y) {
		View v = activity.findViewById(dial);
		String before = text(activity, number);
		// Each drag starts 5 px below the dial's top at its horizontal middle; dx and y give the
		// end point.
		drag(v, v.getWidth() / 2f, 5, v.getWidth() / 2f + dx, y);
		String after = text(activity, number);
		// A drag that does not move the dial fails here rather than in the caller's later checks.
		assertNotEquals(before, after);
		return after;
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		// All events share t as their down time and are spaced 50 ms apart.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// One move to the midpoint before the end, e.g. (200,20)→(80,20) passes (140,20), so views
		// tracking moves see an intermediate step.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Taps today's cell of the calendar (Sunday first, six rows under a title row of 0.6 cell). */
	private void tapToday(KCalendar calendar) throws InterruptedException {
		Calendar day = Calendar.getInstance();
		// Cell index counts from 0 in a Sunday-first grid: today's day minus 1, plus the weekday
		// offset of the month's 1st.
		int cell = day.get(Calendar.DAY_OF_MONTH) - 1;
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Example: a 1st on Wednesday adds 4 − 1 = 3, so the 10th is cell 9 + 3 = 12, in column 12
		// % 7 = 5 and row 12 / 7 = 1.
		cell += day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// With a width of 700, each cell is 100 wide and the title row 60 high; the six rows share
		// the remaining height.
		float w = calendar.getWidth() / 7f, title = w * 0.6f, h = (calendar.getHeight() - title) / 6;
		// The tap falls at the centre of the cell.
		float x = w * (cell % 7) + w / 2, y = title + h * (cell / 7) + h / 2;
		long t = SystemClock.uptimeMillis();
		// A down and up at the same point with no move, so the calendar treats it as a tap.
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}
}

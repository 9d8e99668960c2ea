/*
 * Draws one month as a 6 by 7 grid and turns taps into dates. showCalendar fills dates with 42
 * consecutive days from the Sunday on or before the 1st, calls the date-changed listener and
 * redraws; lastMonth and nextMonth step the month with the year carry. Backgrounds and marks live
 * in two maps keyed by yyyy-MM-dd text, which onDraw rebuilds from each cell's Date with the same
 * formatter. Measuring, drawing and touch all use cellWidth, titleHeight and cellHeight, so a tap
 * lands on the cell drawn there.
 */
package com.brivalio.brivalio2c.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Month calendar: a row of week day names over 6 rows by 7 columns of days, Sunday first. Days of
 * the neighbouring months fill the first and last rows in grey. Dates are written yyyy-MM-dd; a day
 * can carry a background drawable and a mark. A tap on a day reports its row, column and date.
 */
public class KCalendar extends View {
	/**
	 * Index 0 is Sunday, matching column 0 of dates.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 6;
	private static final int COLS = 7;

	/** 本月日期的文字颜色 */
	private int COLOR_TX_THIS_MONTH_DAY = Color.parseColor("#333333");
	/**
	 * Grey for days of the neighbouring months, a darker grey for the week titles, and white for a
	 * day drawn over its background drawable.
	 */
	private int COLOR_TX_OTHER_MONTH_DAY = Color.parseColor("#cccccc");
	private int COLOR_TX_WEEK_TITLE = Color.parseColor("#888888");
	private int COLOR_BG_CHECKED_TX = Color.WHITE;

	/**
	 * The one formatter builds map keys, normalises input dates and reports tapped dates, so all
	 * three agree; a fixed locale keeps the text independent of the device settings.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private int calendarYear;
	/** 1 to 12 */
	private int calendarMonth;
	/** The dates shown in the grid, [row][col]. */
	private final Date[][] dates = new Date[ROWS][COLS];
	/**
	 * Drawable resource id behind each date key; onDraw skips a 0.
	 */
	private final Map<String, Integer> dayBgColorMap = new HashMap<String, Integer>();
	/**
	 * Mark per date key: a drawable resource id, or 0 for a dot.
	 */
	private final Map<String, Integer> marksMap = new HashMap<String, Integer>();
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY;

	public KCalendar(Context context) {
		super(context);
		init();
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		textPaint.setTextAlign(Paint.Align.CENTER);
		Calendar c = Calendar.getInstance();
		showCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	/**
	 * Shows the given month, month counted from 1.
	 */
	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;
		Calendar c = Calendar.getInstance();
		// clear zeroes the time fields, so each grid Date falls at midnight and no time of day
		// carries over from now.
		c.clear();
		c.set(year, month - 1, 1);
		// Back to the Sunday on or before the 1st.
		c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		// Example: a month whose 1st is a Wednesday (DAY_OF_WEEK 4) starts the grid 3 days
		// earlier. 42 cells always reach past the month's end, since at most 6 leading days plus
		// 31 is 37.
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				dates[row][col] = c.getTime();
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		// The listener is null while the constructor runs, so the first month is not reported.
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(year, month);
		}
		invalidate();
	}

	public void lastMonth() {
		// January steps back to December of the previous year; nextMonth carries December into
		// January likewise.
		if (calendarMonth == 1) {
			showCalendar(calendarYear - 1, 12);
		} else {
			showCalendar(calendarYear, calendarMonth - 1);
		}
	}

	public void nextMonth() {
		if (calendarMonth == 12) {
			showCalendar(calendarYear + 1, 1);
		} else {
			showCalendar(calendarYear, calendarMonth + 1);
		}
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	/**
	 * Puts the drawable bgColor behind the day date (yyyy-MM-dd).
	 */
	public void setCalendarDayBgColor(String date, int bgColor) {
		// normalize brings the input to the padded form onDraw builds, so a date written without
		// leading zeros still matches; unparseable text is dropped silently.
		String key = normalize(date);
		if (key != null) {
			dayBgColorMap.put(key, bgColor);
			invalidate();
		}
	}

	public void removeAllBgColor() {
		dayBgColorMap.clear();
		invalidate();
	}

	/**
	 * Marks the dates (yyyy-MM-dd) with the drawable id, or with a dot when id is 0.
	 */
	public void addMarks(List<String> dates, int id) {
		for (String date : dates) {
			String key = normalize(date);
			if (key != null) {
				marksMap.put(key, id);
			}
		}
		invalidate();
	}

	public void setCOLOR_TX_THIS_MONTH_DAY(int color) {
		COLOR_TX_THIS_MONTH_DAY = color;
		invalidate();
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public void setOnCalendarDateChangedListener(
			OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}

	private String normalize(String date) {
		if (date == null) {
			return null;
		}
		try {
			// The parse is lenient, so an out-of-range day rolls into the next month, and text
			// after the date is ignored.
			return format.format(format.parse(date.trim()));
		} catch (ParseException e) {
			return null;
		}
	}

	private boolean isThisMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR) == calendarYear && c.get(Calendar.MONTH) + 1 == calendarMonth;
	}

	private float cellWidth() {
		return getWidth() / (float) COLS;
	}

	private float titleHeight() {
		return cellWidth() * 0.6f;
	}

	private float cellHeight() {
		return (getHeight() - titleHeight()) / ROWS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height;
		// Example without an exact height: width 700 gives cells of 100 and height 60 + 600 = 660,
		// capped by an AT_MOST limit.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			// Square day cells under a title row of 0.6 cell.
			float cell = width / (float) COLS;
			height = (int) (cell * 0.6f + cell * ROWS);
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cw = cellWidth();
		float th = titleHeight();
		float ch = cellHeight();
		// Before layout the width or height is 0, leaving nothing to draw.
		if (cw <= 0 || ch <= 0) {
			return;
		}
		textPaint.setTextSize(Math.min(cw, ch) * 0.3f);
		textPaint.setColor(COLOR_TX_WEEK_TITLE);
		for (int col = 0; col < COLS; col++) {
			// Subtracting half of descent plus ascent (ascent is negative) puts the middle of the
			// text on the row centre.
			canvas.drawText(WEEK[col], cw * col + cw / 2,
					th / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
		textPaint.setTextSize(Math.min(cw, ch) * 0.38f);
		Calendar c = Calendar.getInstance();
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				Date date = dates[row][col];
				String key = format.format(date);
				c.setTime(date);
				float cx = cw * col + cw / 2;
				float cy = th + ch * row + ch / 2;
				float r = Math.min(cw, ch) * 0.4f;
				Integer bg = dayBgColorMap.get(key);
				boolean checked = false;
				if (bg != null && bg != 0) {
					Drawable d = getResources().getDrawable(bg);
					if (d != null) {
						d.setBounds((int) (cx - r), (int) (cy - r), (int) (cx + r), (int) (cy + r));
						d.draw(canvas);
						checked = true;
					}
				}
				boolean thisMonth = isThisMonth(date);
				if (checked) {
					textPaint.setColor(COLOR_BG_CHECKED_TX);
				} else {
					textPaint.setColor(thisMonth ? COLOR_TX_THIS_MONTH_DAY : COLOR_TX_OTHER_MONTH_DAY);
				}
				canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), cx,
						cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
				Integer mark = marksMap.get(key);
				if (mark != null) {
					// The mark sits below the number at 0.75 r: a drawable 0.4 r square, or a dot
					// of radius 0.1 r in the day's text colour.
					float my = cy + r * 0.75f;
					if (mark != 0) {
						Drawable d = getResources().getDrawable(mark);
						float mr = r * 0.2f;
						d.setBounds((int) (cx - mr), (int) (my - mr), (int) (cx + mr), (int) (my + mr));
						d.draw(canvas);
					} else {
						markPaint.setColor(thisMonth ? COLOR_TX_THIS_MONTH_DAY : COLOR_TX_OTHER_MONTH_DAY);
						canvas.drawCircle(cx, my, r * 0.1f, markPaint);
					}
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Consuming the down event is what brings the matching ACTION_UP to this view.
			return true;
		case MotionEvent.ACTION_UP:
			float cw = cellWidth();
			float ch = cellHeight();
			// Example: cells 100 wide allow less than 50 pixels of movement on each axis.
			float slop = cw / 2;
			// Only a tap inside one day cell counts.
			if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop
					&& event.getY() >= titleHeight() && cw > 0 && ch > 0) {
				// Example: x 250, y 300 with cw 100, title 60 and ch 100 gives col 2 and row (300
				// - 60) / 100 = 2.
				int col = (int) (event.getX() / cw);
				int row = (int) ((event.getY() - titleHeight()) / ch);
				// A touch on the right or bottom edge would give col 7 or row 6; the bounds check
				// drops it.
				if (row >= 0 && row < ROWS && col >= 0 && col < COLS) {
					// performClick runs any OnClickListener and sends the accessibility click
					// event before the calendar listener is told.
					performClick();
					if (onCalendarClickListener != null) {
						onCalendarClickListener.onCalendarClick(row, col,
								format.format(dates[row][col]));
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * 点击日期的监听
	 */
	public interface OnCalendarClickListener {
		/**
		 * row and col index the grid; dateFormat is the yyyy-MM-dd text of that cell, which can
		 * belong to a neighbouring month.
		 */
		void onCalendarClick(int row, int col, String dateFormat);
	}

	/**
	 * 月份改变的监听
	 */
	public interface OnCalendarDateChangedListener {
		/**
		 * month counts from 1; it fires on every showCalendar once set, including the calls from
		 * lastMonth and nextMonth.
		 */
		void onCalendarDateChanged(int year, int month);
	}
}

/*
 * A drawer that slides its content by scrolling between 0 (shown) and minus its own height
 * (hidden). Drags move the scroll directly. On release, onTouchEvent picks the target state in
 * isUp and starts one shared 400 ms animator. Its frames ease the scroll toward that end, and its
 * end callback reports the state to ChoutiListener and hides a closed drawer. setIntercept lets
 * the owner take touches away from the children.
 */
package com.brivalio.brivalio2c.myview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 
 * @name ChouTi
 * @description
 */
@SuppressLint("NewApi")
public class ChouTi extends RelativeLayout implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

	/**
	 * True targets the shown position at scroll 0, false the hidden one at -getHeight().
	 */
	private boolean isUp = true;// 标识当前抽屉状态（开or关）
	private ValueAnimator animation;
	private int neutral = 300;
	private boolean isshow = true;

	public ChouTi(Context context) {
		this(context, null);
	}

	public ChouTi(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public ChouTi(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		animation = ValueAnimator.ofFloat(0, 1);
		animation.setDuration(400);
		animation.addUpdateListener(this);
		animation.addListener(this);
	}

	private boolean isIntercept;
	private boolean isChange;

	public boolean isIntercept() {
		return isIntercept;
	}

	/**
	 * A real change makes the next dispatched event an ACTION_DOWN, so onTouchEvent takes a fresh
	 * startY in the middle of a gesture.
	 */
	public void setIntercept(boolean isIntercept) {
		if (this.isIntercept != isIntercept) {
			this.isIntercept = isIntercept;
			isChange = true;
		}
	}

	public boolean isUp() {
		return isUp;
	}

	public void setUp(boolean isUp) {
		this.isUp = isUp;
	}

	public boolean isIsshow() {
		return isshow;
	}

	public void setIsshow(boolean isshow) {
		this.isshow = isshow;
	}

	public ChoutiListener getmChoutiListener() {
		return mChoutiListener;
	}

	public void setmChoutiListener(ChoutiListener mChoutiListener) {
		this.mChoutiListener = mChoutiListener;
	}

	private ChoutiListener mChoutiListener;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isChange) {
			ev.setAction(MotionEvent.ACTION_DOWN);
			isChange = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isIntercept;
	}

	private float startY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			System.out.println("startY:" + startY);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			int y = getScrollY();

			// mChoutiListener must be set before a touch ends, because it is called here without a
			// null check.
			mChoutiListener.onFingerUp(Math.abs(y));

			// Shown: a scroll past a third of the height closes it (beyond -300 for height 900),
			// and it animates only if the finger ended lower than it began.
			if (isUp) {
				if (Math.abs(y) > getHeight() / 3)
					isUp = false;
				else
					isUp = true;
				if (event.getY() > startY)
					animation.start();
			} else {
				// Hidden: it stays hidden only beyond four fifths of the height (-720 for height
				// 900), and it animates only if the finger ended higher than it began.
				if (Math.abs(y) > (getHeight() * 4) / 5)
					isUp = false;
				else
					isUp = true;
				if (event.getY() < startY)
					animation.start();
			}
			setIntercept(false);
			break;
		case MotionEvent.ACTION_MOVE:
			// While hidden, the drag is offset by -getHeight(); with height 900, a finger moving
			// up 300 gives 300 - 900 = -600.
			int moveHeight = -(int) (event.getY() - startY);
			System.out.println("ACTION_MOVE=" + moveHeight);
			moveViewWithFinger(-(int) (event.getY() - startY));
			if (isUp) {
				moveViewWithFinger(-(int) (event.getY() - startY));
			} else {
				moveViewWithFinger(-(int) (event.getY() - startY) - getHeight());
			}
			break;

		default:

			break;
		}

		return true;
	}

	/**
	 * For example, with height 900 a position of 50 becomes 0 and -1000 becomes -900.
	 */
	public void moveViewWithFinger(int position) {

		System.out.println("position:" + position);

		// 滚动位置限定在 [-getHeight(), 0] 之间
		if (position <= 0 && position >= -getHeight()) {

			scrollTo(0, position);
			System.out.println("position1:" + position);

		} else if (position > 0) {
			int i = 0;
			scrollTo(0, i);
			System.out.println("position1:" + i);

		} else if (position < -getHeight()) {
			int i = -getHeight();
			scrollTo(0, i);
			System.out.println("position1:" + i);

		}

	}

	@Override
	public void onAnimationCancel(Animator arg0) {

	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		mChoutiListener.isShowing(isshow);

		if (!isUp) {
			setVisibility(GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {

	}

	@Override
	public void onAnimationStart(Animator arg0) {

	}

	@Override
	public void onAnimationUpdate(ValueAnimator arg0) {
		// Each frame covers a fraction of the distance left from the current scroll: y -400 at
		// fraction 0.5 gives -200 when shown and -650 when hidden (height 900). Fraction 1 lands
		// exactly on 0 or -height.
		int y = getScrollY();

		if (isUp) {

			int position = (int) (y - (y * arg0.getAnimatedFraction()));
			moveViewWithFinger(position);
			isshow = true;
		} else {
			int position = (int) (y + (-(getHeight() + y) * arg0.getAnimatedFraction()));
			moveViewWithFinger(position);
			isshow = false;
		}
	}

	public void moveViewTo(int thisY) {

		scrollTo(0, thisY);
		animation.start();
	}

	/**
	 * Flips isUp, so calling it while shown closes the drawer; the view is made visible first so
	 * the slide can be seen.
	 */
	public void open() {// 打开抽屉的接口

		setVisibility(VISIBLE);
		if (isUp)
			isUp = false;
		else
			isUp = true;
		animation.start();
	}

	public interface ChoutiListener {
		public void isShowing(boolean isShow);

		public void onFingerUp(int position);
	}
}

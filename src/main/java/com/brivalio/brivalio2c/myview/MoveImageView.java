/*
 * An ImageView dragged by its centre that, on release, slides to the left or right edge and back
 * inside the band between topH and bottomH. ACTION_MOVE positions it with layout(). ACTION_UP
 * either reports a tap to MoveViewListener or runs a 500 ms TranslateAnimation, whose end listener
 * commits the same offset with layout(). The bounds come from the four-argument constructor or the
 * setters.
 */
package com.brivalio.brivalio2c.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.umeng.socialize.utils.Log;

/**
 * 可移动的ImageView
 */
public class MoveImageView extends ImageView {
	/**
	 * Raw position at ACTION_DOWN, compared on release to tell a tap from a drag.
	 */
	private float actionX, actionY;
	MoveImageView imaView = this;
	/**
	 * Snap offsets set on release and read again by the animation's end listener.
	 */
	float px2 = 0, py2 = 0;
	Context context;
	/**
	 * 移动时，Y坐标的最大值，即布局的底部
	 */
	int bottomH;
	/**
	 * 移动时，Y坐标的起始位置
	 */
	int topH;
	/**
	 * 移动时，X坐标的最大值，即布局的右边框
	 */
	int windowW;

	int windowH;
	int titlebarH;

	public MoveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MoveImageView(Context context, int topH, int bottomH, int windowW) {
		super(context);
		this.context = context;
		this.topH = topH;
		this.bottomH = bottomH;
		this.windowW = windowW;
	}

	public MoveImageView(Context context) {
		super(context);
		this.context = context;
	}

	public interface MoveViewListener {
		public void onClick();
	}

	public MoveViewListener mMoveViewListener;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.i("AAA", "x=" + event.getRawX() + ",Y=" + event.getRawY());
			actionX = event.getRawX();
			actionY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			Log.i("AAA", "x=" + event.getRawX() + ",Y=" + event.getRawY());
			// 移动距离很小时视为点击
			if (Math.abs(actionX - event.getRawX()) < 20 && Math.abs(actionY - event.getRawY()) < 20) {
				mMoveViewListener.onClick();
				return false;
			}
			int[] locations1 = new int[2];
			imaView.getLocationInWindow(locations1); // 获取在当前窗口内的绝对坐标

			// A left edge in the left half snaps to x 0; otherwise the right edge meets windowW.
			// For example, windowW 1080, width 120 and left 700 give 1080 - 700 - 120 = 260.
			if (locations1[0] < windowW / 2) {
				px2 = -locations1[0];
			} else {
				px2 = windowW - locations1[0] - imaView.getWidth();
			}

			// Only an overrun is corrected; inside the band py2 stays 0.
			if (locations1[1] < topH) {
				py2 = topH - locations1[1];
			} else if (locations1[1] + imaView.getHeight() > bottomH) {
				py2 = bottomH - locations1[1] - imaView.getHeight();
			} else {
				py2 = 0;
			}
			Log.i("AAA", "px2=" + px2 + ",py2=" + py2);
			// The translation only moves the drawing, so the end listener re-lays the real bounds
			// by px2 and py2 to keep the touch area under the image.
			TranslateAnimation animation = new TranslateAnimation(0f, px2, 0f, py2);
			// 设置动画持续时间
			animation.setDuration(500);
			// 是否停留在动画结束位置
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					int l = imaView.getLeft() + (int) px2;
					int t = imaView.getTop() + (int) py2;
					final int w = imaView.getWidth();
					final int h = imaView.getHeight();
					// Clearing first keeps the filled-after translation from adding the offset a
					// second time on top of the new bounds.
					imaView.clearAnimation();// 动画执行完后清除动画效果
					imaView.layout(l, t, l + w, t + h); // 重新布局
					Log.i("AAA", "left=" + l + ",top=" + t + ",width=" + w + ",height=" + h);
				}
			});
			imaView.startAnimation(animation);
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i("AAA", "event.getRawY=" + event.getRawY());
			// Raw Y is clamped so the whole view stays between topH and bottomH; X is not clamped.
			if ((int) (event.getRawY()) < topH + imaView.getHeight() / 2) { // 上边缘
				Log.i("AAA", "1");
				this.moveViewByLayout(this, (int) event.getRawX(), topH + imaView.getHeight() / 2);
			} else if ((int) (event.getRawY()) + imaView.getHeight() / 2 > bottomH) { // 下边缘
				Log.i("AAA", "2");
				this.moveViewByLayout(this, (int) event.getRawX(), bottomH - imaView.getHeight() / 2);
			} else {
				Log.i("AAA", "3");

				this.moveViewByLayout(this, (int) event.getRawX(), (int) event.getRawY());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture neither snaps nor reports a tap.
			return false;
		default:

			break;
		}
		return true;
	}

	/**
	 * Centres the view on (newX, newY) and keeps its size: newX 300 with width 100 gives left 250
	 * and right 350.
	 */
	private void moveViewByLayout(View view, int newX, int newY) {
		int l = newX - view.getWidth() / 2;
		int t = newY - view.getHeight() / 2;
		int r = l + view.getWidth();
		int b = t + view.getHeight();
		view.layout(l, t, r, b);

	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getTopH() {
		return topH;
	}

	public void setTopH(int topH) {
		this.topH = topH;
	}

	public int getBottomH() {
		return bottomH;
	}

	public void setBottomH(int bottomH) {
		this.bottomH = bottomH;
	}

	public int getWindowW() {
		return windowW;
	}

	public void setWindowW(int windowW) {
		this.windowW = windowW;
	}

	public int getWindowH() {
		return windowH;
	}

	public void setWindowH(int windowH) {
		this.windowH = windowH;
	}

	public int getTitlebarH() {
		return titlebarH;
	}

	public void setTitlebarH(int titlebarH) {
		this.titlebarH = titlebarH;
	}

	public MoveViewListener getmMoveViewListener() {
		return mMoveViewListener;
	}

	public void setmMoveViewListener(MoveViewListener mMoveViewListener) {
		this.mMoveViewListener = mMoveViewListener;
	}

}

/*
 * Shows an order list split across four fragment pages in a ViewPager, with a radio-button tab row
 * and a sliding indicator bar under it. The starting page comes from the "type" intent extra and
 * is applied on the first layout pass, once the tab row has a width to divide. A tab click moves
 * the pager and slides the bar. A swipe calls rg.check, which re-enters the tab listener, so both
 * paths leave the pager and the bar in step. Opening a page whose fragment is still loading shows
 * the loading dialog.
 */
package com.brivalio.brivalio2c.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivalio.brivalio2c.BaseActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.fragment.MyOrderf1;
import com.brivalio.brivalio2c.fragment.MyOrderf2;
import com.brivalio.brivalio2c.fragment.MyOrderf3;
import com.brivalio.brivalio2c.fragment.MyOrderf4;

import java.util.ArrayList;
import java.util.List;

public class MyOrder extends BaseActivity {

	private RadioGroup rg;
	private ViewPager vp;
	private LinearLayout ll;

	/**
	 * Intent extra "one" to "four" naming the page to open first; any other value leaves the first
	 * page.
	 */
	private String type;
	private MyOrderf1 f1;
	private MyOrderf2 f2;
	private MyOrderf3 f3;
	private MyOrderf4 f4;

	/**
	 * 1-based number of the last page selected, written in onPageSelected; 0 until a page is
	 * selected.
	 */
	int check = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder);
		setActionTitle("我的订单");
		initViews();
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initViews() {
		type = getIntent().getStringExtra("type");
		rg = (RadioGroup) findViewById(R.id.myorder_rg);
		ll = (LinearLayout) findViewById(R.id.myorder_scroll_layout);
		// Widths are 0 until layout, so sizing and placing the indicator waits for this callback.
		// The listener stays registered, and the isfirst flag limits the work to the first pass.
		rg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private int whats;
			boolean isfirst = true;

			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {

				if (isfirst) {
					isfirst = false;
					System.out.println(mScreenWidth);
					System.out.println("rg.getHeight():" + rg.getHeight());
					ViewGroup.LayoutParams params = ll.getLayoutParams();
					// The indicator is a quarter of the tab row, e.g. a 1080 px row gives a 270 px
					// bar.
					params.width = rg.getWidth() / 4;
					ll.setLayoutParams(params);
					// Turns the extra into a page index; an unmatched value keeps whats at 0.
					if (type.equals("one")) {
						whats = 0;
					} else if (type.equals("two")) {
						whats = 1;
					} else if (type.equals("three")) {
						whats = 2;
					} else if (type.equals("four")) {
						whats = 3;
					}
					vp.setCurrentItem(whats);

					// Duration 0 places the bar at once, with no visible slide. For whats 2 in a
					// 1080 px row, x is 1080 / 4 * 2 = 540; the division runs first, so a width
					// that is not a multiple of four is truncated.
					ObjectAnimator anim = ObjectAnimator.ofFloat(ll, "x", rg.getWidth() / 4 * whats);
					anim.setDuration(0).start();
				}
			}
		});

		// The pager is set up after the listener is registered but before any layout pass, so vp
		// is assigned by the time onGlobalLayout uses it.
		vp = (ViewPager) findViewById(R.id.myorder_viewpager);
		FragmentManager fm = getSupportFragmentManager();
		List<Fragment> fragmentlist = new ArrayList<Fragment>();
		f1 = new MyOrderf1();
		f2 = new MyOrderf2();
		f3 = new MyOrderf3();
		f4 = new MyOrderf4();
		fragmentlist.add(f1);
		fragmentlist.add(f2);
		fragmentlist.add(f3);
		fragmentlist.add(f4);
		// Page index 0 to 3 matches f1 to f4, which lets the fields be queried for loading state
		// later.
		vp.setAdapter(new myFragmentPagerAdapter(fm, fragmentlist));
		vp.setCurrentItem(0);
	}

	/**
	 * Serves pages from a fixed list. FragmentPagerAdapter asks getItem only for a page it has not
	 * yet attached.
	 */
	private class myFragmentPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> fragmentlist;

		public myFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentlist) {
			super(fm);
			this.fragmentlist = fragmentlist;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentlist.get(position);
		}

		@Override
		public int getCount() {
			return fragmentlist.size();
		}

	}

	@Override
	protected void initEvents() {
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rg.check also reports the tab it unchecks: only the checked tab moves the page.
				if (!((RadioButton) group.findViewById(checkedId)).isChecked()) {
					return;
				}
				// Each tab moves the pager and slides the bar over 250 ms to that tab's quarter,
				// e.g. tab 4 in a 1080 px row goes to x 810.
				switch (checkedId) {
				case R.id.myorder_rb1:
					vp.setCurrentItem(0);
					ObjectAnimator anim1;
					anim1 = ObjectAnimator.ofFloat(ll, "x", 0);
					anim1.setDuration(250).start();
					break;
				case R.id.myorder_rb2:
					vp.setCurrentItem(1);
					ObjectAnimator anim2;
					anim2 = ObjectAnimator.ofFloat(ll, "x", rg.getWidth() / 4);
					anim2.setDuration(250).start();
					break;
				case R.id.myorder_rb3:
					vp.setCurrentItem(2);
					ObjectAnimator anim3;
					anim3 = ObjectAnimator.ofFloat(ll, "x", rg.getWidth() / 2);
					anim3.setDuration(250).start();
					break;
				case R.id.myorder_rb4:
					vp.setCurrentItem(3);
					ObjectAnimator anim4;
					anim4 = ObjectAnimator.ofFloat(ll, "x", rg.getWidth() / 4 * 3);
					anim4.setDuration(250).start();
					break;

				default:
					break;
				}
			}
		});
		// A swipe lands here. Here rg.check fires the tab listener above, whose setCurrentItem
		// targets the page already shown while its animation moves the bar.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					check = 1;
					rg.check(R.id.myorder_rb1);
					// Shows the loading dialog when the newly shown page's fragment still reports
					// loading.
					if (f1.isIsloading()) {
						showLoadingDialog();
					}
					break;
				case 1:
					rg.check(R.id.myorder_rb2);
					check = 2;
					if (f2.isIsloading()) {
						showLoadingDialog();
					}
					break;
				case 2:
					rg.check(R.id.myorder_rb3);
					check = 3;
					if (f3.isIsloading()) {
						showLoadingDialog();
					}
					break;
				case 3:
					rg.check(R.id.myorder_rb4);
					check = 4;
					if (f4.isIsloading()) {
						showLoadingDialog();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
	}

	/**
	 * Home closes the screen; every item is reported as handled.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	/**
	 * Dismisses the loading dialog only if the given page is the one shown.
	 */
	@SuppressWarnings("deprecation")
	public void dismissLoadingDialog(int item) {
		// A page that finishes loading off-screen therefore leaves the dialog up for the page
		// still loading on screen.
		if (vp.getCurrentItem() == item) {
			dismissLoadingDialog();
		}
	}

}

/*
 * Shows a swipeable full-screen image gallery. onCreate reads a URL list, a cached-path list and a
 * start index from the launching intent, and the inner adapter turns each position into an
 * ImageDetailFragment built from the URL and path at that index. A text indicator shows the
 * 1-based current page and the total, and it is refreshed on each page change. The current page is
 * saved when state is saved and restored on recreate, where it takes precedence over the intent's
 * start index.
 */
package com.brivalio.brivalio2c.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.adapter.HackyViewPager;
import com.brivalio.brivalio2c.fragment.ImageDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：查看大图
 */
public class ImagePagerActivity extends FragmentActivity {
	/**
	 * Bundle key under which the current page index survives activity recreation.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_PATHS = "image_paths";

	private HackyViewPager mPager;
	private int pagerPosition;
	private TextView indicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		ArrayList<String> cacheList = getIntent().getStringArrayListExtra(
				"cachePhotoPaths");
		ArrayList<String> urlList = getIntent().getStringArrayListExtra(
				"urlPhotoPaths");
		// Starting page, which defaults to 0 when the extra is absent and may be replaced by a
		// saved position below.
		pagerPosition = getIntent().getIntExtra("photoIndex", 0);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), urlList, cacheList);
		mPager.setAdapter(mAdapter);

		indicator = (TextView) findViewById(R.id.indicator);

		// Seeded with page 1 and the adapter count as format arguments; the listener below
		// rewrites it when another page is selected.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager
				.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Converts the 0-based position to the 1-based number shown, so position 2 of 5
				// pages is displayed as 3 with a total of 5.
				CharSequence text = getString(
						R.string.viewpager_indicator, arg0 + 1, mPager
								.getAdapter().getCount());
				indicator.setText(text);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		mPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<String> urlList;
		public List<String> fileList;
		/**
		 * Page count is the larger of the two list sizes, or the size of whichever list is
		 * non-null, or 0 when both are null; for example, 3 URLs and 5 paths give 5 pages.
		 */
		int count;

		public ImagePagerAdapter(FragmentManager fm, List<String> urlList,
				List<String> fileList) {
			super(fm);
			this.urlList = urlList;
			this.fileList = fileList;
			if (urlList != null && fileList != null) {
				if (urlList.size() > fileList.size()) {
					this.count = urlList.size();
				} else {
					this.count = fileList.size();
				}
			} else if (urlList != null && fileList == null) {
				this.count = urlList.size();
			} else if (urlList == null && fileList != null) {
				this.count = fileList.size();
			} else {
				this.count = 0;
			}
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions past the end of a shorter list, or any position in a null list, throw
			// inside the try blocks and leave url or path as null. So with 3 URLs and 5 paths,
			// pages 3 and 4 get only a path.
			String url = null;
			String path = null;
			try {
				url = urlList.get(position);
			} catch (Exception e) {
			}
			try {
				path = fileList.get(position);
			} catch (Exception e) {
			}
			return ImageDetailFragment.newInstance(url, path);
		}

	}

}

/*
 * Shows a swipeable pager of pictures from the intent's URL list, one fragment per page, with a
 * text indicator of the current page and the page count. onCreate reads the URL list, the optional
 * local paths and the start position, and prefers a position saved by onSaveInstanceState. It then
 * clamps that position into range and selects it. Both the page-change listener and the first call
 * in onCreate update the indicator through showIndicator. The adapter's size comes from the URL
 * list alone, so a shorter or missing paths array only leaves later pages without a local path.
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
import com.brivalio.brivalio2c.fragment.ImageDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses pictures full screen, one per page, starting at the "position" extra. The pictures are
 * the "urlPhotoPaths" URLs; the "paths" extra, when given, names local copies of them in the same
 * order, which are shown instead when they exist.
 */
public class ImageBrowserActivity extends FragmentActivity {
	private static final String STATE_POSITION = "STATE_POSITION";

	private ViewPager mPager;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		List<String> urlList = getIntent().getStringArrayListExtra("urlPhotoPaths");
		if (urlList == null) {
			// A missing extra becomes an empty list, so getCount is 0 instead of throwing, and the
			// indicator then reads 0 of 0.
			urlList = new ArrayList<String>();
		}
		String[] paths = getIntent().getStringArrayExtra("paths");
		int position = getIntent().getIntExtra("position", 0);
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt(STATE_POSITION, position);
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		final BrowserAdapter adapter = new BrowserAdapter(getSupportFragmentManager(), urlList, paths);
		mPager.setAdapter(adapter);
		indicator = (TextView) findViewById(R.id.indicator);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				showIndicator(page, adapter.getCount());
			}
		});
		// The position is clamped after the adapter is set because the valid range depends on the
		// URL count; with an empty list every position ends up 0.
		if (position < 0 || position >= adapter.getCount()) {
			position = 0;
		}
		mPager.setCurrentItem(position);
		showIndicator(position, adapter.getCount());
	}

	private void showIndicator(int page, int count) {
		// Passes the one-based page and the count to the format string, so index 1 of 5 gives 2
		// and 5; with a count of 0 the page passed is 0 instead of 1.
		indicator.setText(getString(R.string.viewpager_indicator, count == 0 ? 0 : page + 1, count));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private static class BrowserAdapter extends FragmentStatePagerAdapter {
		private final List<String> urlList;
		private final String[] paths;

		BrowserAdapter(FragmentManager fm, List<String> urlList, String[] paths) {
			super(fm);
			this.urlList = urlList;
			this.paths = paths;
		}

		@Override
		public int getCount() {
			return urlList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// When paths is absent or shorter than the URL list, the page gets a null local path.
			String path = paths != null && position < paths.length ? paths[position] : null;
			return ImageDetailFragment.newInstance(urlList.get(position), path);
		}
	}
}

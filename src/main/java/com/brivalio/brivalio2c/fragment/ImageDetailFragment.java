/*
 * Shows one image in a pager page. newInstance packs the url and the local path into the
 * arguments, onCreate reads them back, onCreateView inflates the image and progress bar, and
 * onActivityCreated picks the source. A decodable file at the path wins; otherwise Universal Image
 * Loader fetches the url with memory and disk caching, and a loaded picture is written to the path
 * so the next view decodes it locally. With neither, defaultp is shown.
 */
package com.brivalio.brivalio2c.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brivalio.brivalio2c.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One page of the image pager: the picture at the local path when that file exists, else the
 * picture at the url, which is then kept at the path for the next time. A tap closes the pager.
 */
public class ImageDetailFragment extends Fragment {
	private static final String ARG_URL = "url";
	private static final String ARG_PATH = "path";

	private String mImageUrl;
	private String mImagePath;
	private ImageView mImageView;
	private ProgressBar progressBar;

	/**
	 * Values go through the arguments Bundle so they survive the system recreating the fragment.
	 */
	public static ImageDetailFragment newInstance(String imageUrl, String imagePath) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, imageUrl);
		args.putString(ARG_PATH, imagePath);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments both fields stay null and the page ends on defaultp.
		if (getArguments() != null) {
			mImageUrl = getArguments().getString(ARG_URL);
			mImagePath = getArguments().getString(ARG_PATH);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image_detail_ima);
		progressBar = (ProgressBar) v.findViewById(R.id.image_detail_loading);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// isFile is false for a missing path or a directory; a file that fails to decode (null
		// bitmap) falls through to the url.
		if (mImagePath != null && new File(mImagePath).isFile()) {
			Bitmap bitmap = decodeFile(mImagePath);
			if (bitmap != null) {
				mImageView.setImageBitmap(bitmap);
				return;
			}
		}
		if (mImageUrl == null || mImageUrl.length() == 0) {
			mImageView.setImageResource(R.drawable.defaultp);
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		// The loader is a process-wide singleton; it gets a default configuration only if nothing
		// has initialised it yet.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaultp).showImageOnFail(R.drawable.defaultp)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		loader.displayImage(mImageUrl, mImageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
				// The callback can arrive after the fragment has left its activity; getActivity is
				// then null and the toast is skipped.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
				// Without a path there is nowhere to keep the picture, so it is only shown.
				if (loadedImage != null && mImagePath != null) {
					save(loadedImage, mImagePath);
				}
			}
		});
	}

	/** Decodes the file scaled down to about the screen size. */
	private Bitmap decodeFile(String path) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// The sample size doubles while the next halving still covers the screen in both
		// directions. Example: a 4320x7680 file on a 1080x1920 screen goes 1, 2, 4 and stops since
		// 540 < 1080, decoding at 1080x1920. If the bounds pass fails, outWidth is -1 and the loop
		// is skipped.
		while (bounds.outWidth / (options.inSampleSize * 2) >= dm.widthPixels
				&& bounds.outHeight / (options.inSampleSize * 2) >= dm.heightPixels) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	private static void save(Bitmap bitmap, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		// When the directory cannot be made the picture is not kept.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			return;
		}
		// A .png path is written as PNG, any other as JPEG at quality 90; PNG ignores the quality.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 90, out);
		} catch (IOException e) {
			// Opening the file can throw FileNotFoundException; the path is then deleted so no
			// partial file remains for onActivityCreated to find.
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// the picture is shown anyway
				}
			}
		}
	}
}

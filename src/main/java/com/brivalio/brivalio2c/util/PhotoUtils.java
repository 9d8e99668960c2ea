package com.brivalio.brivalio2c.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Pictures: loading urls into views through universal-image-loader, local files, the camera and
 * the gallery.
 */
public class PhotoUtils {
	/** Root of the app's picture folders on the external storage. */
	private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/brivalio2c/";
	public static final String CAMERA_PATH = ROOT + "camera/";
	public static final String HEAD_PATH = ROOT + "head/";
	public static final String MYHEAD_PATH = ROOT + "myhead/";
	public static final String DRUGIMA_PATH = ROOT + "drug/";
	public static final String STORE_PATH = ROOT + "store/";
	public static final String MESSAGEIMA_PATH = ROOT + "message/";

	static {
		// The folders exist before anything writes into them (received chat files, among others).
		for (String dir : new String[] { CAMERA_PATH, HEAD_PATH, MYHEAD_PATH, DRUGIMA_PATH, STORE_PATH, MESSAGEIMA_PATH }) {
			new File(dir).mkdirs();
		}
	}

	/** The image loader, configured on first use. */
	public static ImageLoader getImageLoad(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			synchronized (PhotoUtils.class) {
				if (!loader.isInited()) {
					ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
							.threadPriority(Thread.NORM_PRIORITY - 2)
							.denyCacheImageMultipleSizesInMemory()
							.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
							.diskCacheSize(50 * 1024 * 1024)
							.tasksProcessingOrder(QueueProcessingType.LIFO)
							.build();
					loader.init(config);
				}
			}
		}
		return loader;
	}

	/** Shows url (or a local file path) in imageView, with defaultRes (0 for none) while loading, for no url and on failure. */
	public static void displayImage(Context context, String url, ImageView imageView, int defaultRes) {
		getImageLoad(context).displayImage(toUri(url), imageView, options(defaultRes, 0));
	}

	/**
	 * As above, decoding the picture for width x height pixels, and with corners rounded by
	 * roundPixels (0 for square corners).
	 */
	public static void displayImage(Context context, String url, ImageView imageView, int defaultRes, int width,
			int height, int roundPixels) {
		getImageLoad(context).displayImage(toUri(url), new ImageViewAware(imageView), options(defaultRes, roundPixels),
				new ImageSize(width, height), null, null);
	}

	/** Loads url as a bitmap for listener. */
	public static void getBitmapByUrl(Context context, String url, ImageLoadingListener listener) {
		getImageLoad(context).loadImage(toUri(url), options(0, 0), listener);
	}

	/** Loads url as a bitmap of about width x height pixels for listener. */
	public static void getBitmapByUrl(Context context, String url, ImageLoadingListener listener, int width,
			int height) {
		getImageLoad(context).loadImage(toUri(url), new ImageSize(width, height), options(0, 0), listener);
	}

	/** A local file path becomes a file:// uri; urls stay as they are. */
	private static String toUri(String url) {
		return url != null && url.startsWith("/") ? "file://" + url : url;
	}

	private static DisplayImageOptions options(int defaultRes, int roundPixels) {
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
		if (defaultRes != 0) {
			b.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
		}
		if (roundPixels > 0) {
			b.displayer(new RoundedBitmapDisplayer(roundPixels));
		}
		return b.build();
	}

	/** The picture file at path decoded to fit about width x height, or null. */
	public static Bitmap createBitmap(String path, int width, int height) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (width > 0 && height > 0) {
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** The bitmap as PNG bytes, or null for no bitmap. */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	/** The first frame of the video file at path, or null. */
	public static Bitmap getVideoFirstframe(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return retriever.getFrameAtTime(0);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	public static Bitmap resourceToBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** Writes the bitmap to path (JPEG unless path ends in .png), creating its folder. */
	public static boolean savePhotoToSDCard(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 100, out);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Opens the gallery to pick a picture; the result comes back with requestCode. */
	public static void selectPhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** Opens the camera to take a picture into a new file under CAMERA_PATH, and returns its path. */
	public static String takePicture(Activity activity, int requestCode) {
		File dir = new File(CAMERA_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
		return file.getAbsolutePath();
	}

	/**
	 * Offers the camera or the gallery; the camera answers with its thumbnail in the extras, the
	 * gallery with the picture's uri.
	 */
	public static void takePicture1(Activity activity, int requestCode) {
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pick.setType("image/*");
		Intent chooser = Intent.createChooser(pick, null);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { new Intent(MediaStore.ACTION_IMAGE_CAPTURE) });
		activity.startActivityForResult(chooser, requestCode);
	}

	/** The bitmap with its corners rounded by pixels. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}

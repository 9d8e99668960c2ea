package com.brivalio.brivalio2c.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.brivalio2c.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Scans a QR code or a bar code and returns its text to the caller as the "result" extra with
 * RESULT_OK. The camera is a device, so the frames come from a stand-in source: a Bitmap in the
 * "frame" extra, or else the image file named by the system property brivalio.capture.image. Like
 * a camera preview, the source is read again every half second until a code is found; back
 * returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
	public static final String EXTRA_FRAME = "frame";
	public static final String FRAME_FILE_PROPERTY = "brivalio.capture.image";
	private static final long FRAME_INTERVAL = 500;
	/** Larger frames are scaled down before decoding. */
	private static final int MAX_FRAME_SIDE = 1600;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MultiFormatReader reader = new MultiFormatReader();
	private ImageView preview;
	private TextView hint;
	private Bitmap shown;
	private long shownFileTime;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing() && !scanFrame()) {
				handler.postDelayed(this, FRAME_INTERVAL);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setTitle("扫一扫");
		preview = (ImageView) findViewById(R.id.capture_preview);
		hint = (TextView) findViewById(R.id.capture_hint);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE,
				BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
				BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128,
				BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.ITF,
				BarcodeFormat.CODABAR));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(nextFrame);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(nextFrame);
		super.onPause();
	}

	/**
	 * Decodes the current frame; on success returns the text and finishes.
	 * 
	 * @return whether a code was found
	 */
	private boolean scanFrame() {
		Bitmap frame = readFrame();
		if (frame == null) {
			hint.setText("未检测到摄像头画面");
			return false;
		}
		if (frame != shown) {
			shown = frame;
			preview.setImageBitmap(frame);
			hint.setText("将二维码/条码放入框内，即可自动扫描");
		}
		String text = decode(frame);
		if (text == null) {
			return false;
		}
		Intent data = new Intent();
		data.putExtra("result", text);
		setResult(RESULT_OK, data);
		finish();
		return true;
	}

	/**
	 * The frame from the Intent, else the image file of the system property; a file is decoded
	 * again only when it changed.
	 */
	private Bitmap readFrame() {
		Object extra = getIntent().getParcelableExtra(EXTRA_FRAME);
		if (extra instanceof Bitmap) {
			return (Bitmap) extra;
		}
		String path = System.getProperty(FRAME_FILE_PROPERTY);
		if (path == null || path.length() == 0) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		if (shown != null && file.lastModified() == shownFileTime) {
			return shown;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_FRAME_SIDE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			shownFileTime = file.lastModified();
		}
		return bitmap;
	}

	private String decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		try {
			// Hybrid suits 2D codes; the global histogram often reads 1D bar codes it misses.
			Result result;
			try {
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (NotFoundException e) {
				result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
			}
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}

package com.brivalio.brivalio2c.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws one-dimensional barcodes (Code 128) for coupon numbers and pick-up codes.
 */
public class CreatBarcodeUtil {

	/** Text size of the number printed under the bars, in sp. */
	private static final float CODE_TEXT_SP = 14;

	/**
	 * Barcode of contents, width x height pixels. A size of 0 (view not laid out yet) gives the
	 * barcode's own minimum size. With displayCode the contents are printed under the bars,
	 * inside the same height. Returns null for empty contents or contents Code 128 cannot hold.
	 */
	public static Bitmap creatBarcode(Context context, String contents,
			int desiredWidth, int desiredHeight, boolean displayCode) {
		if (contents == null || contents.length() == 0) {
			return null;
		}
		int textHeight = 0;
		float textSize = 0;
		if (displayCode) {
			textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					CODE_TEXT_SP, context.getResources().getDisplayMetrics());
			textHeight = (int) (textSize * 1.5f);
		}
		int barHeight = Math.max(desiredHeight - textHeight, 0);
		Bitmap bars = encodeAsBitmap(contents, desiredWidth, barHeight);
		if (bars == null || !displayCode) {
			return bars;
		}
		Bitmap result = Bitmap.createBitmap(bars.getWidth(), bars.getHeight()
				+ textHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bars, 0, 0, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(contents, result.getWidth() / 2f, bars.getHeight()
				+ textSize, paint);
		return result;
	}

	private static Bitmap encodeAsBitmap(String contents, int width, int height) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(
				EncodeHintType.class);
		hints.put(EncodeHintType.MARGIN, 0);
		BitMatrix matrix;
		try {
			matrix = new MultiFormatWriter().encode(contents,
					BarcodeFormat.CODE_128, width, height, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}

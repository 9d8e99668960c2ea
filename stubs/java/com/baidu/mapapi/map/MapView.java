// Stand-in for the Baidu map SDK's MapView (the renderer is a device): a plain View that holds a
// BaiduMap and draws it simply (a grid, the markers' icons, the my-location dot and the info
// window's view); a drag pans the map; the map reports loaded once the view is attached.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiData;

/**
 * Unlike the SDK's MapView, which renders map tiles, this View paints only a background grid,
 * markers' icons, the my-location dot and the info window's view.
 */
public class MapView extends View {

	/** Centre used when the POI data file gives no location. */
	private static final LatLng FALLBACK_CENTER = new LatLng(39.915, 116.404);
	private static final int GRID = 64;

	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		map = new BaiduMap(this, initialCenter());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	private static LatLng initialCenter() {
		String loc = System.getProperty("stub.location");
		if (loc == null || loc.trim().isEmpty()) {
			loc = PoiData.defaultLocation();
		}
		if (loc != null) {
			String[] p = loc.split(",");
			try {
				return new LatLng(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()));
			} catch (RuntimeException e) {
				// not a location: fall back
			}
		}
		return FALLBACK_CENTER;
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty here, as is onPause; the SDK's MapView resumes and pauses its map rendering in them as
	 * the host activity calls them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	/**
	 * Does nothing in this stub, whereas the SDK's MapView shows or hides its scale bar here, and
	 * its zoom buttons in showZoomControls.
	 */
	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			@Override
			public void run() {
				map.onLoaded();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			map.onTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				map.pan(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			map.onTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			map.onTouch(event);
			break;
		default:
			map.onTouch(event);
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		canvas.drawColor(map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? Color.rgb(90, 110, 80) : Color.rgb(240, 237, 229));
		paint.setColor(Color.rgb(220, 216, 206));
		paint.setStrokeWidth(2);
		for (int x = (w / 2) % GRID; x < w; x += GRID) {
			canvas.drawLine(x, 0, x, h, paint);
		}
		for (int y = (h / 2) % GRID; y < h; y += GRID) {
			canvas.drawLine(0, y, w, y, paint);
		}
		Projection p = map.getProjection();
		for (Overlay o : map.overlays) {
			if (!(o instanceof Marker) || !o.visible) {
				continue;
			}
			Marker m = (Marker) o;
			Point s = p.toScreenLocation(m.position);
			Bitmap icon = m.icon == null ? null : m.icon.getBitmap();
			if (icon != null && !icon.isRecycled()) {
				canvas.drawBitmap(icon, s.x - icon.getWidth() / 2f, s.y - icon.getHeight(), null);
			} else {
				paint.setColor(Color.RED);
				canvas.drawCircle(s.x, s.y - 12, 12, paint);
			}
		}
		if (map.myLocationEnabled && map.myLocationData != null) {
			Point s = p.toScreenLocation(new LatLng(map.myLocationData.latitude, map.myLocationData.longitude));
			paint.setColor(Color.argb(60, 30, 120, 255));
			canvas.drawCircle(s.x, s.y, Math.max(12, p.metersToEquatorPixels(map.myLocationData.accuracy)), paint);
			paint.setColor(Color.rgb(30, 120, 255));
			canvas.drawCircle(s.x, s.y, 10, paint);
		}
		InfoWindow iw = map.infoWindow;
		if (iw != null && iw.view != null && iw.position != null) {
			View v = iw.view;
			int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			v.measure(spec, spec);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			Point s = p.toScreenLocation(iw.position);
			canvas.save();
			canvas.translate(s.x - v.getMeasuredWidth() / 2f, s.y + iw.yOffset - v.getMeasuredHeight());
			v.draw(canvas);
			canvas.restore();
		}
	}
}

// Stand-in for the Baidu map SDK's BaiduMap (the renderer is a device): keeps overlays, info
// window, my-location data and map status as data for its MapView to draw, and calls the
// listeners where a map would: OnMapLoadedCallback once the view is attached, OnMapTouchListener
// on touches, SnapshotReadyCallback with a picture of the view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's BaiduMap, which renders the map natively, this class only keeps overlays, the
 * info window, my-location data and the map status as fields; each change calls changed, which
 * just invalidates the MapView so that its onDraw repaints from them.
 */
public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 21f;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	MyLocationData myLocationData;
	MyLocationConfiguration myLocationConfiguration;
	boolean myLocationEnabled;
	private int mapType = MAP_TYPE_NORMAL;
	private MapStatus status;
	private boolean loaded;
	private OnMapLoadedCallback loadedCallback;
	private OnMapTouchListener touchListener;

	BaiduMap(MapView view, LatLng center) {
		this.view = view;
		this.status = new MapStatus(center, 12f);
	}

	public void setMapType(int type) {
		this.mapType = type;
		changed();
	}

	public int getMapType() {
		return mapType;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.createOverlay(this);
		o.map = this;
		overlays.add(o);
		changed();
		return o;
	}

	void removeOverlay(Overlay o) {
		overlays.remove(o);
		changed();
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.map = null;
		}
		overlays.clear();
		infoWindow = null;
		changed();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
		changed();
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
		changed();
	}

	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
		if (myLocationConfiguration != null && myLocationConfiguration.locationMode != MyLocationConfiguration.LocationMode.NORMAL
				&& data != null) {
			setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(data.latitude, data.longitude)));
		}
		changed();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		this.myLocationConfiguration = config;
		changed();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		LatLng target = status.target;
		float zoom = status.zoom;
		if (update.bounds != null) {
			int w = update.width > 0 ? update.width : view.getWidth();
			int h = update.height > 0 ? update.height : view.getHeight();
			target = update.bounds.getCenter();
			zoom = fitZoom(update.bounds, w, h);
		}
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		status = new MapStatus(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
		changed();
	}

	private float fitZoom(LatLngBounds b, int w, int h) {
		if (w <= 0 || h <= 0) {
			return status.zoom;
		}
		double lngSpan = Math.max(1e-6, b.northeast.longitude - b.southwest.longitude);
		double cos = Math.max(0.01, Math.cos(Math.toRadians(b.getCenter().latitude)));
		double latSpan = Math.max(1e-6, (b.northeast.latitude - b.southwest.latitude) / cos);
		double zx = Math.log(360.0 * w / (256.0 * lngSpan)) / Math.log(2);
		double zy = Math.log(360.0 * h / (256.0 * latSpan)) / Math.log(2);
		return (float) Math.floor(Math.min(zx, zy));
	}

	/** The mapping for the view's current size and status. */
	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		this.loadedCallback = callback;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		this.touchListener = listener;
	}

	/** Pictures the part rect (view pixels) of the map; null when rect holds no pixel of it. */
	public void snapshotScope(final Rect rect, final SnapshotReadyCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Bitmap shot = null;
				Rect r = rect == null ? new Rect(0, 0, view.getWidth(), view.getHeight()) : new Rect(rect);
				if (view.getWidth() > 0 && view.getHeight() > 0 && r.intersect(0, 0, view.getWidth(), view.getHeight())
						&& r.width() > 0 && r.height() > 0) {
					Bitmap full = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
					view.draw(new Canvas(full));
					shot = Bitmap.createBitmap(full, r.left, r.top, r.width(), r.height());
				}
				callback.onSnapshotReady(shot);
			}
		});
	}

	/** Called by the MapView once it is attached and laid out. */
	void onLoaded() {
		// The SDK reports onMapLoaded once its map has loaded; here it fires once, a posted step
		// after the MapView is attached, and a callback registered after that point is never
		// called.
		if (loaded) {
			return;
		}
		loaded = true;
		if (loadedCallback != null) {
			loadedCallback.onMapLoaded();
		}
	}

	/** Touch on the view. */
	void onTouch(MotionEvent event) {
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
	}

	/** Moves the centre by the given pixels (a drag). */
	void pan(float dx, float dy) {
		Projection p = getProjection();
		android.graphics.Point c = p.toScreenLocation(status.target);
		LatLng target = p.fromScreenLocation(new android.graphics.Point(Math.round(c.x - dx), Math.round(c.y - dy)));
		status = new MapStatus(target, status.zoom);
		changed();
	}

	void changed() {
		view.invalidate();
	}
}

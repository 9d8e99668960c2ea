// Stand-in for the KJFrame library's KJHttp: real HTTP GET/POST and file downloads through
// HttpURLConnection on background threads, with the HttpCallBack calls delivered on the main
// thread (through a Handler on the main Looper). The JVM's http.proxyHost/http.proxyPort apply.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.DownloadController;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class KJHttp {

	private static final int TIMEOUT = 15000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
		private int n;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "KJHttp-" + (++n));
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Requests of this KJHttp not yet delivered; cancelAll marks them cancelled. */
	private final List<Call> calls = new ArrayList<Call>();
	private final List<DownloadController> downloads = new ArrayList<DownloadController>();

	public KJHttp() {
	}

	/** GET with the parameters appended to the url's query string. */
	public void get(String url, HttpParams params, HttpCallBack callback) {
		String query = params == null ? "" : params.encodeUrlParams();
		String full = url;
		if (query.length() > 0) {
			full = url + (url.contains("?") ? "&" : "?") + query;
		}
		start(new Call("GET", full, params, callback));
	}

	/** POST as a url-encoded form, or multipart when the parameters hold files. */
	public void post(String url, HttpParams params, HttpCallBack callback) {
		start(new Call("POST", url, params == null ? new HttpParams() : params, callback));
	}

	/** As post; the stand-in keeps no cache. */
	public void post(String url, HttpParams params, boolean useCache, HttpCallBack callback) {
		post(url, params, callback);
	}

	/**
	 * Downloads url into storeFilePath (written beside it first and renamed when complete, so the
	 * file exists only once whole), reporting progress through onLoading; onSuccess gets the path.
	 */
	public DownloadController download(String storeFilePath, String url, HttpCallBack callback) {
		DownloadController controller = getDownloadController(storeFilePath, url);
		if (controller != null && controller.isDownloading()) {
			return controller;
		}
		controller = new DownloadController(storeFilePath, url);
		synchronized (downloads) {
			downloads.remove(getDownloadController(storeFilePath, url));
			downloads.add(controller);
		}
		Call call = new Call("GET", url, null, callback);
		call.storeFile = new File(storeFilePath);
		call.controller = controller;
		start(call);
		return controller;
	}

	/** The running or finished download of url into storeFilePath, or null if none was started. */
	public DownloadController getDownloadController(String storeFilePath, String url) {
		synchronized (downloads) {
			for (DownloadController c : downloads) {
				if (c.equalsRequest(storeFilePath, url)) {
					return c;
				}
			}
		}
		return null;
	}

	/** Drops every pending request of this KJHttp: their callbacks are no longer delivered. */
	public void cancelAll() {
		synchronized (calls) {
			for (Call c : calls) {
				c.cancelled = true;
			}
			calls.clear();
		}
		synchronized (downloads) {
			for (DownloadController c : downloads) {
				c.stop();
			}
		}
	}

	/** Drops the pending requests to url: their callbacks are no longer delivered. */
	public void cancel(String url) {
		synchronized (calls) {
			for (Iterator<Call> it = calls.iterator(); it.hasNext();) {
				Call c = it.next();
				if (c.url.equals(url)) {
					c.cancelled = true;
					it.remove();
				}
			}
		}
	}

	private void start(final Call call) {
		synchronized (calls) {
			calls.add(call);
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				if (!call.cancelled && call.callback != null) {
					call.callback.onPreStart();
				}
			}
		});
		EXECUTOR.execute(call);
	}

	private void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	private void deliver(final Call call, final byte[] body, final int errorNo, final String errorMsg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (calls) {
					calls.remove(call);
				}
				if (call.controller != null) {
					call.controller.finished();
				}
				if (call.cancelled || call.callback == null) {
					return;
				}
				if (body != null) {
					call.callback.onSuccess(body);
				} else {
					call.callback.onFailure(errorNo, errorMsg);
				}
				call.callback.onFinish();
			}
		});
	}

	private class Call implements Runnable {
		final String method;
		final String url;
		final HttpParams params;
		final HttpCallBack callback;
		volatile boolean cancelled;
		File storeFile;
		DownloadController controller;

		Call(String method, String url, HttpParams params, HttpCallBack callback) {
			this.method = method;
			this.url = url;
			this.params = params;
			this.callback = callback;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestMethod(method);
				if ("POST".equals(method)) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", params.getContentType());
					OutputStream out = conn.getOutputStream();
					try {
						params.writeTo(out);
					} finally {
						out.close();
					}
				}
				int code = conn.getResponseCode();
				if (code < 200 || code >= 300) {
					InputStream err = conn.getErrorStream();
					String msg = err == null ? conn.getResponseMessage() : new String(readAll(err), "UTF-8");
					deliver(this, null, code, msg);
					return;
				}
				InputStream in = conn.getInputStream();
				if (storeFile != null) {
					saveTo(in, conn.getContentLengthLong());
					deliver(this, storeFile.getAbsolutePath().getBytes("UTF-8"), 0, null);
				} else {
					deliver(this, readAll(in), 0, null);
				}
			} catch (IOException e) {
				deliver(this, null, -1, e.toString());
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		private void saveTo(InputStream in, final long total) throws IOException {
			File parent = storeFile.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			File part = new File(storeFile.getPath() + ".part");
			OutputStream out = new FileOutputStream(part);
			long current = 0;
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					if (controller.isStopped() || cancelled) {
						throw new IOException("download stopped");
					}
					out.write(buf, 0, n);
					current += n;
					if (total > 0) {
						final long now = current;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (!cancelled && callback != null) {
									callback.onLoading(total, now);
								}
							}
						});
					}
				}
			} catch (IOException e) {
				out.close();
				part.delete();
				throw e;
			} finally {
				in.close();
			}
			out.close();
			if (!part.renameTo(storeFile)) {
				part.delete();
				throw new IOException("cannot store " + storeFile);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}

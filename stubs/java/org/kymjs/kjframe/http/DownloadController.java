// Stand-in for the KJFrame library's DownloadController: the handle of one KJHttp download
// (a url stored to a file), telling whether it is still running and able to stop it.
package org.kymjs.kjframe.http;

public class DownloadController {

	private final String storeFilePath;
	private final String url;
	private volatile boolean downloading = true;
	private volatile boolean stopped;

	public DownloadController(String storeFilePath, String url) {
		this.storeFilePath = storeFilePath;
		this.url = url;
	}

	public boolean isDownloading() {
		return downloading;
	}

	/** Asks the download to stop; the partial file is dropped. */
	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void finished() {
		downloading = false;
	}

	public boolean equalsRequest(String storeFilePath, String url) {
		return this.storeFilePath.equals(storeFilePath) && this.url.equals(url);
	}
}

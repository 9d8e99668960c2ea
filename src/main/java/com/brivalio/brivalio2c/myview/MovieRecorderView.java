package com.brivalio.brivalio2c.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Short video recorder and player. The camera and the microphone are devices, so this stand-in
 * draws a plain preview: recording writes a real clip file (a text header with its length, and one
 * line per recorded second), playback reads the length back and runs a clock over it. The
 * listeners get the same calls at the same times as with a camera: every second while recording
 * or playing, at the end of the clip and when the longest clip is reached.
 */
public class MovieRecorderView extends View {
	/** 最长录制时间，秒 */
	private static final int RECORD_MAX_TIME = 10;
	private static final String MAGIC = "MovieRecorderView clip";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRecordListener onRecordListener;
	private OnPlayListener onPlayListener;

	private File mfile;
	private boolean isPlay;
	private boolean frontCamera;
	private boolean light;

	private boolean recording;
	private long recordStart;
	private int recordCount;

	private boolean prepared;
	private boolean playing;
	/** Length of the prepared clip and the play position, in milliseconds. */
	private long duration;
	private long position;
	private long playResumedAt;

	private final Runnable recordTick = new Runnable() {
		@Override
		public void run() {
			if (!recording) {
				return;
			}
			recordCount++;
			if (onRecordListener != null) {
				onRecordListener.onRecording(recordCount);
			}
			invalidate();
			if (recordCount >= RECORD_MAX_TIME) {
				// The listener ends the recording with release(); without one it ends here.
				if (onRecordListener != null) {
					onRecordListener.onOutTime();
				}
				if (recording) {
					release();
				}
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	private final Runnable playTick = new Runnable() {
		@Override
		public void run() {
			if (!playing) {
				return;
			}
			long now = currentPosition();
			if (now >= duration) {
				playing = false;
				position = 0;
				invalidate();
				if (onPlayListener != null) {
					onPlayListener.onPlaying((int) (duration / 1000));
					onPlayListener.onPlayFinish();
				}
				return;
			}
			if (onPlayListener != null) {
				onPlayListener.onPlaying((int) (now / 1000));
			}
			invalidate();
			handler.postDelayed(this, 1000 - now % 1000);
		}
	};

	public MovieRecorderView(Context context) {
		super(context);
		init();
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MovieRecorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources()
				.getDisplayMetrics()));
	}

	public void setOnRecordListener(OnRecordListener onRecordListener) {
		this.onRecordListener = onRecordListener;
	}

	public void setOnPlayListener(OnPlayListener onPlayListener) {
		this.onPlayListener = onPlayListener;
	}

	/**
	 * Play mode only plays the file given by setMfile; it never records.
	 */
	public void setIsPlay(boolean isPlay) {
		this.isPlay = isPlay;
		invalidate();
	}

	public void setMfile(File mfile) {
		stopPlaying();
		this.mfile = mfile;
		prepared = false;
		invalidate();
	}

	/**
	 * Starts a new clip in the app's movie folder.
	 */
	public void record() {
		if (recording || isPlay) {
			return;
		}
		stopPlaying();
		File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		if (dir == null) {
			dir = new File(getContext().getFilesDir(), "video");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			if (onRecordListener != null) {
				onRecordListener.onErrer("无法创建视频文件");
			}
			return;
		}
		mfile = new File(dir, "video" + System.currentTimeMillis() + ".mp4");
		prepared = false;
		recording = true;
		recordCount = 0;
		recordStart = SystemClock.uptimeMillis();
		if (onRecordListener != null) {
			onRecordListener.onRecordStart();
		}
		invalidate();
		handler.postDelayed(recordTick, 1000);
	}

	/**
	 * Ends a running recording, which writes the clip and reports it, or stops the player.
	 */
	public void release() {
		if (recording) {
			recording = false;
			handler.removeCallbacks(recordTick);
			long length = Math.min(SystemClock.uptimeMillis() - recordStart, RECORD_MAX_TIME * 1000L);
			try {
				writeClip(mfile, length, recordCount);
			} catch (IOException e) {
				mfile.delete();
				mfile = null;
				invalidate();
				if (onRecordListener != null) {
					onRecordListener.onErrer("视频保存失败");
				}
				return;
			}
			invalidate();
			if (onRecordListener != null) {
				onRecordListener.onRecordFinish(mfile);
			}
		} else {
			stopPlaying();
		}
	}

	private void writeClip(File file, long length, int seconds) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			out.write(MAGIC + "\n");
			out.write("duration=" + length + "\n");
			out.write("camera=" + (frontCamera ? "front" : "back") + "\n");
			for (int i = 1; i <= seconds; i++) {
				out.write("second " + i + "\n");
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Back to the camera preview for a new recording.
	 */
	public void reSetRecord() {
		handler.removeCallbacks(recordTick);
		recording = false;
		stopPlaying();
		prepared = false;
		isPlay = false;
		invalidate();
	}

	/**
	 * Readies the file given by setMfile for playing and reports its length.
	 */
	public void reSetPlay() {
		stopPlaying();
		prepared = false;
		prepare();
	}

	private boolean prepare() {
		if (prepared) {
			return true;
		}
		if (mfile == null || !mfile.exists()) {
			if (onPlayListener != null) {
				onPlayListener.onPlayErrer("视频文件不存在");
			}
			return false;
		}
		long length = readDuration(mfile);
		if (length < 0) {
			if (onPlayListener != null) {
				onPlayListener.onPlayErrer("无法播放此视频");
			}
			return false;
		}
		duration = length;
		position = 0;
		prepared = true;
		invalidate();
		if (onPlayListener != null) {
			// Rounded up, so a clip of 2.3 s takes 3 s on the time line.
			onPlayListener.onPlayPrepare((int) ((duration + 999) / 1000));
		}
		return true;
	}

	/**
	 * Clip length in milliseconds, from the stand-in header or else from the media metadata; -1
	 * when neither gives one.
	 */
	private long readDuration(File file) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				if (MAGIC.equals(in.readLine())) {
					String line = in.readLine();
					if (line != null && line.startsWith("duration=")) {
						return Long.parseLong(line.substring("duration=".length()).trim());
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return -1;
		} catch (NumberFormatException e) {
			return -1;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return d == null ? -1 : Long.parseLong(d);
		} catch (RuntimeException e) {
			return -1;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing to free
			}
		}
	}

	public void play() {
		if (playing || recording) {
			return;
		}
		if (!prepare()) {
			return;
		}
		if (position >= duration) {
			position = 0;
		}
		playing = true;
		playResumedAt = SystemClock.uptimeMillis();
		invalidate();
		if (onPlayListener != null) {
			onPlayListener.onPlayStart();
		}
		handler.removeCallbacks(playTick);
		handler.postDelayed(playTick, 1000 - position % 1000);
	}

	public void pausePlay() {
		if (!playing) {
			return;
		}
		position = currentPosition();
		playing = false;
		handler.removeCallbacks(playTick);
		invalidate();
		if (onPlayListener != null) {
			onPlayListener.onPlayPause();
		}
	}

	/**
	 * Moves the play position to the given millisecond.
	 */
	public void moveProgress(int msec) {
		if (!prepared) {
			return;
		}
		position = Math.max(0, Math.min(duration, msec));
		if (playing) {
			playResumedAt = SystemClock.uptimeMillis();
			handler.removeCallbacks(playTick);
			handler.postDelayed(playTick, 1000 - position % 1000);
		}
		invalidate();
	}

	private long currentPosition() {
		if (!playing) {
			return position;
		}
		return Math.min(duration, position + SystemClock.uptimeMillis() - playResumedAt);
	}

	private void stopPlaying() {
		if (playing) {
			position = currentPosition();
			playing = false;
		}
		handler.removeCallbacks(playTick);
	}

	/** 切换前后摄像头 */
	public void cutCamera() {
		if (!recording) {
			frontCamera = !frontCamera;
			invalidate();
		}
	}

	/** 打开闪光灯 */
	public void openLight() {
		light = true;
		invalidate();
	}

	/** 关闭闪光灯 */
	public void closeLight() {
		light = false;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(recordTick);
		handler.removeCallbacks(playTick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		String text;
		if (recording) {
			text = "● REC " + clock(recordCount * 1000L);
		} else if (isPlay || prepared) {
			text = (playing ? "▶ " : "❚❚ ") + clock(currentPosition()) + " / " + clock(duration);
		} else {
			text = (frontCamera ? "前置摄像头" : "后置摄像头") + (light ? " · 闪光灯" : "");
		}
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, paint);
	}

	private static String clock(long ms) {
		long s = ms / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	/**
	 * 录制的回调
	 */
	public interface OnRecordListener {
		void onRecordStart();

		/** @param mTimeCount seconds recorded so far */
		void onRecording(int mTimeCount);

		void onRecordFinish(File fileParh);

		void onErrer(String message);

		/** The longest clip is reached. */
		void onOutTime();
	}

	/**
	 * 播放的回调
	 */
	public interface OnPlayListener {
		void onPlayStart();

		/** @param mTimeCount seconds played so far */
		void onPlaying(int mTimeCount);

		void onPlayPause();

		void onPlayFinish();

		void onPlayErrer(String message);

		/** @param time length of the clip in seconds */
		void onPlayPrepare(int time);
	}
}

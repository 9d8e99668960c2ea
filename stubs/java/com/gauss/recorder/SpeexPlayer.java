// Stand-in for the gauss speex player's SpeexPlayer (the speaker is a device): startPlay reads the
// recording (see SpeexFile) on a thread and "plays" it for its length; the listener hears
// playStart, then playFinish when the end is reached or stopePlay is called.
package com.gauss.recorder;

import java.io.File;
import java.io.IOException;

public class SpeexPlayer {

	private final String fileName;
	private SpeexPlayerListener listener;
	private Thread playThread;
	private volatile boolean playing;

	public SpeexPlayer(String fileName) {
		this.fileName = fileName;
	}

	public void setPlayerListener(SpeexPlayerListener listener) {
		this.listener = listener;
	}

	public void startPlay() {
		stopePlay();
		playing = true;
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				play();
			}
		}, "SpeexPlayer");
		playThread.setDaemon(true);
		playThread.start();
	}

	public void stopePlay() {
		playing = false;
		if (playThread != null) {
			playThread.interrupt();
			playThread = null;
		}
	}

	private void play() {
		long duration;
		try {
			duration = SpeexFile.durationMillis(new File(fileName));
		} catch (IOException e) {
			System.err.println("SpeexPlayer: " + e);
			playing = false;
			return;
		}
		if (listener != null) {
			listener.playStart();
		}
		long end = System.currentTimeMillis() + duration;
		try {
			long left;
			while (playing && (left = end - System.currentTimeMillis()) > 0) {
				Thread.sleep(Math.min(left, SpeexFile.FRAME_MILLIS));
			}
		} catch (InterruptedException e) {
			// stopped
		}
		playing = false;
		if (listener != null) {
			listener.playFinish();
		}
	}
}

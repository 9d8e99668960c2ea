// Stand-in for the gauss speex recorder's SpeexRecorder (the microphone is a device): run it on a
// thread, then setRecording(true) starts and setRecording(false) ends a recording. While
// recording it writes a real file at the given path: a header and one frame of silence for every
// 20 ms recorded (see SpeexFile); the listener hears recorderStart and, once the file is closed,
// recorderFinish.
package com.gauss.recorder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SpeexRecorder implements Runnable {

	private final Object mutex = new Object();
	private final String fileName;
	private volatile boolean isRecording;
	private SpeexRecorderListener listener;

	public SpeexRecorder(String fileName) {
		this.fileName = fileName;
	}

	public void setRecorderListener(SpeexRecorderListener listener) {
		this.listener = listener;
	}

	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
			mutex.notifyAll();
		}
	}

	@Override
	public void run() {
		synchronized (mutex) {
			while (!isRecording) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		if (listener != null) {
			listener.recorderStart();
		}
		File file = new File(fileName);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.write(SpeexFile.MAGIC);
				out.writeInt(SpeexFile.SAMPLE_RATE);
				out.writeInt(SpeexFile.FRAME_MILLIS);
				out.writeInt(SpeexFile.FRAME_BYTES);
				byte[] silence = new byte[SpeexFile.FRAME_BYTES];
				long start = System.currentTimeMillis();
				long frames = 0;
				while (isRecording) {
					long due = (System.currentTimeMillis() - start) / SpeexFile.FRAME_MILLIS;
					for (; frames < due; frames++) {
						out.write(silence);
					}
					synchronized (mutex) {
						if (isRecording) {
							mutex.wait(SpeexFile.FRAME_MILLIS);
						}
					}
				}
				long due = (System.currentTimeMillis() - start) / SpeexFile.FRAME_MILLIS;
				for (; frames < due; frames++) {
					out.write(silence);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			System.err.println("SpeexRecorder: " + e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (listener != null) {
			listener.recorderFinish();
		}
	}
}

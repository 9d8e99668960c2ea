// Stand-in file format of the gauss speex recorder (the microphone is a device): a header, then
// one frame of encoded silence for every FRAME_MILLIS of recording. No such class in the library.
package com.gauss.recorder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class SpeexFile {

	static final byte[] MAGIC = { 'S', 'p', 'x', 'S', 't', 'u', 'b', '1' };
	/** Narrowband speex: 160 samples at 8 kHz a frame. */
	static final int SAMPLE_RATE = 8000;
	static final int FRAME_MILLIS = 20;
	/** Bytes a frame takes (speex narrowband, quality 4). */
	static final int FRAME_BYTES = 20;
	/** magic, sample rate, frame millis, frame bytes. */
	static final int HEADER_BYTES = MAGIC.length + 12;

	private SpeexFile() {
	}

	/** Length in milliseconds of the recording in file; IOException if it is not one. */
	static long durationMillis(File file) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			byte[] magic = new byte[MAGIC.length];
			in.readFully(magic);
			if (!java.util.Arrays.equals(magic, MAGIC)) {
				throw new IOException("not a recording: " + file);
			}
			in.readInt();
			int frameMillis = in.readInt();
			int frameBytes = in.readInt();
			long frames = (file.length() - HEADER_BYTES) / Math.max(1, frameBytes);
			return frames * frameMillis;
		} finally {
			in.close();
		}
	}
}

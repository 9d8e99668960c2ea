// Stand-in for the gauss speex player's SpeexPlayerListener.
package com.gauss.recorder;

public interface SpeexPlayerListener {
	void playStart();

	void playFinish();
}

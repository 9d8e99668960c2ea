// Stand-in for the gauss speex recorder's SpeexRecorderListener.
package com.gauss.recorder;

public interface SpeexRecorderListener {
	void recorderStart();

	void recorderFinish();
}

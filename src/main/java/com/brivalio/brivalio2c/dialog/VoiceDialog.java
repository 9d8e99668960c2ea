package com.brivalio.brivalio2c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Chronometer;

import com.brivalio.brivalio2c.R;

/**
 * Shown while a voice message is being recorded: a microphone, the time recorded so far, and the
 * hint that sliding up cancels. It does not take touches, so the finger stays on the record
 * button below it.
 */
public class VoiceDialog extends Dialog {
	private final Chronometer time;

	public VoiceDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_voice);
		time = (Chronometer) findViewById(R.id.voice_dialog_time);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		time.setBase(SystemClock.elapsedRealtime());
		time.start();
		super.show();
	}

	@Override
	public void dismiss() {
		time.stop();
		super.dismiss();
	}
}

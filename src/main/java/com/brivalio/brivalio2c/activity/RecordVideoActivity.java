/*
 * Drives a two-mode capture screen around MovieRecorderView: in record mode the record, light and
 * camera-switch controls call into the view, and in play mode the play toggle and seek bar do. The
 * view reports back through the OnRecordListener and OnPlayListener callbacks, most of which use
 * runOnUiThread before touching widgets. onRecordFinish stores the produced file in mfile and
 * switches to the play bars; re-record clears it and returns to record mode, and send returns its
 * absolute path as the "path" extra with RESULT_OK. Several callbacks check or uncheck the
 * toggles, which re-enters the checked-change listeners registered in initEvent.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.myview.MovieRecorderView;

import java.io.File;

import org.kymjs.kjframe.ui.BindView;

public class RecordVideoActivity extends LXActivity implements MovieRecorderView.OnRecordListener,
		MovieRecorderView.OnPlayListener {
	@BindView(id = R.id.record_top_layout)
	private View record_top_layout;
	@BindView(id = R.id.record_bottom_layout)
	private View record_bottom_layout;
	@BindView(id = R.id.play_top_layout)
	private View play_top_layout;
	@BindView(id = R.id.play_bottom_layout)
	private View play_bottom_layout;
	@BindView(id = R.id.time_txt)
	private TextView time_txt;
	@BindView(id = R.id.time)
	private TextView time_play_txt;
	@BindView(id = R.id.length)
	private TextView length_play_txt;
	@BindView(id = R.id.record_but)
	private CheckBox record_but;
	@BindView(id = R.id.play_but)
	private CheckBox play_but;
	@BindView(id = R.id.flag_ima)
	private View flag_ima;
	@BindView(id = R.id.ligth_but)
	private CheckBox ligth_but;
	@BindView(id = R.id.timeline)
	private SeekBar timeline_play_sb;
	@BindView(id = R.id.camera_cut_but, click = true)
	private ImageButton camera_cut_but;
	@BindView(id = R.id.moive_recorder_view)
	private MovieRecorderView moive_recorder_view;
	@BindView(id = R.id.cancel_but, click = true)
	private Button cancel_but;
	@BindView(id = R.id.rerecord_but, click = true)
	private Button rerecord_but;
	@BindView(id = R.id.send_but, click = true)
	private Button send_but;
	/**
	 * Recorded file; set by onRecordFinish, cleared by re-record, and required to be non-null
	 * before the play toggle calls play().
	 */
	public File mfile;

	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch, so progress set by onPlaying
	 * through setProgress does not seek the view.
	 */
	protected boolean isSeekTouch;

	@Override
	public void setRootView() {
		getActionBar().hide();
		setContentView(R.layout.single_fragment);
	}

	/**
	 * 显示播放状态的操作条
	 */
	public void showPlayFragment() {
		// The view gets the file and resets its player before the play bars become visible, so
		// playback uses the newly recorded file.
		moive_recorder_view.setMfile(mfile);
		moive_recorder_view.reSetPlay();
		if (this.record_top_layout.isShown()) {
			this.record_top_layout.setVisibility(View.GONE);
		}
		if (this.record_bottom_layout.isShown()) {
			this.record_bottom_layout.setVisibility(View.GONE);
		}
		if (!this.play_top_layout.isShown()) {
			this.play_top_layout.setVisibility(View.VISIBLE);
		}
		if (!this.play_bottom_layout.isShown()) {
			this.play_bottom_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示录制状态的操作条
	 */
	public void showRecordFragment() {
		if (this.play_top_layout.isShown()) {
			this.play_top_layout.setVisibility(View.GONE);
		}
		if (this.play_bottom_layout.isShown()) {
			this.play_bottom_layout.setVisibility(View.GONE);
		}
		// These three widgets are hidden by onRecordStart and blinked by onRecording, so returning
		// to record mode restores them.
		if (!this.ligth_but.isShown()) {
			this.ligth_but.setVisibility(View.VISIBLE);
		}
		if (!this.camera_cut_but.isShown()) {
			this.camera_cut_but.setVisibility(View.VISIBLE);
		}
		if (!this.flag_ima.isShown()) {
			this.flag_ima.setVisibility(View.VISIBLE);
		}
		// Resets the counter that onRecording fills in.
		this.time_txt.setText("00:00");
		if (!this.record_top_layout.isShown()) {
			this.record_top_layout.setVisibility(View.VISIBLE);
		}
		if (!this.record_bottom_layout.isShown()) {
			this.record_bottom_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initWidget() {
		// The screen opens in record mode.
		showRecordFragment();
	}

	@Override
	public void initEvent() {
		this.timeline_play_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isSeekTouch = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isSeekTouch = true;

			}

			@SuppressLint("NewApi")
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (isSeekTouch) {
					// The seek bar works in the units onPlayPrepare sets as its max; its progress
					// is multiplied by 1000 before being handed to moveProgress.
					moive_recorder_view.moveProgress(seekBar.getProgress() * 1000);
				}
				System.out.println("onPlaying:" + progress);
				// Formats progress as mm:ss with zero padding; for example 75 gives min 1, sec 15
				// and "01:15", and 605 gives "10:05".
				int sec = progress % 60;
				int min = progress / 60;
				if (min < 10) {
					if (sec < 10) {
						length_play_txt.setText("0" + min + ":0" + sec);
					} else {
						length_play_txt.setText("0" + min + ":" + sec);
					}
				} else {
					if (sec < 10) {
						length_play_txt.setText(min + ":0" + sec);
					} else {
						length_play_txt.setText(min + ":" + sec);
					}
				}

			}
		});
		this.moive_recorder_view.setOnPlayListener(this);
		this.moive_recorder_view.setOnRecordListener(this);
		this.record_but
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking starts recording; unchecking, whether by the user or by
						// onRecordFinish, onErrer or onOutTime, calls release().
						if (isChecked) {
							moive_recorder_view.record();
						} else {
							moive_recorder_view.release();
						}
					}
				});
		this.ligth_but
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							moive_recorder_view.openLight();
						} else {
							moive_recorder_view.closeLight();
						}
					}
				});
		this.play_but.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// play() is only requested once a recorded file exists.
					if (mfile != null) {
						moive_recorder_view.play();
					}
				} else {
					moive_recorder_view.pausePlay();

				}
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		// The ids handled here match the four fields bound with click = true.
		switch (v.getId()) {
		case R.id.camera_cut_but:
			this.moive_recorder_view.cutCamera();
			break;
		case R.id.cancel_but:
			this.finish();
			break;
		case R.id.rerecord_but:
			// Clearing mfile and pushing null to the view before reSetRecord leaves no file for
			// the play toggle to use.
			mfile = null;
			this.moive_recorder_view.setMfile(mfile);
			this.moive_recorder_view.reSetRecord();
			showRecordFragment();
			break;
		case R.id.send_but:
			Intent data = getIntent();
			// The launching Intent is reused as the result, carrying the recorded file's absolute
			// path under "path".
			data.putExtra("path", mfile.getAbsolutePath());
			this.setResult(RESULT_OK, data);
			this.finish();
			break;
		}
	}

	@Override
	public void onRecordStart() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// INVISIBLE keeps the layout space while recording, so the bars do not shift.
				camera_cut_but.setVisibility(View.INVISIBLE);
				ligth_but.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void onRecording(final int mTimeCount) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Toggling on every tick makes the flag blink, one state per callback.
				if (flag_ima.isShown()) {
					flag_ima.setVisibility(View.INVISIBLE);
				} else {
					flag_ima.setVisibility(View.VISIBLE);
				}
				// Only the seconds part follows a fixed "00:"; for example a count of 7 shows
				// "00:07" and 42 shows "00:42".
				int sec = mTimeCount % 60;
				if (sec < 10) {
					time_txt.setText("00:0" + sec);
				} else {
					time_txt.setText("00:" + sec);
				}
			}
		});
	}

	@Override
	public void onRecordFinish(File fileParh) {
		// mfile is assigned on the calling thread before the UI update is posted, and the play
		// bars appear only when a file came back.
		mfile = fileParh;
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mfile != null) {
					showPlayFragment();
				}
				// Unchecking fires the record toggle's listener, which calls release() on the
				// view.
				if (record_but.isChecked()) {
					record_but.setChecked(false);
				}
			}
		});
	}

	@Override
	public void onErrer(String message) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (record_but.isChecked()) {
					record_but.setChecked(false);
				}
				// The toggle is unchecked first, then the view is reset for a new recording.
				moive_recorder_view.reSetRecord();
			}
		});
	}

	@Override
	public void onPlayStart() {
		// Checking the toggle here runs its listener too, which calls play() when mfile is set.
		if (!play_but.isChecked()) {
			play_but.setChecked(true);
		}
	}

	@Override
	public void onPlaying(final int mTimeCount) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// While the user is not dragging, this moves the thumb without seeking, because
				// isSeekTouch is false.
				timeline_play_sb.setProgress(mTimeCount);
			}
		});
	}

	@Override
	public void onPlayPause() {
		// Unchecking runs the play toggle's listener, which calls pausePlay().
		if (play_but.isChecked()) {
			play_but.setChecked(false);
		}
	}

	@Override
	public void onPlayFinish() {
		if (play_but.isChecked()) {
			play_but.setChecked(false);
		}
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The thumb is pushed to the end, so onProgressChanged writes the full length into
				// length_play_txt.
				timeline_play_sb.setProgress(timeline_play_sb.getMax());
			}
		});
	}

	@Override
	public void onPlayErrer(String message) {

	}

	@Override
	public void onPlayPrepare(final int time) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// time becomes the seek bar max and is formatted the same way as
				// onProgressChanged, for example 130 gives "02:10", into time_play_txt.
				int sec = time % 60;
				int min = time / 60;
				System.out.println("onPlayPrepare:" + time);
				timeline_play_sb.setMax(time);
				if (min < 10) {
					if (sec < 10) {
						time_play_txt.setText("0" + min + ":0" + sec);
					} else {
						time_play_txt.setText("0" + min + ":" + sec);
					}
				} else {
					if (sec < 10) {
						time_play_txt.setText(min + ":0" + sec);
					} else {
						time_play_txt.setText(min + ":" + sec);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onOutTime() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Reaching the time limit unchecks the record toggle, which releases the view; the
				// toast appears only if recording was still on.
				if (record_but.isChecked()) {
					record_but.setChecked(false);
					showShortToast("拍摄结束");
				}
			}
		});
	}
}

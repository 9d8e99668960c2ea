/*
 * Plays back a recorded video with MovieRecorderView in play mode, taking the file path from the
 * launching intent's "path" extra. setRootView reads the path into mfile, initWidget hands mfile
 * to the view and shows only the play layouts, and initEvent wires the seek bar and the play
 * checkbox. The view reports back through OnPlayListener: those callbacks keep play_but's checked
 * state and the seek bar in step with actual playback. Seek bar values are whole seconds, shown as
 * mm:ss and multiplied by 1000 before seeking.
 */
package com.brivalio.brivalio2c.activity;

import android.annotation.SuppressLint;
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
import com.brivalio.brivalio2c.util.TextUtils;

import java.io.File;

import org.kymjs.kjframe.ui.BindView;

public class PlayVideoActivity extends LXActivity implements MovieRecorderView.OnPlayListener{

	@BindView(id = R.id.flag_ima)
	private View flag_ima;
	@BindView(id = R.id.record_but)
	private CheckBox record_but;
	@BindView(id = R.id.ligth_but)
	private CheckBox ligth_but;
	@BindView(id = R.id.time_txt)
	private TextView time_txt;
	@BindView(id = R.id.camera_cut_but,click = true)
	private ImageButton camera_cut_but;
	
	@BindView(id = R.id.moive_recorder_view)
	private MovieRecorderView moive_recorder_view;
	
	@BindView(id = R.id.timeline)
	private SeekBar timeline_play_sb;
	@BindView(id = R.id.length)
	private TextView length_play_txt;
	@BindView(id = R.id.time)
	private TextView time_play_txt;
	@BindView(id = R.id.play_but)
	private CheckBox play_but;
	@BindView(id = R.id.send_but,click = true)
	private Button send_but;
	@BindView(id = R.id.rerecord_but,click = true)
	private Button rerecord_but;
	@BindView(id = R.id.cancel_but,click = true)
	private Button cancel_but;
	
	@BindView(id = R.id.play_bottom_layout)
	private View play_bottom_layout;
	@BindView(id = R.id.record_bottom_layout)
	private View record_bottom_layout;
	@BindView(id = R.id.play_top_layout)
	private View play_top_layout;
	@BindView(id = R.id.record_top_layout)
	private View record_top_layout;
	/**
	 * Stays null when the intent has no non-empty "path"; checking play_but then starts nothing.
	 */
	public File mfile;
	
	@Override
	public void setRootView() {
		getActionBar().hide();
		setContentView(R.layout.single_fragment);
		
		String path=getIntent().getStringExtra("path");
		if(TextUtils.notEmpty(path)){
			mfile=new File(path);
		}
	}

	/**
	 * Each layout is changed only if its shown state differs, so repeated calls leave the screen
	 * in the same play-only arrangement.
	 */
	public void showPlayFragment() {
		if(record_top_layout.isShown()){
			record_top_layout.setVisibility(View.GONE);
		}
		if(record_bottom_layout.isShown()){
			record_bottom_layout.setVisibility(View.GONE);
		}
		if(!play_top_layout.isShown()){
			play_top_layout.setVisibility(View.VISIBLE);
		}
		if(!play_bottom_layout.isShown()){
			play_bottom_layout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void initWidget() {
		moive_recorder_view.setIsPlay(true);
		moive_recorder_view.setMfile(mfile);
		showPlayFragment();
		// INVISIBLE rather than GONE keeps these buttons' space in the layout while hiding them.
		send_but.setVisibility(View.INVISIBLE);
		rerecord_but.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * True only between the start and stop of a user drag, so progress set by onPlaying does not
	 * seek the player back onto itself.
	 */
	protected boolean isSeekTouch;
	@Override
	public void initEvent() {
		
		timeline_play_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            	isSeekTouch=false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            	isSeekTouch=true;
            }

            @SuppressLint("NewApi")
			@Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
            	// only seek the player when the user drags the bar
            	if(isSeekTouch){
	            	// The bar's seconds become the view's finer unit: progress 75 seeks to 75000.
	            	moive_recorder_view.moveProgress(seekBar.getProgress()*1000);
            	}
            	System.out.println("onPlaying:"+progress);
				// Formats the current position as mm:ss: progress 75 gives m=1, s=15, shown as
				// "01:15"; 605 gives "10:05".
				int s = (int) (progress%60);
				int m = (int) (progress/60);
				if(m<10){
					if(s < 10)
						length_play_txt.setText("0"+m + ":0" + s);
					else
						length_play_txt.setText("0"+m + ":" + s);
				}else{
					if(s < 10)
						length_play_txt.setText(m + ":0" + s);
					else
						length_play_txt.setText(m + ":" + s);
				}
            }
		});
		
        moive_recorder_view.setOnPlayListener(this);
        play_but.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking starts playback only when a file was supplied; unchecking always
				// pauses.
				if(isChecked){
					if(mfile!=null){
						moive_recorder_view.play();
					}
				}else{
					moive_recorder_view.pausePlay();
				}
			}
		});
	}

	/**
	 * Playback start, pause and finish update the checkbox so it matches the player; the isChecked
	 * guard calls setChecked only when the state actually changes.
	 */
	@Override
	public void onPlayStart() {
        if(!play_but.isChecked()){
        	play_but.setChecked(true);
        }
	}

	@Override
    public void onPlaying(final int mTimeCount) {
    	// Posted to the UI thread so the seek bar is touched there whichever thread delivers the
    	// callback.
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				timeline_play_sb.setProgress(mTimeCount);
			}
		});
    }

	@Override
	public void onPlayPause() {
        if(play_but.isChecked()){
        	play_but.setChecked(false);
        }
	}

	@Override
	public void onPlayFinish() {
        if(play_but.isChecked()){
        	play_but.setChecked(false);
        }
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Snaps the bar to its end so a finished clip shows the full length.
				timeline_play_sb.setProgress(timeline_play_sb.getMax());
			}
		});
	}

	@Override
	public void onPlayErrer(String message) {
		
	}

	@Override
	public void onPlayPrepare(final int time) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int s = (int) (time%60);
				int m = (int) (time/60);
				System.out.println("onPlayPrepare:"+time);
				timeline_play_sb.setMax(time);
				if(m<10){
					if(s < 10)
						time_play_txt.setText("0"+m + ":0" + s);
					else
						time_play_txt.setText("0"+m + ":" + s);
				}else{
					if(s < 10)
						time_play_txt.setText(m + ":0" + s);
					else
						time_play_txt.setText(m + ":" + s);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The view's player is released before the activity is torn down.
		moive_recorder_view.release();
		super.onDestroy();
	}
	

}

/*
 * Displays instruction text from the intent extra "instructions" inside a scroll view, or shows an
 * image view instead when that extra is missing or empty.
 */
package com.brivalio.brivalio2c.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;

/**
 * 功能描述：说明书界面
 */
public class Instructions extends LXActivity {
	
	private ScrollView scrollView;
	private TextView txt;
	private ImageView ima;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_instructions);
	}

	@Override
	public void initWidget() {
		setActionTitle("说明书");
		scrollView = (ScrollView) findViewById(R.id.instructions_scrollView);
		txt = (TextView) findViewById(R.id.instructions_txt);
		ima = (ImageView) findViewById(R.id.instructions_ima);
		String instructions = getIntent().getStringExtra("instructions");
		// Non-empty text gets a leading newline; null or empty text hides the scroll view and
		// reveals the image view.
		if (instructions!=null && !instructions.equals("")) {
			txt.setText("\n"+instructions);
		} else {
			scrollView.setVisibility(View.GONE);
			ima.setVisibility(View.VISIBLE);
		}
		
	}
	

}

/*
 * Full-screen loading dialog with an animated image and an optional prompt line. show() starts the
 * image's frame animation, and cancel() or dismiss() stop it. setPromptTxt can change the prompt
 * at any time after construction.
 */
package com.brivalio.brivalio2c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivalio.brivalio2c.R;

public class LoadingDialog extends Dialog {
	private ImageView imageView;
	private TextView loading_txt;
	private String promptTxt;
	private AnimationDrawable animationDrawable;
	private View view;
	private Window window;
	
	
	public String getPromptTxt() {
		return promptTxt;
	}


	public void setPromptTxt(String promptTxt) {
		// Null or empty input hides the text view and leaves the stored promptTxt as it was.
		if(promptTxt!=null&&!promptTxt.equals("")){
			this.promptTxt = promptTxt;
			loading_txt.setVisibility(View.VISIBLE);
			loading_txt.setText(promptTxt);
		}else{
			loading_txt.setVisibility(View.GONE);
		}
		
	}


	public LoadingDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        setContentView(R.layout.loading_ima);
        loading_txt = (TextView) this.findViewById(R.id.loading_txt);
        imageView = (ImageView) this.findViewById(R.id.loading_ima);
        setCanceledOnTouchOutside(false);
    }
	
	/**
	 * Unlike the one-argument constructor, this one leaves touch-outside cancelling at the Dialog
	 * default. It also sets promptTxt on the text view without the null or empty check.
	 */
	public LoadingDialog(Context context,String promptTxt) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        this.promptTxt = promptTxt;
        setContentView(R.layout.loading_ima);
        loading_txt = (TextView) this.findViewById(R.id.loading_txt);
        imageView = (ImageView) this.findViewById(R.id.loading_ima);
        loading_txt.setText(promptTxt);
    }

	/**
	 * animationDrawable is assigned only in show(), so cancel() and dismiss() stop it only if
	 * show() has run.
	 */
	@Override
	public void cancel() {
		super.cancel();
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}


	@Override
	public void dismiss() {
		super.dismiss();
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}


	@Override
	public void show() {
		super.show();
		// The drawable is taken from the layout's image at each show(). It must be an
		// AnimationDrawable, or the cast throws.
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
	}

}

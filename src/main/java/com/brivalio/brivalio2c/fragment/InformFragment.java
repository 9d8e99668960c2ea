/*
 * Shows a status panel made of an optional message, an optional image and at most one of two
 * buttons: a plain button, or a larger text button inside its own layout. Callers store content
 * through the setContent overloads or setRootBG, and each of these calls refershDate. refershDate
 * applies the stored fields only while vice_txt is non-null, and initData calls it again to apply
 * them to the bound views. Clicks on either button, or on the big button's layout, go to the
 * InformListener if one has been set.
 */
package com.brivalio.brivalio2c.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXFragment;
import com.brivalio.brivalio2c.R;
import com.brivalio.brivalio2c.util.TextUtils;

import org.kymjs.kjframe.ui.BindView;

public class InformFragment extends LXFragment
{
    @BindView(id = R.id.root)
    private LinearLayout root;

    /**
     * Colour resource id, not a colour value; 0 leaves the background as the layout set it.
     */
    private int bgColor;

    @BindView(id = R.id.vice_txt)
    private TextView vice_txt;

    @BindView(id = R.id.vice_big_but_layout, click = true)
    private RelativeLayout vice_big_but_layout;

    @BindView(id = R.id.vice_big_but, click = true)
    private TextView vice_big_but;

    /**
     * Drawable resource id drawn to the left of the big button's text; 0 means no icon is set.
     */
    private int but_ima = 0;

    @BindView(id = R.id.vice_but, click = true)
    private Button vice_but;

    @BindView(id = R.id.vice_ima)
    private ImageView vice_ima;

    private String text;

    /**
     * Leaves isBigBut and but_ima at their earlier values, so the plain button shows only if no
     * earlier call set isBigBut.
     */
    public void setContent(String text, String butText, int imaResourse)
    {
	this.text = text;
	this.butText = butText;
	this.imaResourse = imaResourse;
	refershDate();
    }

    private String butText;
    private int imaResourse;

    private boolean isBigBut;

    public void setContent(String text, String butText, int imaResourse, boolean isBigBut)
    {
	this.text = text;
	this.butText = butText;
	this.imaResourse = imaResourse;
	this.isBigBut = isBigBut;
	refershDate();
    }

    public void setContent(String text, String butText, int imaResourse, boolean isBigBut, int but_ima)
    {
	this.text = text;
	this.butText = butText;
	this.imaResourse = imaResourse;
	this.isBigBut = isBigBut;
	this.but_ima = but_ima;
	refershDate();
    }

    @Override
    protected void initData()
    {
	refershDate();
    }

    /**
     * @param mInformListener
     *            the mInformListener to set
     */
    public void setmInformListener(InformListener mInformListener)
    {
	this.mInformListener = mInformListener;
    }

    InformListener mInformListener;

    public void netWorkFail()
    {
	// With null text the message is hidden; the reload label goes on the plain button, or on the
	// big one if isBigBut was set earlier, and the no-network image is shown.
	setContent(null, "重新加载", R.drawable.no_network);
    }

    @Override
    protected void widgetClick(View v)
    {
	super.widgetClick(v);
	// All three ids go to the same listener, so the big button and the layout around it act as one
	// target.
	switch (v.getId())
	{
	case R.id.vice_but:
	case R.id.vice_big_but:
	case R.id.vice_big_but_layout:
	    if (mInformListener != null)
	    {
		mInformListener.onInformButClick(v);
	    }
	    break;
	}
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
	View view = inflater.inflate(R.layout.vice_layout, container, false);
	return view;
    }

    public interface InformListener
    {
	/**
	 * 返回是否拦截了button事件
	 */
	boolean onInformButClick(View view);
    }

    private void refershDate()
    {
	// Nothing is applied while vice_txt is null, before the views are found; the stored fields
	// wait for a later call.
	if (vice_txt != null)
	{
	    if (TextUtils.notEmpty(text))
	    {
		vice_txt.setVisibility(View.VISIBLE);
		vice_txt.setText(text);
	    } else
	    {
		vice_txt.setVisibility(View.GONE);
	    }

	    // Null or empty button text hides both buttons; otherwise isBigBut picks the one to show,
	    // and the other is hidden.
	    if (TextUtils.notEmpty(butText))
	    {
		if (isBigBut)
		{
		    vice_but.setVisibility(View.GONE);
		    vice_big_but_layout.setVisibility(View.VISIBLE);
		    vice_big_but.setText(butText);
		    // With but_ima 0 the icon is not touched, so an icon set by an earlier call stays on
		    // the big button.
		    if (but_ima != 0)
		    {
			Drawable ima = getResources().getDrawable(but_ima);
			vice_big_but.setCompoundDrawablesWithIntrinsicBounds(ima, null, null, null);
			// setCompoundDrawablePadding takes raw pixels, so the gap is 10 px on every screen
			// density.
			vice_big_but.setCompoundDrawablePadding(10);
		    }
		} else
		{
		    vice_big_but_layout.setVisibility(View.GONE);
		    vice_but.setVisibility(View.VISIBLE);
		    vice_but.setText(butText);
		}
	    } else
	    {
		vice_big_but_layout.setVisibility(View.GONE);
		vice_but.setVisibility(View.GONE);
	    }

	    if (imaResourse != 0)
	    {
		vice_ima.setVisibility(View.VISIBLE);
		vice_ima.setImageResource(imaResourse);
	    } else
	    {
		vice_ima.setVisibility(View.GONE);
	    }
	    // bgColor 0 leaves the current background, so setRootBG(0) does not undo a colour set
	    // before.
	    if (bgColor != 0)
	    {
		root.setBackgroundColor(getActivity().getResources().getColor(bgColor));
	    }
	}
    }

    public void setRootBG(int bgColor)
    {
	this.bgColor = bgColor;
	refershDate();
    }

    /**
     * @return the vice_but
     */
    public Button getVice_but()
    {
	return vice_but;
    }

    /**
     * @return the vice_big_but
     */
    public TextView getVice_big_but()
    {
	return vice_big_but;
    }

    /**
     * @return the vice_txt
     */
    public TextView getVice_txt()
    {
	return vice_txt;
    }

    /**
     * @return the vice_ima
     */
    public ImageView getVice_ima()
    {
	return vice_ima;
    }
}

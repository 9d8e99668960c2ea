/*
 * Shows four views that spin forever around their own centres, each at a constant speed and
 * direction set by a rotate animation built when the layout is inflated.
 */
package com.brivalio.brivalio2c.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.brivalio.brivalio2c.LXFragment;
import com.brivalio.brivalio2c.R;

@SuppressWarnings("deprecation")
public class BlueboothSearchFragment extends LXFragment
{
    private View ima1;
    private View ima2;
    private View ima3;
    private View ima4;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
	// With attachToRoot false, the inflated layout is returned without being added to container.
	View view = inflater.inflate(R.layout.fragment_bluetooth_search, container, false);
	ima1 = view.findViewById(R.id.BlueboothSearch_ima1);
	ima2 = view.findViewById(R.id.BlueboothSearch_ima2);
	ima3 = view.findViewById(R.id.BlueboothSearch_ima3);
	ima4 = view.findViewById(R.id.BlueboothSearch_ima4);
	// 初始化动画过程
	Animation ro = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	// Pivoting at 0.5 of the view's own width and height turns it about its centre; 0 to 359
	// degrees in 5000 ms is one clockwise turn about every 5 s.
	ro.setDuration(5000);
	ro.setRepeatCount(RotateAnimation.INFINITE);
	// Linear interpolation keeps the speed constant, so each repeat runs on without slowing or
	// speeding up at the turn boundary.
	ro.setInterpolator(new LinearInterpolator());
	ima1.startAnimation(ro);
	Animation ro2 = new RotateAnimation(0, -359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	// A negative end angle turns counter-clockwise, and 10000 ms makes this one half the speed of
	// ro.
	ro2.setDuration(10000);
	ro2.setRepeatCount(RotateAnimation.INFINITE);
	ro2.setInterpolator(new LinearInterpolator());
	ima1.startAnimation(ro2);

	Animation ro3 = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	ro3.setDuration(5000);
	ro3.setRepeatCount(RotateAnimation.INFINITE);
	ro3.setInterpolator(new LinearInterpolator());
	ima1.startAnimation(ro3);
	Animation ro4 = new RotateAnimation(0, -359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	// 4000 ms counter-clockwise, the fastest of the four rotations.
	ro4.setDuration(4000);
	ro4.setRepeatCount(RotateAnimation.INFINITE);
	ro4.setInterpolator(new LinearInterpolator());
	// ima1 keeps the last animation started on it, ro, turning clockwise once every 5 s.
	ima1.startAnimation(ro);
	// ima2 turns counter-clockwise every 10 s, ima3 clockwise every 5 s and ima4 counter-clockwise
	// every 4 s.
	ima2.startAnimation(ro2);
	ima3.startAnimation(ro3);
	ima4.startAnimation(ro4);
	return view;
    }
}

package com.brivalio.brivalio2c;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.kymjs.kjframe.ui.KJFragment;

/**
 * A KJFragment (inflaterView, @BindView, initData, initWidget) that then calls initEvent to
 * attach its listeners.
 */
public abstract class LXFragment extends KJFragment {

	protected void initEvent() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initEvent();
		return view;
	}
}

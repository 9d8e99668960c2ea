/*
 * Wraps a LoadMoreListview of cards and keeps the adapter, scroll listener, load-complete and
 * next-page values in fields, so setters called before the view exists still take effect. Each
 * setter stores its value and passes it to the list only when listview is non-null. inflaterView
 * then applies the stored values once the view is built.
 */
package com.brivalio.brivalio2c.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.RelativeLayout;

import com.brivalio.brivalio2c.LXFragment;
import com.brivalio.brivalio2c.R;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.widget.LoadMoreListview;

/**
 * 卡列表页面
 */
public class XCardList extends LXFragment {
	
	@BindView(id=R.id.cardlist)private LoadMoreListview listview;
	@BindView(id=R.id.nocard)private RelativeLayout no_layout;
	
	private BaseAdapter adapter;
	
	private LoadMoreListview.OnScrollPositionListener onScrollPositionListener;
	
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,Bundle bundle) {
		View view=inflater.inflate(R.layout.cardlistactivity, container,false);
		listview=(LoadMoreListview)view.findViewById(R.id.cardlist);
		listview.setOnScrollPositionListener(onScrollPositionListener);
		// A rebuilt view gets back the stored adapter and next-page flag, and loading is marked
		// complete.
		if(adapter!=null){
			setAdapter(adapter);
			setLoadComplete(true);
			setNextPage(isNextPage);
		}
		return view;
	}
	
	public void setOnScrollListener(LoadMoreListview.OnScrollPositionListener onScrollPositionListener){
		this.onScrollPositionListener=onScrollPositionListener;
		if(listview!=null){
			listview.setOnScrollPositionListener(onScrollPositionListener);
		}
	}
	
	private boolean isLoadComplete;
	
	public void setLoadComplete(boolean b){
		this.isLoadComplete=b;
		if(listview!=null){
			listview.setLoadComplete(isLoadComplete);
		}
	}
	
	/**
	 * With no view it reports true, so callers see no load in progress.
	 */
	public boolean isLoadComplete(){
		if(listview!=null)
			return listview.isLoadComplete();
		return true;
	}
	
	private boolean isNextPage;
	
	public void setNextPage(boolean b){
		isNextPage=b;
		if(listview!=null)
			listview.setNextPage(b);
	}
	
	public boolean isNextPage(){
		return isNextPage;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter=adapter;
		if(listview==null||adapter==null){
			return;
		}
		// A different adapter is attached. If this adapter is already attached, only its
		// notifyDataSetChanged is called. Loading is marked finished either way.
		Adapter current=listview.getAdapter();
		// A list with headers or footers wraps its adapter in HeaderViewListAdapter, so the inner
		// adapter is unwrapped before the identity check.
		if(current instanceof HeaderViewListAdapter)
			current=((HeaderViewListAdapter)current).getWrappedAdapter();
		if(current!=adapter){
			listview.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		setLoadComplete(true);
	}

}

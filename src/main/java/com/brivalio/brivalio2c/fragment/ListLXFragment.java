/*
 * Wraps a load-more list and an empty-state layout, keeping the adapter, item-click listener,
 * scroll listener and next-page flag in fields so callers can set them before or after the list
 * view exists. Each setter stores its value and forwards it to listview only when listview is
 * non-null. initData and initEvent then apply the stored values to the bound list.
 */
package com.brivalio.brivalio2c.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.RelativeLayout;

import com.brivalio.brivalio2c.LXFragment;
import com.brivalio.brivalio2c.R;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.widget.LoadMoreListview;

public class ListLXFragment extends LXFragment
{
    @BindView(id = R.id.nocard)
    private RelativeLayout no_layout;
    @BindView(id = R.id.cardlist)
    private LoadMoreListview listview;
    private boolean isLoadComplete;
    private boolean isNextPage;
    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener listener;
    private LoadMoreListview.OnScrollPositionListener onScrollPositionListener;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        return inflater.inflate(R.layout.cardlistactivity,container,false);
    }

    @Override
    protected void initData()
    {
        // Runs only when an adapter was stored earlier; loading is marked complete and the stored
        // next-page flag is applied to the list.
        if(adapter!=null){
            setAdapter(adapter);
            setLoadComplete(true);
            setNextPage(isNextPage);
        }
    }

    @Override
    protected void initEvent()
    {
        listview.setOnScrollPositionListener(onScrollPositionListener);
        listview.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(LoadMoreListview.OnScrollPositionListener onScrollPositionListener)
    {
        this.onScrollPositionListener = onScrollPositionListener;
        if(listview!=null)
            listview.setOnScrollPositionListener(onScrollPositionListener);
    }

    public void setLoadComplete(boolean loadComplete) {
        isLoadComplete = loadComplete;
        if (listview != null) {
            listview.setLoadComplete(loadComplete);
        }
    }

    /**
     * With no list this returns true, so a fragment without a view counts as not loading.
     */
    public boolean isLoadComplete(){
        return listview!=null?listview.isLoadComplete():true;
    }

    public void setNextPage(boolean isNext) {
        this.isNextPage = isNext;
        if (listview != null) {
            listview.setNextPage(isNext);
        }
    }

    public boolean isNextPage() {
        return isNextPage;
    }

    public LoadMoreListview getListview() {
        return listview;
    }

    /**
     * Swapping the list does not move the adapter or listeners over; they reach it only through
     * the setters, initData or initEvent.
     */
    public void setListview(LoadMoreListview listview) {
        this.listview = listview;
    }

    /**
     * Passing null stores null but leaves the list's current adapter in place.
     */
    public void setAdapter(BaseAdapter adapter){
        this.adapter = adapter;
        if (listview != null && adapter != null) {
            // A different adapter is attached. If this adapter is already attached, only its
            // notifyDataSetChanged is called.
            Adapter current = listview.getAdapter();
            // A list with header or footer views reports a HeaderViewListAdapter wrapper, so it is
            // unwrapped before comparing; without this the same adapter would always look
            // different and be attached again.
            if (current instanceof HeaderViewListAdapter)
                current = ((HeaderViewListAdapter) current).getWrappedAdapter();
            if (current != adapter)
                listview.setAdapter(adapter);
            else
                adapter.notifyDataSetChanged();
            // Both branches reset the load-more state to complete once new data is in.
            setLoadComplete(true);
        }
    }

    public void setItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        this.listener = onItemClickListener;
        if(null!=listview)
            listview.setOnItemClickListener(onItemClickListener);
    }
}

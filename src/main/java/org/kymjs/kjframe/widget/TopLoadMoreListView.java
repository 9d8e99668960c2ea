/*
 * Extends ListView with a header progress view for loading earlier items when the user reaches the
 * top. The constructors inflate the header, add it and attach an internal scroll listener.
 * onScroll marks whether the first row is showing. When scrolling then stops there, onScrollTop
 * fires once and the isLoadComplete gate closes until the caller calls setLoadComplete(true). The
 * listener also reports onStartMove when a touch scroll begins after the list was idle or
 * flinging.
 */
package org.kymjs.kjframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.kymjs.kjframe.R;

/**
 * 顶部加载更多的ListView
 * 
 */
public class TopLoadMoreListView extends ListView {

    /**
     * Progress view inside the header; setNextPage toggles its visibility.
     */
    private View loadmore_layout;

    private boolean isLoadComplete = true;
    /**
     * Set true when scrolling stops or flings, so only the first touch scroll after that reports
     * onStartMove.
     */
    private boolean isLeaved;

    /**
     * Not set in the constructors, so it starts false and no top load can fire until
     * setNextPage(true) is called.
     */
    private boolean isNextPage;

    private OnScrollPositionListener onScrollPositionListener;

    public TopLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View header = LayoutInflater.from(context).inflate(
                R.layout.loadmore_header, null);
        loadmore_layout = header.findViewById(R.id.loadmore_progress);

        addHeaderView(header);
        setItemsCanFocus(false);
        setOnScrollListener(getOnScrollListener());
    }


    public TopLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View header = LayoutInflater.from(context).inflate(
                R.layout.loadmore_header, null);
        loadmore_layout = header.findViewById(R.id.loadmore_progress);

        addHeaderView(header);
        setItemsCanFocus(false);
        setOnScrollListener(getOnScrollListener());
    }

    public TopLoadMoreListView(Context context) {
        super(context);
        View header = LayoutInflater.from(context).inflate(
                R.layout.loadmore_header, null);
        loadmore_layout = header.findViewById(R.id.loadmore_progress);

        addHeaderView(header);
        setItemsCanFocus(false);
        setOnScrollListener(getOnScrollListener());
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On each size change, calls setSelection with the child count plus the view's bottom
        // coordinate as the position.
        setSelection(getChildCount() + getBottom());
    }

    /**
     * Shows the header progress only while an earlier page exists; false also blocks the
     * first-item flag in onScroll.
     */
    public void setNextPage(boolean isNextPage) {
        this.isNextPage = isNextPage;
        if (isNextPage) {
            loadmore_layout.setVisibility(View.VISIBLE);
        } else {
            loadmore_layout.setVisibility(View.GONE);
        }
    }

    public boolean isLoadComplete() {
        return isLoadComplete;
    }

    /**
     * Pass true after the top load finishes, so the next stop at the top can fire onScrollTop
     * again.
     */
    public void setLoadComplete(boolean isLoadComplete) {
        this.isLoadComplete = isLoadComplete;
    }

    public OnScrollPositionListener getOnScrollPositionListener() {
        return onScrollPositionListener;
    }

    public void setOnScrollPositionListener(
            OnScrollPositionListener onScrollPositionListener) {
        this.onScrollPositionListener = onScrollPositionListener;
    }

    private OnScrollListener getOnScrollListener() {
        return new OnScrollListener() {

            /* 首位置显示全的状态 */
            private boolean mFirstItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Cases 0, 1 and 2 are AbsListView's idle, touch-scroll and fling states.
                switch (scrollState) {
                case 0:// 停止滚动
                    // Uses the flag left by the last onScroll: stopping while row 0, the header,
                    // is showing triggers one top load.
                    if (onScrollPositionListener != null && mFirstItemVisible
                            && isLoadComplete) {
                        isLoadComplete = false;
                        onScrollPositionListener.onScrollTop();
                    }
                    isLeaved = true;
                    break;

                case 1:// 滚动且用户仍在触碰或手指还在屏幕上
                    // isLeaved makes onStartMove fire only at the first touch scroll after an idle
                    // or fling state, not on every touch-scroll notice.
                    if (isLeaved && onScrollPositionListener != null) {
                        isLeaved = false;
                        onScrollPositionListener.onStartMove();
                    }
                    break;
                case 2:// 由于用户的操作，屏幕产生惯性滑动

                    isLeaved = true;
                    break;
                }

            }

            /*
             * 有三种状态：首位置显示全，非全部显示，最后位置显示全;
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Row 0 is the header, so any visible part of it counts. For example, with
                // totalItemCount 10 and firstVisibleItem 0 the flag is set. With two or fewer
                // rows, a pending load or no earlier page, it stays false.
                if (isLoadComplete && isNextPage && totalItemCount > 2
                        && (firstVisibleItem == 0)) {
                    mFirstItemVisible = true;
                } else {
                    mFirstItemVisible = false;
                }

            }
        };
    }

    public interface OnScrollPositionListener {

        void onScrollTop();

        void onStartMove();
    }

}

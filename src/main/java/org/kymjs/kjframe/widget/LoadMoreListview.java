/*
 * Extends ListView with a footer row whose content is shown only while another page exists, and
 * reports arrival at the bottom or top to a registered OnScrollPositionListener. Each constructor
 * inflates the footer, attaches the internal scroll listener and hides the footer content.
 * onScroll records whether the end or the start of the list is showing. onScrollStateChanged fires
 * the bottom callback when scrolling stops at the end, while the top callback fires directly from
 * onScroll. Each callback closes its own gate flag, so the caller must reopen it with
 * setLoadComplete or setTopLoadComplete before that callback can fire again.
 */
package org.kymjs.kjframe.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.kymjs.kjframe.R;

/**
 * 带自动加载的列表
 * 
 */
public class LoadMoreListview extends ListView {
    /**
     * Inner view of the footer, found by id; only its visibility changes, and the footer row
     * itself stays attached.
     */
    private View loadmore_layout;

    /**
     * Gate for the bottom callback: true means ready for another load; it is cleared when
     * onScrollBotton fires.
     */
    private boolean isLoadComplete = true;
    /**
     * Same gate for the top callback; it is cleared when onScrollTop fires and reopened only
     * through setTopLoadComplete.
     */
    private boolean isTopLoadComplete = true;
    private boolean isNextPage;

    /**
     * Position flags written by onScroll and read by onScrollStateChanged and the public getters.
     */
    private boolean mFirstItemVisible = true;
    private boolean mLastItemVisible;
    private OnScrollPositionListener onScrollPositionListener;

    public LoadMoreListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View footer = LayoutInflater.from(context).inflate(
                R.layout.loadmore_footer, null);
        loadmore_layout = footer.findViewById(R.id.loadmore_layout);

        // The footer counts as a row in the totalItemCount that onScroll receives.
        addFooterView(footer);
        setOnScrollListener(getOnScrollListener());
        // Starts with no next page, so the footer content is hidden and the bottom case in
        // onScroll cannot match until setNextPage(true) is called.
        setNextPage(false);
    }

    public LoadMoreListview(Context context, AttributeSet attrs) {
        super(context, attrs);

        View footer = LayoutInflater.from(context).inflate(
                R.layout.loadmore_footer, null);
        loadmore_layout = footer.findViewById(R.id.loadmore_layout);

        addFooterView(footer);
        setOnScrollListener(getOnScrollListener());
        setNextPage(false);
    }

    public LoadMoreListview(Context context) {
        super(context);

        View footer = LayoutInflater.from(context).inflate(
                R.layout.loadmore_footer, null);
        loadmore_layout = footer.findViewById(R.id.loadmore_layout);

        addFooterView(footer);
        setOnScrollListener(getOnScrollListener());
        setNextPage(false);
    }

    /**
     * Records the flag and shows or hides the footer content; false also stops onScroll from
     * flagging the last item.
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
     * Callers pass true after a page finishes loading, so the next stop at the bottom triggers
     * onScrollBotton again.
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

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private OnScrollListener getOnScrollListener() {
        return new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The bottom load waits until scrolling comes to rest and uses the flag set by the
                // last onScroll. It fires at most once until setLoadComplete(true) is called.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        && onScrollPositionListener != null
                        && mLastItemVisible && isLoadComplete) {
                    isLoadComplete = false;
                    onScrollPositionListener.onScrollBotton(LoadMoreListview.this);
                } else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        && onScrollPositionListener != null) {

                }
            }

            /*
             * 有三种状态：首位置显示全，非全部显示，最后位置显示全;
             */
            @SuppressLint("NewApi")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Bottom case: for example, firstVisibleItem 8 plus visibleItemCount 4 equals
                // totalItemCount 12, so the last row is on screen. More than two rows are
                // required, and a pending load or the absence of a next page skips this case.
                if (isLoadComplete && isNextPage && totalItemCount > 2
                        && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    mLastItemVisible = true;
                    mFirstItemVisible = false;
                } else if (totalItemCount > 2
                        && firstVisibleItem == 0
                        && view.getChildAt(0).getTop() == 0
                        && isTopLoadComplete) {
                    // Top case: the first row sits flush with the top edge. This callback fires
                    // during scrolling rather than on idle, and isTopLoadComplete limits it to one
                    // call until the gate is reopened.
                    mFirstItemVisible = true;
                    mLastItemVisible = false;
                    isTopLoadComplete = false;
                    if (onScrollPositionListener != null) {
                        onScrollPositionListener.onScrollTop(LoadMoreListview.this);
                    }
                } else {
                    // Any other position, including a closed gate, clears both flags, so a later
                    // idle state starts no load.
                    mLastItemVisible = false;
                    mFirstItemVisible = false;
                }

            }
        };
    }

    public interface OnScrollPositionListener {
        void onScrollBotton(ListView listView);

        void onScrollTop(ListView listView);
    }

    public boolean ismLastItemVisible() {
        return mLastItemVisible;
    }

    public boolean ismFirstItemVisible() {
        return mFirstItemVisible;
    }

    /**
     * Reopens the top gate after the caller has handled onScrollTop.
     */
    public void setTopLoadComplete(boolean isTopLoadComplete) {
        this.isTopLoadComplete = isTopLoadComplete;
    }

}

/*
 * Tracks which page a paged list rests on and reports when it changes. Each time scrolling becomes
 * idle, and only with a LinearLayoutManager, it takes the first fully visible item, or the first
 * partly visible one when none fits whole. It compares that with the stored page and tells every
 * listener in the order they were added.
 */
package com.zalmefen.connect.customlibs.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView whose items are pages: when a scroll comes to rest, the listeners hear which
 * item is now first in full view, if that has changed.
 */
public class RecyclerViewSnap extends RecyclerView {
    private final List<OnPageChangeListener> pageListeners = new ArrayList<>();
    /**
     * Starts at 0, so coming to rest on the first item reports nothing.
     */
    private int currentPage;

    public interface OnPageChangeListener {
        void onPageChanged(int oldPage, int newPage);
    }

    public RecyclerViewSnap(Context context) {
        super(context);
    }

    public RecyclerViewSnap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewSnap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageListeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int page = manager.findFirstCompletelyVisibleItemPosition();
        // A page larger than the list's viewport is never fully visible, so the first partly
        // visible item stands in for it.
        if (page == NO_POSITION) {
            page = manager.findFirstVisibleItemPosition();
        }
        if (page != NO_POSITION && page != currentPage) {
            // The old value is kept before the update so listeners get both pages.
            int oldPage = currentPage;
            currentPage = page;
            for (OnPageChangeListener listener : pageListeners) {
                listener.onPageChanged(oldPage, page);
            }
        }
    }
}

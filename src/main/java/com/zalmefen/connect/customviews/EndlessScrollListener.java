/*
 * Triggers paging on downward scrolls. onScrolled checks whether the last item is visible.
 * onLoadMore, which subclasses must chain to, records the item count at which it fired so the same
 * end isn't asked for again, and a smaller count later clears that record.
 */
package com.zalmefen.connect.customviews;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page through {@link #onLoadMore()} when a scroll down brings the last item of
 * the list into view, once for each length of the list. A layout pass (dy 0) asks for nothing: the
 * callers load the first page themselves.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    /**
     * -1 never equals a real count, so the first end reached always fires.
     */
    private int askedAtCount = -1;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int count = layoutManager.getItemCount();
        if (count < askedAtCount) {
            // The list was emptied or refreshed: its end may be asked for again.
            askedAtCount = -1;
        }
        // For example, at 20 items reaching item 19 fires and records 20; later scrolls stay quiet
        // until the list has grown, say to 40.
        if (dy > 0 && count > 0 && count != askedAtCount
                && layoutManager.findLastVisibleItemPosition() >= count - 1) {
            onLoadMore();
        }
    }

    /**
     * Called when the end of the list shows. Overriders start their load and call super, which
     * keeps the same end from asking again until the list grows.
     */
    public void onLoadMore() {
        askedAtCount = layoutManager.getItemCount();
    }
}

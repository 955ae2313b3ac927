/*
 * Draws a one-dp line under a row only when the next adapter row has the same view type and that
 * type is not a header. hasLineBelow makes this decision, and both getItemOffsets and onDraw ask
 * it, so the space reserved and the line painted always agree. Adapters that don't implement
 * ViewTypeChecker have every type treated as a non-header.
 */
package com.zalmefen.connect.customlibs.itemdecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A thin grey line between consecutive rows of the same kind, as between offers, and none next to
 * a header row. An adapter tells its header types through {@link ViewTypeChecker}.
 */
public class OffersItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public interface ViewTypeChecker {
        boolean isHeaderViewType(int type);
    }

    public OffersItemDecoration() {
        paint.setColor(0xFFDDDDDD);
    }

    private int lineHeight(View view) {
        return Math.max(1, Math.round(view.getResources().getDisplayMetrics().density));
    }

    private boolean hasLineBelow(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Views not bound to a position, lists with no adapter, and the last row never get a line.
        if (position == RecyclerView.NO_POSITION || adapter == null || position >= adapter.getItemCount() - 1) {
            return false;
        }
        int type = adapter.getItemViewType(position);
        // A change of type marks a section boundary; for example, the last offer before a new
        // header gets no line.
        if (type != adapter.getItemViewType(position + 1)) {
            return false;
        }
        return !(adapter instanceof ViewTypeChecker) || !((ViewTypeChecker) adapter).isHeaderViewType(type);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasLineBelow(view, parent)) {
            // Only the bottom strip is reserved, and onDraw paints exactly that strip.
            outRect.set(0, 0, 0, lineHeight(view));
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasLineBelow(child, parent)) {
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(),
                        child.getBottom() + lineHeight(child), paint);
            }
        }
    }
}

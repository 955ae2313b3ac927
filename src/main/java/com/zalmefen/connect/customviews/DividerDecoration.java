/*
 * Spaces the items of a linear RecyclerView and can paint the gaps. Builder gathers the gap size,
 * colour and orientation, and build passes the builder to the constructor, which copies them once.
 * getItemOffsets reserves the gap after every item except the last, and also before the first and
 * after the last when a subclass returns true from spacesEdges. onDraw fills only the gap after
 * each child, up to its decorated edge, and draws nothing at all when the colour is 0.
 */
package com.zalmefen.connect.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A gap between the items of a linear list, in the list's direction, painted in the given colour
 * (0, the default, leaves it clear). Made through {@link Builder}.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int size;
    /**
     * -1 means unset; the list's layout manager then decides the direction on each call.
     */
    private final int orientation;
    private final Paint paint = new Paint();

    protected DividerDecoration(Builder builder) {
        size = builder.size;
        orientation = builder.orientation;
        paint.setColor(builder.color);
    }

    /**
     * Whether the gap also goes before the first item and after the last one.
     */
    protected boolean spacesEdges() {
        return false;
    }

    private boolean isHorizontal(RecyclerView parent) {
        if (orientation != -1) {
            return orientation == LinearLayout.HORIZONTAL;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any layout manager that isn't a LinearLayoutManager is treated as vertical.
        return manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // For example, with size 16, three vertical items and edges off, items 0 and 1 get 16
        // below and item 2 gets nothing; with edges on, item 0 also gets 16 above and item 2 gets
        // 16 below.
        int before = spacesEdges() && position == 0 ? size : 0;
        int after = spacesEdges() || position < state.getItemCount() - 1 ? size : 0;
        if (isHorizontal(parent)) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // A colour of 0 draws nothing and leaves the reserved gap showing the list's background.
        if (paint.getColor() == 0 || parent.getLayoutManager() == null) {
            return;
        }
        boolean horizontal = isHorizontal(parent);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (horizontal) {
                // Spans from the child's own edge to its decorated edge, which is the space
                // getItemOffsets reserved after it.
                canvas.drawRect(child.getRight(), child.getTop(), manager.getDecoratedRight(child), child.getBottom(), paint);
            } else {
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), manager.getDecoratedBottom(child), paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int size;
        private int color;
        /**
         * -1 keeps the orientation following the layout manager.
         */
        private int orientation = -1;

        public Builder(Context context) {
            this.context = context;
            // The default gap is 8 dp, for example 24 px at density 3.0; sizeResId replaces it.
            size = Math.round(8 * context.getResources().getDisplayMetrics().density);
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /**
         * The gap, from a dimension resource.
         */
        public Builder sizeResId(int resId) {
            // Called after the constructor, this overrides the 8 dp default.
            size = context.getResources().getDimensionPixelSize(resId);
            return this;
        }

        /**
         * LinearLayout.HORIZONTAL or VERTICAL; unset, the list's own orientation is used.
         */
        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(this);
        }
    }
}

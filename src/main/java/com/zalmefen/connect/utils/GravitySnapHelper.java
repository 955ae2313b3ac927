/*
 * Snaps a RecyclerView to its start, end, top or bottom edge instead of LinearSnapHelper's centre.
 * findSnapView picks the view to settle on according to the configured gravity.
 * calculateDistanceToFinalSnap returns how far to scroll so that view's edge meets the matching
 * padded edge of the list. Horizontal start and end are mirrored when the R.bool.is_rtl resource
 * is true, which is read in attachToRecyclerView. OrientationHelper instances are created on first
 * use and cached, so they stay tied to the first LayoutManager they were built for.
 */
package com.zalmefen.connect.utils;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.zalmefen.uaeexchange.R;

public class GravitySnapHelper extends LinearSnapHelper {

    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;
    /**
     * Gravity.LEFT and RIGHT are turned into START and END in the constructor; any value other
     * than TOP, BOTTOM, START or END falls back to centre snapping in findSnapView.
     */
    private int gravity;
    private boolean isRtl;

    @SuppressLint("RtlHardcoded")
    public GravitySnapHelper(int gravity) {
        this.gravity = gravity;
        // Use START for LEFT and END for RIGHT.
        if (this.gravity == Gravity.LEFT) {
            this.gravity = Gravity.START;
        } else if (this.gravity == Gravity.RIGHT) {
            this.gravity = Gravity.END;
        }
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        // Detaching with null keeps the previous isRtl value.
        if (recyclerView != null)
            isRtl = recyclerView.getContext().getResources().getBoolean(R.bool.is_rtl);
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];

        // On a horizontal list any gravity other than START is measured as END, and on a vertical
        // list anything other than TOP is measured as BOTTOM, so TOP on a horizontal list measures
        // to the end edge.
        if (layoutManager.canScrollHorizontally()) {
            if (gravity == Gravity.START) {
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
            } else { // END
                out[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager));
            }
        }
        else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            if (gravity == Gravity.TOP) {
                out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
            } else { // BOTTOM
                out[1] = distanceToEnd(targetView, getVerticalHelper(layoutManager));
            }
        } else {
            out[1] = 0;
        }
        return out;
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        // In RTL the start edge is on the right, so right edges are compared. In LTR, a view
        // starting at 120 px with 16 px start padding gives 104, the scroll needed to line them
        // up.
        if (isRtl)
            return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
        else
            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    /**
     * Mirror of distanceToStart: it compares right edges in LTR and left edges in RTL.
     */
    private int distanceToEnd(View targetView, OrientationHelper helper) {
        if (isRtl)
            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        else
            return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            if (gravity == Gravity.TOP) {
                return findStartSnapView(layoutManager, getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.BOTTOM) {
                return findEndSnapView(layoutManager, getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.START) {
                return findStartSnapView(layoutManager, getHorizontalHelper(layoutManager));
            } else if (gravity == Gravity.END) {
                return findEndSnapView(layoutManager, getHorizontalHelper(layoutManager));
            }
        }
        return super.findSnapView(layoutManager);
    }

    private View findStartSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            if (position == -1) {
                return null;
            } else {
                View child = layoutManager.findViewByPosition(position);
                // The first visible item is kept if its end reaches at least half its own measured
                // size. A 200 px item whose end sits at 90 px is under the 100 px threshold, so
                // the next item is chosen.
                if (helper.getDecoratedEnd(child) >= (helper.getDecoratedMeasurement(child) / 2) && helper.getDecoratedEnd(child) > 0) {
                    return child;
                } else {
                    // When the last item is already fully visible the list is at its end, and null
                    // means no snap happens.
                    if (((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        return null;
                    } else {
                        return layoutManager.findViewByPosition(position + 1);
                    }
                }
            }
        }
        return super.findSnapView(layoutManager);
    }

    private View findEndSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (position == -1) {
                return null;
            } else {
                View child = layoutManager.findViewByPosition(position);
                // The last visible item is kept if its midpoint lies within the total space. With
                // 1000 px of space, a 200 px item starting at 850 gives 950 and is kept; starting
                // at 950 gives 1050, so the previous item is chosen.
                if (helper.getDecoratedStart(child) + (helper.getDecoratedMeasurement(child) / 2) <= helper.getTotalSpace()) {
                    return child;
                } else {
                    // When the first item is fully visible the list is at its start, and no snap
                    // view is returned.
                    if (((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                        return null;
                    } else {
                        return layoutManager.findViewByPosition(position - 1);
                    }
                }
            }
        }
        return super.findSnapView(layoutManager);
    }

    /**
     * Created once, for the first LayoutManager passed in.
     */
    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}

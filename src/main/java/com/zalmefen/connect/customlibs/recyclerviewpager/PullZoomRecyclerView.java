/*
 * Wraps its own RecyclerView and lets a downward drag at the list's top stretch a header view that
 * the caller supplies. A touch listener on the list follows the drag: once the list can't scroll
 * further up and the finger has moved below its anchor, zooming begins. The header's layout height
 * is then set to its rest height plus half the extra drag, and the zoom view is widened by the
 * same ratio. On release or cancel an animator brings the height back to rest. Nothing happens
 * until setHeaderContainer has been called.
 */
package com.zalmefen.connect.customlibs.recyclerviewpager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A RecyclerView in a frame whose header grows as the list is pulled down from its top, with the
 * zoom view widening with it, and settles back to its height when let go.
 */
public class PullZoomRecyclerView extends FrameLayout {
    private static final long SETTLE_MILLIS = 200;

    /**
     * Created in init and never replaced; callers reach it through getRecyclerView.
     */
    private RecyclerView recyclerView;
    private View zoomView;
    private View headerContainer;
    private int headerHeight;
    /**
     * The header height taken when a pull starts; it is the base for both the stretch and the
     * scale ratio.
     */
    private int restHeight;
    /**
     * The y from which the pull is measured; it follows the finger until the pull begins.
     */
    private float startY;
    /**
     * True from the first pulling move until up or cancel.
     */
    private boolean zooming;

    public PullZoomRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public PullZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullZoomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true here consumes the event, so the list doesn't scroll while the
                // header is being stretched.
                return onListTouch(event);
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
    }

    public void setHeaderContainer(View headerContainer) {
        this.headerContainer = headerContainer;
    }

    /**
     * The header's resting height; 0 (not measured yet) takes its height when a pull starts.
     */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    private boolean onListTouch(MotionEvent event) {
        if (headerContainer == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!zooming) {
                    // The pull counts from where the list is at its top and moving down.
                    if (recyclerView.canScrollVertically(-1) || event.getY() <= startY) {
                        // Moving the anchor along means the stretch starts from zero at the point
                        // where the pull begins, not at the original touch-down.
                        startY = event.getY();
                        break;
                    }
                    zooming = true;
                    restHeight = headerHeight > 0 ? headerHeight : headerContainer.getHeight();
                }
                // Halving damps the pull: with rest 300 and the finger 80 px below startY the
                // height is 340, and moving back above startY clamps it to 300, so the header
                // never shrinks below rest.
                showHeight(restHeight + (int) Math.max(0, (event.getY() - startY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (zooming) {
                    zooming = false;
                    settle();
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void showHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
        // With no rest height the ratio has no base, so only the header's height changes.
        if (zoomView != null && restHeight > 0) {
            // Pivoting at the centre widens the view evenly on both sides; at 340 over a rest of
            // 300 the scale is about 1.13.
            zoomView.setPivotX(zoomView.getWidth() / 2f);
            zoomView.setScaleX((float) height / restHeight);
        }
    }

    private void settle() {
        // Starts from whatever height the last move left, and every frame goes through showHeight,
        // so the zoom view shrinks back in step with the header.
        ValueAnimator animator = ValueAnimator.ofInt(headerContainer.getLayoutParams().height, restHeight);
        animator.setDuration(SETTLE_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}

/*
 * Stacks a panel (the second child) over the content (the first child) and slides it by moving it
 * down from its resting place at the bottom. setPanelState picks a target offset and animates
 * slideOffset toward it from wherever it is now. Each frame moves the panel and reports the
 * offset, and a slide that ends while its state is still current tells the listener the final
 * state. slideOffset is the one value shared by the animator, applyOffset and onLayout, so a
 * relayout during a slide keeps the panel where the animation has put it.
 */
package com.zalmefen.connect.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose first child is the main content and whose second child is a panel that slides
 * up from the bottom over it. The panel starts collapsed (out of sight) and is moved by
 * {@link #setPanelState(PanelState)}.
 */
public class SlidingUpPanelLayout extends FrameLayout {
    /**
     * Every slide takes this long whatever its distance, so a half-way reversal still takes the
     * full time.
     */
    private static final long SLIDE_MILLIS = 300;

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN
    }

    /**
     * Panel callbacks: onPanelSlide while it slides (offset 0 collapsed, 1 expanded), then one of
     * collapsed, expanded, anchored (half open) or hidden.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    /**
     * The target state, which changes as soon as a slide begins, not when it ends.
     */
    private PanelState state = PanelState.COLLAPSED;
    /**
     * The fraction of the panel shown: 0 keeps it a full panel height below its resting place, and
     * 1 shows all of it.
     */
    private float slideOffset;
    private PanelSlideListener listener;
    private ValueAnimator animator;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void setPanelState(final PanelState newState) {
        if (newState == null || newState == state) {
            return;
        }
        state = newState;
        // Cancelling the running slide fires its end callback, but state already holds the new
        // value, so the old slide's state check fails and it reports nothing.
        if (animator != null) {
            animator.cancel();
        }
        // EXPANDED maps to 1, ANCHORED to 0.5, and both COLLAPSED and HIDDEN to 0, so those two
        // look the same and differ only in the callback they end with.
        float target = newState == PanelState.EXPANDED ? 1f : newState == PanelState.ANCHORED ? 0.5f : 0f;
        // Starting from the current slideOffset rather than from an end value lets a reversal
        // carry on smoothly from wherever the panel is.
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(SLIDE_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                slideOffset = (Float) animation.getAnimatedValue();
                applyOffset();
                if (listener != null && getPanel() != null) {
                    listener.onPanelSlide(getPanel(), slideOffset);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A slide cut short by a newer state reports nothing.
                if (state == newState) {
                    notifyState(newState);
                }
            }
        });
        animator.start();
    }

    /**
     * With fewer than two children there is no panel, and every step that needs one is skipped.
     */
    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void notifyState(PanelState panelState) {
        View panel = getPanel();
        if (listener == null || panel == null) {
            return;
        }
        switch (panelState) {
            case COLLAPSED:
                listener.onPanelCollapsed(panel);
                break;
            case EXPANDED:
                listener.onPanelExpanded(panel);
                break;
            case ANCHORED:
                listener.onPanelAnchored(panel);
                break;
            default:
                listener.onPanelHidden(panel);
                break;
        }
    }

    private void applyOffset() {
        View panel = getPanel();
        if (panel != null) {
            // Example: a 400 px panel at offset 0.5 moves down 200 px, and at offset 0 it moves
            // down its full 400 px.
            panel.setTranslationY(panel.getHeight() * (1 - slideOffset));
            // At exactly 0 the panel is also made invisible, so it is not drawn at all.
            panel.setVisibility(slideOffset > 0 ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super places both children as a FrameLayout would; the panel is then moved to the bottom
        // edge, keeping the left and right that super gave it.
        super.onLayout(changed, left, top, right, bottom);
        View panel = getPanel();
        if (panel != null) {
            // The panel rests on the bottom edge; the slide offset moves it down out of sight.
            int panelTop = bottom - top - getPaddingBottom() - panel.getMeasuredHeight();
            panel.layout(panel.getLeft(), panelTop, panel.getRight(), panelTop + panel.getMeasuredHeight());
            // The translation depends on the panel's height, which may have changed in this
            // layout, so the offset is applied again.
            applyOffset();
        }
    }
}

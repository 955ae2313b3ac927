/*
 * Draws one dot per page of the attached ViewPager's adapter and fills the dot of the page held in
 * currentPage. setViewPager installs the indicator as the pager's page change listener and watches
 * the adapter for count changes. A selection updates currentPage and redraws, and every pager
 * callback is passed on to the listener set through setOnPageChangeListener. Measuring and drawing
 * both read the page count from the pager each time; no pager counts as zero pages.
 */
package com.zalmefen.connect.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each page of a ViewPager, with the current page's dot filled. It takes
 * the pager's page change callbacks and hands them on to the listener set on it.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, equal to four density-independent pixels, e.g. 8 px at density 2.
     */
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    /**
     * A change in page count changes the measured width, so a layout is requested as well as a
     * redraw.
     */
    private final DataSetObserver pagesObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 4 * getResources().getDisplayMetrics().density;
        // Defaults to dark grey for the current dot and light grey for the rest; subclasses change
        // these through setColors.
        setColors(0xFF444444, 0xFFBBBBBB);
    }

    /**
     * @param fillColor colour of the current page's dot
     * @param pageColor colour of the other dots
     */
    protected void setColors(int fillColor, int pageColor) {
        fillPaint.setColor(fillColor);
        pagePaint.setColor(pageColor);
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // The pager's single listener slot is taken here; the host's listener gets the callbacks
        // through setOnPageChangeListener.
        pager.setOnPageChangeListener(this);
        // A pager with no adapter yet gets no observer, so an adapter set on the pager afterwards
        // is not observed.
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(pagesObserver);
        }
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    /**
     * Moves the pager, and the filled dot with it, to the given page.
     */
    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // The filled dot follows the item even when no pager is attached.
        currentPage = item;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getCount() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Dots and the gaps between them are each two radii wide, plus one pixel to make up for
        // truncation. For example, 3 pages at radius 8 with no padding measure 48 + 32 + 1 = 81 px
        // wide and 2 × 8 + 1 = 17 px high.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * 2 * radius) + 1;
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
        // resolveSize lets an exact or smaller size from the parent win over these wanted sizes.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Dots are 2 radii wide with 2 radii between them, centred in the view.
        float rowWidth = count * 2 * radius + (count - 1) * 2 * radius;
        // x is the first dot's centre, and centres are four radii apart. For example, a view 81 px
        // wide with an 80 px row puts the centres at 8.5, 40.5 and 72.5.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // A currentPage outside 0 to count minus 1 leaves every dot unfilled.
            canvas.drawCircle(x + i * 4 * radius, y, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll progress is only passed on; the filled dot moves when a page is selected, not
        // while dragging.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // currentPage is updated before the host listener is called.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}

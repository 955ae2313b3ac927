/*
 * White variant of CirclePageIndicator that changes only the dot colours, after the parent
 * constructor has set its defaults; measuring, drawing and page tracking are inherited unchanged.
 */
package com.zalmefen.connect.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * CirclePageIndicator in white, for pages shown over dark images.
 */
public class CirclePageIndicatorWhite extends CirclePageIndicator {

    public CirclePageIndicatorWhite(Context context) {
        this(context, null);
    }

    public CirclePageIndicatorWhite(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicatorWhite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Opaque white marks the current page, and white at alpha 0x80, about half opacity, marks
        // the others.
        setColors(0xFFFFFFFF, 0x80FFFFFF);
    }
}

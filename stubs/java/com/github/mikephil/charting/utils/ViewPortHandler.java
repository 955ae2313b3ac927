// Stand-in for MPAndroidChart's ViewPortHandler: the area of the chart view that the data is
// drawn in, the view's size less the offsets.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private float left, top, right, bottom;
    private final RectF contentRect = new RectF();

    public void setOffsets(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public RectF getContentRect(float chartWidth, float chartHeight) {
        // Unlike MPAndroidChart, the chart size is passed in on each call.
        contentRect.set(left, top, chartWidth - right, chartHeight - bottom);
        return contentRect;
    }
}

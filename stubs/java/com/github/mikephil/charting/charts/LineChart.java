// Stand-in for MPAndroidChart's LineChart: a plain view that keeps its data and settings and
// draws the line, its points and each point's label, made by the data set's value formatter.
// With no data it shows the no-data text. There are no axes, legend, animation or touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChart extends View {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "";
    private String description = "";
    private boolean scaleEnabled = true;
    private boolean touchEnabled = true;
    private float viewX;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The description is kept but never drawn. MPAndroidChart draws the description text in a
     * corner of the chart.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * The x index is kept, but onDraw never reads it, so nothing scrolls. MPAndroidChart's
     * moveViewToX moves the visible range to that index.
     */
    public void moveViewToX(float xIndex) {
        viewX = xIndex;
        invalidate();
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortHandler.setOffsets(left, top, right, bottom);
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /**
     * There is no animation: the data is drawn at once.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        LineDataSet set = data != null ? data.getDataSet() : null;
        if (set == null || set.getEntries().isEmpty()) {
            paint.setColor(0xff000000);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        List<Entry> entries = set.getEntries();
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (Entry entry : entries) {
            min = Math.min(min, entry.getVal());
            max = Math.max(max, entry.getVal());
        }
        RectF content = viewPortHandler.getContentRect(getWidth(), getHeight());
        int steps = Math.max(data.getXVals().size() - 1, 1);
        float range = max > min ? max - min : 1;
        float[] xs = new float[entries.size()];
        float[] ys = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            xs[i] = content.left + content.width() * entries.get(i).getXIndex() / steps;
            ys[i] = content.bottom - content.height() * (entries.get(i).getVal() - min) / range;
        }
        paint.setStrokeWidth(set.getLineWidth());
        paint.setColor(set.getColor());
        for (int i = 1; i < entries.size(); i++) {
            canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(set.getValueTextSize() * density);
        for (int i = 0; i < entries.size(); i++) {
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(xs[i], ys[i], set.getCircleRadius() * density, paint);
            if (set.isDrawValuesEnabled()) {
                Entry entry = entries.get(i);
                String label = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(entry.getVal(), entry, 0, viewPortHandler)
                        : String.valueOf(entry.getVal());
                paint.setColor(set.getValueTextColor());
                canvas.drawText(label, xs[i], ys[i] - (set.getCircleRadius() + 4) * density, paint);
            }
        }
    }
}

/*
 * Draws a square ring-shaped progress indicator: a full circle track in one paint and an arc over
 * it in another, both stroked at the same width. The constructor sets defaults, then init
 * overrides them from the view's styled attributes and builds the two paints. onMeasure fixes the
 * size and the oval bounds that onDraw uses, so any change to the stroke width needs a new layout
 * pass. Setters update fields and paints and then redraw; setProgressWithAnimation drives
 * setProgress through an animator.
 */
package com.zalmefen.connect.gamification.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zalmefen.uaeexchange.R;

public class CircleProgressBar extends View {

	private float progress;
	private float strokeWidth;

	private Paint progressPaint;
	private Paint trackPaint;

	private RectF rect;

	private int min;
	private int max;
	private int color;
	private int backgroundColor;

	private int startAngle;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.strokeWidth = 4f;
		this.progress = 0f;
		this.min = 0;
		this.max = 100;
		this.startAngle = -90;

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		rect = new RectF();

		// Attributes absent from the XML keep the constructor defaults; color and backgroundColor
		// are given none there, so they stay 0.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CircleProgressBar, 0, 0);
		try {

			strokeWidth = a.getDimension(3, strokeWidth);

			progress = a.getFloat(2, progress);
			color = a.getInt(4, color);
			backgroundColor = a.getInt(5, backgroundColor);

			min = a.getInt(1, min);
			max = a.getInt(0, max);

		} finally {
			// release the TypedArray so that it can be reused.
			a.recycle();
		}

		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setColor(backgroundColor);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);

		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(color);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
	}

	public int getColor() {
		return color;
	}

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	public float getProgress() {
		return progress;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawOval(rect, trackPaint);

		// The sweep is the share of a full turn: progress 25 with max 100 gives 90 degrees, drawn
		// clockwise from the top (-90) to the three o'clock position.
		float angle = 360 * progress / max;

		canvas.drawArc(rect, startAngle, angle, false, progressPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int minw = getSuggestedMinimumWidth();
		final int minh = getSuggestedMinimumHeight();

		int w = getDefaultSize(minw, widthMeasureSpec);
		int h = getDefaultSize(minh, heightMeasureSpec);
		// Takes the smaller side so the view is square: a 200 by 300 space measures as 200 by 200.
		int min = Math.min(w, h);
		setMeasuredDimension(min, min);

		// Insets by half the stroke so the stroked edge stays inside the view; a width of 4 on a
		// 200 square gives bounds from 2 to 198.
		rect.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, min - strokeWidth / 2, min - strokeWidth
				/ 2);
	}

	public void setColor(int color) {
		this.color = color;
		trackPaint.setColor(backgroundColor);
		progressPaint.setColor(color);
		invalidate();
		requestLayout();
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setMin(int min) {
		this.min = min;
		invalidate();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public void setProgressWithAnimation(float progress) {
		// With one target value the animator reads the start from getProgress and calls
		// setProgress on each frame, easing out over 1500 ms.
		ObjectAnimator animation = ObjectAnimator.ofFloat(this, "progress", progress);
		animation.setDuration(1500);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.start();
	}

	public void setStrokeWidth(float width) {
		this.strokeWidth = width;
		trackPaint.setStrokeWidth(width);
		progressPaint.setStrokeWidth(width);
		invalidate();
		requestLayout();// Because it should recalculate its bounds
	}
}

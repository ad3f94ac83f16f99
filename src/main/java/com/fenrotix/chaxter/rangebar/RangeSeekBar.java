package com.fenrotix.chaxter.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between a minimum and a maximum. Selected values
 * come back as the same Number type the range was given in, so an Integer range gives
 * Integers. Thumb positions are kept as fractions of the bar, 0 to 1.
 */
public class RangeSeekBar<T extends Number> extends View {

	private static final int LINE_COLOR = Color.GRAY;
	private static final int RANGE_COLOR = 0xFF33B5E5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final float radius;
	/** Space left at each end of the bar, so the labels over the end thumbs are not cut off. */
	private final float inset;

	private T absoluteMin;
	private T absoluteMax;
	private double normalizedMin = 0d;
	private double normalizedMax = 1d;
	/** The thumb being dragged: 1 for min, 2 for max, 0 for none. */
	private int pressedThumb = 0;

	@SuppressWarnings("unchecked")
	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		radius = 10 * density;
		inset = 2 * radius;
		paint.setTextSize(12 * density);
		// A range of 0 to 100 until setRangeValues is called.
		absoluteMin = (T) Integer.valueOf(0);
		absoluteMax = (T) Integer.valueOf(100);
	}

	/** Sets the bounds and selects the whole range. */
	public void setRangeValues(T min, T max) {
		absoluteMin = min;
		absoluteMax = max;
		normalizedMin = 0d;
		normalizedMax = 1d;
		invalidate();
	}

	public T getSelectedMinValue() {
		return toValue(normalizedMin);
	}

	public T getSelectedMaxValue() {
		return toValue(normalizedMax);
	}

	/** The min thumb cannot pass the max thumb. */
	public void setSelectedMinValue(T value) {
		normalizedMin = Math.min(toNormalized(value), normalizedMax);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMax = Math.max(toNormalized(value), normalizedMin);
		invalidate();
	}

	private double toNormalized(T value) {
		double min = absoluteMin.doubleValue();
		double span = absoluteMax.doubleValue() - min;
		if (span == 0)
			return 0d;
		return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / span));
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		double v = absoluteMin.doubleValue() + normalized * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
		Number n;
		if (absoluteMin instanceof Integer)
			n = Integer.valueOf((int) Math.round(v));
		else if (absoluteMin instanceof Long)
			n = Long.valueOf(Math.round(v));
		else if (absoluteMin instanceof Float)
			n = Float.valueOf((float) v);
		else
			n = Double.valueOf(v);
		return (T) n;
	}

	private float toX(double normalized) {
		return (float) (getPaddingLeft() + inset + normalized * (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * inset));
	}

	private double xToNormalized(float x) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * inset;
		if (width <= 0)
			return 0d;
		return Math.max(0d, Math.min(1d, (x - getPaddingLeft() - inset) / width));
	}

	/** Room for the value labels above the thumbs. */
	private float textHeight() {
		return paint.getTextSize() + 4 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? (int) (200 * density) : MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (textHeight() + 2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getPaddingTop() + textHeight() + radius;
		float minX = toX(normalizedMin);
		float maxX = toX(normalizedMax);
		paint.setStrokeWidth(3 * density);
		paint.setColor(LINE_COLOR);
		canvas.drawLine(toX(0), cy, toX(1), cy, paint);
		paint.setColor(RANGE_COLOR);
		canvas.drawLine(minX, cy, maxX, cy, paint);
		canvas.drawCircle(minX, cy, radius, paint);
		canvas.drawCircle(maxX, cy, radius, paint);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		float ty = cy - radius - 4 * density;
		canvas.drawText(String.valueOf(getSelectedMinValue()), minX, ty, paint);
		canvas.drawText(String.valueOf(getSelectedMaxValue()), maxX, ty, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float dMin = Math.abs(x - toX(normalizedMin));
			float dMax = Math.abs(x - toX(normalizedMax));
			// When the thumbs overlap, the side of the touch decides which one moves.
			if (dMin == dMax)
				pressedThumb = x < toX(normalizedMin) ? 1 : 2;
			else
				pressedThumb = dMin < dMax ? 1 : 2;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			setPressed(true);
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_UP:
			moveThumb(x);
			// fall through
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = 0;
			setPressed(false);
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void moveThumb(float x) {
		double n = xToNormalized(x);
		if (pressedThumb == 1)
			normalizedMin = Math.min(n, normalizedMax);
		else if (pressedThumb == 2)
			normalizedMax = Math.max(n, normalizedMin);
		invalidate();
	}
}

/*
 * Progress is an int from 0 to 100 and changes only by touch. It is drawn as a white thumb on a
 * grey track inset by the thumb's radius. The listener hears start on down, a change for each new
 * value during down or move, and stop on up or cancel.
 */
package com.bravolio.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider from 0 at the bottom to 100 at the top; dragging moves the progress.
 */
public class VerticalSeekBar extends View {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar vBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar vBar);

		void onStopTrackingTouch(VerticalSeekBar vBar);
	}

	private static final int MAX = 100;
	private int progress;
	private OnSeekBarChangeListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2f;
		// The radius is capped at 12 and at half the width, so the thumb fits a narrow view.
		float r = Math.min(getWidth() / 2f, 12);
		// For height 224, r 12 and progress 25, y = 12 + 200 × 75 / 100 = 162.
		float y = r + (getHeight() - 2 * r) * (MAX - progress) / MAX;
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(4);
		canvas.drawLine(x, r, x, getHeight() - r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(x, y, r, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && listener != null) {
			listener.onStartTrackingTouch(this);
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// The finger's y is clamped to the view, so a drag beyond the ends stops at 0 or 100.
			float y = Math.max(0, Math.min(getHeight(), event.getY()));
			// For height 200 and y 50, p = round(100 × 150 / 200) = 75. The max with 1 avoids
			// dividing by zero before layout.
			int p = Math.round(MAX * (getHeight() - y) / Math.max(getHeight(), 1));
			// Moves that land on the same value cause no redraw and no callback.
			if (p != progress) {
				progress = p;
				invalidate();
				if (listener != null) {
					listener.onProgressChanged(this, p, true);
				}
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& listener != null) {
			listener.onStopTrackingTouch(this);
		}
		// The event is always consumed, so the view keeps getting MOVE and UP for the drag.
		return true;
	}
}

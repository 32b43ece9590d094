package com.bravolio.myview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.List;

/**
 * One timeline pager. A two-finger pinch on it reports the year, month and level of the page
 * under the fingers when it begins (on the all-years page, the year whose marker is nearest them):
 * spreading them calls onScaleOut, closing them onScaleIn. A second finger ends the pager's drag.
 */
public class ViewPagerItem {

	public interface OnScaleLisenter {
		void onScaleOut(ViewPager viewItem, int year, int mouth, int currentState);

		void onScaleIn(ViewPager viewItem, int year, int mouth, int currentState);

		void onScale(ViewPager viewItem);
	}

	private ViewPager viewPager;
	private OnScaleLisenter onScaleLisenter;
	private float scale;
	private float focusX;
	private SlideImageView page;

	public ViewPagerItem(LayoutInflater inflater, Context context) {
		final ScaleGestureDetector detector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScaleBegin(ScaleGestureDetector d) {
						scale = 1;
						page = pageAt(d.getFocusX());
						focusX = d.getFocusX() + viewPager.getScrollX();
						return true;
					}

					@Override
					public boolean onScale(ScaleGestureDetector d) {
						scale *= d.getScaleFactor();
						if (onScaleLisenter != null) {
							onScaleLisenter.onScale(viewPager);
						}
						return true;
					}

					@Override
					public void onScaleEnd(ScaleGestureDetector d) {
						if (onScaleLisenter == null || page == null || scale == 1) {
							return;
						}
						int year = Integer.valueOf(page.getYear());
						List<Float> marks = page.getPointPositions();
						if (page.getState() == 0 && marks != null) {
							float x = focusX - page.getLeft();
							int near = 0;
							for (int i = 1; i < marks.size(); i++) {
								if (Math.abs(marks.get(i) - x) < Math.abs(marks.get(near) - x)) {
									near = i;
								}
							}
							year = (Integer) page.getYearDatas().get(near).get("year");
						}
						int mouth = Integer.valueOf(page.getMouth());
						if (scale > 1) {
							onScaleLisenter.onScaleOut(viewPager, year, mouth, page.getState());
						} else {
							onScaleLisenter.onScaleIn(viewPager, year, mouth, page.getState());
						}
					}
				});
		detector.setQuickScaleEnabled(false);
		viewPager = new ViewPager(context) {
			private boolean pinched;

			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				detector.onTouchEvent(ev);
				if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
					pinched = false;
				} else if (!pinched && ev.getPointerCount() > 1) {
					// A second finger: the pager drops its drag and sees no more of this touch.
					pinched = true;
					int action = ev.getAction();
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(ev);
					ev.setAction(action);
				}
				return pinched || super.dispatchTouchEvent(ev);
			}
		};
	}

	/** The page at x, in the pager's own coordinates. */
	private SlideImageView pageAt(float x) {
		x += viewPager.getScrollX();
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			View v = viewPager.getChildAt(i);
			if (v instanceof SlideImageView && v.getLeft() <= x && x < v.getRight()) {
				return (SlideImageView) v;
			}
		}
		return null;
	}

	public void setTag(Object tag) {
		viewPager.setTag(tag);
	}

	public void setAdapter(PagerAdapter adapter) {
		viewPager.setAdapter(adapter);
	}

	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
	}

	public void setOnScaleLisenter(OnScaleLisenter onScaleLisenter) {
		this.onScaleLisenter = onScaleLisenter;
	}

	public View getView() {
		return viewPager;
	}
}

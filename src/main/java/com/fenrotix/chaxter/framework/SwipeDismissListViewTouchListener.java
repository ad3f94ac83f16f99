package com.fenrotix.chaxter.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Lets a ListView row be swiped away sideways. A row dragged past half its width, or flung
 * sideways, slides out and is then reported to the callback; any shorter drag snaps back.
 * Set it with listView.setOnTouchListener.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		/** Positions are the list's own, highest first. */
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView mListView;
	private final OnDismissCallback mCallback;
	private final int mSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private final long mAnimationTime;

	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private boolean mAnimating;
	private View mDownView;
	private int mDownPosition;
	private VelocityTracker mVelocityTracker;

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
		mListView = listView;
		mCallback = callback;
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mAnimationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			if (mAnimating)
				return false;
			Rect rect = new Rect();
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			mDownView = null;
			for (int i = 0; i < mListView.getChildCount(); i++) {
				View child = mListView.getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains(x, y)) {
					mDownView = child;
					break;
				}
			}
			if (mDownView != null) {
				mDownPosition = mListView.getPositionForView(mDownView);
				if (mDownPosition == ListView.INVALID_POSITION) {
					mDownView = null;
					return false;
				}
				mDownX = ev.getRawX();
				mDownY = ev.getRawY();
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
			}
			// The list still gets the down, so taps and vertical scrolls work as usual.
			return false;
		}
		case MotionEvent.ACTION_MOVE: {
			if (mVelocityTracker == null)
				break;
			mVelocityTracker.addMovement(ev);
			float dx = ev.getRawX() - mDownX;
			float dy = ev.getRawY() - mDownY;
			if (!mSwiping && Math.abs(dx) > mSlop && Math.abs(dy) < Math.abs(dx) / 2) {
				mSwiping = true;
				mListView.requestDisallowInterceptTouchEvent(true);
				// Cancel the list's own handling so the row is not pressed or clicked.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				mDownView.setTranslationX(dx);
				mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(dx) / mDownView.getWidth())));
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (mVelocityTracker == null)
				break;
			mVelocityTracker.addMovement(ev);
			mVelocityTracker.computeCurrentVelocity(1000);
			float dx = ev.getRawX() - mDownX;
			float vx = mVelocityTracker.getXVelocity();
			float vy = mVelocityTracker.getYVelocity();
			boolean wasSwiping = mSwiping;
			boolean dismiss = mSwiping && (Math.abs(dx) > mDownView.getWidth() / 2
					|| (Math.abs(vx) >= mMinFlingVelocity && Math.abs(vx) <= mMaxFlingVelocity
						&& Math.abs(vy) < Math.abs(vx) && (vx > 0) == (dx > 0)));
			if (dismiss) {
				final View dismissView = mDownView;
				final int dismissPosition = mDownPosition;
				mAnimating = true;
				dismissView.animate().translationX(dx > 0 ? dismissView.getWidth() : -dismissView.getWidth())
						.alpha(0).setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								dismissView.animate().setListener(null);
								mCallback.onDismiss(mListView, new int[] { dismissPosition });
								// The row view is reused by the list, so it is put back at once;
								// the relayout after the adapter change happens on the next frame.
								dismissView.setTranslationX(0);
								dismissView.setAlpha(1);
								mAnimating = false;
							}
						});
			} else if (mSwiping) {
				snapBack();
			}
			reset();
			return wasSwiping;
		}
		case MotionEvent.ACTION_CANCEL: {
			if (mVelocityTracker == null)
				break;
			if (mSwiping)
				snapBack();
			reset();
			break;
		}
		}
		return false;
	}

	private void snapBack() {
		mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
	}

	private void reset() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
		mDownView = null;
		mSwiping = false;
	}
}

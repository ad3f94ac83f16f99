package com.fenrotix.chaxter.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that asks its listener for the next page when the user scrolls to the last row.
 * While a page loads a progress footer shows, and no further request is made until
 * onLoadMoreComplete hides it again.
 */
public class LoadMoreListView extends ListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoadingMore = false;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private ProgressBar mProgress;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The footer is added before any adapter, so every later setAdapter keeps it. Only the
	 * ProgressBar inside it is toggled; the empty container then measures to zero height.
	 */
	private void init(Context context) {
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, pad, 0, pad);
		footer.addView(mProgress, lp);
		mProgress.setVisibility(GONE);
		addFooterView(footer, null, false);
		super.setOnScrollListener(mScrollListener);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/** Hides the footer and lets the list ask for the next page again. */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		mProgress.setVisibility(GONE);
	}

	/**
	 * Fires only while the user scrolls, and only when the rows do not all fit, so a short list
	 * never asks for pages on its own layout passes.
	 */
	private final OnScrollListener mScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mScrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mOnLoadMoreListener == null || mIsLoadingMore || mScrollState == OnScrollListener.SCROLL_STATE_IDLE)
				return;
			if (visibleItemCount > 0 && visibleItemCount < totalItemCount
					&& firstVisibleItem + visibleItemCount >= totalItemCount) {
				mIsLoadingMore = true;
				mProgress.setVisibility(VISIBLE);
				mOnLoadMoreListener.onLoadMore();
			}
		}
	};
}

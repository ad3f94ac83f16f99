package com.fenrotix.chaxter.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * A small red count bubble. Declared in a layout it only shows and hides itself. Built for a
 * TabWidget it wraps the tab at the given index in a FrameLayout and sits over that tab.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_RIGHT = 2;

	private int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}

	/**
	 * target is a TabWidget and tabIndex one of its tabs. The tab keeps its own click listener
	 * and layout params; only its place in the TabWidget is taken by the container. The badge
	 * starts hidden until show is called.
	 */
	public BadgeView(Context context, View target, int tabIndex) {
		super(context);
		applyStyle();
		setVisibility(GONE);
		View tab = target instanceof TabWidget ? ((TabWidget) target).getChildTabViewAt(tabIndex) : target;
		ViewGroup parent = (ViewGroup) tab.getParent();
		int index = parent.indexOfChild(tab);
		ViewGroup.LayoutParams lp = tab.getLayoutParams();
		parent.removeViewAt(index);
		FrameLayout container = new FrameLayout(context);
		// TabWidget.addView(View) would rebind the tab's click index, so the three-argument form
		// is used to put the container back at the same place.
		parent.addView(container, index, lp);
		container.addView(tab, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		applyPosition();
	}

	private void applyStyle() {
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * density);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int h = (int) (5 * density);
		setPadding(h, 0, h, 0);
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
		applyPosition();
	}

	/** Only a badge placed over a tab has a position to apply. */
	private void applyPosition() {
		if (getLayoutParams() instanceof FrameLayout.LayoutParams && badgePosition == POSITION_TOP_RIGHT) {
			((FrameLayout.LayoutParams) getLayoutParams()).gravity = Gravity.TOP | Gravity.RIGHT;
			requestLayout();
		}
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}

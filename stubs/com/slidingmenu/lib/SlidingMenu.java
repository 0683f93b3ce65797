/*
 * Stand-in for the SlidingMenu library, which no registry serves. The content, the behind (left)
 * menu and the secondary (right) menu stand in one FrameLayout in the activity's view tree; the
 * menus are shown over the content and hidden again. There are no drag gestures.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View mContent;
	private View mMenu;
	private View mSecondaryMenu;
	private View mShadow;
	private View mSecondaryShadow;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mMenu = addHidden(view);
		layoutMenus();
	}

	public void setSecondaryMenu(int res) {
		mSecondaryMenu = addHidden(LayoutInflater.from(getContext()).inflate(res, this, false));
		layoutMenus();
	}

	/** Only both menus (LEFT_RIGHT) are used, and both are always present here. */
	public void setMode(int mode) {
	}

	/** Without drag gestures there is no touch mode to keep. */
	public void setTouchModeAbove(int mode) {
	}

	/** Without drag gestures only the calls open and close the menus, enabled or not. */
	public void setSlidingEnabled(boolean enabled) {
	}

	public void setShadowWidthRes(int res) {
		mShadowWidth = getResources().getDimensionPixelSize(res);
		layoutMenus();
	}

	public void setShadowDrawable(int res) {
		mShadow = shadow(mShadow, res);
		layoutMenus();
	}

	public void setSecondaryShadowDrawable(int res) {
		mSecondaryShadow = shadow(mSecondaryShadow, res);
		layoutMenus();
	}

	public void setBehindOffsetRes(int res) {
		mBehindOffset = getResources().getDimensionPixelSize(res);
		layoutMenus();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public boolean isMenuShowing() {
		return isShown(mMenu) || isShown(mSecondaryMenu);
	}

	public void showMenu(boolean animate) {
		show(mMenu, mShadow, mSecondaryMenu, mSecondaryShadow);
	}

	public void showSecondaryMenu(boolean animate) {
		show(mSecondaryMenu, mSecondaryShadow, mMenu, mShadow);
	}

	public void showContent() {
		show(null, null, mMenu, mShadow);
		show(null, null, mSecondaryMenu, mSecondaryShadow);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu(true);
		}
	}

	private static boolean isShown(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	private View shadow(View old, int res) {
		if (old == null) {
			old = addHidden(new View(getContext()));
		}
		old.setBackgroundResource(res);
		return old;
	}

	/** Menus and shadows start hidden; showMenu and showSecondaryMenu bring them up. */
	private View addHidden(View view) {
		view.setVisibility(View.GONE);
		addView(view);
		return view;
	}

	/**
	 * The left menu leaves the behind offset free on its right and the right menu on its left;
	 * each shadow lies along the open edge of its menu.
	 */
	private void layoutMenus() {
		place(mMenu, Gravity.LEFT, 0, mBehindOffset, LayoutParams.MATCH_PARENT);
		place(mSecondaryMenu, Gravity.RIGHT, mBehindOffset, 0, LayoutParams.MATCH_PARENT);
		place(mShadow, Gravity.RIGHT, 0, Math.max(0, mBehindOffset - mShadowWidth), mShadowWidth);
		place(mSecondaryShadow, Gravity.LEFT, Math.max(0, mBehindOffset - mShadowWidth), 0, mShadowWidth);
	}

	private static void place(View view, int gravity, int left, int right, int width) {
		if (view != null) {
			LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT, gravity);
			params.leftMargin = left;
			params.rightMargin = right;
			view.setLayoutParams(params);
		}
	}

	/** Shows one menu with its shadow above the faded content and hides the other. */
	private void show(View menu, View shadow, View other, View otherShadow) {
		for (View view : new View[] { other, otherShadow }) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
		for (View view : new View[] { menu, shadow }) {
			if (view != null) {
				view.setVisibility(View.VISIBLE);
				view.bringToFront();
			}
		}
		if (mContent != null) {
			mContent.setAlpha(menu == null ? 1f : 1f - mFadeDegree);
		}
	}
}

/*
 * The first onMeasure fixes the sizes, and onLayout hides or shows the menu by scroll position.
 * Touches end in openMenu or closeMenu, which keep isOpen in step with the offset: 0 when open,
 * menuWidth when closed.
 */
package com.ixtebex.alat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单。唯一的子 View 是横向的 LinearLayout，里面第一个是左边的菜单，第二个是内容。
 * 菜单宽度为屏幕宽度减去 80dp，内容宽度为屏幕宽度；关闭时滚动到菜单宽度处把菜单藏在左边。
 */
public class XCSlideMenu extends HorizontalScrollView {

	private int menuWidth;
	private int menuRightPadding;
	/**
	 * Guards the one-time sizing; later measures keep the first widths even if the screen width
	 * changes.
	 */
	private boolean once = false;
	private boolean isOpen = false;

	public XCSlideMenu(Context context) {
		this(context, null);
	}

	public XCSlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		menuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
				context.getResources().getDisplayMetrics());
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!once) {
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			View menu = wrapper.getChildAt(0);
			View content = wrapper.getChildAt(1);
			// Example: a 1080-pixel screen at density 3 gives padding 240 and a menu 840 wide.
			menuWidth = screenWidth - menuRightPadding;
			menu.getLayoutParams().width = menuWidth;
			content.getLayoutParams().width = screenWidth;
			once = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Only a changed layout scrolls here, which applies the current state without an
			// animation.
			scrollTo(isOpen ? 0 : menuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// 松手时拉出超过一半就打开，否则关上
			if (getScrollX() >= menuWidth / 2) {
				closeMenu();
			} else {
				openMenu();
			}
			// Consuming the release keeps HorizontalScrollView's own fling from moving the view
			// after the snap starts.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 菜单是否打开 */
	public boolean isShow() {
		return isOpen;
	}

	/** 打开或关上菜单 */
	public void switchMenu() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	private void openMenu() {
		smoothScrollTo(0, 0);
		isOpen = true;
	}

	private void closeMenu() {
		smoothScrollTo(menuWidth, 0);
		isOpen = false;
	}
}

/*
 * Links the gallery to AskFragment's public fields. Selection changes call changePointView, and
 * any touch clears timeFlag and timeTaks.timeCondition; nothing here sets them back.
 */
package com.ixtebex.alat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.ixtebex.alat.fragment.AskFragment;

/**
 * 问答页的广告轮播。手指按住或拖动时暂停 AskFragment 的自动翻页，
 * 选中项变化时更新下面的圆点，每次滑动只翻一张。
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {

	private AskFragment fragment;

	public GuideGallery(Context context) {
		super(context);
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Until this is called, fragment is null, touches pause nothing and no selection listener is
	 * set.
	 */
	public void setImageActivity(AskFragment askFragment) {
		fragment = askFragment;
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (fragment.imgurls != null && fragment.imgurls.size() > 0) {
					// The modulo maps any adapter position onto the urls: with 3 urls, position 7
					// gives dot 1.
					fragment.changePointView(position % fragment.imgurls.size());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pauseAuto();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 一次只翻一张
		if (velocityX > 0) {
			// Positive velocityX means the finger moved right, so the previous item is selected;
			// the key step moves exactly one position regardless of speed.
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		// Returning true marks the fling as handled, so Gallery's own momentum scroll does not
		// run.
		return true;
	}

	private void pauseAuto() {
		if (fragment != null) {
			fragment.timeFlag = false;
			fragment.timeTaks.timeCondition = false;
		}
	}
}

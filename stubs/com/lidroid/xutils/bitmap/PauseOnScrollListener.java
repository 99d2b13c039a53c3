package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

import com.lidroid.xutils.task.TaskHandler;

/**
 * Stand-in for xUtils 2 PauseOnScrollListener: holds image loads back while the list scrolls
 * (when pauseOnScroll) or flings (when pauseOnFling), and lets them go when it stops.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	private final TaskHandler taskHandler;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;

	public PauseOnScrollListener(TaskHandler taskHandler, boolean pauseOnScroll, boolean pauseOnFling) {
		this.taskHandler = taskHandler;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			taskHandler.resume();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			if (pauseOnScroll) {
				taskHandler.pause();
			}
			break;
		case SCROLL_STATE_FLING:
			if (pauseOnFling) {
				taskHandler.pause();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

package com.lidroid.xutils.task;

/**
 * Stand-in for xUtils 2 TaskHandler: something whose loads can be held back and let go again,
 * as PauseOnScrollListener does with BitmapUtils while a list scrolls.
 */
public interface TaskHandler {

	/**
	 * Only pause and resume are declared, while xUtils 2 also has cancel and state queries.
	 */
	void pause();

	void resume();
}

package com.fentero.datepicker;

/**
 * Notified when a WheelView starts scrolling and again when it stops.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 */
	public void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 */
	public void onScrollingFinished(WheelView wheel);
}

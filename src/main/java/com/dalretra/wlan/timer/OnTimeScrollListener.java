package com.dalretra.wlan.timer;

/**
 * Reports when scrolling on a wheel starts and when it finishes, separately from changes to its
 * value.
 */
public interface OnTimeScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(TimePicker wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(TimePicker wheel);
}

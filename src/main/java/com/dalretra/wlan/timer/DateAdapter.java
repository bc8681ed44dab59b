package com.dalretra.wlan.timer;

/**
 * Supplies a wheel with its item count, the display string for each index, and the maximum item
 * length.
 */
public interface DateAdapter {
	/**
	 * Adapter interface
	 */
    
    // Gets items count
    public int getItemsCount();
    
    // Gets a string for an item
    public String getItem(int index);
    
    // Gets maximum item length.
    public int getMaximumLength();
}

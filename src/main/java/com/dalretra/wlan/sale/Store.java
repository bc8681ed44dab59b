/*
 * Plain data holder for one store entry: an image id, a title and content text.
 */
package com.dalretra.wlan.sale;

public class Store {
	public int imgId;
	public String title;
	public String content;
}

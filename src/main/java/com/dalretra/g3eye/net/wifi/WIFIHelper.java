/*
 * Contract for checking, reopening and closing Wi-Fi. The slow checks report through one of two
 * callback methods instead of returning a value.
 */
package com.dalretra.g3eye.net.wifi;

public interface WIFIHelper {

	/**
	 * 
	 * @return true：WIFI是开启状态，false：WIFI是关闭状态，
	 */
	public boolean isWIFIOpen();

	/**
	 * @Desc：断开WAP，打开WIFI
	 */
	public void reOpenWIFI();
	
	/**
	 * @Desc：判断WIFI当前是否可用
	 */
	public void isWIFIAvailable(WIFIStateCallback callback);

	/**
	 * @Desc：关闭WIFI，并回调是否关闭成功
	 */
	public void closeWIFI(WIFICallback callback);

	/**
	 * WIFIManager calls at most one of these per request, from a background thread, so an
	 * implementation that touches views must switch to the main thread itself.
	 */
	public interface WIFIStateCallback {

		public void wifiOK();

		public void wifiFail();
	}
	
	public interface WIFICallback {

		public void wifiClose();

		public void wifiCloseFail();
	}
}

package com.dalretra.g3eye.net.apn;

/*
 * notify whether an apn is available
 */
public interface APNNotifier {
	public void apnAvailable(APN apn);
	public void apnNotAvailable(APN apn);
	/**
	 * Variant of apnNotAvailable that also reports the failure code, one of APNActivateFailedErros'.
	 */
	void apnNotAvailable(APN apn, int code);
	
}

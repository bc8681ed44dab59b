package com.dalretra.g3eye.net.apn;

/*
 * notify whether an apn is available
 */
public interface APNNotifier {
	public void apnAvailable(APN apn);
	public void apnNotAvailable(APN apn);
	/**
	 * Variant of apnNotAvailable that also reports a network type.
	 */
	void apnNotAvailable(APN apn, int netType);
	
}

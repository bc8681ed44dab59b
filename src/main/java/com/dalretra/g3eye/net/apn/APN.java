/*
 * Holds one access point's settings. The constructor picks name, apn and type from APNHelper's
 * tables by enum value. It adds proxy and port only for CMWAP, and user and password only for
 * CT_CTNET, so those fields stay null for the other types. id and deviceName are left for the
 * caller to set after construction.
 */
package com.dalretra.g3eye.net.apn;

/** An access point, filled from APNHelper's constants for its type. */
public class APN {
	public enum APNType {
		CMWAP, CMNET, UNICOM_3GNET, CT_CTNET, MHOME
	}

	private final APNType apnType;
	private String name;
	private String apn;
	private String type;
	private String proxy;
	private String port;
	private String user;
	private String password;
	/**
	 * Stays -1 until a caller sets it with setId.
	 */
	private int id = -1;
	private String deviceName;

	public APN(APNType apnType) {
		this.apnType = apnType;
		// A null apnType fails here with a NullPointerException, because switching on a null enum
		// throws.
		switch (apnType) {
		case CMWAP:
			set(APNHelper.APNName.CMWAP, APNHelper.APNApn.CMWAP, APNHelper.APNType.CMWAP);
			proxy = APNHelper.CMWAP_PROXY;
			port = APNHelper.CMWAP_PORT;
			break;
		case CMNET:
			set(APNHelper.APNName.CMNET, APNHelper.APNApn.CMNET, APNHelper.APNType.CMNET);
			break;
		case UNICOM_3GNET:
			set(APNHelper.APNName.UNICOM_3GNET, APNHelper.APNApn.UNICOM_3GNET, APNHelper.APNType.UNICOM_3GNET);
			break;
		case CT_CTNET:
			set(APNHelper.APNName.CT_CTNET, APNHelper.APNApn.CT_CTNET, APNHelper.APNType.CT_CTNET);
			user = APNHelper.CT_CTNET_USER;
			password = APNHelper.CT_CTNET_PASSWORD;
			break;
		case MHOME:
			set(APNHelper.APNName.MHOME, APNHelper.APNApn.MHOME, APNHelper.APNType.MHOME);
			break;
		}
	}

	private void set(String name, String apn, String type) {
		this.name = name;
		this.apn = apn;
		this.type = type;
	}

	public APNType getApnType() {
		return apnType;
	}

	public String getName() {
		return name;
	}

	public String getApn() {
		return apn;
	}

	public String getType() {
		return type;
	}

	public String getProxy() {
		return proxy;
	}

	public String getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}

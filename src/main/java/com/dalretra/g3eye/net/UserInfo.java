/*
 * Carries a user's login and connection settings as strings and passes them between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must use the same
 * field order, because Parcel strings are read back by position. That order is userNumer, apnName,
 * password, domain, dns, devicename, remPwd, remAutoLogin. Android rebuilds instances through
 * CREATOR.
 */
package com.dalretra.g3eye.net;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable{            //用户信息类，包括（密码，域名，网员号）

	private String password = null;
	private String dns = null;
	private String domain = null;
	private String userNumer = null;
	private String apnName = null;
	/**
	 * The remember-password and auto-login flags are stored as strings, and nothing in this class
	 * interprets their values.
	 */
	private String remPwd = null;
	private String remAutoLogin = null;
	private String devicename = null;

	public UserInfo(){}
	
	/**
	 * The read order mirrors writeToParcel exactly, so a new field must be added at the same
	 * position in both methods.
	 */
	private UserInfo(Parcel in){
		userNumer = in.readString();
		apnName = in.readString();
		password = in.readString();
		domain = in.readString();
		dns = in.readString();
		devicename = in.readString();
		remPwd = in.readString();
		remAutoLogin = in.readString();
	}
	
    public String getRemPwd() {
        return remPwd;
    }
    
    public String getRemAutoLogin() {
        return remAutoLogin;
    }
	public void setRemPwd(String remPwd) {
		this.remPwd = remPwd;
	}
	public void setRemAutoLogin(String remAutoLogin) {
		this.remAutoLogin = remAutoLogin;
	}
	public String getPassword() {
		return password;
	}
	public String getDns() {
		return dns;
	}
	public String getDomain() {
		return domain;
	}
	public String getUserNumer() {
		return userNumer;
	}
	public String getDeviceName() {
		return devicename;
	}

	public String getApnName() {
		return apnName;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setDns(String dns) {
		this.dns = dns;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public void setUserNumer(String userNumer) {
		this.userNumer = userNumer;
	}
	public void setDeviceName(String devicename) {
		this.devicename = devicename;
	}

	public void setApnName(String apnName) {
		this.apnName = apnName;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userNumer);
		dest.writeString(apnName);
		dest.writeString(password);
		dest.writeString(domain);
		dest.writeString(dns);
		dest.writeString(devicename);
		dest.writeString(remPwd);
		dest.writeString(remAutoLogin);
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		
		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}

		@Override
		public UserInfo[] newArray(int size) {
			// Returns an array of nulls of the requested size, which Parcel fills when it reads
			// typed arrays.
			return new UserInfo[size];
		}
	};

}

/*
 * Holds one record that GPRSManager fills from a set element: an id, a type and two text
 * quantities. It is Parcelable, so writeToParcel and the private Parcel constructor must use the
 * same field order: allFlu, id, type, leftFlu.
 */
package com.dalretra.g3eye.net;

import android.os.Parcel;
import android.os.Parcelable;

public class GPRSInfo implements Parcelable {
	
	private String allFlu;
	private int id;
	private String type;
	private String leftFlu;
	public int getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getAllFlu() {
		return allFlu;
	}
	public void setAllFlu(String allFlu) {
		this.allFlu = allFlu;
	}
	public String getLeftFlu() {
		return leftFlu;
	}
	public void setLeftFlu(String leftFlu) {
		this.leftFlu = leftFlu;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setType(String type) {
		this.type = type;
	}
	public GPRSInfo(){
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(allFlu);
		dest.writeInt(id);
		dest.writeString(type);
		dest.writeString(leftFlu);
	}
	
	public static final Parcelable.Creator<GPRSInfo> CREATOR = 
			new Creator<GPRSInfo>() {
				
				@Override
				public GPRSInfo[] newArray(int size) {
					return new GPRSInfo[size];
				}
				
				@Override
				public GPRSInfo createFromParcel(Parcel in) {
					return new GPRSInfo(in);
				}
			};
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Changing one method without
	 * the other shifts every field read after that point.
	 */
	private GPRSInfo(Parcel in){
		allFlu = in.readString();
		id = in.readInt();
		type = in.readString();
		leftFlu = in.readString();
		
	}
	
}

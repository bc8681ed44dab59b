package com.dalretra.dataBase;

import java.util.Calendar;

public class FreeWlanDataBase {
	
	public static FreeWlanDataBase mDataMgr = null;
	
	private boolean isConnected = false;
	private boolean isWifiOpen = false;
	
	private int	Hour = 0;
	private int	Min = 0;
	private int	Second = 0;
	private boolean isGetUser = false;
	/**
	 * Kept as a String and starts at "0" until SetLeftCount is called.
	 */
	private String mLeftCount = "0";
	
	/**
	 * Creates the shared instance on first call; mDataMgr is public, so it can also be replaced
	 * directly.
	 */
	public static FreeWlanDataBase getInstance() {
		if (mDataMgr == null) {
			mDataMgr = new FreeWlanDataBase();
		}
		return mDataMgr;
	}
	
	public void setIsConnect( boolean isconnect )
	{
		isConnected = isconnect;
	}
	
	public boolean GetIsConnected( )
	{
		return isConnected;
	}
	
	public void SetWifiIsOpen( boolean isOpen )
	{
		isWifiOpen = isOpen;
	}
	
	public boolean GetWifiIsOpen( )
	{
		return isWifiOpen;
	}
	
	public void SetUserStartTime( int hour, int min, int sec )
	{		
		Hour = hour;
		Min = min;
		Second = sec;
	}
	
	/**
	 * Hour is compared with Calendar.HOUR_OF_DAY, so the start hour is 0-23. For example, with a
	 * start of 3:58, the result is true at 4:02 (timebetween 4) and false at 4:04 (timebetween 6).
	 */
	public boolean IsUserValid( )
	{
		 Calendar c = Calendar.getInstance();
		 int curHour = c.get(Calendar.HOUR_OF_DAY);	
		 int curMin = c.get(Calendar.MINUTE);
		 int curSec = c.get(Calendar.SECOND);
		 
		 int timebetween = ((curHour - Hour) * 60 + curMin - Min + 24 * 60) % (24 * 60);
		 
		 // valid at most 5 minutes after the start time
		 if( timebetween <= 5)
			return true;
			
		 return false;
	}
	
	public void SetIsGetUser( boolean b )
	{
		isGetUser = b;
	}
	
	public boolean GetIsGetUser( )
	{
		return isGetUser;
	}
	
	public void SetLeftCount( String leftcount )
	{
		mLeftCount = leftcount;
	}
	
	public String GetLeftCount(  )
	{
		return mLeftCount;
	}
}

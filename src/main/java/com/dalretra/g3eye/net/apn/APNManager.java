/*
 * Reads and writes the system APN table through a ContentResolver: it finds rows that match an APN
 * by apn name, MNC, type and per-type credentials, inserts new rows, and marks one row as
 * preferred by its id. The SIM operator string from TelephonyManager yields both the MNC and the
 * operator enum, and that enum picks the default APN types and names. The OMS activation and
 * availability checks submit a task to a one-thread executor; a separate watcher thread waits on
 * the Future and reports to an APNCallback. The most recent tasks are kept in fields so
 * setCutThreadFlag can pass the cut flag on to them.
 */
package com.dalretra.g3eye.net.apn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalretra.g3eye.net.PlatformVersion;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * APN manager 
 * manage carrier apns in the android system apn config
 */
public class APNManager extends APNActivater{

	/**
	 * Used to get the resolver and the TelephonyManager service.
	 */
	private Context context;
	ContentResolver resolver = null;      //content resolver
	ConnectivityManager connectivity =null;
	/**
	 * Replaced on each activateAPNForOMS or isApnAvailable call, so setCutThreadFlag reaches only
	 * the latest task of each kind.
	 */
	private APNActivateTask activateAPN;
	private APNAvailableTask availableAPN;	
	
	public APNManager(Context context) {
		super();
		this.context = context;
		// The resolver is taken once here and shared by the query and insert methods.
		resolver = this.context.getContentResolver();
	}
	
	/**
	 * Scans the carriers table for a row whose apn matches case-insensitively, whose mnc equals
	 * the current MNC and whose type equals the platform-dependent type. CMWAP also needs equal
	 * proxy and port, and CT_CTNET needs equal user and password; other types match on the first
	 * three alone. Null input, or an APN with a null name or type, gives false.
	 */
	@Override
	public boolean isApnExist(APN apn) {
		
		boolean isApnExist = false;
		
		if(apn!=null && apn.getApn()!=null && apn.getType()!=null){
			// No projection or selection, so every row and column comes back and all filtering is
			// done in the loop below.
			Cursor cursor = resolver.query(URI_APN_CARRIERS,null,null,null,null);
			
			while(cursor.moveToNext()){					
				String apn_ = cursor.getString(cursor.getColumnIndex("apn"));
				String mnc_ = cursor.getString(cursor.getColumnIndex("mnc"));
				String type_ = cursor.getString(cursor.getColumnIndex("type"));
				String proxy_ = cursor.getString(cursor.getColumnIndex("proxy"));
				String port_ = cursor.getString(cursor.getColumnIndex("port"));
				String user_ = cursor.getString(cursor.getColumnIndex("user"));
				String password_ = cursor.getString(cursor.getColumnIndex("password"));

				// An exception on one row, such as a null mnc column, is logged and that row is
				// skipped while the scan goes on.
				try{
					if(apn.getApn().equalsIgnoreCase(apn_) && 
							mnc_.equalsIgnoreCase(this.getMNC())){
						//different type make different compare
						String searchType = (this.isOMSPlatform()) ? apn.getType(): this.getAndroidType(apn);
						
						// When the type differs, the switch is skipped and the row does not count.
						if(searchType.equalsIgnoreCase(type_))
							switch (apn.getApnType()){
							case CMWAP:
								if(proxy_ != null && apn.getProxy().equals(proxy_) &&
										port_!=null && apn.getPort().equals(port_)){
									isApnExist = true;
									Log.i("","-----------Search Apn Exist-----apn="+apn_+"-type="+type_+"-mnc="+mnc_);
								}
								break;
							case CT_CTNET:
								if(user_ != null && apn.getUser().equals(user_) &&
										password_!=null && apn.getPassword().equals(password_)){
									isApnExist = true;
									Log.i("","-----------Search Apn Exist-----apn="+apn_+"-type="+type_+"-mnc="+mnc_);
								}
								break;
							default:
								isApnExist = true;
								Log.i("","-----------Search Apn Exist-----apn="+apn_+"-type="+type_+"-mnc="+mnc_);
								break;
							}
						// Stops at the first matching row.
						if(isApnExist)
							break;
					}
				}catch(Exception e){
					Log.i("", e.toString());
				}	
			}
			
			if(cursor!=null)
				cursor.close();
		}

		return isApnExist;
	}
	
	/**
	 * Returns the _id of the new row, read back by querying the Uri that insert returns. It
	 * returns -1 if the APN lacks a name or type, if insert returns null, or on SQLException.
	 */
	@Override
	public int insertAPN(APN apn) {
		
		int id = -1;
		Cursor cursor = null;
		
		if (apn == null || apn.getName() == null || apn.getType() == null)
			return id;

		ContentValues values = new ContentValues();
		// name
		values.put("name", apn.getName());
		// apn
		values.put("apn", apn.getApn());
		values.put("current", 1);

		// type
		// apn type make diffient between android and oms
		String type = (isOMSPlatform()) ? apn.getType(): getAndroidType(apn);
		// On OMS the APN's own type string is stored, elsewhere the derived Android type, so
		// lookups must use the same mapping to find this row.
		values.put("type",type);
		
		// An exception here is logged and the insert still goes ahead, without whichever operator
		// columns were not yet put.
		try{
			values.put("numeric", this.getSIMOperator());// PLMN in MCCMNC format
			// mcc is fixed while numeric comes from the SIM; for SIM operator "46002" the row gets
			// numeric "46002", mcc "460" and mnc "02".
			values.put("mcc", "460");
			values.put("mnc", this.getMNC());// MNC
		}catch(Exception e){
			Log.e("", e.toString());
		}
		// if type is wap, should add proxy and port to apn
		if ("wap".equals(apn.getType())) {
			// Checked against the raw APN type, not the mapped one, and only for the exact string
			// "wap".
			values.put("proxy", apn.getProxy());
			values.put("port", apn.getPort());
		}
		
		//if type is default,dun, should add user and password to apn
		if ("default,dun".equals(apn.getType())) {
			values.put("user", apn.getUser());
			values.put("password", apn.getPassword());
		}
		
		try {
			Uri newRow = resolver.insert(URI_APN_CARRIERS, values);
			
			if(newRow!=null){
				cursor = resolver.query(newRow, null, null, null, null);
				int idindex = cursor.getColumnIndex("_id");
				cursor.moveToFirst();
				// Only the first row of the new-row query is read.
				id = cursor.getShort (idindex);
			}

		} catch (SQLException e) {
			Log.d("", e.getMessage());
		}
		
		if(cursor!=null)
			cursor.close();

		return id;
	}
	
	
	/**
	 * activate APN for oms device
	 * use APNActivateTask
	 * notifier success or failed
	 */
	@Override
	public void activateAPNForOMS(final APN apn,final APNHelper.APNCallback apnCallback) {
		// Each call builds a fresh task and clears its cut flag, so an earlier
		// setCutThreadFlag(true) does not stop it.
		activateAPN = new APNActivateTask(context,apn);
		activateAPN.setCutThread(false);
		
		Log.i("", "----------------NetworkActivateTask-----"+activateAPN);
		// A new single-thread pool per call runs just this one task.
		final ExecutorService es = Executors.newFixedThreadPool(1);
		try{
			final Future<String> future = es.submit(activateAPN);
			Log.i("", "----------------es.submit");
			// The callback runs on this watcher thread, not the caller's. If get throws, apnFail is
			// called.
			new Thread(new Runnable(){
				public void run(){
					try {
						String deviceName = future.get();
						// A non-empty result string counts as success and is passed to apnOK; null
						// or "" leads to apnFail.
						if(deviceName!=null && !"".equals(deviceName)){
							apnCallback.apnOK(deviceName);
						}
						else{
							apnCallback.apnFail();
						}
						
					} catch(Exception e){
						e.printStackTrace();
						apnCallback.apnFail();
					}
				}
			}).start();
		}catch(Exception e){	
		}
		
		// shutdown lets the submitted task finish but accepts no more work; this method returns at
		// once without waiting.
		es.shutdown();
	}
	
	/**
	 * set the apn as preferred apn, return success or failed
	 */
	@Override
	public boolean activateAPNForAndroid(APN apn) {
		
		boolean result = true;
		// cannot get apn
		if(apn.getId()==-1){
			result = false;
			return result;
		}
		
		ContentResolver resolver = context.getContentResolver();
		ContentValues values= new ContentValues();
		values.put("apn_id",  apn.getId());
		// Writes apn_id to the preferapn URI; the method returns true whatever the update count
		// is.
		resolver.update(APNHelper.URI_PREFERAPN,values,null, null);		

		Log.i("", "----------Activate Android APN ----apn_id:"+apn.getId());

		return result;
	}
	
	/**
	 * get sim operator parameter,determined by mobile operator
	 * example:if sim operator = chinamobile the SIMOperator = 46002
	 * @return
	 */
	private String getSIMOperator(){
		
		String SIMOperator=null;
		try{
			TelephonyManager  tm =
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getSimOperator gives the SIM's MCC followed by its MNC as one digit string.
			SIMOperator = tm.getSimOperator();
			Log.i("", "---------------SimOperator="+SIMOperator);
		}
		catch(Exception e){
			Log.i("", "----Can't Get SIMOperator");
		}
		
		// Callers call length() and parse this value, so null is replaced by "0", which gives an
		// empty MNC and the fallback operator.
		if(SIMOperator==null)
			SIMOperator="0";
		
		return SIMOperator;
	}
	
	/**
	 * make different between android and oms,because apn on android has diffirent types
	 * @param apn
	 * @return
	 */
	private String getAndroidType(APN apn){
		
		// The base Android type; the two checks below can replace it.
		String type = "default";
		//special type for samsung GT-I9000
		if("GT-I9000".equals(Build.MODEL))
			type="default,supl" ;
		// Checked after the model check, so an apn of "ctnet" gets "default,dun" even on that
		// model.
		if("ctnet".equals(apn.getApn()))
			type="default,dun"; 
		
		return type;
	}
	
	
	@Override
	public boolean isOMSPlatform() {
		return PlatformVersion.checkIsOMSorAndroid();
	}
	
	/**
	 * check apn availability
	 * use APNAvailableTask
	 * notifier success or failed
	 */	
	@Override
	public void isApnAvailable(final APN apn,final APNHelper.APNCallback apnCallback) {
		// Same pattern as activateAPNForOMS, but the task yields a Boolean.
		availableAPN = new APNAvailableTask(context,apn);
		availableAPN.setCutThread(false);
		
		Log.i("", "----------------NetworkAvailableTask-----"+availableAPN);
		final ExecutorService es = Executors.newFixedThreadPool(1);
		
		try{
			final Future<Boolean> future = es.submit(availableAPN);
			Log.i("", "----------------es.submit");
			new Thread(new Runnable(){
				@Override
				public void run(){
					try {
						// A null Boolean fails on unboxing and ends in the catch, so apnFail is
						// called.
						boolean canAvailable = future.get();
						if(canAvailable)
							apnCallback.apnOK(null);
						else
							apnCallback.apnFail();
					} catch(Exception e){
						e.printStackTrace();
						apnCallback.apnFail();
					}
				}
			}).start();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		es.shutdown();
	}
	
	/**
	 * get apn id by apn name
	 * return current apn id
	 */
	@Override
	public int getApnIdByName(APN apn) {
		
		// Uses the same row matching as isApnExist but returns the _id of the first matching row,
		// or -1.
		int apn_id = -1;
		boolean isApnExist = false;
		
		if(apn!=null && apn.getType()!=null && !"".equals(apn.getType())){
			Cursor cursor = resolver.query(APNHelper.URI_APN_CARRIERS,null,null,null,null);
			
			while(cursor.moveToNext()){					
				String apn_= cursor.getString(cursor.getColumnIndex("apn"));
				String mnc_ = cursor.getString(cursor.getColumnIndex("mnc"));
				String type_ = cursor.getString(cursor.getColumnIndex("type"));
				String proxy_ = cursor.getString(cursor.getColumnIndex("proxy"));
				String port_ = cursor.getString(cursor.getColumnIndex("port"));
				String user_ = cursor.getString(cursor.getColumnIndex("user"));
				String password_ = cursor.getString(cursor.getColumnIndex("password"));
				
				try{
					// The MNC is compared with getMNC() first, so a null mnc column simply fails
					// to match here.
					if(apn.getApn().equalsIgnoreCase(apn_) && 
							getMNC().equalsIgnoreCase(mnc_)){
						//different type make different compare
						String searchType = (this.isOMSPlatform()) ? apn.getType(): 
							this.getAndroidType(apn);
						
						if(searchType.equalsIgnoreCase(type_))
							switch (apn.getApnType()){
							case CMWAP:
								if(proxy_ != null && apn.getProxy().equals(proxy_) && 
										port_ != null && apn.getPort().equals(port_)){
									isApnExist = true;
									apn_id = cursor.getInt(cursor.getColumnIndex("_id")); 
									Log.i("","-----------Search Apn Exist-----apn="+
											apn_+"-type="+type_+"-mnc="+mnc_);
								}
								break;
							case CT_CTNET:
								if(user_ != null && apn.getUser().equals(user_) && 
										password_!=null && apn.getPassword().equals(password_)){
									isApnExist = true;
									apn_id = cursor.getInt(cursor.getColumnIndex("_id"));
									Log.i("","-----------Search Apn Exist-----apn="+
											apn_+"-type="+type_+"-mnc="+mnc_);
								}
								break;
							default:
								isApnExist = true;
								apn_id = cursor.getInt(cursor.getColumnIndex("_id")); 
								Log.i("","-----------Search Apn Exist-----apn="+
										apn_+"-type="+type_+"-mnc="+mnc_);
								break;
							}
						
						if(isApnExist)
							break;
						
					}
				}catch(Exception e){
					Log.i("", e.toString());
				}	
			}
			
			if(cursor!=null)
				cursor.close();
		}
		return apn_id;
	}
	
	/**
	 * check apn is activate now
	 */
	@Override
	public boolean isAPNActivate(APN apn) {
		boolean isActivate = false;

		if(apn!=null && apn.getType()!=null && !"".equals(apn.getType())){
			// Reads the preferred-APN URI instead of the full carriers table.
			Cursor cursor = resolver.query(URI_PREFERAPN,null,null,null,null);
			if(cursor!=null){
				while(cursor.moveToNext()){					
					String apn_= cursor.getString(cursor.getColumnIndex("apn"));
					String mnc_ = cursor.getString(cursor.getColumnIndex("mnc"));
					String type_ = cursor.getString(cursor.getColumnIndex("type"));
					String proxy_ = cursor.getString(cursor.getColumnIndex("proxy"));
					String port_ = cursor.getString(cursor.getColumnIndex("port"));
					String user_ = cursor.getString(cursor.getColumnIndex("user"));
					String password_ = cursor.getString(cursor.getColumnIndex("password"));
					
					try{
						if(apn.getApn().equalsIgnoreCase(apn_) && getMNC().equalsIgnoreCase(mnc_)){
							//different type make different compare
							String searchType = this.getAndroidType(apn);
							
							if(searchType.equalsIgnoreCase(type_))
								switch (apn.getApnType()){
								case CMWAP:
									if(proxy_ != null && apn.getProxy().equals(proxy_) &&
											port_!=null && apn.getPort().equals(port_)){
										isActivate = true;
										Log.i("","-----------Search Android Preferapn " +
												"Apn Exist-----apn="+
												apn_+"-type="+type_+"-mnc="+mnc_);
									}
									break;
								case CT_CTNET:
									if(user_ != null && apn.getUser().equals(user_) && 
											password_!=null && apn.getPassword().equals(password_)){
										isActivate = true;
										Log.i("","-----------Search Android Preferapn " +
												"Apn Exist-----apn="+
												apn_+"-type="+type_+"-mnc="+mnc_);
									}
									break;
								default:
									isActivate = true;
									Log.i("","-----------Search Android Preferapn " +
											"Apn Exist-----apn="+
											apn_+"-type="+type_+"-mnc="+mnc_);
									break;
									
								}
							
							if(isActivate)
								break;
						}
					}catch(Exception e){
						Log.i("", e.toString());
					}	
				}
			}
	
			if(cursor!=null)
				cursor.close();
		}
		return isActivate;
	}
	
	@Override
	public void activateApn(final APN apn) {
		// Runs the inherited activateAPN on a new thread; the caller gets no result or error.
		new Thread(new Runnable(){
			public void run() {
				activateAPN(apn);
			}		
		}).start();
	}
	
	/**
	 * get mnc parameter,determined by mobile operator
	 * @return
	 */
	@Override
	public String getMNC(){
		// The SIM operator is MCC followed by MNC, so dropping three digits leaves the MNC, e.g.
		// "46002" gives "02". A shorter value, the "0" fallback or "" without a SIM, gives "".
		return this.getSIMOperator().length() < 3?"":this.getSIMOperator().substring(3);
	}
	
	/**
	 * get imsi parameter,determined by mobile operator
	 * @return
	 */
	@Override
	public String getIMSI(){
		String imsi=null;
		TelephonyManager  tm =
			(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// May be null, for example without a readable SIM, and is returned as it is.
		imsi = tm.getSubscriberId();
		Log.i("", "----------imsi="+imsi);
		return imsi;
	}
	
	@Override
	public boolean hasSIMCard(){
		boolean isSIMExist=true;
		Log.i("","----checkSIMCard");
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);		
		// Both ABSENT and UNKNOWN count as no SIM; any other state, such as a locked SIM, counts
		// as present.
		if (manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT|| manager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN)
			isSIMExist=false;
	    
	    Log.i("","------isSIMExist="+isSIMExist);
	    return isSIMExist;
	}
	
	/**
	 * get current sim opertor
	 * @return
	 */
	@Override
	public APNHelper.Operator getOperator(){
		// Also the result for an empty operator and for any code not listed below, such as the "0"
		// fallback.
		APNHelper.Operator type=APNHelper.Operator.CHINA_MOBILE;
		String simOperator = getSIMOperator();
		if(simOperator == null || "".equals(simOperator))
			return type;
		
		// Parses the string as an int; "46001" selects CHINA_UNICOM. A non-numeric string throws
		// NumberFormatException out of this method.
		switch (new Integer(simOperator)) {
	    case 46000://ChinaMobile
	    case 46002:
	    case 46007:
	        type =  APNHelper.Operator.CHINA_MOBILE;
	        break;
	    case 46001://ChinaUnicom
	    case 46006:
	        type =  APNHelper.Operator.CHINA_UNICOM;
	        break;
	    case 46003://ChinaTelecom
	    case 46005:
	    	type =  APNHelper.Operator.CHINA_TELECOM;
	        break;
		}
		return type;
	}

	/**
	 * get current operator default apn
	 * @return  apnType
	 */
	@Override
	public APN.APNType getDefaultAPN(){
		// Maps the operator to its enum default; the method below uses the same mapping.
		APN.APNType apn = APN.APNType.CMNET;
		switch (getOperator()) {
	    case CHINA_MOBILE:
	        apn =  APN.APNType.CMNET;
	        break;
	    case CHINA_UNICOM:
	        apn =  APN.APNType.UNICOM_3GNET;
	        break;
	    case CHINA_TELECOM:
	    	apn =  APN.APNType.CT_CTNET;
	        break;
		}
		return apn;
	}
	
	/**
	 * get current operator default apn
	 * @return  apnType
	 */
	@Override
	public APN.APNType getDefaultNetAPN(){
		APN.APNType apn = APN.APNType.CMNET;
		switch (getOperator()) {
	    case CHINA_MOBILE:
	        apn =  APN.APNType.CMNET;
	        break;
	    case CHINA_UNICOM:
	        apn =  APN.APNType.UNICOM_3GNET;
	        break;
	    case CHINA_TELECOM:
	    	apn =  APN.APNType.CT_CTNET;
	        break;
		}
		return apn;
	}

	/**
	 * for easy to define apn type according to carrier
	 * china mobile: type(internet->cmnet,wap->cmwap,mhome.gd->mhome)
	 * china unicon:type (3gnet)
	 * china telecom:type(ctnet)
	 * @param apnType
	 * @return
	 */
	@Override
	public APN.APNType getAPNType(String apnType){
		APN.APNType apn = APN.APNType.CMNET;
		switch (getOperator()) {
	    case CHINA_MOBILE:
	    	// For CHINA_MOBILE an unrecognised string keeps CMNET; the other operators ignore the
	    	// argument.
	    	if("internet".equals(apnType))
	    		apn = APN.APNType.CMNET;
	    	else if("wap".equals(apnType))
	    		apn = APN.APNType.CMWAP;
	    	else if("mhome.gd".equals(apnType))
	    		apn = APN.APNType.MHOME;
	        break;
	    case CHINA_UNICOM:
	    	apn =  APN.APNType.UNICOM_3GNET;
	        break;
	    case CHINA_TELECOM:
	    	apn =  APN.APNType.CT_CTNET;
	        break;
		}
		return apn;
	}
	
	
	@Override
	public String getDefaultAPNType(){
		String apn ="internet";
		switch (getOperator()) {
	    case CHINA_MOBILE:
	    	apn= "internet";
	        break;
	    case CHINA_UNICOM:
	    	apn = "internet";
	        break;
	    case CHINA_TELECOM:
	    	// This is the type that makes insertAPN store user and password.
	    	apn = "default,dun";
	        break;
		}
		return apn;
	}
	
	/**
	 * check chinamobile,chinaunicom,chinatelecom to do different operator
	 * @param operatorCallback
	 */	
	@Override
	public void checkOperator(APNHelper.OperatorCallback operatorCallback) {
		// getOperator only yields these three values, so exactly one callback runs unless it
		// throws.
		switch (getOperator()) {
	    case CHINA_MOBILE:
	    	operatorCallback.onChinaMobile();
	        break;
	    case CHINA_UNICOM:
	    	operatorCallback.onChinaUnicom();
	        break;
	    case CHINA_TELECOM:
	    	operatorCallback.onChinaTelecom();
	        break;
		}
	}

	
	/**
	 * to stop current all thread(apn available,apn activate)
	 */
	@Override
	public void setCutThreadFlag(boolean cutThread) {
		
		// Sets the inherited flag and then the flag on each stored task; tasks replaced by later
		// calls are not reached.
		setCutThread(cutThread);
		
		if(availableAPN!=null)
			availableAPN.setCutThread(cutThread);
		
		if(activateAPN!=null)
			activateAPN.setCutThread(cutThread);
	}

	@Override
	public String getAPNDesc() {
		// The APN name string that matches each operator's default APN type.
		String apn = "cmnet";
		switch (getOperator()) {
	    case CHINA_MOBILE:
	        apn =  "cmnet";
	        break;
	    case CHINA_UNICOM:
	        apn =  "3gnet";
	        break;
	    case CHINA_TELECOM:
	    	apn =  "ctnet";
	        break;
		}
		return apn;
	}

	
}

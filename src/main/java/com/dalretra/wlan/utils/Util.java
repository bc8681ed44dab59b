/*
 * Static helpers for an Android app: they read the preferred APN name from the telephony content
 * provider in two queries, log connectivity state, test the screen size, scale bitmaps, open
 * preconfigured HttpURLConnections, and classify phone numbers and URL strings with regular
 * expressions. The only shared state is cmwapFlag, which getConnection reads to decide whether to
 * add proxy headers. All other methods work only on their arguments and can be called in any
 * order.
 */
package com.dalretra.wlan.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	
	public static final int CELL_NUMBER_TYPE_INVALID = 0;
	public static final int CELL_NUMBER_TYPE_CMCC    = 1;
	public static final int CELL_NUMBER_TYPE_CUCC    = 2;
	public static final int CELL_NUMBER_TYPE_CNC     = 3;
	public static final int CELL_NUMBER_TYPE_OTHER     = 4;

	// when set, adds the cmwap proxy headers to connections
	private static boolean cmwapFlag = false;
	
	public final static Uri CURRENT_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	public final static Uri APN_LIST_URI = Uri
			.parse("content://telephony/carriers");

	/**
	 * @param cr
	 * @return the apn which get from the system setting or null
	 */
	public static String getCurrentAPNFromSetting(ContentResolver cr) {
		// The first query reads apn_id from the preferred-APN row, and the second looks up that
		// row's apn column in the full carrier list by _id. The result stays null on SQLException,
		// on empty cursors, or when no preferred entry exists.
		String apn = null;
		String apn_id = null;
		Cursor cr_apn_id_query = null;
		Cursor cr_apn_query = null;
		try {
			cr_apn_id_query = cr.query(CURRENT_APN_URI, null, null, null, null);
			if (cr_apn_id_query != null && cr_apn_id_query.moveToFirst()) {
				apn_id = cr_apn_id_query.getString(cr_apn_id_query
						.getColumnIndex("apn_id"));
				cr_apn_id_query.getString(cr_apn_id_query.getColumnIndex("apn"));
			}

			if (cr_apn_id_query != null)
				cr_apn_id_query.close();

			// The carrier list is queried only when the first lookup produced an id.
			if (apn_id != null) {
				cr_apn_query = cr.query(APN_LIST_URI, null, " _id = ?",
						new String[] { apn_id }, null);
				if (cr_apn_query != null && cr_apn_query.moveToFirst()) {
					apn = cr_apn_query.getString(cr_apn_query
							.getColumnIndex("apn"));
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			// The finally block closes both cursors even when a query throws midway.
			if (cr_apn_id_query != null)
				cr_apn_id_query.close();
			if (cr_apn_query != null)
				cr_apn_query.close();
		}

		return apn;
	}

	/**
	 * Logs the fields of the given network info.
	 * @param net
	 */
	@SuppressWarnings("deprecation")
	public static void printNetworkInfo(NetworkInfo net) {
		Debugger.printLog("*****************************************************************");
		Debugger.printLog("--0--> "+ "connect getTypeName  = " + net.getTypeName() );
		Debugger.printLog("--0--> "+ "connect getType  = " + net.getType() );
		Debugger.printLog("--0--> "+ "connect getSubtypeName  = " + net.getSubtypeName() );
		Debugger.printLog("--0--> "+ "connect getSubtype  = " + net.getSubtype() );
		Debugger.printLog("--0--> "+ "connect getExtraInfo  = " + net.getExtraInfo() );		
		Debugger.printLog("--0--> " + "connect isAvailable  = " + net.isAvailable() );		
		Debugger.printLog("--0--> " + "connect isConnected  = " + net.isConnected() );		
		Debugger.printLog("--0--> " + "connect isConnectedOrConnecting  = " + net.isConnectedOrConnecting() );
	}

	/**
	 * Logs all networks known to the connectivity service.
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void printConnectedNetwork(Context context) {
		// A missing connectivity service is only logged, and the method returns without further
		// output.
		ConnectivityManager manager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(manager==null){
			Debugger.printLog("NetWorkState Unavailabel");
		}else{
			NetworkInfo[] info =manager.getAllNetworkInfo();
			if (info != null) {
				   Debugger.printLog("temp: info.length = " + info.length);   
				// Every entry is logged through printNetworkInfo, and connected or connecting
				// entries get one extra line first.
				for (int i = 0; i < info.length; i++) {
					if (info[i].isConnectedOrConnecting()) {
						String connName = info[i].getTypeName();
						Debugger.printLog("temp: info["+i+"] = " + connName + "connected or connecting.");
					}
					printNetworkInfo(info[i]);
				}
			}
		}	
	}

	/**
	 * determin whether display resolution is 1184*720
	 * @param context
	 */
	public static boolean is1184X720Display(Context context) {
		// The context is cast to Activity, so passing any other Context throws ClassCastException.
		final DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		Debugger.printLog("---Height="+dm.heightPixels+"-Width="+dm.widthPixels+"-"+android.os.Build.MODEL);
		// Orientation matters: height must be exactly 1184 and width exactly 720, so a 1184-wide
		// landscape screen returns false.
		if (1184 == dm.heightPixels && 720 == dm.widthPixels) {	
			return true;
		}
		return false;
	}

	/**
	 * zoom the inputing bitmap to the dst kBitmap, dst_w and dst_h is in pixels
	 * @param bitmap
	 * @param dst_w
	 * @param dst_h
	 */
	public static Bitmap zoomImage(Bitmap bitmap,int dst_w,int dst_h){
		int src_w = bitmap.getWidth();
		int src_h = bitmap.getHeight();
		Bitmap kBitmap = null;
		if(src_w>0 && src_h>0){
			// Each axis is scaled on its own, so the aspect ratio can change. For example, a
			// 200x100 source with dst 100x100 gives scales 0.5 and 1.0 and a 100x100 result. A
			// zero-sized source returns null.
			float scaleWidth = ((float) dst_w)/src_w;
			float scaleHeight = ((float) dst_h) / src_h;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight); 
			kBitmap= Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
		}
		return kBitmap;
	}
	
	/**
	 * zoom the inputing bitmap by the rate dst_w / width on both axes
	 * @param bitmap
	 * @param dst_w
	 * @param dst_h
	 */
	public static Bitmap zoomImageWithSameRate(Bitmap bitmap,int dst_w,int dst_h){
		int src_w = bitmap.getWidth();
		int src_h = bitmap.getHeight();
		Bitmap kBitmap = null;
		if(src_w>0 && src_h>0){
			// One scale, taken from the width, is applied to both axes. For example, a 200x100
			// source with dst_w 100 gives scale 0.5 and a 100x50 result.
			float scale = ((float) dst_w)/src_w;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale); 
			kBitmap= Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
		}
		return kBitmap;
	}

	/**
	 * get the connection with CMWAP proxy headers or CMNET
	 * @param urlPara
	 */
	public static HttpURLConnection getConnection(String urlPara){ 
		String TempURL = urlPara;
		HttpURLConnection conn = null;
		try {
			String ProxyIP = "";
			int ProxyPort = 0;
			URL url = new URL(TempURL);
			// openConnection does not connect; the caller triggers the request. Any exception,
			// such as a malformed URL, is logged and turns the result into null.
			conn = (HttpURLConnection) url.openConnection();
			
			
           if(cmwapFlag){
        	    System.out.println("X-Online-Host:" + ProxyIP + ":" + ProxyPort);
        	    conn.setRequestProperty("X-Online-Host", ProxyIP + ":" + ProxyPort);
        	    conn.setRequestProperty("X-Wap-Proxy-Cookie", "none");
           }
			
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// Connecting fails after 5000 ms; no read timeout is set here.
			conn.setConnectTimeout(5000);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Content-Language", "en-US");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Connection", "close");
		} catch (Exception ex) {
			Debugger.printErrorLog(ex.toString());
			conn = null;
		}
		return conn;
    }
	
	// number patterns of the carriers
	static String cmcc = "^[1]{1}(([3]{1}[4-9]{1})|([5]{1}[89]{1}))[0-9]{8}$";
	/**
	 * This accepts 1 followed by 30–33 or 153, then eight digits, for example 13012345678.
	 */
	static String cucc = "^[1]{1}(([3]{1}[0-3]{1})|([5]{1}[3]{1}))[0-9]{8}$";
	/**
	 * This accepts 188 or 189 followed by eight digits.
	 */
	static String cnc =  "^[1]{1}[8]{1}[89]{1}[0-9]{8}$";
	
	public static int getCellNumType(String inCellNum) {
		int ret = CELL_NUMBER_TYPE_INVALID;
		// Length is checked first, so any string that is not 11 characters is INVALID. An
		// 11-character string matching no pattern, even a non-digit one such as abcdefghijk,
		// becomes OTHER. A null input throws NullPointerException.
		if (inCellNum.length() == 11) {
			if (inCellNum.matches(cmcc)) {
				ret = CELL_NUMBER_TYPE_CMCC;
			} else if (inCellNum.matches(cucc)) {
				ret = CELL_NUMBER_TYPE_CUCC;
			} else if (inCellNum.matches(cnc)) {
				ret = CELL_NUMBER_TYPE_CNC;
			} else{
				ret = CELL_NUMBER_TYPE_OTHER;
			}
		}
		return ret;
	}

	public static boolean isCellNum(String inCellNum) {
		int retType = Util.getCellNumType(inCellNum);
		// OTHER counts as valid, so any 11-character string returns true, for example 12345678901.
		boolean bRet = retType!=CELL_NUMBER_TYPE_INVALID;
		return bRet;
	}

	// matches http urls with a query starting with "t"
	public static boolean isHttpAddr(String url) {
        String httpAddrReg = "http://.*\\?t.*";
        Pattern httpAddrPat = Pattern.compile(httpAddrReg);
        Matcher httpAddrMatcher = httpAddrPat.matcher(url);
        return httpAddrMatcher.matches();
    }
	
	// matches file urls whose host is a domain name or an IPv4 address
	public static boolean isHostPortPattern(String url) {

		String dns = "file://(([a-zA-Z]|[a-zA-Z][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*([A-Za-z]|[A-Za-z][A-Za-z0-9\\-]*[A-Za-z0-9]).*";
		String ip = "file://(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5]).*";

		Pattern dnsPat = Pattern.compile(dns);
		Pattern ipPat = Pattern.compile(ip);
		Matcher dnsMatcher = dnsPat.matcher(url);
		Matcher ipMatcher = ipPat.matcher(url);
		
		return (dnsMatcher.matches() || ipMatcher.matches());
	}	
}
